package constants;

import android.content.Context;

import java.io.File;

/**
 * The app's storage directories. Each kind of file has its own sub-directory ("temporary",
 * "audio", "image", "bimage", "oimage", "file", "video", PIC_DIR) under the app's external files
 * directory, or under its internal files directory when there is no external storage.
 */
public class StorageUtil {
    /**
     * Where a picture the user saves goes when it cannot be written to the gallery.
     */
    public static final String PIC_DIR = "picture";

    /**
     * Returns the directory for the given kind, created if missing, ending in a separator so a
     * file name can be appended directly.
     */
    public static String getDirectory(Context context, String sub) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
