/*
 * Static wrappers that forward directly to the Context's own getDrawable, getNoBackupFilesDir and
 * getCodeCacheDir, with no logic added.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

class ContextHelper {

    public static Drawable getDrawable(Context context, int id) {
            return context.getDrawable(id);
    }

    public static File getNoBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }

    public static File getCodeCacheDir(Context context) {
        return context.getCodeCacheDir();
    }
}
