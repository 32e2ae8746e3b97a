package com.baijiayun.livebase.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files the room uploads: a picked document's path, the upload folder, image types.
 */
public final class FileUtils {

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private FileUtils() {
    }

    /** Where picked files are copied for upload; emptied when the room closes. */
    public static File getFileUploadDir(Context context) {
        File dir = new File(context.getCacheDir(), "upload");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * A readable file path for a picked uri: the path of a file uri, or a copy of the content in
     * the upload folder; null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception ignored) {
            // no name from the provider: one is made below
        }
        if (name == null || name.isEmpty()) name = "upload_" + System.currentTimeMillis();
        File file = new File(getFileUploadDir(context), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /** Whether a file extension (with or without the dot) is an image type. */
    public static boolean isImageFile(String ext) {
        if (ext == null) return false;
        String type = ext.toLowerCase(Locale.ROOT);
        if (type.startsWith(".")) type = type.substring(1);
        for (String imageType : IMAGE_TYPES) {
            if (imageType.equals(type)) return true;
        }
        return false;
    }

    /** Deletes a file or a folder with its content; what cannot be deleted is left. */
    public static void safeDeleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) safeDeleteFile(child);
        }
        file.delete();
    }
}
