/*
 * Encodes an Image as an 8-bit RGBA PNG into an output stream and reports progress through
 * PhotoCanvas's progress fields. After construction, compressPng writes the signature, an IHDR
 * chunk, pixel data and IEND, then flushes. writeData copies each row as a filter byte followed by
 * RGBA bytes into raw and deflates it with JZlib, writing IDAT chunks of 8192 bytes and a shorter
 * final one. fpos counts pixels during copying, then continues with deflated input bytes, and calc
 * turns it into a percentage of fsize.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

import multime.MultiME;

public class SeaEncoderPng {
   byte[] raw;
   Image image;
   int width;
   int height;
   int fstep;
   int fpos;
   int fsize;
   int[] crcTable;
   DataOutputStream dos;
   byte[] signature;

   static {
      MultiME.classLoaded("SeaEncoderPng");
   }

   /**
    * Reads a single pixel through getRGB, allocating a one-element array each call.
    */
   static int getPixel(SeaEncoderPng png, int x, int y) {
      int[] pixel = new int[1];
      png.image.getRGB(pixel, 0, png.width, x, y, 1, 1);
      return pixel[0];
   }

   public void compressPng() {
      // One filter byte per row plus four bytes per pixel; this is the same count kept in fstep.
      this.raw = new byte[this.width * this.height * 4 + this.height];
      PhotoCanvas.progressbar = true;

      try {
         this.dos.write(this.signature, 0, this.signature.length);
         writeHeader(this);
         writeData(this);
         writeTrailer(this);
      } catch (IOException e) {
         // Errors are only printed; the progress flag is cleared so the bar does not stay up.
         PhotoCanvas.progressbar = false;
         MultiME.out.println("IOError in encode image\n" + e.getMessage());
      }

      try {
         this.dos.flush();
      } catch (IOException e) {
         PhotoCanvas.progressbar = false;
         MultiME.out.println("IO Error: " + e.getMessage());
      }

      PhotoCanvas.progressbar = false;
   }

   /**
    * The 13 IHDR bytes are width, height, bit depth 8, colour type 6 (truecolour with alpha), and
    * compression, filter and interlace methods all 0, as the PNG standard defines them.
    */
   static void writeHeader(SeaEncoderPng png) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(13);
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(png.width);
      out.writeInt(png.height);
      out.writeByte(8);
      out.writeByte(6);
      out.writeByte(0);
      out.writeByte(0);
      out.writeByte(0);
      writeChunk(png, "IHDR", buffer.toByteArray());
   }

   static void writeTrailer(SeaEncoderPng png) throws IOException {
      writeChunk(png, "IEND", new byte[0]);
   }

   /**
    * Builds the whole chunk in memory: length, 4-byte type, data, then a CRC-32 over type and
    * data. The type must be four single-byte characters, and all of data is written, so callers
    * must pass an array of exactly the payload length.
    */
   static void writeChunk(SeaEncoderPng png, String chunkType, byte[] data) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(12 + data.length);
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(data.length);
      byte[] typeBytes = new byte[4];

      for(int i = 0; i < 4; ++i) {
         typeBytes[i] = (byte)chunkType.charAt(i);
      }

      out.write(typeBytes);
      out.write(data);
      // CRC-32 starts with all bits set and is inverted after the last byte.
      int crc = -1;
      crc = updateCrc(png, crc, typeBytes);
      crc = updateCrc(png, crc, data);
      out.writeInt(~crc);
      byte[] chunk = buffer.toByteArray();
      png.dos.write(chunk, 0, chunk.length);
      chunk = null;
      System.gc();
   }

   static void buildCrcTable(SeaEncoderPng png) {
      png.crcTable = new int[256];

      for(int n = 0; n < 256; ++n) {
         int c = n;

         for(int k = 0; k < 8; ++k) {
            if((c & 1) <= 0) {
               c >>>= 1;
            } else {
               // reversed CRC-32 polynomial 0xEDB88320
               c = -306674912 ^ c >>> 1;
            }
         }

         png.crcTable[n] = c;
      }

   }

   /**
    * Builds the lookup table on first use, then folds in each byte through the table entry chosen
    * by the low byte of crc XOR the data byte.
    */
   static int updateCrc(SeaEncoderPng png, int crc, byte[] data) {
      if(png.crcTable == null) {
         buildCrcTable(png);
      }

      for(int i = 0; i < data.length; ++i) {
         crc = png.crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
      }

      return crc;
   }

   static void writeData(SeaEncoderPng png) throws IOException {
      int offset = 0;

      for(int y = 0; y < png.height; ++y) {
         // Filter type 0 (None) for every row, so the bytes after it are the raw pixel values.
         png.raw[offset++] = 0;

         for(int x = 0; x < png.width; ++x) {
            int pixel = getPixel(png, x, y);
            // Splits the ARGB int into R, G, B, A order, as colour type 6 requires.
            png.raw[offset++] = (byte)((pixel & 16711680) >>> 16);
            png.raw[offset++] = (byte)((pixel & '\uff00') >>> 8);
            png.raw[offset++] = (byte)(pixel & 255);
            png.raw[offset++] = (byte)((pixel & -16777216) >>> 24);
            png.fpos = x + y * png.width;
            png.calc();
         }
      }

      offset = 0;
      ZStream stream = new ZStream();
      if(stream.deflateInit(JZlib.Z_BEST_COMPRESSION) != JZlib.Z_OK) {
         throw new IOException("Failure in deflateInit(JZlib.Z_BEST_COMPRESSION)");
      } else {
         // compressed one byte at a time, so progress can be reported, into a separate
         // output buffer (deflating into raw itself overwrites input not yet read);
         // each time the buffer is full it is written as an IDAT chunk
         byte[] out = new byte[8192];
         stream.next_in = png.raw;
         stream.next_in_index = 0;
         stream.next_out = out;
         stream.next_out_index = 0;

         // Runs until deflate has taken every byte of raw, with calc called after each step.
         // Example: 100x50 image gives fsize = 5000 + 50 + 20050 = 25100; copying ends at fpos
         // 4999, and deflating brings it to 25049, about 99%.
         for(int startPos = png.fpos; stream.total_in != png.raw.length; png.calc()) {
            stream.avail_out = 1;
            stream.avail_in = 1;
            if(stream.deflate(JZlib.Z_NO_FLUSH) != JZlib.Z_OK) {
               throw new IOException("Failure in deflate(JZlib.Z_NO_FLUSH)");
            }

            png.fpos = startPos + (int)stream.total_in;
            // A full output buffer becomes one IDAT chunk and is reused from the start.
            if(stream.next_out_index == out.length) {
               writeChunk(png, "IDAT", out);
               stream.next_out_index = 0;
            }
         }

         // Finishing also gets one output byte per call so the same full-buffer check keeps
         // working until Z_STREAM_END.
         while(true) {
            stream.avail_out = 1;
            int status = stream.deflate(JZlib.Z_FINISH);
            if(stream.next_out_index == out.length) {
               writeChunk(png, "IDAT", out);
               stream.next_out_index = 0;
            }
            if(status == JZlib.Z_STREAM_END) {
               if(stream.deflateEnd() != JZlib.Z_OK) {
                  throw new IOException("Failure in deflateEnd()");
               }

               // The last, partly filled buffer is copied to an array of exact length because
               // writeChunk writes its whole data array.
               byte[] compressed = new byte[stream.next_out_index];
               System.arraycopy(out, 0, compressed, 0, stream.next_out_index);
               // The pixel buffer and stream are released before the final chunk is written to
               // lower peak memory.
               png.raw = null;
               stream.free();
               stream = null;
               System.gc();
               writeChunk(png, "IDAT", compressed);
               compressed = null;
               System.gc();
               break;
            }

            if(status != JZlib.Z_OK) {
               throw new IOException("Failure in deflate(JZlib.Z_FINISH)");
            }
         }

      }
   }

   /**
    * Integer percentage of fsize; called during both the copy and the deflate phase.
    */
   public void calc() {
      PhotoCanvas.pbpos = this.fpos * 100 / this.fsize;
   }

   SeaEncoderPng(Image image, OutputStream output) {
      this.signature = new byte[]{(byte)'\u0089', (byte)'P', (byte)'N', (byte)'G', (byte)'\r', (byte)'\n', (byte)'\u001a', (byte)'\n'};
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
      this.fpos = 0;
      // fstep equals the raw buffer length, and fsize adds the pixel count and row count so both
      // phases fit into one 0 to 100 scale.
      this.fstep = this.width * this.height * 4;
      this.fstep += this.height;
      this.fsize = this.width * this.height;
      this.fsize += this.height;
      this.fsize += this.fstep;
      this.dos = new DataOutputStream(output);
      MultiME.out.println("CHANGED 24-JUL-2009. JOHN SAMPLE");
      MultiME.out.println("FOR PSM");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("SeaEncoderPng");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
