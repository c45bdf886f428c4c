package Centurion.fm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;

public final class Jsr75FileUtil {
   /**
    * Connection and stream of the read opened by openRead or openReadStream; closeRead closes and
    * clears both.
    */
   public static FileConnection readConnection;
   public static InputStream readStream;
   /**
    * Connection and stream set by openWrite and openWriteCreatingDirs and released by closeWrite;
    * the caller writes through writeStream in between.
    */
   public static FileConnection writeConnection;
   public static OutputStream writeStream;
   /**
    * Pair opened by openInput and released by closeInput, kept apart from the read pair so both
    * can be open together.
    */
   public static FileConnection inputConnection;
   public static InputStream inputStream;

   static {
      MultiME.classLoaded("Centurion.fm.j");
      // Starts with no read or write open; inputStream is not assigned here and keeps its default
      // null.
      readConnection = null;
      readStream = null;
      writeConnection = null;
      writeStream = null;
      inputConnection = null;
   }

   /**
    * Copies each mounted root into Settings.roots, which has room for 18 roots. Settings.rootIndex
    * ends at the index of the last root: two roots leave it at 1, and no roots leave it at -1.
    */
   public static final void listRoots() throws Exception
   {
      Enumeration roots = FileSystemRegistry.listRoots();
      Settings.roots = new String[18];
      Settings.rootIndex = 0;

      while(roots.hasMoreElements()) {
         Settings.roots[Settings.rootIndex] = (String)roots.nextElement();
         ++Settings.rootIndex;
      }

      --Settings.rootIndex;
   }

   /**
    * Lists the entries of the path, hidden ones included through the true argument of list, and
    * keeps only names ending in '/', which FileConnection uses for directories. Settings.fileCount
    * ends as the index of the last kept entry, or -1 when there is none. Unused slots of the
    * 400-entry array stay null.
    */
   public static final String[] listDirectories(String path) throws Exception {
      String[] entries = new String[400];
      Settings.fileCount = 0;
      FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
      Enumeration list = connection.list("*", true);
      connection.close();

      while(list.hasMoreElements()) {
         String entry = (String)list.nextElement();
         if (entry.endsWith("/")) {
            entries[Settings.fileCount] = entry;
            ++Settings.fileCount;
         }
      }

      --Settings.fileCount;
      return entries;
   }

   /**
    * Same walk as listDirectories but keeps only names without a trailing '/', leaving
    * Settings.fileCount as the last index in the same way.
    */
   public static final String[] listFiles(String path) throws Exception {
      String[] entries = new String[400];
      Settings.fileCount = 0;
      FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
      Enumeration list = connection.list("*", true);
      connection.close();

      while(list.hasMoreElements()) {
         String entry = (String)list.nextElement();
         if (!entry.endsWith("/")) {
            entries[Settings.fileCount] = entry;
            ++Settings.fileCount;
         }
      }

      --Settings.fileCount;
      return entries;
   }

   // Fills Settings.fileNames with "[..]", then the directories, then the files of the path.
   public static final void buildListing(String path) throws Exception {
      // Slot 0 holds the parent entry. With two directories and three files, the directories go to
      // slots 1 to 2 and the files to slots 3 to 5, and listingIndex ends at 5.
      Settings.fileNames = new String[800];
      Settings.listingIndex = 0;
      Settings.fileNames[Settings.listingIndex] = "[..]";
      ++Settings.listingIndex;
      String[] directories = listDirectories(path);
      int index;
      // fileCount is -1 when the path has no directories, which skips the copy.
      if (Settings.fileCount > -1) {
         for(index = 0; index <= Settings.fileCount; ++index) {
            Settings.fileNames[Settings.listingIndex] = directories[index];
            ++Settings.listingIndex;
         }
      }

      // listFiles overwrites Settings.fileCount, so the directory count has to be used up before
      // this call.
      String[] files = listFiles(path);
      if (Settings.fileCount > -1) {
         for(index = 0; index <= Settings.fileCount; ++index) {
            Settings.fileNames[Settings.listingIndex] = files[index];
            ++Settings.listingIndex;
         }
      }

      // listingIndex now names the last filled slot, and fileCount is reset to 0 once the listing
      // is built.
      --Settings.listingIndex;
      Settings.fileCount = 0;
   }

   /**
    * Returns true only when delete completes; a failed open or a delete that throws, for example
    * on a missing file, gives false.
    */
   public static final boolean delete(String path) {
      try {
         FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         connection.delete();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns the file size narrowed to int, or -1 when the open or the size query throws.
    */
   public static final int fileSize(String path) {
      int size = -1;

      try {
         FileConnection connection;
         size = (int)(connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).fileSize();
         return size;
      } catch (Exception e) {
         return size;
      }
   }

   /**
    * includeSubDirs is passed to FileConnection.directorySize, which adds the sizes in
    * subdirectories only when it is true; the result is -1 on failure.
    */
   public static final int directorySize(String path, boolean includeSubDirs) {
      int size = -1;

      try {
         FileConnection connection;
         size = (int)(connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).directorySize(includeSubDirs);
         return size;
      } catch (Exception e) {
         return size;
      }
   }

   /**
    * Caps the long volume size at Integer.MAX_VALUE before narrowing, so a 4 GB card reports
    * 2147483647 instead of a wrapped value. Failure gives -1.
    */
   public static final int totalSize(String path) {
      int size = -1;

      try {
         FileConnection connection;
         size = (int)Math.min((connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).totalSize(), Integer.MAX_VALUE);
         return size;
      } catch (Exception e) {
         return size;
      }
   }

   /**
    * Free space, capped at Integer.MAX_VALUE like totalSize, and -1 on failure.
    */
   public static final int availableSize(String path) {
      int size = -1;

      try {
         FileConnection connection;
         size = (int)Math.min((connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).availableSize(), Integer.MAX_VALUE);
         return size;
      } catch (Exception e) {
         return size;
      }
   }

   /**
    * A path that cannot even be opened also counts as not existing.
    */
   public static final boolean exists(String path) {
      try {
         FileConnection connection;
         return (connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).exists();
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Gives false both when the target is not writable and when opening or querying it throws.
    */
   public static final boolean canWrite(String path) {
      try {
         FileConnection connection;
         return (connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).canWrite();
      } catch (Exception e) {
         return false;
      }
   }

   public static final boolean mkdir(String path) {
      try {
         FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         connection.mkdir();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public static final boolean create(String path) {
      try {
         FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         connection.create();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * FileConnection.rename takes a new name inside the same directory, not a full path.
    */
   public static final boolean rename(String path, String newName) {
      try {
         FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         connection.rename(newName);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Replaces the file with data. An existing file is deleted and a new one created, so bytes
    * beyond the new length do not remain. Exceptions and OutOfMemoryError reach the caller. The
    * class-level lock keeps two calls from interleaving their delete, create and write steps.
    */
   public static final synchronized void writeBytes(byte[] data, String path) throws Exception, OutOfMemoryError {
      FileConnection connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
      if (connection.exists()) {
         connection.delete();
      }

      connection.create();
      OutputStream stream;
      (stream = connection.openOutputStream()).write(data);
      stream.flush();
      stream.close();
      connection.close();
   }

   /**
    * Same steps as writeBytes but without its lock, reporting any exception or OutOfMemoryError as
    * false.
    */
   public static final boolean tryWriteBytes(byte[] data, String path) {
      try {
         FileConnection connection;
         if ((connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).exists()) {
            connection.delete();
         }

         connection.create();
         OutputStream stream;
         (stream = connection.openOutputStream()).write(data);
         stream.flush();
         stream.close();
         connection.close();
         return true;
      } catch (Exception e) {
         return false;
      } catch (OutOfMemoryError e) {
         return false;
      }
   }

   // Returns null for empty or unreadable files.
   public static final InputStream openRead(String path) {
      try {
         // The connection is stored in readConnection before the size check, so closeRead can
         // release it when the zero-size case throws.
         FileConnection connection = readConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         int size = (int)connection.fileSize();
         if (size == 0) {
            // Throwing here sends an empty file through the same cleanup and null result as an
            // unreadable one.
            throw new Exception();
         }

         return readStream = readConnection.openInputStream();
      } catch (Exception e) {
         closeRead();
         return null;
      }
   }

   /**
    * Unlike openRead, an empty file still opens. On true, readConnection and readStream stay set
    * until closeRead.
    */
   public static final boolean openReadStream(String path) {
      try {
         readConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         readStream = readConnection.openInputStream();
         return true;
      } catch (Exception e) {
         closeRead();
         return false;
      }
   }

   /**
    * Closes the stream before its connection. The fields are nulled only when both closes succeed,
    * because an exception skips the assignments.
    */
   public static final void closeRead() {
      try {
         if (readStream != null) {
            readStream.close();
         }

         if (readConnection != null) {
            readConnection.close();
         }

         readStream = null;
         readConnection = null;
      } catch (Exception e) {
      }

   }

   // Creates the missing parent directories of the path below the base, then opens the file for writing.
   public static final boolean openWriteCreatingDirs(String base, String path) {
      try {
         String remaining;
         // remaining is the directory part of path through its last '/', so "a/b/c.txt" gives
         // "a/b/". With no '/', lastIndexOf gives -1, the substring is empty, and no directory is
         // made.
         if ((remaining = path.substring(0, path.lastIndexOf(47) + 1)).endsWith("/")) {
            String created = "";

            do {
               try {
                  // Each pass moves the first segment of remaining onto created. For "a/b/",
                  // created becomes "a/" and then "a/b/", while remaining becomes "b/" and then
                  // empty, which ends the loop.
                  created = new StringBuffer().append(created).append(remaining.substring(0, remaining.indexOf(47) + 1)).toString();
                  remaining = remaining.substring(remaining.indexOf(47) + 1, remaining.lastIndexOf(47) + 1);
                  writeConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(base).append(created).toString());
                  writeConnection.mkdir();
               } catch (Exception e) {
                  // ignored, e.g. when the directory already exists
               }
            } while(remaining.length() != 0);
         }

         // The file is recreated empty and writeStream is left open for the caller, who must call
         // closeWrite afterwards.
         FileConnection connection = writeConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(base).append(path).toString());
         if (connection.exists()) {
            connection.delete();
         }

         connection.create();
         writeStream = writeConnection.openOutputStream();
         return true;
      } catch (Exception e) {
         closeWrite();
         return false;
      }
   }

   /**
    * Throwing counterpart of openWriteCreatingDirs without the directory step. It truncates by
    * delete and create and leaves writeStream open until closeWrite.
    */
   public static final void openWrite(String path) throws Exception {
      writeConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
      if (writeConnection.exists()) {
         writeConnection.delete();
      }

      writeConnection.create();
      writeStream = writeConnection.openOutputStream();
   }

   /**
    * Same close order and clearing rule as closeRead.
    */
   public static final void closeWrite() {
      try {
         if (writeStream != null) {
            writeStream.close();
         }

         if (writeConnection != null) {
            writeConnection.close();
         }

         writeStream = null;
         writeConnection = null;
      } catch (Exception e) {
      }

   }

   /**
    * Also catches OutOfMemoryError, returning false after closeInput.
    */
   public static final boolean openInput(String path) {
      try {
         inputConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
         inputStream = inputConnection.openInputStream();
         return true;
      } catch (Exception | OutOfMemoryError e) {
         closeInput();
         return false;
      }
   }

   /**
    * Returns false when a field is null or a close throws; the fields are cleared only after both
    * closes succeed.
    */
   public static final boolean closeInput() {
      try {
         inputStream.close();
         inputConnection.close();
         inputStream = null;
         inputConnection = null;
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   // Copies in chunks of two thirds of the free memory; refuses when less than 1024 bytes would be available.
   public static final boolean copy(String source, String target) {
      // Collects garbage first so the free-memory figure is read after a collection.
      System.gc();
      int freeMemory = Settings.freeMemory();
      int bufferSize;
      // bufferSize is free memory minus a third of it: 3000 free bytes give 3000 - 1000 = 2000,
      // while 1000 give 1000 - 333 = 667, which is refused.
      if ((bufferSize = freeMemory - freeMemory / 3) < 1024) {
         return false;
      } else {
         try {
            FileConnection sourceConnection;
            InputStream input = (sourceConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(source).toString())).openInputStream();
            FileConnection targetConnection;
            (targetConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(target).toString())).create();
            OutputStream output = targetConnection.openOutputStream();
            int size;
            // A file no larger than one buffer is copied in a single read and write of exactly its
            // size.
            if ((size = (int)sourceConnection.fileSize()) <= bufferSize) {
               byte[] buffer = new byte[size];
               input.read(buffer);
               output.write(buffer);
            } else {
               byte[] buffer = new byte[bufferSize];
               // The loop copies size / bufferSize full chunks, for example 5000 / 2000 = 2, and a
               // separate array sized by remainder covers the tail.
               int remainder = WidgetPainter.modulo(size, bufferSize);

               for(int chunk = 1; chunk <= size / bufferSize; ++chunk) {
                  input.read(buffer);
                  output.write(buffer);
               }

               if (remainder != 0) {
                  byte[] rest = new byte[remainder];
                  input.read(rest);
                  output.write(rest);
               }
            }

            input.close();
            output.flush();
            output.close();
            sourceConnection.close();
            targetConnection.close();
            // A second collection after the transfer, now that the buffers are no longer
            // referenced.
            System.gc();
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   /**
    * Walks each '/' in path and creates base plus the prefix up to it when missing, then creates
    * the file itself if it is absent. For "a/b/c.txt" it checks "a/", then "a/b/", then the file.
    * An existing file is kept, unlike openWrite, and only IOException is caught.
    */
   public static final boolean createWithDirs(String base, String path) {
      int end = 0;

      try {
         while((end = path.indexOf(47, end) + 1) > 0) {
            FileConnection connection;
            if (!(connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(base).append(path.substring(0, end)).toString())).exists()) {
               connection.mkdir();
            }

            connection.close();
         }

         FileConnection connection;
         if (!(connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(base).append(path).toString())).exists()) {
            connection.create();
         }

         connection.close();
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Parses the whole file with Startup.parseScheme, then closes the stream and the connection;
    * exceptions propagate to the caller.
    */
   public static final int[] readScheme(String path) throws Exception {
      FileConnection connection;
      InputStream stream;
      int[] scheme = Startup.parseScheme(stream = (connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString())).openInputStream());
      stream.close();
      connection.close();
      return scheme;
   }

   /**
    * Repeats the static initializer's assignments so the shared fields return to their starting
    * values.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Centurion.fm.j");
      readConnection = null;
      readStream = null;
      writeConnection = null;
      writeStream = null;
      inputConnection = null;
   }

   /**
    * Clears every static field, including inputStream, which the initializer leaves unassigned.
    */
   public static void staticSuperCleaningRoutine() {
      readConnection = null;
      readStream = null;
      writeConnection = null;
      writeStream = null;
      inputConnection = null;
      inputStream = null;
   }
}
