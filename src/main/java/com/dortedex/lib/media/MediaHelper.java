package com.dortedex.lib.media;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper for interacting with media files in different storage systems (legacy and scoped storage).
 * </p>
 * API 29/Q introduces scoped storage and a change in how to manage media files in the phone's storage.
 * However, this is not compatible with earlier versions of Android, which must continue using the legacy storage system.
 * </p>
 * This class provides a common API for saving and accessing files on a phone with either version of the storage system.
 */
public class MediaHelper {
  private final static String IMAGES_DIRECTORY_SUFFIX = "Images";
  private final static String VIDEOS_DIRECTORY_SUFFIX = "Videos";
  public static final String VIDEO_EXTENSION_MP4 = ".mp4";
  public static final String VIDEO_EXTENSION_MKV = ".mkv";

  private final static String MIME_TYPE_PNG = "image/png";
  private final static String MIME_TYPE_MP4 = "video/mp4";
  private final static String FOLDER_SEPARATOR = "/";

  private final String fileProviderAuthority;
  private final String appName;

  /**
   * Initialize a new helper for interacting with phones' media storage systems.
   *
   * @param fileProviderAuthority used by the OS to allow this app to access media files.
   * @param appName               app that will have media files saved on the phone.
   */
  public MediaHelper(String fileProviderAuthority, String appName) {
    this.fileProviderAuthority = fileProviderAuthority;
    this.appName = appName;
  }

  /**
   * Save an image to the proper storage option.
   *
   * @param image    to save.
   * @param context  used for this operation.
   * @param fileName for the saved media file.
   * @return {@link Uri} to the file.
   */
  @Nullable
  @CheckResult
  public Uri saveImageToMediaStore(Bitmap image, Context context, String fileName) {
    // Below API 29 this gives a FileProvider Uri for a plain file. From API 29 it inserts a
    // pending MediaStore row. Null means nothing can be written.
    Uri uri = createUriForNewFile(context, fileProviderAuthority, appName, fileName, false);
    if (uri == null) return null;

    ContentResolver resolver = context.getContentResolver();
    try (OutputStream outputStream = resolver.openOutputStream(uri)) {
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    } catch (IOException e) {
      AxisLog.e("Failed to save image to file with exception: ", e);
      if (!useLegacyStorage()) resolver.delete(uri, null, null);
      return null;
    }

    // This step is needed before the file shows up for other apps. It clears IS_PENDING from API
    // 29, or scans the file below it.
    return finishCreatedFile(resolver, uri, appName, fileName);
  }

  /**
   * Save a video to the proper storage option.
   *
   * @param inputStream to save as a file.
   * @param context     to use for this operation.
   * @param fileName    of the saved media file.
   * @return {@link Uri} to the file.
   */
  @Nullable
  @CheckResult
  public Uri saveVideoToMediaStore(InputStream inputStream, Context context, String fileName) {
    Uri uri = createUriForNewFile(context, fileProviderAuthority, appName, fileName, true);
    if (uri == null) return null;

    ContentResolver resolver = context.getContentResolver();
    try (OutputStream outputStream = resolver.openOutputStream(uri)) {
      // openOutputStream can return null for a provider Uri, and writing to null would fail.
      if (outputStream == null) {
        AxisLog.e("Failed to save video to file");
        if (!useLegacyStorage()) resolver.delete(uri, null, null);
        return null;
      }
      writeToOutputStream(inputStream, outputStream);
    } catch (IOException e) {
      AxisLog.e("Failed to save video to file with exception: ", e);
      if (!useLegacyStorage()) resolver.delete(uri, null, null);
      return null;
    }

    return finishCreatedFile(resolver, uri, appName, fileName);
  }

  /**
   * Save a video to the proper storage option.
   *
   * @param video    file to save as a file.
   * @param context  to use for this operation.
   * @param fileName of the saved media file.
   * @return {@link Uri} to the file.
   */
  @Nullable
  @CheckResult
  public Uri copyVideoFileToMediaStore(Context context, File video, String fileName) {
    // Closes the file once the copy ends, because saveVideoToMediaStore reads the stream but never
    // closes it.
    try (FileInputStream inputStream = new FileInputStream(video)) {
      return saveVideoToMediaStore(inputStream, context, fileName);
    } catch (IOException e) {
      AxisLog.e("Failed to copy video to file with exception: ", e);
      return null;
    }
  }

  /**
   * Get a file from the proper storage option as a {@link Uri}.
   *
   * @param context  to use for accessing the given file on the phone.
   * @param fileName of a file to access on the phone.
   * @return {@link Uri} to a file on the phone's storage.
   */
  @Nullable
  @CheckResult
  public Uri getExternalImageUri(Context context, String fileName) {
    return getExternalFileUri(context, appName, fileName, fileProviderAuthority, false);
  }

  /**
   * Get a file from the proper storage option as a {@link Uri}.
   *
   * @param context  to use for accessing the given file on the phone.
   * @param fileName of a file to access on the phone.
   * @return {@link Uri} to a file on the phone's storage.
   */
  @Nullable
  @CheckResult
  public Uri getExternalVideoUri(Context context, String fileName) {
    return getExternalFileUri(context, appName, fileName, fileProviderAuthority, true);
  }

  /**
   * Get or create a directory with the given name.
   * Below API 29 the directory is created directly on the sdcard (Android root).
   * On API >=29 the app's external files directory for the given content type is used instead.
   *
   * @param context    the application context
   * @param folderName the folder name
   * @return the File referencing the folder
   */
  public static File getExternalFolder(Application context, String folderName, String contentType) {
    // Returns null when the folder can't be created (legacy) or doesn't exist (API 29+). From API
    // 29 the folder is app-specific and folderName is not used.
    if (useLegacyStorage()) {
      File sdcard = Environment.getExternalStorageDirectory();
      File mediaDir = new File(sdcard, folderName);
      if (!mediaDir.exists() && !mediaDir.mkdirs()) {
        AxisLog.w("Unable to make media dir '" + folderName + "' at " + sdcard.getAbsolutePath());
        return null;
      }
      return mediaDir;
    } else {
      File mediaDir = context.getExternalFilesDir(contentType);
      if (mediaDir == null) return null;
      if (!mediaDir.exists()) {
        AxisLog.w("Unable to access " + mediaDir.getAbsolutePath());
        return null;
      }
      return mediaDir;
    }
  }

  /**
   * Formats the timestamp in the device's default time zone.
   */
  public static String getFilenameForRecording(String cameraName, long timestamp) {
    return getFilenameForRecording(cameraName, timestamp, null);
  }

  public static String getFilenameForRecording(String cameraName, long timestamp, TimeZone timezone) {
    // Locale.ROOT keeps the digits ASCII whatever the device locale is. The pattern has no
    // characters that get removed, so only cameraName can change, for example "Gate:1" becomes
    // "Gate1_...".
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);
    if (timezone != null) {
      dateTimeFormat.setTimeZone(timezone);
    }
    return removeDisallowedCharacters(cameraName + "_" + dateTimeFormat.format(timestamp));
  }

  /**
   * path has no extension and type includes the dot. If "/x/clip.mp4" exists it tries
   * "/x/clip(1).mp4", then "(2)", and so on. The first free name is returned.
   */
  public static String checkIfUniqueFilename(String path, String type) {
    // Check if file already exists
    int copyCounter = 0;
    File fileToSaveVideo = new File(path + type);
    while (fileToSaveVideo.exists()) {
      copyCounter++;
      fileToSaveVideo = new File(path + "(" + copyCounter + ")" + type);
    }
    return fileToSaveVideo.getAbsolutePath();
  }

  /**
   * True only if the file existed and was deleted. False when it is absent, when deletion fails,
   * or on SecurityException.
   */
  public static boolean deleteIfExists(String filePath) {
    File file = new File(filePath);
    try {
      if (file.exists()) return file.delete();
    } catch (SecurityException e) {
      AxisLog.w("Failed to delete file on path: " + filePath);
    }
    return false;
  }

  /**
   * Removes characters that are not allowed as filenames on multiple file systems.
   *
   * @param fileName a potential filename
   * @return a transformed filename, where disallowed characters have been removed.
   */
  public static String removeDisallowedCharacters(String fileName) {
    // Characters are removed, not replaced, so "a:b" and "a/b" both become "ab", and different
    // inputs can map to one name.
    String[] forbiddenCharactersInFileName = {"|", "\\", "?", "*", "<", "\"", ":", ">", "/", ";"};
    for (String forbiddenChar : forbiddenCharactersInFileName) {
      fileName = fileName.replace(forbiddenChar, "");
    }
    return fileName;
  }

  /**
   * Only "/" is treated as a separator: "a/b/c.mp4" gives "c.mp4", and a trailing "/" gives "".
   */
  public static String getFileNameFromPath(String path) {
    if (path.contains(FOLDER_SEPARATOR)) {
      return path.substring(path.lastIndexOf(FOLDER_SEPARATOR) + 1);
    } else {
      return path;
    }
  }

  /**
   * The result of createNewFile is ignored, so an existing destination is truncated and
   * overwritten rather than treated as an error.
   */
  public static boolean copyFile(File source, File destination) {
    try {
      destination.createNewFile();
    } catch (IOException e) {
      return false;
    }

    try (FileChannel inputChannel = new FileInputStream(source).getChannel();
         FileChannel outputChannel = new FileOutputStream(destination).getChannel()) {
      outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
      return true;
    } catch (IOException e) {
      AxisLog.e("Unable to copy file from " + source.getAbsolutePath() + " to " + destination.getAbsolutePath(), e);
      return false;
    }
  }

  /**
   * Copies in 1024-byte chunks until read stops returning data. Neither stream is closed here; the
   * callers own them.
   */
  private static void writeToOutputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
    byte[] buffer = new byte[1024];
    int len;
    while ((len = inputStream.read(buffer)) > 0) {
      outputStream.write(buffer, 0, len);
    }
  }

  /**
   * Q is API 29, the first level with scoped storage.
   */
  private static boolean useLegacyStorage() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
  }

  @Nullable
  @CheckResult
  private static Uri createUriForNewFile(
      Context context,
      String fileProviderAuthority,
      String appName,
      String fileName,
      boolean video
  ) {
    // The legacy path creates no MediaStore row. The file lives under external storage in a folder
    // named appName.
    if (useLegacyStorage()) {
      File file = getLegacyExternalFile(appName, fileName);
      if (file == null) {
        AxisLog.e("Failed to create Uri for file: " + fileName);
        return null;
      }
      return FileProvider.getUriForFile(context, fileProviderAuthority, file);
    }

    Uri uriCollection;
    if (video) {
      uriCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    } else {
      uriCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }

    String appFolderType = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
    String subFolderName = video ? VIDEOS_DIRECTORY_SUFFIX : IMAGES_DIRECTORY_SUFFIX;
    String imageType = video ? MIME_TYPE_MP4 : MIME_TYPE_PNG;

    ContentValues metadata = new ContentValues();
    // These Images.Media column names are shared MediaColumns, so they also apply to rows in the
    // video collection.
    metadata.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
    // For example, appName "App" with video true gives "Movies/App Videos".
    metadata.put(MediaStore.Images.Media.RELATIVE_PATH, appFolderType + FOLDER_SEPARATOR + appName + " " + subFolderName);
    metadata.put(MediaStore.Images.Media.MIME_TYPE, imageType);
    // While IS_PENDING is 1, other apps don't see the row. finishCreatedFile sets it back to 0.
    metadata.put(MediaStore.Images.Media.IS_PENDING, 1);

    // insert returns null if the row can't be created, and callers treat that as failure.
    return context.getContentResolver().insert(uriCollection, metadata);
  }

  /**
   * Confirm that file has been successfully implemented into the media store.
   *
   * @param resolver should match the resolver used to initiate the creation of {@code uri}.
   * @return {@link Uri} to the media store file, if it exists.
   */
  @Nullable
  @CheckResult
  private static Uri finishCreatedFile(ContentResolver resolver, Uri uri, String appName, String fileName) {
    if (uri == null) return null;

    if (useLegacyStorage()) {
      // No Context is passed in, so the shared ContextProvider.context is used. The scan lets
      // other apps find the legacy file.
      scanMediaFile(ContextProvider.context, appName, fileName);
      return uri;
    }

    ContentValues update = new ContentValues();
    update.put(MediaStore.Images.Media.IS_PENDING, 0);

    int updated = resolver.update(uri, update, null, null);

    // Exactly one row must be cleared. Any other count gives null, and the row stays pending.
    return updated == 1 ? uri : null;
  }

  /**
   * Always null from API 29 on, so callers on that path must not rely on it.
   */
  private static File getLegacyExternalFile(String appName, String fileName) {
    // Also check on calling code if expecting this function to always return non-null, but file Uri is not needed.
    if (!useLegacyStorage()) return null;

    // Legacy storage system
    File externalStorageDir = Environment.getExternalStorageDirectory();
    File mediaDir = new File(externalStorageDir, appName);
    if (!mediaDir.exists()) {
      mediaDir.mkdirs();
    }
    return new File(mediaDir, fileName);
  }

  private static void scanMediaFile(Context context, String appName, String fileName) {
    File file = getLegacyExternalFile(appName, fileName);
    if (file == null) {
      AxisLog.e("Failed to scan file: " + fileName);
      return;
    }
    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
  }

  private static Uri getExternalFileUri(Context context, String appName, String fileName, String fileProviderAuthority, boolean video){
    if (useLegacyStorage()) {
      File file = getLegacyExternalFile(appName, fileName);
      if (file == null) {
        AxisLog.e("Failed to get Uri for file name: " + fileName);
        return null;
      }
      return FileProvider.getUriForFile(context, fileProviderAuthority, file);
    }

    // Matches on display name alone. With no sort order, if several rows share the name, the first
    // one the provider returns is used.
    String[] projection = new String[]{MediaStore.Images.Media._ID};

    String selection = MediaStore.Images.Media.DISPLAY_NAME + " == ?";
    String[] selectionArgs = new String[]{fileName};
    Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    // A null or empty cursor falls through to the error log and a null result.
    try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        long id = cursor.getLong(idColumn);
        return ContentUris.withAppendedId(collection, id);
      }
    }

    AxisLog.e("Failed to get Uri for file name: " + fileName);
    return null;
  }
}
