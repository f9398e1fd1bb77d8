package com.dortedex.lib.vapix3.disks.networkshare;

import org.simpleframework.xml.Attribute;

/**
 * Immutable value object for one NetworkShare entry of a list response, filled by Simple XML from
 * element attributes. Seven string attributes are mapped twice, on the fields and on the private
 * constructor's parameters, so that Simple can set the final fields through the constructor.
 * equals and hashCode use all seven fields and treat null as a value of its own.
 */
public class VapixNetworkShare {
    @Attribute(name = "NiceName")
    private final String niceName;
    @Attribute(name = "ShareId")
    private final String shareId;
    @Attribute(name = "Address")
    private final String address;
    /**
     * Port and DiskId are optional, so they are null when the element lacks them. The other five
     * attributes must be present, or deserialization fails.
     */
    @Attribute(name = "Port", required = false)
    private final String port;
    @Attribute(name = "Share")
    private final String share;
    @Attribute(name = "User")
    private final String user;
    @Attribute(name = "DiskId", required = false)
    private final String diskId;

    /**
     * The parameter annotations repeat the field annotations, including their required flags, so
     * that Simple can pair each parameter with its field.
     */
    private VapixNetworkShare(@Attribute(name = "NiceName") String niceName, @Attribute(name = "ShareId") String shareId, @Attribute(name = "Address") String address, @Attribute(name = "Port", required = false) String port, @Attribute(name = "Share") String share, @Attribute(name = "User") String user, @Attribute(name = "DiskId", required = false) String diskId) {
        this.niceName = niceName;
        this.shareId = shareId;
        this.address = address;
        this.port = port;
        this.share = share;
        this.user = user;
        this.diskId = diskId;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getShareId() {
        return shareId;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getShare() {
        return share;
    }

    public String getUser() {
        return user;
    }

    public String getDiskId() {
        return diskId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VapixNetworkShare)) return false;

        VapixNetworkShare that = (VapixNetworkShare) o;

        // Each field is compared null-safely: two nulls are equal, but a null and a non-null value
        // are not.
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null) return false;
        if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (port != null ? !port.equals(that.port) : that.port != null) return false;
        if (share != null ? !share.equals(that.share) : that.share != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        return diskId != null ? diskId.equals(that.diskId) : that.diskId == null;

    }

    @Override
    public int hashCode() {
        // Folds the same seven fields as equals with multiplier 31, using 0 for null, so equal
        // objects give equal hashes. For example, an object with every field null hashes to 0.
        int result = niceName != null ? niceName.hashCode() : 0;
        result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }
}
