/*
 * Models a site record kept in a content provider table, with a sync status that marks what still
 * has to be sent to or removed from a remote service. Instances come from SOAP or REST site info
 * (marked IN_SYNC), from cursor rows through cursorToSite, or from a Parcel. The instance methods
 * save, setSyncStatusAndUpdateDb and delete write back through the application context's
 * ContentResolver, and the static finders and bulk deletes query the same table by sync status,
 * local id or site id. Every method that touches the provider holds the Site class monitor, either
 * through a synchronized (Site.class) block or as a static synchronized method, so they all share
 * one lock.
 */
package com.dortedex.acc.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.sitesync.autogen.SoapSiteInfo;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

public class Site implements Comparable<Site>, Parcelable {

    /**
     * Each constant carries the integer stored in the sync_status column, and fromInt maps that
     * integer back, so the numbers must stay stable for rows already written.
     */
    public enum SyncStatus {
        IN_SYNC(0), ADDED(1), MODIFIED(2), DELETED(3), SYNC_DISABLED(4);
        private final int value;
        SyncStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static SyncStatus fromInt(int integer) {
            switch(integer) {
                case 0: return IN_SYNC;
                case 1: return ADDED;
                case 2: return MODIFIED;
                case 3: return DELETED;
                case 4: return SYNC_DISABLED;
                // An integer outside 0 to 4, for example a stored 7, throws here, so one bad row
                // makes cursorToSite and the whole query that reads it fail.
                default: throw new IllegalArgumentException("Value"+integer+" doesn't match any sync status.");
            }
        }
    }

    /**
     * Row _id in the provider, kept as a string; it stays null until the site is saved or read
     * from a cursor, and save uses it to pick which row to match.
     */
    private String localDatabaseId;
    private String siteId;
    private String name;
    /**
     * Final, so the version a site was built with never changes on this object; save writes it
     * unchanged.
     */
    private final int version;
    /**
     * Not set by any constructor, so it is 0 unless setCameraCount is called or the value is read
     * from a row or a Parcel.
     */
    private int cameraCount;
    private SyncStatus syncStatus;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts every unparceled site.
     */
    private Site(Parcel in) {
        localDatabaseId = in.readString();
        siteId = in.readString();
        name = in.readString();
        version = in.readInt();
        cameraCount = in.readInt();
        syncStatus = (SyncStatus) in.readSerializable();
    }

    public Site(SoapSiteInfo siteInfo) {
        // Sites built from remote info start as IN_SYNC with no local id, so a later save matches
        // on site_id.
        this(siteInfo.Id, siteInfo.Name, siteInfo.Version, SyncStatus.IN_SYNC);
    }

    public Site(com.dortedex.acc.sitesync.rest.autogen.model.Site siteInfo) {
        // The REST id is turned into a string so both remote forms fill the same string site id.
        this(String.valueOf(siteInfo.getId()), siteInfo.getName(), siteInfo.getVersion(), SyncStatus.IN_SYNC);
    }

    public Site(String id, String name, int version, SyncStatus syncStatus) {
        this(null, id, name, version, syncStatus);
    }

    public Site(String localDbId, String id, String name, int version, SyncStatus syncStatus) {
        this.siteId = id;
        this.name = name;
        this.version = version;
        this.syncStatus = syncStatus;
        this.localDatabaseId = localDbId;
    }

    public String getContentProviderId() {
        return localDatabaseId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    /**
     * True only for SYNC_DISABLED, a status that getAccWsSites and deleteAccWsSites leave out.
     */
    public boolean isImported() {
        return syncStatus == SyncStatus.SYNC_DISABLED;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public boolean save() {
        synchronized (Site.class) {
            ContentValues values = new ContentValues();
            values.put("site_id", siteId);
            values.put("name", name);
            values.put("version", version);
            values.put("sync_status", syncStatus.getValue());
            values.put("camera_count", cameraCount);
            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
            // A known local id matches the exact row; without it the row is looked up by site_id,
            // and the private save then updates or inserts.
            if (localDatabaseId != null) {
                return save("_id = ?", new String[] {localDatabaseId}, contentResolver, values);
            } else {
                return save("site_id = ?", new String[] {siteId}, contentResolver, values);
            }
        }
    }

    public void setContentProviderId(String contentProviderId) {
        this.localDatabaseId = contentProviderId;
    }

    public void setSiteName(String name) {
        this.name = name;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean setSyncStatusAndUpdateDb(SyncStatus syncStatus) {
        synchronized (Site.class) {
            // The field changes before the write, so when the local id is null the method returns
            // false while this object already holds the new status.
            this.syncStatus = syncStatus;
            ContentValues values = new ContentValues();
            values.put("sync_status", syncStatus.getValue());
            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
            if (localDatabaseId != null) {
                return update("_id = ?", new String[]{localDatabaseId}, contentResolver, values);
            } else {
                return false;
            }
        }
    }

    /**
     * Delete this {@link Site} from database.
     * @return true if deletion was successful, otherwise, false.
     */
    public boolean delete() {
        synchronized (Site.class) {
            ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
            // Counts as success only when exactly one row is removed; the row is matched by local
            // _id, not site id.
            int result = contentResolver.delete(Contract.SITE.CONTENT_URI, "_id = ?", new String[]{localDatabaseId});
            if(result == 1)
                return true;
            else {
                AxisLog.e("Error deleting Site in ContentProvider.");
                return false;
            }
        }
    }

    /**
     * Takes the local _id, not the remote site id, and returns null after logging unless exactly
     * one row matches.
     */
    synchronized public static Site get(String id) {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(Contract.SITE.CONTENT_URI, null, "_id = ?", new String[]{id}, null);
        Site site = null;
        try {
            // Zero rows fail moveToFirst and several rows fail the count check, so both give null
            // rather than an arbitrary row.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                site = cursorToSite(cursor);
            } else
                AxisLog.e("Error finding Site in ContentProvider, id=" + id);
        } finally {
            if (cursor != null) cursor.close();
        }
        return site;
    }

    /**
     * Same lookup keyed on the remote site id; two rows sharing one site id also yield null.
     */
    synchronized public static Site getFromSiteId(String siteId) {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(Contract.SITE.CONTENT_URI, null, "site_id = ?", new String[]{siteId}, null);
        Site site = null;
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                site = cursorToSite(cursor);
            } else
                AxisLog.e("Error finding Site in ContentProvider, site id=" + siteId);
        } finally {
            if (cursor != null) cursor.close();
        }
        return site;
    }

    /**
     * Returns all {@link Site}s, except those that have sync status DELETED (which are basically already deleted).
     * @return list of {@link Site}s
     */
    synchronized public static List<Site> getAll() {
        // Delegates to the private get, so the result is an empty list, never null, when nothing
        // matches.
        return get("sync_status != ?", new String[]{String.valueOf(SyncStatus.DELETED.getValue())});
    }

    synchronized public static List<Site> getSitesToBeDeleted() {
        return get("sync_status = ?", new String[]{String.valueOf(SyncStatus.DELETED.getValue())});
    }

    /**
     * @return All the sites that have not been synced to ACC Web Service.
     */
    synchronized public static List<Site> getSitesToSync() {
        return get("sync_status = ?", new String[]{String.valueOf(SyncStatus.ADDED.getValue())});
    }

    synchronized public static List<Site> getSitesToBeUpdated() {
        return get("sync_status = ?", new String[]{String.valueOf(SyncStatus.MODIFIED.getValue())});
    }

    /**
     * Removes every row whatever its status and returns the count the provider reports.
     */
    synchronized public static int deleteAll() {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        int result = contentResolver.delete(Contract.SITE.CONTENT_URI, null, null);
        return result;
    }
    /**
     * Delete the {@link Site}s that have an {@link SyncStatus} value of IN_SYNC, MODIFIED or
     * DELETED. These are the only statuses that are synced with ACC Web Service.
     * @return number of {@link Site}s deleted
     */
    synchronized public static int deleteAccWsSites() {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        // Rows with ADDED or SYNC_DISABLED status are kept.
        int result = contentResolver.delete(
                Contract.SITE.CONTENT_URI,
                "sync_status IN (?, ?, ?)",
                new String[]{String.valueOf(SyncStatus.IN_SYNC.getValue()),
                String.valueOf(SyncStatus.MODIFIED.getValue()),
                String.valueOf(SyncStatus.DELETED.getValue())});
        return result;
    }

    public static synchronized int deleteSitesBySiteId(final List<Site> sites) {
        // Without this check the clause would be empty and the substring below would get a
        // negative end and throw; an empty list returns 0 without calling the provider.
        if (sites.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder();
        String id = "(site_id = ?)";
        String or = " OR ";
        final String[] args = new String[sites.size()];
        // Starts at -1 because the loop pre-increments, so the first site id lands in args[0].
        int i = -1;
        for (Site camera: sites) {
            where.append(id)
                    .append(or);
            args[++i] = camera.getSiteId();
        }
        // Drops the trailing " OR "; three sites give "(site_id = ?) OR (site_id = ?) OR (site_id
        // = ?)" with their site ids as arguments in list order.
        String query = where.substring(0, where.length() - or.length());
        return AccApplication.getContext().getContentResolver().delete(Contract.SITE.CONTENT_URI, query, args);
    }

    synchronized public static List<Site> getAccWsSites() {
        String query = "sync_status IN (?, ?, ?)";
        String args[] = {String.valueOf(SyncStatus.IN_SYNC.getValue()),
                String.valueOf(SyncStatus.MODIFIED.getValue()),
                String.valueOf(SyncStatus.DELETED.getValue())};
        return get(query, args);
    }

    private static Site cursorToSite(Cursor cursor) {
        // Reads the cursor's current row by column name; the caller must have positioned the
        // cursor first.
        Site site = new Site(
                cursor.getString(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("site_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("version")),
                SyncStatus.fromInt(cursor.getInt(cursor.getColumnIndex("sync_status")))
        );
        // Set separately because no constructor takes a camera count.
        site.setCameraCount(cursor.getInt(cursor.getColumnIndex("camera_count")));
        return site;
    }

    /**
     * Collects every matching row in provider order and always closes the cursor, even when
     * cursorToSite throws.
     */
    synchronized private static List<Site> get(String query, String arguments[]) {
        List<Site> sites = new ArrayList<Site>();
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(Contract.SITE.CONTENT_URI, null, query, arguments, null);
        try {
            // moveToFirst is false on an empty cursor, so the do-while never reads a row that is
            // not there.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Site site = cursorToSite(cursor);
                    sites.add(site);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return sites;
    }

    /**
     * Looks up rows matching the given clause; exactly one match leads to an update with that same
     * clause, while zero or several matches lead to an insert of a new row.
     */
    private boolean save(String query, String[] arguments, ContentResolver contentResolver, ContentValues values) {
        Cursor cursor = contentResolver.query(Contract.SITE.CONTENT_URI, null, query, arguments, null);
        int count = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
                // Stores the first matching row's _id so later calls such as delete and
                // setSyncStatusAndUpdateDb address it; if several rows matched, the insert that
                // follows replaces it with the new row's id.
                localDatabaseId = cursor.getString(cursor.getColumnIndex("_id"));
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        if(count == 1) {
            return update(query, arguments, contentResolver, values);
        } else {
            return insert(contentResolver, values);
        }
    }

    private boolean update(String query, String[] arguments, ContentResolver contentResolver, ContentValues values) {
        // Succeeds only when exactly one row changed; zero or several log an error and return
        // false.
        int result = contentResolver.update(Contract.SITE.CONTENT_URI, values, query, arguments);
        if(result == 1)
            return true;
        else {
            AxisLog.e("Error updating Site in ContentProvider.");
            return false;
        }
    }

    private boolean insert(ContentResolver contentResolver, ContentValues values) {
        Uri uri = contentResolver.insert(Contract.SITE.CONTENT_URI, values);
        if(uri != null) {
            // ContentUris.parseId takes the numeric last path segment of the returned URI, which
            // becomes this site's local id.
            localDatabaseId = String.valueOf(ContentUris.parseId(uri));
            return true;
        } else {
            AxisLog.e("Error inserting Site to ContentProvider.");
            return false;
        }
    }

    @Override
    public int compareTo(Site another) {
        // Orders by name ignoring case; a null name on either side throws NullPointerException.
        return name.compareToIgnoreCase(another.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        // Compares all six fields, including local id and camera count, so the same site before
        // and after a save that fills localDatabaseId is not equal.
        if (version != site.version) return false;
        if (cameraCount != site.cameraCount) return false;
        if (siteId != null ? !siteId.equals(site.siteId) : site.siteId != null) return false;
        if (localDatabaseId != null ? !localDatabaseId.equals(site.localDatabaseId) : site.localDatabaseId != null) return false;
        if (name != null ? !name.equals(site.name) : site.name != null) return false;
        return syncStatus == site.syncStatus;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals with the usual multiply-by-31 step, so equal
        // sites hash alike.
        int result = siteId != null ? siteId.hashCode() : 0;
        result = 31 * result + (localDatabaseId != null ? localDatabaseId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + cameraCount;
        result = 31 * result + (syncStatus != null ? syncStatus.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Site{" +
                "siteId='" + siteId + '\'' +
                ", localDatabaseId='" + localDatabaseId + '\'' +
                ", name='" + name + '\'' +
                ", version=" + version +
                ", cameraCount=" + cameraCount +
                ", syncStatus=" + syncStatus +
                '}';
    }

    /*
    * Below code is for implementation of Parcelable callbacks
    *
    */
    public static final Parcelable.Creator<Site> CREATOR
            = new Parcelable.Creator<Site>() {
        @Override
        public Site createFromParcel(Parcel in) {
            return new Site(in);
        }

        @Override
        public Site[] newArray(int size)  {
            return new Site[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localDatabaseId);
        dest.writeString(siteId);
        dest.writeString(name);
        dest.writeInt(version);
        dest.writeInt(cameraCount);
        // The enum is written as a Serializable and read back with readSerializable in the Parcel
        // constructor.
        dest.writeSerializable(syncStatus);
    }

}
