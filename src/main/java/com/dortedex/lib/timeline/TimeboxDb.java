/*
 * Mirrors one timebox row held in a content provider, where a row is identified by start time, end
 * time, serial number and video source together. The static get methods query rows and turn a
 * cursor row into an instance, save inserts or updates the row for an instance, and delete and the
 * deleteAll methods remove rows. Every provider call is made inside a block synchronized on one
 * static lock, so the lookup-then-write in save cannot interleave with other calls of this class.
 * An instance built from a Timebox keeps the sentinel id until save stores the row id.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class that keeps track of time-boxes and their representation
 * in the content provider.
 */
public class TimeboxDb {

    /**
     * The four key columns; every use binds its arguments in the order start, end, serial number,
     * video source, matching getCursor and update.
     */
    private static final String UNIQUE_SELECTION =
            "start_time= ? AND end_time= ? AND serial_number= ? AND video_source= ?";

    /**
     * Sentinel id for an instance that has not been saved or read from the provider yet.
     */
    private static final int INIT_VALUE = -999;
    /**
     * Static, so one monitor guards the static methods and all instances alike.
     */
    private static final Object LOCK = new Object();

    private int id = INIT_VALUE;
    private long startTimeMillis;
    private long endTimeMillis;
    private String serialNumber;
    private int videoSource;
    private boolean partial;

    /**
     * Used only by createTimeboxDb to rebuild an instance, id included, from a cursor row.
     */
    private TimeboxDb(int id, long startTimeMillis, long endTimeMillis,
                      String serialNumber, int videoSource, boolean partial) {
        this.id = id;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
        this.partial = partial;
    }

    /**
     * Create a timebox with the given data.
     * It must be saved by calling {@link #save()} before it is
     * added to the content provider.
     */
    public TimeboxDb(Timebox timebox, String serialNumber, int videoSource) {
        this.startTimeMillis = timebox.start;
        this.endTimeMillis = timebox.end;
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
        this.partial = timebox.isPartial();
    }

    /**
     * Get timebox that has/will be drawn in the given time.
     * @param timeMillis the time for which to find the timebox.
     * @return the timebox that is active.
     */
    public static TimeboxDb get(long timeMillis, String serialNumber, int videoSource) {
        // The selection matches rows whose half-open range [start, end) holds timeMillis, so
        // timeMillis fills both the start and end slots of getCursor. For example, a box of
        // 1000–2000 matches 1000 and 1999 but not 2000, so two boxes sharing an edge never both
        // match one point.
        synchronized (LOCK) {
            TimeboxDb timeboxDb = null;
            String SELECTION = "start_time <= ? AND end_time > ? AND serial_number = ? AND video_source = ? ";
            Cursor cursor = getCursor(SELECTION, timeMillis, timeMillis, serialNumber, videoSource);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // An empty cursor falls through and null is returned; more than one matching
                    // row is treated as a broken uniqueness rule.
                    if (1 < cursor.getCount()) {
                        // This should never happen hence an exception here.
                        cursor.close();
                        throw new IllegalStateException("Timeboxes should be unique.");
                    }
                    timeboxDb = createTimeboxDb(cursor);
                }
                cursor.close();
            }
            return timeboxDb;
        }
    }
    /**
     * Get timeboxes that has/will be drawn in the given time.
     * @param pointsInTime set of points in time for which timeboxes are to be found.
     * @return timeboxes that are active.
     */
    public static List<TimeboxDb> get(Set<Long> pointsInTime, String serialNumber, int videoSource) {
        // Each point runs its own locked query, so a timebox holding several points is added once
        // per point; points with no timebox are skipped, and order follows the set's iteration.
        List<TimeboxDb> timeboxes = new ArrayList<TimeboxDb>();
        for (long timeInMillis : pointsInTime) {
            TimeboxDb timeboxDb = get(timeInMillis, serialNumber, videoSource);
            if (timeboxDb != null) {
                timeboxes.add(timeboxDb);
            }
        }
        return timeboxes;
    }

    /**
     * Queries the content provider for the database timebox matching the
     * specified timebox.
     * @param timeBox the timebox object to compare timeboxes with.
     * @return the matching database timebox object or null if none were found.
     */
    public static TimeboxDb get(Timebox timeBox,
                                String serialNumber, int videoSource) {
        synchronized (LOCK) {
            // Exact match on all four key columns of the given timebox.
            Cursor cursor = getCursor(
                    UNIQUE_SELECTION,
                    timeBox.start,
                    timeBox.end,
                    serialNumber,
                    videoSource);
            if (!cursor.moveToFirst()) {
                AxisLog.d("Timebox not in content provider.");
                cursor.close();
                return null;
            }

            // createTimeboxDb reads the first row and closes the cursor itself.
            return TimeboxDb.createTimeboxDb(cursor);
        }
    }

    /**
     * Stores timebox within the content provider.
     * If timebox exists it is updated.
     * @return true if save was success, else false.
     */
    public boolean save() {
        synchronized (LOCK) {
            // partial is stored as 1 or 0 and read back in createTimeboxDb as nonzero meaning
            // true.
            ContentValues values = new ContentValues();
            values.put("start_time", startTimeMillis);
            values.put("end_time", endTimeMillis);
            values.put("serial_number", serialNumber);
            values.put("video_source", videoSource);
            values.put("partial", partial ? 1 : 0);

            boolean updated = false;
            // A row with the same key decides between update and insert; when found, its id from
            // column 0 replaces this instance's id.
            Cursor cursor = getCursor(UNIQUE_SELECTION, startTimeMillis, endTimeMillis, serialNumber, videoSource);
            if (cursor.moveToFirst()) {
                updated = true;
                id = cursor.getInt(0);
            }
            cursor.close();

            ContentResolver cr = ContextInfo.getContext().getContentResolver();
            if (updated) {
                int count = update(values, cr);
                // update matches by the same key, so exactly one row is expected; any other count
                // returns false, though id has already been changed.
                if (count != 1) {
                    AxisLog.e("Error updating Timebox in Content Provider.");
                    return false;
                }
            } else {
                Uri uri = cr.insert(TimelineContract.TIMEBOX.getContentUri(), values);
                if (uri == null) {
                    AxisLog.e("Failed to insert timebox to content provider.");
                    return false;
                }
                // The new row id is taken from the last path segment of the returned URI; a
                // segment that is not a number makes parseInt throw NumberFormatException.
                id = Integer.parseInt(uri.getLastPathSegment());
            }
            return true;
        }
    }

    public boolean delete() {
        synchronized (LOCK) {
            ContentResolver cr = ContextInfo.getContext().getContentResolver();
            // Deletes by key, not by id, so it works on an instance that was never saved; true
            // only when exactly one row was removed.
            int count = cr.delete(
                    TimelineContract.TIMEBOX.getContentUri(),
                    UNIQUE_SELECTION,
                    new String[] {
                            Long.toString(startTimeMillis),
                            Long.toString(endTimeMillis),
                            serialNumber,
                            Integer.toString(videoSource)});
            if (count != 1) {
                AxisLog.e("Failed to delete timebox from content provider.");
                return false;
            }
            return true;
        }
    }

    /**
     * Delete all timeboxes of the given unit and video source ending after or equal to min time.
     * @param minTime the minimum timebox end time to delete
     */
    public static void deleteAll(long minTime, String serialNumber, int videoSource) {
        synchronized (LOCK) {
            // Keeps rows ending before minTime; for example minTime 5000 removes boxes 4000–5000
            // and 6000–7000 but keeps 3000–4000. The count is only logged.
            final String SELECTION = "end_time >= ? AND serial_number = ? AND video_source = ? ";
            final String[] SELECTION_ARGS = {Long.toString(minTime), serialNumber, Integer.toString(videoSource)};
            ContentResolver cr = ContextInfo.getContext().getContentResolver();
            int count = cr.delete(TimelineContract.TIMEBOX.getContentUri(), SELECTION, SELECTION_ARGS);
            AxisLog.d("Deleted " + count + " row(s) from time box database.");
        }
    }

    public static void deleteAll(long maxTime) {
        synchronized (LOCK) {
            // No unit or source filter, so rows of every unit ending at or before maxTime are
            // removed.
            final String SELECTION = "end_time <= ?";
            final String[] SELECTION_ARGS = {Long.toString(maxTime)};
            ContentResolver cr = ContextInfo.getContext().getContentResolver();
            int count = cr.delete(TimelineContract.TIMEBOX.getContentUri(), SELECTION, SELECTION_ARGS);
            AxisLog.d("Deleted " + count + " row(s) from time box database.");
        }
    }

    /**
     * Delete all timeboxes of the given units.
     * @param serialNumbers of units to delete timeboxes from.
     */
    public static int deleteAll(List<String> serialNumbers) {
        synchronized (LOCK) {
            // An empty list returns 0 without calling the provider.
            if (serialNumbers.isEmpty()) {
                return 0;
            }

            // One bound argument per serial number.
            String[] selectionArgs = new String[serialNumbers.size()];
            // Builds one placeholder per serial number; for example ["A", "B"] gives
            // "serial_number IN (?,?)" with arguments {"A", "B"}.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; i++) {
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                selectionArgs[i] = String.valueOf(serialNumbers.get(i));
            }
            final String SELECTION = "serial_number IN (" + placeholders + ")";

            ContentResolver cr = ContextInfo.getContext().getContentResolver();
            int count = cr.delete(TimelineContract.TIMEBOX.getContentUri(), SELECTION, selectionArgs);
            AxisLog.d("Deleted " + count + " row(s) from time box database.");
            return count;
        }
    }

    public static int deleteAll() {
        synchronized (LOCK) {
            ContentResolver cr = ContextInfo.getContext().getContentResolver();
            // A null selection removes every timebox row; the deleted row count is returned.
            return cr.delete(TimelineContract.TIMEBOX.getContentUri(), null, null);
        }
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public int getId() {
        return id;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    /**
     * The setters change fields only; save and delete find the row by these key fields, so
     * changing them before save targets a different row.
     */
    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public boolean isPartial() {
        return partial;
    }

    /**
     * Always binds exactly four arguments in start, end, serial, source order; the selection must
     * hold four placeholders in the same order.
     */
    private static Cursor getCursor(String selection, long start, long end,
                                    String serialNumber, int videoSource) {
        ContentResolver cr = ContextInfo.getContext().getContentResolver();
        return cr.query(
                TimelineContract.TIMEBOX.getContentUri(),
                null,
                selection,
                new String[] {Long.toString(start),
                        Long.toString(end),
                        serialNumber,
                        Integer.toString(videoSource)},
                null);
    }

    /**
     * Matches the row by this instance's current key fields and writes the same values back, so in
     * effect only partial can change.
     */
    private int update(ContentValues values, ContentResolver cr) {
        String[] args = {Long.toString(startTimeMillis),
                Long.toString(endTimeMillis),
                serialNumber,
                Integer.toString(videoSource)};

        return cr.update(TimelineContract.TIMEBOX.getContentUri(), values, UNIQUE_SELECTION, args);
    }

    /**
     * The id is read from column 0 while other columns are looked up by name; the cursor is closed
     * here, so callers must not read it afterwards.
     */
    private static TimeboxDb createTimeboxDb(Cursor cursor) {
        int id = cursor.getInt(0);
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        String serialNumber = cursor.getString(cursor.getColumnIndex("serial_number"));
        int videoSource = cursor.getInt(cursor.getColumnIndex("video_source"));
        boolean partial = cursor.getInt(cursor.getColumnIndex("partial")) != 0 ? true : false;
        cursor.close();

        return new TimeboxDb(id, startTime, endTime, serialNumber, videoSource, partial);
    }

    /**
     * Uses the same six fields as equals, id included, so the hash of an instance changes when
     * save sets its id; a saved object placed in a hash set beforehand will not be found again.
     * Each long is folded by XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result =
                prime * result + (int) (this.endTimeMillis ^ (this.endTimeMillis >>> 32));
        result = prime * result + this.id;
        result = prime * result + ((this.partial) ? 1231 : 1237);
        result =
                prime * result +
                        ((this.serialNumber == null) ? 0 : this.serialNumber.hashCode());
        result =
                prime * result +
                        (int) (this.startTimeMillis ^ (this.startTimeMillis >>> 32));
        result = prime * result + this.videoSource;
        return result;
    }

    /**
     * id and partial take part, so an unsaved instance never equals a loaded one for the same row,
     * since its id is still the sentinel.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        TimeboxDb other = (TimeboxDb) obj;
        if (this.endTimeMillis != other.endTimeMillis) {
            return false;
        }
        if (this.id != other.id) {
            return false;
        }
        if (this.partial != other.partial) {
            return false;
        }
        if (this.serialNumber == null) {
            if (other.serialNumber != null) {
                return false;
            }
        } else if (!this.serialNumber.equals(other.serialNumber)) {
            return false;
        }
        if (this.startTimeMillis != other.startTimeMillis) {
            return false;
        }
        if (this.videoSource != other.videoSource) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // partial is left out; times are formatted through LogFormat.millisToString.
        return "TimeboxDb ["
                + "id=" + id
                + ", startTimeMillis=" + LogFormat.millisToString(this.startTimeMillis)
                + ", endTimeMillis=" + LogFormat.millisToString(this.endTimeMillis)
                + ", serialNumber=" + serialNumber
                + ", videoSource=" + videoSource + "]";
    }
}
