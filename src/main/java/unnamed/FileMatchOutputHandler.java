/*
 * Scans each output line for one naming the target file, records the match location and echoes
 * every line to the console before passing it on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

final class FileMatchOutputHandler extends OutputHandler {
   final String fileName;
   final List  matchedFiles;
   final String matchLocation;

   FileMatchOutputHandler(String[] args, String fileName, ArrayList matchedFiles, String matchLocation) {
      super(args);
      this.fileName = fileName;
      this.matchedFiles = matchedFiles;
      this.matchLocation = matchLocation;
   }

   @Override
   public final void writeLine(int code, String line) {
      // Both the "File: " marker and the name must appear, e.g. "File: a.txt" for a.txt;
      // matchLocation is stored, not the line.
      if (line.contains("File: ") && line.contains(fileName)) {
         matchedFiles.add(matchLocation);
         Console.print(fileName + " was found here: " + matchLocation);
      }

      Console.print(line);
      super.writeLine(code, line);
   }
}
