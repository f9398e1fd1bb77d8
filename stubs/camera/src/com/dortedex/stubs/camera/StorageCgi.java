// Stand-in for a device's edge storage: disks/*.cgi (SD card list, format, mount, jobs, capabilities, required file system) and disks/networkshare/*.cgi.
package com.dortedex.stubs.camera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StorageCgi {
    private static final class Disk {
        final String id;
        final String name;
        final String group;
        String fileSystem;
        String status = "OK";
        String requiredFileSystem = "none";
        boolean encrypted;

        Disk(String id, String name, String group, String fileSystem) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.fileSystem = fileSystem;
        }
    }

    private static final class Share {
        final String id;
        String niceName, address, share, user, password, diskId;

        Share(String id) {
            this.id = id;
        }
    }

    private final StandInCamera camera;
    private final Map<String, Disk> disks = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final List<String[]> jobs = new ArrayList<>(); // job id = index + 1: {diskid, action, result, description}
    private int nextShareId = 1;

    StorageCgi(StandInCamera camera) {
        this.camera = camera;
        if (camera.type != StandInCamera.ProductType.NVR) {
            // A fresh card as bought: FAT formatted and mounted.
            disks.put("SD_DISK", new Disk("SD_DISK", "SD card", "S0", "vfat"));
        }
    }

    /** A device without an SD card slot lists no SD disk. */
    void removeSdCard() {
        synchronized (camera.lock) {
            disks.remove("SD_DISK");
        }
    }

    StandInCamera.Response handle(StandInCamera.Request request) {
        String cgi = request.path.substring("/axis-cgi/disks/".length());
        synchronized (camera.lock) {
            switch (cgi) {
                case "list.cgi":
                    return list();
                case "format.cgi":
                    return format(request.param("diskid"), request.param("filesystem"));
                case "mount.cgi":
                    return mount(request.param("diskid"), request.param("action"));
                case "job.cgi":
                    return job(request.param("diskid"), request.param("jobid"));
                case "getcapabilities.cgi":
                    return capabilities(request.param("diskid"));
                case "properties/setrequiredfs.cgi":
                    return setRequiredFileSystem(request.param("diskid"), request.param("filesystem"));
                case "properties/enablediskencryption.cgi":
                case "properties/disablediskencryption.cgi":
                    return encryption(request.param("diskid"), cgi.contains("enable"));
                default:
                    if (cgi.startsWith("networkshare/")) {
                        return networkShare(cgi.substring("networkshare/".length()), request);
                    }
                    return StandInCamera.Response.status(404, "Not found");
            }
        }
    }

    private StandInCamera.Response list() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<root>\n<disks numberofdisks=\"")
                .append(disks.size()).append("\">\n");
        for (Disk disk : disks.values()) {
            boolean mounted = "OK".equals(disk.status);
            // The sizes are fixed at 31250000 and 30000000 for a mounted disk and at 0 otherwise,
            // whatever the card, and locked, full and readonly always read "no", whereas a real
            // device reports its card's actual capacity, free space and state.
            xml.append("<disk diskid=\"").append(disk.id).append("\" name=\"").append(disk.name)
                    .append("\" totalsize=\"").append(mounted ? 31250000 : 0).append("\" freesize=\"")
                    .append(mounted ? 30000000 : 0).append("\" cleanuplevel=\"90\" cleanupmaxage=\"0\" cleanuppolicy=\"fifo\"")
                    .append(" locked=\"no\" full=\"no\" readonly=\"no\" status=\"").append(disk.status)
                    .append("\" filesystem=\"").append(disk.fileSystem).append("\" group=\"").append(disk.group)
                    .append("\" requiredfilesystem=\"").append(disk.requiredFileSystem)
                    .append("\" encryptionenabled=\"").append(disk.encrypted ? "yes" : "no")
                    .append("\" diskencrypted=\"").append(disk.encrypted ? "yes" : "no").append("\"/>\n");
        }
        return StandInCamera.Response.xml(xml.append("</disks>\n</root>\n").toString());
    }

    /** Jobs finish at once; a job answers with its final state. */
    private StandInCamera.Response startJob(String diskId, String action, String error) {
        jobs.add(new String[] {diskId, action, error == null ? "OK" : "ERROR", error});
        return jobReply(jobs.size());
    }

    private StandInCamera.Response jobReply(int jobId) {
        String[] job = jobs.get(jobId - 1);
        return StandInCamera.Response.xml("<?xml version=\"1.0\"?>\n<root>\n<job jobid=\"" + jobId + "\" diskid=\""
                + job[0] + "\" result=\"" + job[2] + "\" action=\"" + job[1] + "\""
                + (job[3] == null ? " progress=\"100\"" : " description=\"" + job[3] + "\"") + "/>\n</root>\n");
    }

    private StandInCamera.Response format(String diskId, String fileSystem) {
        Disk disk = disks.get(diskId);
        String error = null;
        if (disk == null) {
            error = "No such disk";
        } else if ("OK".equals(disk.status)) {
            error = "Disk is mounted";
        } else if (!"ext4".equals(fileSystem) && !"vfat".equals(fileSystem)) {
            error = "Unsupported file system";
        } else {
            disk.fileSystem = fileSystem;
            disk.status = "connected";
        }
        return startJob(diskId, "format", error);
    }

    private StandInCamera.Response mount(String diskId, String action) {
        Disk disk = disks.get(diskId);
        if (!"mount".equals(action) && !"unmount".equals(action)) {
            return StandInCamera.Response.status(400, "Invalid action");
        }
        if (disk == null) {
            return startJob(diskId, action, "No such disk");
        }
        disk.status = "mount".equals(action) ? "OK" : "connected";
        return startJob(diskId, action, null);
    }

    private StandInCamera.Response job(String diskId, String jobId) {
        int id;
        try {
            id = Integer.parseInt(jobId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id < 1 || id > jobs.size() || !jobs.get(id - 1)[0].equals(diskId)) {
            return StandInCamera.Response.xml("<?xml version=\"1.0\"?>\n<root>\n<job jobid=\"" + jobId + "\" diskid=\""
                    + diskId + "\" result=\"ERROR\" action=\"job\" description=\"No such job\"/>\n</root>\n");
        }
        return jobReply(id);
    }

    private StandInCamera.Response capabilities(String diskId) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<root>\n");
        Disk disk = disks.get(diskId);
        if (disk != null) {
            xml.append("<disk diskid=\"").append(disk.id).append("\" requiredfssupported=\"1\" encryptionsupported=\"1\">\n")
                    .append("<filesystems>\n<filesystem name=\"ext4\" nicename=\"ext4\" requiredfssupported=\"1\"/>\n")
                    .append("<filesystem name=\"vfat\" nicename=\"FAT32\" requiredfssupported=\"1\"/>\n</filesystems>\n</disk>\n");
        }
        return StandInCamera.Response.xml(xml.append("</root>\n").toString());
    }

    private static StandInCamera.Response propertiesReply(String errorCode, String error) {
        return StandInCamera.Response.xml("<?xml version=\"1.0\"?>\n<root>\n" + (errorCode == null ? "<Success>OK</Success>\n"
                : "<Error>" + error + "</Error>\n<GeneralError>" + error + "</GeneralError>\n<ErrorCode>" + errorCode + "</ErrorCode>\n")
                + "</root>\n");
    }

    private StandInCamera.Response setRequiredFileSystem(String diskId, String fileSystem) {
        Disk disk = disks.get(diskId);
        if (disk == null) {
            return propertiesReply("20", "No such disk");
        }
        if (!"ext4".equals(fileSystem) && !"vfat".equals(fileSystem) && !"none".equals(fileSystem)) {
            return propertiesReply("30", "File system not supported");
        }
        disk.requiredFileSystem = fileSystem;
        return propertiesReply(null, null);
    }

    private StandInCamera.Response encryption(String diskId, boolean enable) {
        Disk disk = disks.get(diskId);
        if (disk == null) {
            return propertiesReply("20", "No such disk");
        }
        disk.encrypted = enable;
        return propertiesReply(null, null);
    }

    // ---------------------------------------------------------------- network shares

    private static StandInCamera.Response shareReply(String content) {
        return StandInCamera.Response.xml("<?xml version=\"1.0\"?>\n<NetworkShareResponse SchemaVersion=\"1.0\">\n"
                + content + "\n</NetworkShareResponse>\n");
    }

    private static StandInCamera.Response shareError(String code, String description) {
        return shareReply("<GeneralError><ErrorCode>" + code + "</ErrorCode><ErrorDescription>" + description
                + "</ErrorDescription></GeneralError>");
    }

    private StandInCamera.Response networkShare(String cgi, StandInCamera.Request request) {
        if (!"1".equals(request.param("schemaversion"))) {
            return shareError("40", "Specified version not supported");
        }
        String shareId = request.param("shareid");
        Share share = shares.get(shareId);
        switch (cgi) {
            case "add.cgi": {
                String niceName = request.param("nicename");
                if (niceName == null || request.param("address") == null || request.param("share") == null) {
                    return shareError("20", "Invalid request");
                }
                for (Share existing : shares.values()) {
                    if (existing.niceName.equals(niceName)) {
                        return shareError("220", "Nice name is not unique");
                    }
                }
                Share added = new Share("share" + nextShareId++);
                added.niceName = niceName;
                update(added, request);
                shares.put(added.id, added);
                return shareReply("<AddSuccess ShareId=\"" + added.id + "\"/>");
            }
            case "modify.cgi":
                if (share == null) {
                    return shareError("200", "Invalid network share id");
                }
                if (share.diskId != null) {
                    return shareError("600", "Network share is bound to a disk");
                }
                if (request.param("nicename") != null) {
                    share.niceName = request.param("nicename");
                }
                update(share, request);
                return shareReply("<GeneralSuccess/>");
            case "bind.cgi":
                if (share == null) {
                    return shareError("200", "Invalid network share id");
                }
                if (disks.containsKey("NetworkShare")) {
                    return shareError("310", "Disk already bound");
                }
                // Binding never contacts the address or checks the user and password, and the new
                // disk counts as mounted at once unless automaticmount is other than "yes". A real
                // device must reach the share before it can mount it.
                share.diskId = "NetworkShare";
                disks.put(share.diskId, new Disk(share.diskId, "Network Share", "S1", "cifs"));
                // The bound disk gets its storage parameter group, as the SD card has S0.
                camera.parameters.put("Storage.S1.DiskID", share.diskId);
                camera.parameters.put("Storage.S1.CleanupPolicyActive", "fifo");
                camera.parameters.put("Storage.S1.CleanupMaxAge", "0");
                if (!"yes".equals(request.param("automaticmount"))) {
                    disks.get(share.diskId).status = "connected";
                }
                return shareReply("<BindSuccess DiskId=\"" + share.diskId + "\"/>");
            case "unbind.cgi":
                if (share == null) {
                    return shareError("200", "Invalid network share id");
                }
                if (share.diskId != null) {
                    disks.remove(share.diskId);
                    share.diskId = null;
                }
                return shareReply("<GeneralSuccess/>");
            case "list.cgi": {
                StringBuilder list = new StringBuilder();
                int count = 0;
                for (Share s : shares.values()) {
                    if ("all".equals(shareId) || s.id.equals(shareId)) {
                        count++;
                        list.append("<NetworkShare NiceName=\"").append(StandInCamera.escapeXml(s.niceName))
                                .append("\" ShareId=\"").append(s.id).append("\" Address=\"").append(StandInCamera.escapeXml(s.address))
                                .append("\" Share=\"").append(StandInCamera.escapeXml(s.share)).append("\" User=\"")
                                .append(StandInCamera.escapeXml(s.user)).append('"')
                                .append(s.diskId == null ? "" : " DiskId=\"" + s.diskId + "\"").append("/>");
                    }
                }
                return shareReply("<ListSuccess><NetworkShares NumberOfShares=\"" + count + "\">" + list
                        + "</NetworkShares></ListSuccess>");
            }
            default:
                return StandInCamera.Response.status(404, "Not found");
        }
    }

    private static void update(Share share, StandInCamera.Request request) {
        Map<String, String> p = request.params;
        share.address = p.getOrDefault("address", share.address);
        share.share = p.getOrDefault("share", share.share);
        share.user = p.getOrDefault("user", share.user == null ? "" : share.user);
        share.password = p.getOrDefault("pass", share.password == null ? "" : share.password);
    }
}
