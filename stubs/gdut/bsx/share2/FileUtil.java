// Stand-in for Share2 (gdut.bsx:share2): the content Uri of a file to share.
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

    /** The file's Uri: through the app's FileProvider from Android N on, else a file Uri. */
    public static Uri getFileUri(Context context, String contentType, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
