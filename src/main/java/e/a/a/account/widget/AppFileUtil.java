package e.a.a.account.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where the avatar pictures (camera shot, crop result, upload copy) are kept.
 */
public class AppFileUtil {

    /**
     * Creates the image folder if it is missing.
     */
    public static void init() {
        // Missing parent folders are created too, and a folder that is already there is no error.
        new File(getImageDir()).mkdirs();
    }

    /**
     * Download/xiawan/image on the external storage.
     */
    public static String getImageDir() {
        // The path has no trailing separator, so callers add one before a file name.
        return Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator
                + "xiawan" + File.separator + "image";
    }

    /**
     * The picture a picker returned, or null without one.
     */
    public static Uri getUriFromIntent(Activity activity, Intent data) {
        // A null intent gives null; otherwise the intent's own data is returned, and that too may
        // be null.
        return data == null ? null : data.getData();
    }
}
