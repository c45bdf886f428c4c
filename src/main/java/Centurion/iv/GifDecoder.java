/*
 * Decodes a whole GIF stream in read and keeps each frame as a fully composed screen image with
 * its display time, so getFrame and getDelay only index into two lists that grow in step. read
 * takes the logical screen size from the stream metadata. For each frame it first undoes the
 * previous frame according to that frame's disposal, then draws the new frame at its offset on one
 * ARGB canvas and stores a copy of the canvas. Each read call empties both lists first, and
 * decoding stops past the last frame or at the first exception.
 */
package Centurion.iv;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.microedition.lcdui.Image;

import org.w3c.dom.Node;

import multime.MultiME;

/**
 * Animated GIF decoder (Kevin Weiner's API): decodes every frame with the
 * JDK's GIF reader, lays it onto the full logical screen at its offset,
 * applies the previous frame's disposal, and keeps each composed screen as a
 * MIDP image with alpha.
 */
public final class GifDecoder {
    /**
     * Composed screens, one per decoded frame, all the size of the canvas.
     */
    private Vector frames;
    /**
     * Integer delays in milliseconds, at the same index as the frame they belong to.
     */
    private Vector delays;

    static {
        MultiME.classLoaded("Centurion.iv.GifDecoder");
    }

    public GifDecoder() {
        frames = new Vector();
        delays = new Vector();
    }

    /** Reads all frames; 0 when at least one frame was read, 1 otherwise. */
    public int read(InputStream in) {
        // Clearing both lists keeps them in step and drops frames left from an earlier stream.
        frames.removeAllElements();
        delays.removeAllElements();
        ImageReader reader = null;
        try {
            ImageInputStream stream = ImageIO.createImageInputStream(in);
            Iterator readers = ImageIO.getImageReadersByFormatName("gif");
            // next() throws when no GIF reader is installed; the outer catch swallows that and
            // read returns 1.
            reader = (ImageReader) readers.next();
            // Not forward-only and not ignoring metadata, because the metadata of each index is
            // fetched after its image.
            reader.setInput(stream, false, false);
            int width = 0;
            int height = 0;
            IIOMetadata streamData = reader.getStreamMetadata();
            if (streamData != null) {
                // Width and height stay 0 when there is no screen descriptor; the first frame then
                // sizes the canvas.
                Node screen = child(streamData.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
                if (screen != null) {
                    width = attribute(screen, "logicalScreenWidth");
                    height = attribute(screen, "logicalScreenHeight");
                }
            }
            BufferedImage canvas = null;
            // Holds a canvas snapshot only while the last frame's disposal is restoreToPrevious.
            int[] previous = null;
            // Disposal of the frame drawn last; it is applied at the start of the next pass,
            // before the next frame is drawn.
            String disposal = "none";
            int lastX = 0, lastY = 0, lastW = 0, lastH = 0;
            // No frame count is asked for; reader.read throws IndexOutOfBoundsException past the
            // last frame, which ends the loop.
            for (int index = 0;; index++) {
                BufferedImage frame;
                IIOMetadata frameData;
                try {
                    frame = reader.read(index);
                    frameData = reader.getImageMetadata(index);
                } catch (IndexOutOfBoundsException end) {
                    break;
                }
                Node tree = frameData.getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(tree, "ImageDescriptor");
                Node control = child(tree, "GraphicControlExtension");
                int x = descriptor == null ? 0 : attribute(descriptor, "imageLeftPosition");
                int y = descriptor == null ? 0 : attribute(descriptor, "imageTopPosition");
                if (canvas == null) {
                    // a logical screen of 0 (or one smaller than the frame) takes the frame's size
                    width = Math.max(width, x + frame.getWidth());
                    height = Math.max(height, y + frame.getHeight());
                    // The canvas is made once, so later frames that reach past it are clipped;
                    // e.g. screen 0x0 and a first frame of 40x30 at (5, 10) give a 45x40 canvas.
                    canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                } else if ("restoreToBackgroundColor".equals(disposal)) {
                    // Only the last frame's rectangle becomes fully transparent (0); the GIF
                    // background colour is not used.
                    clear(canvas, lastX, lastY, lastW, lastH);
                } else if ("restoreToPrevious".equals(disposal) && previous != null) {
                    // Puts back the whole canvas as it was before the last frame was drawn.
                    canvas.setRGB(0, 0, width, height, previous, 0, width);
                }
                disposal = control == null ? "none" : control.getAttributes().getNamedItem("disposalMethod")
                        .getNodeValue();
                // Taken before this frame is drawn, so the next pass can undo exactly this frame.
                previous = "restoreToPrevious".equals(disposal) ? canvas.getRGB(0, 0, width, height, null, 0, width)
                        : null;
                java.awt.Graphics2D g = canvas.createGraphics();
                // drawImage blends by alpha, so the frame's transparent pixels leave the canvas
                // below visible.
                g.drawImage(frame, x, y, null);
                g.dispose();
                lastX = x;
                lastY = y;
                lastW = frame.getWidth();
                lastH = frame.getHeight();
                // Copies the canvas, so drawing later frames does not alter frames already stored.
                int[] rgb = canvas.getRGB(0, 0, width, height, null, 0, width);
                frames.addElement(Image.createRGBImage(rgb, width, height, true));
                // GIF delays are hundredths of a second, hence times 10: delayTime 5 gives 50 ms,
                // while delayTime 1 gives 10 ms and is stored as 100.
                int delay = control == null ? 0 : attribute(control, "delayTime") * 10;
                // as browsers do: a delay under 20 ms is shown for 100 ms
                delays.addElement(new Integer(delay < 20 ? 100 : delay));
            }
        } catch (Exception e) {
            // keeps the frames read before the error
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
        // A stream that fails after its first frame still counts as read.
        return frames.size() > 0 ? 0 : 1;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Image getFrame(int n) {
        // An index out of range yields null rather than an exception.
        return n >= 0 && n < frames.size() ? (Image) frames.elementAt(n) : null;
    }

    /** The frame's display time in milliseconds. */
    public int getDelay(int n) {
        // An index out of range gets the same 100 ms as a too-short delay.
        return n >= 0 && n < delays.size() ? ((Integer) delays.elementAt(n)).intValue() : 100;
    }

    private static Node child(Node parent, String name) {
        // Only direct children are searched, and the first one with that name wins.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return node;
            }
        }
        return null;
    }

    private static int attribute(Node node, String name) {
        // A missing attribute throws NullPointerException and a non-number NumberFormatException;
        // inside read either ends decoding through the outer catch.
        return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
    }

    private static void clear(BufferedImage canvas, int x, int y, int w, int h) {
        // Clamping right and bottom keeps setRGB inside the canvas when the last frame ran past
        // its edge.
        int right = Math.min(x + w, canvas.getWidth());
        int bottom = Math.min(y + h, canvas.getHeight());
        for (int row = y; row < bottom; row++) {
            for (int column = x; column < right; column++) {
                canvas.setRGB(column, row, 0);
            }
        }
    }

    /**
     * Repeats the static initializer's registration with MultiME.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Centurion.iv.GifDecoder");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
