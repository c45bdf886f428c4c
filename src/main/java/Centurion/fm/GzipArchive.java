/*
 * Compresses one stored file into a write stream that is already open, and inflates a gzip stream
 * into a newly created file. Each step picks the static streams of Jsr75FileUtil when
 * Settings.storageMode is 1, and those of SiemensFileUtil otherwise. The matching connection must
 * therefore be opened in that class before these calls. Progress and file completion are reported
 * through Settings.
 */
package Centurion.fm;

import Centurion.lib.compress.GzipInputStream;

import java.io.InputStream;

import multime.MultiME;

public final class GzipArchive
{
    static {
        MultiME.classLoaded("Centurion.fm.c");
    }

    /**
     * Wraps the write stream the caller must already have opened, then opens fileName for reading
     * through the same helper class and copies it through the compressor. A failed open, an empty
     * file, a read or write error, or running out of memory all end in a plain Exception, raised
     * after the progress is finished and the compressor is closed.
     */
    public static final void writeFileToArchive(String fileName) throws Exception, OutOfMemoryError
    {
        Centurion.lib.compress.GzipOutputStream z;
        int i;
        
        if (Settings.storageMode == 1) {
            z = new Centurion.lib.compress.GzipOutputStream(Jsr75FileUtil.writeStream);
        } else {
            z = new Centurion.lib.compress.GzipOutputStream(SiemensFileUtil.writeStream);
        }
        
        try {
            int x;
            boolean a;
            if (Settings.storageMode == 1) {
                a = Jsr75FileUtil.openReadStream(fileName);
                x = (int) Jsr75FileUtil.readConnection.fileSize();
            } else {
                a = SiemensFileUtil.openReadStream(fileName);
                x = (int) SiemensFileUtil.readConnection.fileSize();
            }
            
            if (!a | x == 0) throw new Exception();

            // Half of the reported free memory bounds the buffer. A file that fits is read in one
            // call; otherwise it goes in x / chunk full buffers plus a tail. For example, x = 10
            // 000 and chunk = 4 000 gives two full passes covering 8 000 bytes, then a tail buffer
            // sized by WidgetPainter.modulo.
            int chunk = Settings.freeMemory() / 2;
            byte[] b = null;
            if (x <= chunk) {
                b = new byte[x];

                if (Settings.storageMode == 1) {
                    Jsr75FileUtil.readStream.read(b);
                } else {
                    SiemensFileUtil.readStream.read(b);
                }
                z.write(b);
            } else {
                b = new byte[chunk];
                int remainder = WidgetPainter.modulo(x, chunk);

                for (i = 1; i <= x / chunk; i++) {

                    if (Settings.storageMode == 1) {
                        Jsr75FileUtil.readStream.read(b);
                    } else {
                        SiemensFileUtil.readStream.read(b);
                    }
                    z.write(b);
                }
                if (remainder != 0) {
                    byte[] v_1 = new byte[remainder];
                    if (Settings.storageMode == 1) {
                        Jsr75FileUtil.readStream.read(v_1);
                    } else {
                        SiemensFileUtil.readStream.read(v_1);
                    }
                    z.write(v_1);
                }
            }
            Settings.finishProgress();
            z.close();
        } catch (Exception | OutOfMemoryError e) {
            Settings.finishProgress();
            z.close();
            throw new Exception();
        }
    }
    
    /**
     * Returns -1 when the destination cannot be created, and 0 when building the gzip reader,
     * reading or writing fails, or memory runs out. Returns 1 after the whole stream is inflated.
     * Settings.finishFile runs on each of these paths.
     */
    public static final int saveStream(InputStream z, String filename)
    {
        try {
            GzipInputStream x = new GzipInputStream(z);
            try {
                if (Settings.storageMode == 1) {
                    Jsr75FileUtil.openWrite(filename);
                } else {
                    SiemensFileUtil.openWrite(filename);
                }
            } catch (Exception e) {
                Settings.finishFile();
                return -1;
            }
            
            byte[] buffer = new byte[1024];
            int len;
            // Only len bytes of each 1024-byte block are written, so a short final read adds no
            // stale bytes from the previous block.
            while ((len = x.read(buffer)) != -1) {
                if (Settings.storageMode == 1) {
                    Jsr75FileUtil.writeStream.write(buffer, 0, len);
                } else {
                    SiemensFileUtil.writeStream.write(buffer, 0, len);
                }
            }
            x.close();
        } catch (Exception e) {
            Settings.finishFile();
            return 0;
        } catch (OutOfMemoryError e) {
            Settings.finishFile();
            return 0;
        }
        Settings.finishFile();
        return 1;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.fm.c");
    }

    public static void staticSuperCleaningRoutine() {}
    
}
