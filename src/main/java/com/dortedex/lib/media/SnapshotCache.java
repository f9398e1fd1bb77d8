package com.dortedex.lib.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Snapshot;

/**
 * LRU cache of snapshots keyed by id. Its size is counted in bytes of bitmap data, not in number
 * of entries.
 */
public class SnapshotCache extends LruCache<String, Snapshot> {

  /**
   * One minute. Expiry is checked only in validateSnapshot; get returns stale entries.
   */
  private static final int CACHE_TIMEOUT_MILLIS = 60000;

  /**
   * The holder class defers creation until the first getInstance call, and class initialisation
   * makes that thread-safe. ContextProvider.context must be set by then.
   */
  private static class LazySnapShotCacheHolder {
    private static final SnapshotCache INSTANCE = new SnapshotCache(ContextProvider.context);
  }

  public static SnapshotCache getInstance() {
    return LazySnapShotCacheHolder.INSTANCE;
  }

  private SnapshotCache(Context context) {
    super(calculateCacheSize(context));
  }

  /**
   * Add bitmap image to cache
   *
   * @param id         Should be unique for each snapshot
   * @param snapshotBm Bitmap to be cached. Cannot be null.
   */
  public boolean addSnapshotToMemoryCache(String id, Bitmap snapshotBm) {
    AxisLog.v("Adding Snapshot for: " + id);
    if (id != null && snapshotBm != null) {
      Snapshot snapshot = new Snapshot(System.currentTimeMillis(), snapshotBm);
      put(id, snapshot);

      return true;
    } else {
      return false;
    }
  }

  /**
   * Get the Snapshot if available in cache
   *
   * @param cameraId Should be unique for each snapshot
   * @return Bitmap or null if not in the cache.
   */
  public Bitmap getBitmap(String cameraId) {
    if (get(cameraId) == null) {
      return null;
    } else {
      return get(cameraId).getBitmap();
    }
  }

  /**
   * Get the Snapshot if available in cache
   *
   * @param cameraId Should be unique for each snapshot
   * @return Snapshot
   */
  public Snapshot getSnapshot(String cameraId) {
    return get(cameraId);
  }

  public void validateSnapshot(String cameraId) {
    if (get(cameraId) == null) {
      return;
    }
    Snapshot snapshot = getSnapshot(cameraId);
    Long timeMargin = System.currentTimeMillis() - snapshot.getTimestamp();
    // An entry expires only when it is strictly older than 60000 ms.
    if (timeMargin > CACHE_TIMEOUT_MILLIS) {
      AxisLog.v("Snapshot has Expired   " + cameraId);
      remove(cameraId);
    }
  }

  @Override
  protected int sizeOf(String key, Snapshot bitmap) {
    // Counted in bytes so it matches the byte budget from calculateCacheSize.
    return bitmap.getBitmap().getByteCount();
  }

  /**
   * With a memory class of 256 MB: 1024 * 1024 * 256 / 7 = 38347922 bytes, about 36.6 MB. Long
   * arithmetic keeps the product from overflowing int before the division.
   */
  private static int calculateCacheSize(Context context) {
    ActivityManager am = getService(context, "activity");

    boolean largeHeap =(context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

    // Apps that declare a large heap get the larger class, which makes the cache bigger.
    int memoryClass = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
    // A seventh of the app's memory class, converted from MB to bytes
    return (int) ((1024L * 1024L * memoryClass) / 7);
  }

  @SuppressWarnings("unchecked")
  private static <T> T getService(Context context, String key) {
    return (T) context.getSystemService(key);
  }
}
