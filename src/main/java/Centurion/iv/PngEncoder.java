/*
 * Builds a complete PNG file in memory from a MIDP image: the signature, an IHDR chunk, one IDAT
 * chunk with every row deflated, and an empty IEND chunk. encode reads the image one row at a
 * time, puts a filter byte before each row and writes 8-bit R, G, B (and A when alpha is set) into
 * a single deflate stream. writeChunk frames each chunk with its length and a CRC-32. The
 * constructor does not store its filter argument.
 */
package Centurion.iv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * PNG encoder (J. David Eisenberg's constructor): 8-bit truecolour, with
 * alpha when asked, one IDAT chunk deflated at the given level. Every row is
 * written unfiltered (filter type 0); Coliseum asks for filter 100, which
 * means none.
 */
public final class PngEncoder {
    private Image image;
    private boolean alpha;
    /**
     * Deflate level passed to java.util.zip.Deflater: 0 to 9, or -1 for its default.
     */
    private int level;

    static {
        MultiME.classLoaded("Centurion.iv.PngEncoder");
    }

    public PngEncoder(Image image, boolean alpha, int filter, int level) {
        this.image = image;
        this.alpha = alpha;
        this.level = level;
    }

    public byte[] encode() throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        // Bytes per pixel; a row takes 1 filter byte plus width times this, e.g. 41 bytes for
        // width 10 with alpha.
        int channels = alpha ? 4 : 3;

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(header);
        // The IHDR body is 13 bytes: width and height as 4-byte big-endian ints, then five single
        // bytes.
        data.writeInt(width);
        data.writeInt(height);
        data.writeByte(8); // bit depth
        data.writeByte(alpha ? 6 : 2); // colour type: RGBA or RGB
        data.writeByte(0); // deflate
        data.writeByte(0); // adaptive filtering
        data.writeByte(0); // no interlace
        writeChunk(png, "IHDR", header.toByteArray());

        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(level);
        DeflaterOutputStream deflated = new DeflaterOutputStream(pixels, deflater);
        int[] rgb = new int[width];
        // One buffer serves every row; the pixel loop overwrites all of its bytes on each pass.
        byte[] row = new byte[1 + width * channels];
        for (int y = 0; y < height; y++) {
            image.getRGB(rgb, 0, width, 0, y, width, 1);
            row[0] = 0; // filter type none
            int i = 1;
            for (int x = 0; x < width; x++) {
                int argb = rgb[x];
                // The byte cast keeps the low 8 bits, so the shifts pick red, green and blue out
                // of 0xAARRGGBB.
                row[i++] = (byte) (argb >> 16);
                row[i++] = (byte) (argb >> 8);
                row[i++] = (byte) argb;
                if (alpha) {
                    // PNG stores alpha after blue, though the int holds it in its top byte.
                    row[i++] = (byte) (argb >>> 24);
                }
            }
            deflated.write(row);
        }
        // finish writes the rest of the compressed data into pixels without closing it; end then
        // releases the Deflater's native resources.
        deflated.finish();
        deflater.end();
        writeChunk(png, "IDAT", pixels.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        byte[] name = type.getBytes("ISO-8859-1");
        // The length counts the body only, not the type or the CRC.
        data.writeInt(body.length);
        data.write(name);
        data.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        // The CRC covers type and body but not the length; the cast keeps its low 32 bits.
        data.writeInt((int) crc.getValue());
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Centurion.iv.PngEncoder");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
