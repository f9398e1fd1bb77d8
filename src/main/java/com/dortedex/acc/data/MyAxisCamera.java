package com.dortedex.acc.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents one video source on a site. Each video source
 * has its own entry in our ContentProvider, identified by
 * SERIAL_NO+VS_NO.
 *
 * An object of this class should only be constructed and
 * modified here. This is to make sure the object stays
 * in sync with  the database.
 */
public class MyAxisCamera implements SiteDevice {

    /**
     *  Port number for AXIS camera HTTP port is unknown
     */
    public static final int PORT_UNINITIALIZED = 0;

    /**
     * The UI (external) address of this video source. Can be the same as Hostname.
     */
    private String externalAddress;
    /**
     * The UI (external) port of this video source.
     */
    private int externalPort;
    /**
     * The local UI (internal) address of this video source. Can be the same IP address as manualAddress.
     */
    private String localAddress;
    /**
     * The local/internal port of this video source.
     */
    private int localPort;
    /**
     * Manual UI (internal) address of this video source. Can be the same IP address as localAddress.
     */
    private String manualAddress;
    /**
     * The Manual (internal) port of this video source.
     */
    private int manualPort;

    /**
     * The hostname of the video source, provided by the server.
     */
    private String hostname;
    /**
     * The HTTPS port of the video source, provided by the server (i.e 443).
     */
    private int httpsPort;

    /**
     * The name of this video source, provided by the server.
     */
    private String name;
    /**
     * Serial number for the video source or extension.
     */
    private String serialNumber;
    /**
     * The video source of the device this video source belongs to.
     */
    private int videoSource;

    /**
     * The site where this video source or extension is located.
     */
    private Site site;

    /**
     * Stays -1 until getAll() copies the row's _id in. save() never sets it, so a camera that was
     * only built and saved still reports -1.
     */
    private long localDatabaseId = -1;

    /**
     * Private so that only Builder and getAll() create instances. Every field is stored as given,
     * with no checks here.
     */
    private MyAxisCamera(String externalAddress, int externalPort, String localAddress, int localPort, String manualAddress,
                         int manualPort, String hostname, int httpsPort, String name, String serialNumber, Site site,
                         int videoSource) {
        this.externalAddress = externalAddress;
        this.externalPort = externalPort;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.manualAddress = manualAddress;
        this.manualPort = manualPort;
        this.hostname = hostname;
        this.httpsPort = httpsPort;
        this.name = name;
        this.serialNumber = serialNumber;
        this.site = site;
        this.videoSource = videoSource;
    }

    public long getLocalDatabaseId() {
        return localDatabaseId;
    }

    public void setLocalDatabaseId(long localDatabaseId) {
        this.localDatabaseId = localDatabaseId;
    }

    /**
     * Returns the UI (external) address of this video source (can be domain name or IP address).
     */
    public String getExternalAddress() {
        return externalAddress;
    }

    /**
     * Retrieves the UI (external) port of this video source.
     */
    public int getExternalPort() {
        return externalPort;
    }

    /**
     * Returns the local (internal) UI address of this video source. (can be domain name or IP address).
     */
    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String address){
        this.localAddress = address;
    }

    /**
     * Returns the local port of this video source.
     */
    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int port){
        this.localPort = port;
    }

    /**
     * Returns the hostname of this video source, as provided by the server. Can be null.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Returns the manual (internal) address of this video source.
     */
    public String getManualAddress() {
        return manualAddress;
    }

    public void setManualAddress(String address) {
        manualAddress = address;
    }

    /**
     * Retrieves the local/internal HTTP port of this video source.
     */
    public int getManualPort() {
        return manualPort;
    }

    public void setManualPort(int port) {
        manualPort = port;
    }

    /**
     * Returns the HTTPS port of this video source. Can be 0 (not set).
     */
    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int port) {
        httpsPort = port;
    }

    /**
     * Returns the name of this video source, as provided by the server.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the serial number of this video source and hardware.
     */
    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the video source of the device that this video source belongs to.
     */
    public int getVideoSource() {
        return videoSource;
    }

    /**
     * Returns the identifier for this video source. The identifier is
     * a combination of the device serial number and the video source.
     */
    public String getIdentifier() {
        // Joins the serial number and video source with an underscore. For example, serial
        // "ABC123" with video source 2 gives "ABC123_2".
        return serialNumber + "_" + videoSource;
    }

    /**
     * @return The id of the site to which this video source belongs.
     */
    private String getSiteContentProviderId(){
        return site.getContentProviderId();
    }

    /**
     * Save this video source in our database.
     *
     * @return True when the MyAxisCamera was saved successfully, false otherwise.
     */
    public boolean save() {
        // This locks the same monitor as the static synchronized methods. The row-count check and
        // the following insert or update therefore cannot interleave with another save or delete
        // in this process.
        synchronized (MyAxisCamera.class) {
            // Every row is keyed by site, so a camera whose site has no provider id is rejected
            // before any query.
            final String siteId = site.getContentProviderId();
            if(siteId == null || siteId.length() == 0) {
                AxisLog.i("Invalid siteId.");
                return false;
            }

            ContentResolver resolver = AccApplication.getContext().getContentResolver();
            ContentValues values = toContentValues();

            // Stays 0 when the query returns a null cursor. That case is treated like "no row" and
            // leads to an insert.
            int rowsFound = 0;
            Cursor cursor = resolver.query(Contract.MY_AXIS_CAMERA.CONTENT_URI, null, "site_id = ? AND serial_number = ? AND video_source = ?",
                    new String[]{siteId, serialNumber, String.valueOf(videoSource)}, null);
            if (cursor != null) {
                try {
                    rowsFound = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }

            // An update happens only when exactly one row with this site, serial and video source
            // exists. When none matches, a new row is inserted.
            if (rowsFound == 1) {
                int updated = resolver.update(Contract.MY_AXIS_CAMERA.CONTENT_URI, values, "site_id = ? AND serial_number = ? AND video_source = ?", new String[]{siteId, serialNumber, String.valueOf(videoSource)});
                if (updated != 1) {
                    AxisLog.e("Error updating MyAxisCamera in ContentProvider.");
                    return false;
                }

            } else {
                Uri uri = resolver.insert(Contract.MY_AXIS_CAMERA.CONTENT_URI, values);
                if (uri == null) {
                    AxisLog.e("Error inserting MyAxisCamera to ContentProvider.");
                    return false;
                }
            }

            // Runs only after a successful insert or update. Its result is not checked, so it
            // cannot make save() return false.
            updateHttpsPortForAllEntries(resolver);

            return true;
        }
    }

    /**
     * Saves a list of video sources in the database.
     *
     * @return the amount of cameras saved successfully.
     */
    public static synchronized int save(List<MyAxisCamera> myAxisCameras) {
        // Each camera.save() takes the class monitor again. That is allowed because Java monitors
        // are reentrant.
        long t = System.currentTimeMillis();
        int numberSaved = 0;
        // One failing camera does not stop the loop. It is just left out of the returned count.
        for (MyAxisCamera camera : myAxisCameras) {
            boolean success = camera.save();
            if(success) {
                numberSaved++;
            }
        }
        long timeTaken = System.currentTimeMillis() - t;
        AxisLog.d("Saving list of " + myAxisCameras.size() + " cameras took "+timeTaken);
        return numberSaved;
    }

    /**
     * Delete this video source from our database.
     */
    public void delete() {
        synchronized (MyAxisCamera.class) {
            ContentResolver resolver = AccApplication.getContext().getContentResolver();
            int deleted = resolver.delete(Contract.MY_AXIS_CAMERA.CONTENT_URI, "serial_number = ? AND video_source = ?", new String[]{serialNumber, String.valueOf(videoSource)});
            if (deleted != 1) {
                AxisLog.e("Error when deleting MyAxisCamera in ContentProvider.");
            }
        }
    }

    /**
     * Returns a list of all video sources on all sites.
     *
     * @return All video sources in our database on all sites.
     */
    public synchronized static List<MyAxisCamera> getAllOnAllSites() {
        List<MyAxisCamera> allAxisCamerasOnAllSites = new ArrayList<>();
        // The cameras of each site are appended in the order Site.getAll() returns the sites.
        List<Site> sites = Site.getAll();
        for(Site site : sites) {
            List<MyAxisCamera> camerasOnSite = getAll(site);
            allAxisCamerasOnAllSites.addAll(camerasOnSite);
        }
        return allAxisCamerasOnAllSites;
    }

    /**
     * Returns all the entries for MyAxisCamera (video source).
     *
     * @param siteId The site id to load the cameras from.
     * @return A list of camera objects loaded on the given site.
     */
    public static List<MyAxisCamera> getAll(final String siteId) {
        // When no site is found for this id, getAll(Site) receives null and returns an empty list.
        final Site site = Site.get(siteId);
        return getAll(site);
    }

    /**
     * Returns a list of all video sources on the supplied Site.
     *
     * @param site The site to load the video sources from.
     * @return All video sources that belongs to the supplied site.
     */
    public synchronized static List<MyAxisCamera> getAll(Site site) {
        ContentResolver resolver = AccApplication.getContext().getContentResolver();
        List<MyAxisCamera> axisCameras = new ArrayList<>();
        // A null site gives an empty list without querying the provider.
        if(site == null) {
            return axisCameras;
        }

        String siteId = site.getContentProviderId();
        Cursor cursor = resolver.query(Contract.MY_AXIS_CAMERA.CONTENT_URI, null, "site_id = ?", new String[]{siteId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are looked up by name for every row. The names must match the
                        // ones written by toContentValues().
                        long localDatabaseId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String dynamicAddress = cursor.getString(cursor.getColumnIndex("external_address"));
                        int dynamicPort = cursor.getInt(cursor.getColumnIndex("external_port"));
                        String localAddres = cursor.getString(cursor.getColumnIndex("local_address"));
                        int localPort = cursor.getInt(cursor.getColumnIndex("local_port"));
                        String manualAddres = cursor.getString(cursor.getColumnIndex("manual_address"));
                        int manualPort = cursor.getInt(cursor.getColumnIndex("manual_port"));
                        String hostname = cursor.getString(cursor.getColumnIndex("hostname"));
                        int httpsPort = cursor.getInt(cursor.getColumnIndex("https_port"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String serialNumber = cursor.getString(cursor.getColumnIndex("serial_number"));
                        int videoSourceIndex = cursor.getInt(cursor.getColumnIndex("video_source"));
                        MyAxisCamera camera = new MyAxisCamera(dynamicAddress, dynamicPort, localAddres, localPort, manualAddres, manualPort,
                                hostname, httpsPort, name, serialNumber, site, videoSourceIndex);
                        // Only cameras loaded here carry their real row id.
                        camera.setLocalDatabaseId(localDatabaseId);
                        axisCameras.add(camera);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return axisCameras;
    }

    /**
     * Returns the https port of the first entry with this serial number.
     *
     * @param cameraSerial The serial number to search for.
     * @return The https port for the matching entry, or null if the serial number is null or empty
     * or no entry matches.
     */
    public static synchronized Integer getHttpsPort(final String cameraSerial) {
        // Null and "" both return null without querying.
        if(TextUtils.isEmpty(cameraSerial)) {
            return null;
        }

        ContentResolver resolver = AccApplication.getContext().getContentResolver();
        Cursor cursor = resolver.query(Contract.MY_AXIS_CAMERA.CONTENT_URI, null, "serial_number = ?", new String[]{cameraSerial}, null);
        if(cursor != null) {
            try {
                // Only the first row with this serial is read, whatever its site or video source.
                // A stored 0 means the port was never set, and it is returned as 0, not null.
                if(cursor.moveToFirst()) {
                    int colIdx = cursor.getColumnIndex("https_port");
                    final Integer httpsPort = cursor.getInt(colIdx);
                    return httpsPort;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes all video sources in the database on the passed site.
     *
     * @param site The site to delete all video sources for.
     * @return the amount of deleted cameras.
     */
    public static synchronized int deleteAll(Site site) {
        // site must not be null, because its provider id is read before the delete.
        return deleteAll(site.getContentProviderId());
    }

    /**
     * Deletes all video sources in the database by the passed site id.
     *
     * @param siteId The site id to delete all video sources for.
     * @return the amount of deleted cameras.
     */
    public static synchronized int deleteAll(final String siteId) {
        ContentResolver resolver = AccApplication.getContext().getContentResolver();
        // Returns the number of rows removed. That is 0 when the site has no cameras.
        int rowsDeleted = resolver.delete(Contract.MY_AXIS_CAMERA.CONTENT_URI, "site_id = ?", new String[]{siteId});
        return rowsDeleted;
    }

    /**
     * Deletes all video sources on the given site that are not included in the camera list.
     *
     * @param cameras cameras not included in this list are deleted.
     */
    public static synchronized int deleteAllNotInList(String siteId, List<MyAxisCamera> cameras) {
        // Relies on equals for comparison.
        List<MyAxisCamera> cachedCameras = getAll(siteId);
        // equals compares addresses, ports, name, site, serial and video source. So a stored
        // camera whose external address changed counts as "not in list", and its row is deleted.
        // hostname does not take part in the comparison.
        List<MyAxisCamera> cachedCamerasToDelete = new ArrayList<>();
        for(MyAxisCamera cachedCamera : cachedCameras) {
            if(!cameras.contains(cachedCamera)) {
                cachedCamerasToDelete.add(cachedCamera);
            }
        }
        // When every stored camera is in the list, the empty list makes delete() return 0 without
        // touching the provider.
        return delete(cachedCamerasToDelete);
    }

    /**
     * Removes all the given cameras in one provider call by ORing one site/serial/video-source
     * clause per camera.
     */
    private static int delete(List<MyAxisCamera> cameras) {
        // Needed because the trailing-" OR " cut below would call substring(0, -4) on an empty
        // buffer and throw.
        if (cameras.isEmpty()) {
            return 0;
        }

        // Each clause ends in " OR ", which is four characters. With two cameras the final
        // selection is "(site_id = ? AND ...) OR (site_id = ? AND ...)" with six arguments.
        final String filterOnOneCamera = "(site_id = ? AND serial_number = ? AND video_source = ?) OR ";
        StringBuilder buf = new StringBuilder();
        // Three placeholders per camera, so args stay aligned with the clauses.
        String[] args = new String[cameras.size() * 3];

        // Starts at -1 because ++i increments before use, so the first argument lands at index 0.
        int i = -1;
        for (MyAxisCamera camera : cameras) {
            buf.append(filterOnOneCamera);
            args[++i] = camera.getSiteContentProviderId();
            args[++i] = camera.getSerialNumber();
            args[++i] = Integer.toString(camera.getVideoSource());
        }

        // Cut last " OR ":
        String selection = buf.substring(0, buf.length() - 4);

        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        return contentResolver.delete(Contract.MY_AXIS_CAMERA.CONTENT_URI, selection, args);
    }

    /**
     * The _id column is left out. An insert gets a fresh id from the provider and an update keeps
     * the existing one.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("external_address", this.externalAddress);
        values.put("external_port", this.externalPort);
        values.put("local_address", this.localAddress);
        values.put("local_port", this.localPort);
        values.put("manual_address", this.manualAddress);
        values.put("manual_port", this.manualPort);
        values.put("hostname", this.hostname);
        values.put("https_port", this.httpsPort);
        values.put("name", this.name);
        values.put("serial_number", this.serialNumber);
        // Written as the provider id of the site. save() matches existing rows on this value.
        values.put("site_id", this.site.getContentProviderId());
        values.put("video_source", this.videoSource);
        return values;
    }

    /**
     * Updates the HTTPS port value for all entries with the same serial number and video source.
     *
     * @param resolver The content resolver to use.
     */
    private void updateHttpsPortForAllEntries(final ContentResolver resolver) {
        // 0 is PORT_UNINITIALIZED. Skipping it keeps an unset port from overwriting a known HTTPS
        // port on the camera's other rows.
        if(httpsPort == 0) {
            // Not set.
            return;
        }
        ContentValues values = new ContentValues();
        values.put("https_port", this.httpsPort);
        // Matches on serial and video source only, so rows for the same video source on every site
        // get the same HTTPS port.
        resolver.update(Contract.MY_AXIS_CAMERA.CONTENT_URI, values, "serial_number = ? AND video_source = ?",
                new String[]{serialNumber, String.valueOf(videoSource)});
    }

    /**
     * Uses the same fields as equals: hostname and localDatabaseId are excluded from both, so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((externalAddress == null) ? 0 : externalAddress.hashCode());
        result = prime * result + externalPort;
        result = prime * result + ((localAddress == null) ? 0 : localAddress.hashCode());
        result = prime * result + localPort;
        result = prime * result + ((manualAddress == null) ? 0 : manualAddress.hashCode());
        result = prime * result + manualPort;
        result = prime * result + httpsPort;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
        result = prime * result + ((site == null) ? 0 : site.hashCode());
        result = prime * result + videoSource;
        return result;
    }

    /**
     * Two instances loaded from different rows compare equal when these fields match, regardless
     * of localDatabaseId.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MyAxisCamera other = (MyAxisCamera) obj;
        if (externalAddress == null) {
            if (other.externalAddress != null)
                return false;
        } else if (!externalAddress.equals(other.externalAddress))
            return false;
        if (externalPort != other.externalPort)
            return false;
        if (localAddress == null) {
            if (other.localAddress != null)
                return false;
        } else if (!localAddress.equals(other.localAddress))
            return false;
        if (localPort != other.localPort)
            return false;
        if (manualAddress == null) {
            if (other.manualAddress != null)
                return false;
        } else if (!manualAddress.equals(other.manualAddress))
            return false;
        if (manualPort != other.manualPort)
            return false;
        if (httpsPort != other.httpsPort)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (serialNumber == null) {
            if (other.serialNumber != null)
                return false;
        } else if (!serialNumber.equals(other.serialNumber))
            return false;
        if (site == null) {
            if (other.site != null)
                return false;
        } else if (!site.equals(other.site))
            return false;
        if (videoSource != other.videoSource)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MyAxisCamera [externalAddress=" + externalAddress + ", externalPort=" + externalPort
               + ", localAddress=" + localAddress + ", localPort=" + localPort + ", manualAddress="
               + manualAddress + ", manualPort=" + manualPort + ", "
               + "httpsPort=" + httpsPort + ", name=" + name + ", serialNumber=" + serialNumber
               + ", videoSource=" + videoSource + ", site=" + site + "]";
    }

    /**
     * Ports default to PORT_UNINITIALIZED. Addresses and hostname may stay null. name,
     * serialNumber, videoSourceIndex and site must be set before build().
     */
    public static class Builder {
        /**
         * Valid video source indices are 0 or greater, so -1 cannot be mistaken for a real index.
         */
        private static final int UNSET_INDEX = -1;

        private String externalAddress;
        private int externalPort;
        private String localAddress;
        private int localPort;
        private String manualAddress;
        private int manualPort;
        private String hostname;
        private int httpsPort;
        private String name;
        private String serialNumber;
        private int videoSourceIndex;
        private Site site;

        public Builder(){
            videoSourceIndex = UNSET_INDEX;
            externalPort = PORT_UNINITIALIZED;
            localPort = PORT_UNINITIALIZED;
            manualPort = PORT_UNINITIALIZED;
            httpsPort = PORT_UNINITIALIZED;
        }

        /**
         * Creates a builder with data from the rest api.
         *
         * @param camera The camera object to parse the data from.
         */
        public Builder fromRestSiteApiCamera(VideoSourceDetail camera) {
            // Null ports from the REST model become 0, the same as PORT_UNINITIALIZED. This keeps
            // the non-negative setters from throwing on missing values.
            final int port1 = camera.getExternalPort() != null ? camera.getExternalPort() : 0;
            final int port2 = camera.getLocalPort() != null ? camera.getLocalPort() : 0;
            final int port3 = camera.getHttpPort() != null ? camera.getHttpPort() : 0;
            final int port4 = camera.getHttpsPort() != null ? camera.getHttpsPort() : 0;
            final String address1 = camera.getExternalAddress();
            final String address2 = camera.getLocalAddress();
            // The video source address is stored as the manual address, and the HTTP port below as
            // the manual port.
            final String address3 = camera.getVideoSourceAddress();

            // site is not set here, so site() must still be called before build(). A null name or
            // serial number in the REST data makes the chained setter throw
            // IllegalArgumentException.
            return externalAddress(address1).externalPort(port1).localAddress(address2)
                    .localPort(port2).manualAddress(address3).manualPort(port3).hostname(camera.getHostName())
                    .httpsPort(port4).name(camera.getName()).serialNumber(camera.getCameraSerialNumber())
                    .videoSourceIndex(camera.getVideoSourceIndex().intValue());

        }

        public Builder externalAddress(final String externalAddress) {
            this.externalAddress = externalAddress;
            return this;
        }

        public Builder externalPort(final int externalPort) {
            // 0 is allowed and means the port is unknown. Only negative values are rejected, and
            // the same rule applies to every port setter.
            if(externalPort < 0) {
                throw new IllegalArgumentException("externalPort must not be less than 0.");
            }
            this.externalPort = externalPort;
            return this;
        }

        public Builder localAddress(final String localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        public Builder localPort(final int localPort) {
            if(localPort < 0) {
                throw new IllegalArgumentException("localPort must not be less than 0.");
            }
            this.localPort = localPort;
            return this;
        }

        public Builder manualAddress(final String manualAddress) {
            this.manualAddress = manualAddress;
            return this;
        }

        public Builder manualPort(final int manualPort) {
            if(manualPort < 0) {
                throw new IllegalArgumentException("manualPort must not be less than 0.");
            }
            this.manualPort = manualPort;
            return this;
        }

        public Builder hostname(final String hostname) {
            this.hostname = hostname;
            return this;
        }
        public Builder httpsPort(final int httpsPort) {
            if(httpsPort < 0) {
                throw new IllegalArgumentException("httpsPort must not be less than 0.");
            }
            this.httpsPort = httpsPort;
            return this;
        }

        public Builder name(final String name) {
            if(name == null) {
                throw new IllegalArgumentException("name must not be null");
            }
            this.name = name;
            return this;
        }

        public Builder serialNumber(final String serialNumber) {
            if(serialNumber == null) {
                throw new IllegalArgumentException("serialNumber must not be null");
            }
            this.serialNumber = serialNumber;
            return this;
        }

        /**
         * The negative check also keeps callers from passing UNSET_INDEX and silently leaving the
         * index unset.
         */
        public Builder videoSourceIndex(final int videoSourceIndex) {
            if(videoSourceIndex < 0) {
                throw new IllegalArgumentException("videoSourceIndex must not be less than 0.");
            }
            this.videoSourceIndex = videoSourceIndex;
            return this;
        }

        public Builder site(final Site site) {
            if(site == null) {
                throw new IllegalArgumentException("site must not be null");
            }
            this.site = site;
            return this;
        }

        /**
         * These checks also cover callers that never invoked the setters. The setters alone cannot
         * prevent fields from staying null or unset.
         */
        public MyAxisCamera build() {
            if(name == null) {
                throw new IllegalArgumentException("Mandatory parameter name missing");
            }
            if(serialNumber == null) {
                throw new IllegalArgumentException("Mandatory parameter serialNumber missing");
            }
            if(videoSourceIndex == UNSET_INDEX) {
                throw new IllegalArgumentException("Mandatory parameter videoSourceIndex missing");
            }
            if(site == null) {
                throw new IllegalArgumentException("Mandatory parameter site missing");
            }
            return new MyAxisCamera(externalAddress, externalPort,
                                    localAddress, localPort,
                                    manualAddress, manualPort,
                                    hostname,
                                    httpsPort,
                                    name, serialNumber,
                                    site, videoSourceIndex);
        }
    }
}
