/*
 * Stand-in for the crash-reporting SDK's kit context: a kit's files live in their own folder.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

class FileStore extends ContextWrapper {
   private final String path;

   FileStore(Context base, String identifier, String path) {
      super(base);
      this.path = path;
   }

   @Override
   public File getFilesDir() {
      File dir = new File(super.getFilesDir(), path);
      dir.mkdirs();
      return dir;
   }
}
