// Stand-in for a network video recorder's axis-cgi/nvr/ CGIs: system, network, devices, recording shares, users and disks.
package com.dortedex.stubs.camera;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NvrCgi {
    private static final Pattern POSIX_OFFSET = Pattern.compile("^(?:[A-Za-z]{3,}|<[^>]+>)([+-]?)(\\d{1,2})(?::(\\d{2}))?");
    private final StandInCamera camera;
    private final List<String[]> switchDevices = new ArrayList<>();      // name, type, ip, mac
    private final Map<String, String> devices = new LinkedHashMap<>();    // mac -> description
    private final Map<String, String[]> shares = new LinkedHashMap<>();  // mac -> username, password, description, quota
    private final List<String> ntpServers = new ArrayList<>();
    private boolean useNtp = true;
    private boolean ntpFromDhcp = true;
    private String timeZone = "UTC0";
    private boolean daylightSaving;
    private final List<String> transferredFiles = new ArrayList<>();

    NvrCgi(StandInCamera camera) {
        this.camera = camera;
    }

    void addSwitchDevice(String name, String type, String ip, String mac) {
        synchronized (camera.lock) {
            switchDevices.add(new String[] {name, type, ip, mac});
        }
    }

    List<String> getTransferredFiles() {
        synchronized (camera.lock) {
            return new ArrayList<>(transferredFiles);
        }
    }

    private static StandInCamera.Response reply(String root, String content) {
        return StandInCamera.Response.xml("<?xml version=\"1.0\"?>\n<" + root + " SchemaVersion=\"1.0\">\n" + content
                + "\n</" + root + ">\n");
    }

    private static String error(int code, String description) {
        return "<GeneralError><ErrorCode>" + code + "</ErrorCode><Description>" + description + "</Description></GeneralError>";
    }

    private static String element(String name, Object value) {
        return "<" + name + ">" + StandInCamera.escapeXml(String.valueOf(value)) + "</" + name + ">";
    }

    StandInCamera.Response handle(StandInCamera.Request request) {
        String cgi = request.path.substring("/axis-cgi/nvr/".length());
        Map<String, String> p = request.params;
        synchronized (camera.lock) {
            if (!"1".equals(p.get("schemaversion"))) {
                return reply("NVRSystemResponse", error(30, "Unsupported schema version"));
            }
            switch (cgi) {
                case "system/discover.cgi": {
                    StringBuilder list = new StringBuilder("<DiscoverSuccess><Devices>");
                    for (String[] d : switchDevices) {
                        list.append("<Device>").append(element("Name", d[0])).append(element("Type", d[1]))
                                .append(element("Ip", d[2])).append(element("Interface", "switch")).append(element("Mac", d[3]))
                                .append("</Device>");
                    }
                    return reply("NVRSystemResponse", list.append("</Devices></DiscoverSuccess>").toString());
                }
                case "system/getcapabilities.cgi":
                    // These are fixed figures, whatever the hardware, where a recorder reports its
                    // own limits.
                    return reply("NVRSystemResponse", "<GetCapabilitiesSuccess>" + element("MaxDevices", 8)
                            + element("SwitchSpeed", 100) + element("RecordingCapacity", 2000) + element("PoeMax", 65)
                            + element("Wifi", "no") + "</GetCapabilitiesSuccess>");
                case "system/setdatetime.cgi":
                    return reply("NVRSystemResponse", setDateTime(p));
                case "system/transfertoexternal.cgi":
                    if (p.get("filepath") == null || request.body.length == 0) {
                        return reply("NVRSystemResponse", error(30, "Nothing to transfer"));
                    }
                    transferredFiles.add(p.get("filepath"));
                    return reply("NVRSystemResponse", "<GeneralSuccess/>");
                case "network/getntpconfig.cgi": {
                    StringBuilder config = new StringBuilder("<GetNtpConfigSuccess>").append(element("UseNTP", useNtp ? "yes" : "no"));
                    for (String server : ntpServers) {
                        config.append(element("NTPAddress", server));
                    }
                    return reply("NetworkResponse", config.append(element("NTPAddressDHCP", ntpFromDhcp ? "yes" : "no"))
                            .append("</GetNtpConfigSuccess>").toString());
                }
                case "network/setntpconfig.cgi":
                    useNtp = "yes".equals(p.get("usentp"));
                    ntpFromDhcp = "yes".equals(p.get("ntpaddrdhcp"));
                    if (p.get("ntpaddr") != null) {
                        ntpServers.clear();
                        ntpServers.add(p.get("ntpaddr"));
                    }
                    return reply("NetworkResponse", "<GeneralSuccess/>");
                case "network/getipv4config.cgi":
                    // The address is always loopback with DHCP off, whatever the host's actual
                    // network settings.
                    return reply("NetworkResponse", "<GetIpv4ConfigSuccess>" + element("Enabled", "yes") + element("Dhcp", "no")
                            + element("IpAddress", StandInCamera.LOOPBACK) + element("SubnetMask", "255.0.0.0")
                            + element("DefaultRouter", StandInCamera.LOOPBACK) + "</GetIpv4ConfigSuccess>");
                case "network/getipv6config.cgi":
                    return reply("NetworkResponse", "<GetIpv6ConfigSuccess>" + element("Enabled", "yes")
                            + element("LinkLocalIpv6Address", "fe80::240:8cff:fe00:1") + "</GetIpv6ConfigSuccess>");
                case "device/create.cgi":
                    if (p.get("mac") == null) {
                        return reply("NVRDeviceResponse", error(30, "mac is required"));
                    }
                    if (devices.containsKey(p.get("mac"))) {
                        return reply("NVRDeviceResponse", error(40, "Device already exists"));
                    }
                    devices.put(p.get("mac"), p.getOrDefault("description", ""));
                    return reply("NVRDeviceResponse", "<GeneralSuccess/>");
                case "device/share/add.cgi":
                case "device/share/update.cgi":
                    return reply("NetworkShareResponse", share(p, cgi.endsWith("add.cgi")));
                case "device/share/list.cgi": {
                    StringBuilder list = new StringBuilder("<ListNetworkSharesSuccess>");
                    for (Map.Entry<String, String[]> s : shares.entrySet()) {
                        // UsedSize is always 0 here, since nothing is ever written to these
                        // shares.
                        list.append("<Share>").append(element("SharePath", sharePath(s.getKey()))).append(element("Mac", s.getKey()))
                                .append(element("UserName", s.getValue()[0])).append(element("Description", s.getValue()[2]))
                                .append(element("Quota", s.getValue()[3])).append(element("UsedSize", 0)).append("</Share>");
                    }
                    return reply("NetworkShareResponse", list.append("</ListNetworkSharesSuccess>").toString());
                }
                case "user/create.cgi":
                case "user/update.cgi": {
                    String name = p.get("username");
                    if (name == null || name.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
                        return reply("UserResponse", error(20, "Invalid username or password"));
                    }
                    boolean create = cgi.endsWith("create.cgi");
                    // The recorder's users are the device's own accounts (they log in to its CGIs).
                    if (create == camera.hasUser(name)) {
                        return reply("UserResponse", create ? error(40, "User already exists") : error(30, "User does not exist"));
                    }
                    camera.setUser(name, p.get("password"));
                    return reply("UserResponse", "<GeneralSuccess/>");
                }
                case "disk/list.cgi":
                    // There is always exactly one internal disk, with id 1; getdiskinformation
                    // answers only for that id, with a fixed capacity and nothing used.
                    return reply("DiskResponse", "<ListDisksSuccess><Disk>" + element("DiskId", 1)
                            + element("HDDPosition", "internal") + "</Disk></ListDisksSuccess>");
                case "disk/getdiskinformation.cgi":
                    if (!"1".equals(p.get("id"))) {
                        return reply("DiskResponse", error(30, "No such disk"));
                    }
                    return reply("DiskResponse", "<GetDiskInformationSuccess>" + element("HDDModel", "SA-2000")
                            + element("HDDSerial", camera.serial + "-HDD") + element("HDDPosition", "internal")
                            + element("HDDCapacity", 2000398934016L) + element("HDDUsedCapacity", 0L)
                            + element("HDDFileSystem", "ext4") + "</GetDiskInformationSuccess>");
                default:
                    return StandInCamera.Response.status(404, "Not found");
            }
        }
    }

    private String sharePath(String mac) {
        return "//" + StandInCamera.LOOPBACK + "/" + mac.replace(":", "");
    }

    private String share(Map<String, String> p, boolean add) {
        String mac = p.get("mac");
        if (mac == null || !devices.containsKey(mac)) {
            return error(80, "Device does not exist");
        }
        String[] share = shares.get(mac);
        if (add && share != null) {
            return error(40, "Network share already exists");
        }
        if (!add && share == null) {
            return error(30, "No network share for device");
        }
        if (share == null) {
            String id = mac.replace(":", "").toLowerCase(Locale.ROOT);
            share = new String[] {"share" + id, "pw" + Long.toHexString(id.hashCode() & 0xffffffffL), "", "0"};
            shares.put(mac, share);
        }
        share[0] = p.getOrDefault("username", share[0]);
        share[1] = p.getOrDefault("password", share[1]);
        share[2] = p.getOrDefault("description", share[2]);
        share[3] = p.getOrDefault("quota", share[3]);
        if (!add) {
            return "<GeneralSuccess/>";
        }
        return "<CreateNetworkShareSuccess>" + element("SharePath", sharePath(mac)) + element("UserName", share[0])
                + element("Password", share[1]) + "</CreateNetworkShareSuccess>";
    }

    private String setDateTime(Map<String, String> p) {
        if (p.get("timezone") != null) {
            timeZone = p.get("timezone");
        }
        daylightSaving = "yes".equals(p.get("daylightsaving"));
        if (p.get("date") != null || p.get("time") != null) {
            try {
                // The date and time are local to the POSIX zone ("CET-1CEST,..." is UTC+1; DST is not applied).
                Matcher zone = POSIX_OFFSET.matcher(timeZone);
                String offset = zone.find() ? String.format(Locale.ROOT, "GMT%s%02d:%s", zone.group(1).equals("-") ? "+" : "-",
                        Integer.parseInt(zone.group(2)), zone.group(3) == null ? "00" : zone.group(3)) : "UTC";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone(offset));
                camera.setClock(format.parse(p.get("date") + " " + p.get("time")).getTime());
            } catch (ParseException e) {
                return error(30, "Invalid date or time");
            }
        }
        return "<GeneralSuccess/>";
    }
}
