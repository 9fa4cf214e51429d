/*
 * Working replacement of the maker's utility library (com.jaltano.basecompose.utils): files under
 * the app's own storage (the external files dir, else the internal files dir), reached through
 * the application context that SharePreUtils.init keeps.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /** The directory sub under the app's external files dir (files dir when there is none), created. */
    public static String getSDCardPath(String sub) {
        Context context = SharePreUtils.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, sub);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** Writes json (UTF-8) to dir/fileName, creating dir; replaces what was there. */
    public static void saveJsonToFile(String dir, String fileName, String json) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "save " + dir + "/" + fileName + " error " + e.getMessage());
        }
    }

    /** The content of dir/fileName, or null when it does not exist or cannot be read. */
    public static String getJsonFormFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "read " + file + " error " + e.getMessage());
            return null;
        }
    }
}
