/*
 * Immutable value holding the id and version of a site that the remote service reports as added.
 * Two instances are equal only when both the id and the version match, and hashCode uses the same
 * two fields.
 */
package com.dortedex.acc.sitesync;

class AddedSite {
    private final String id;
    private final int version;

    AddedSite(String id, int version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "AddedSite{" +
                "id='" + id + '\'' +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddedSite addedSite = (AddedSite) o;

        if (version != addedSite.version) return false;
        // Null-safe id comparison: two null ids count as equal, and a null id never equals a
        // non-null one.
        return id != null ? id.equals(addedSite.id) : addedSite.id == null;

    }

    @Override
    public int hashCode() {
        // A null id contributes 0, so an instance with a null id and version 5 hashes to 31 * 0 +
        // 5 = 5.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + version;
        return result;
    }
}
