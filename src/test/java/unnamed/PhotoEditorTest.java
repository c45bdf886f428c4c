package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import multime.Phone;

import org.microemu.DisplayAccess;

import org.junit.BeforeClass;
import org.junit.Test;

/** Photo Snap Mobile through the launcher: open, effects, adjust, kernel, save. */
public class PhotoEditorTest {
    /**
     * The sides differ, so a quarter turn shows up as swapped width and height.
     */
    static final int W = 60, H = 40;
    /**
     * Pixels as 0xRRGGBB with no alpha bits; every image read back is masked to 24 bits before it
     * is compared with this.
     */
    static int[] noise = new int[W * H];

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // A fixed seed gives the same picture on every run, so a failing pixel can be reproduced.
        Random random = new Random(4);
        BufferedImage picture = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < noise.length; i++) {
            // The bound 0x1000000 gives 0 to 0xFFFFFF: any colour, alpha left zero.
            noise[i] = random.nextInt(0x1000000);
            picture.setRGB(i % W, i / W, noise[i]);
        }
        // The file is written before the program is chosen, so the file browser finds it on the
        // card.
        ImageIO.write(picture, "png", new File(Phone.card(), "noise.png"));
        Phone.choose("Photo Snap Mobile");
        canvas();
    }

    static PhotoCanvas canvas() throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof PhotoCanvas;
            }
        });
        return (PhotoCanvas) Phone.current();
    }

    static GraphMenu shown(PhotoCanvas pc) {
        GraphMenu[] menus = {pc.editormenu, pc.itemsmenu, pc.effectmenu, pc.mainmenu, pc.rotatemenu, pc.toolsmenu,
                pc.savemenu, pc.editmenu, pc.paintmenu, pc.fastbufmenu, pc.zoommenu, pc.toolitemenu};
        // menumode is used as the index, so this array must follow the numbering menumode uses; a
        // reordered entry would read the wrong menu.
        return menus[pc.menumode];
    }

    /** Chooses the items from the root menu down, with the keys. */
    static void menu(String... path) throws Exception {
        PhotoCanvas pc = canvas();
        // An open menu is closed first, so the next press opens the root menu.
        if (pc.showmenu) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        Phone.press(Phone.SOFT_RIGHT);
        for (String label : path) {
            GraphMenu menu = shown(pc);
            int target = 0;
            // A label that is not in the menu runs past the end, and elementAt throws
            // ArrayIndexOutOfBoundsException.
            while (!((javax.microedition.lcdui.Command) menu.commands.elementAt(target)).getLabel().equals(label)) {
                target++;
            }
            // The keys move the selection, so the program's own key handling runs rather than a
            // field being set.
            while (menu.index < target) {
                Phone.press(Phone.DOWN);
            }
            while (menu.index > target) {
                Phone.press(Phone.UP);
            }
            Phone.press(Phone.FIRE);
        }
    }

    /** Opens the picture on the card with the file browser, as the user does. */
    static PhotoCanvas open() throws Exception {
        menu("Open new");
        PhotoCanvas pc = canvas();
        FileBrowser fb = pc.fb;
        for (String name : new String[] {"root1/", "noise.png"}) {
            // root1/ can only be entered from "/"; if the browser already shows it, that step is
            // skipped.
            if (name.equals("root1/") && !fb.currDirName.equals("/")) {
                continue;
            }
            int i = 0;
            while (!fb.container[i].name.equals(name)) {
                i++;
            }
            while (fb.menuIndex + fb.CMVI < i) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
        }
        // The PNG is lossless, so once the browser closes the screen must hold the noise exactly.
        assertFalse(pc.fileexplo);
        assertArrayEquals(noise, rgb(pc.screen));
        return pc;
    }

    static int[] rgb(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // The alpha is dropped, so 0xFF123456 becomes 0x123456.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int[] rgb(BufferedImage image) {
        // The values are ARGB; the caller masks the alpha away.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** Waits for an alert and dismisses it as its Done command does; returns its text. */
    static String dismissAlert() throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Alert;
            }
        });
        Alert alert = (Alert) Phone.current();
        // Phone.display is reached by reflection because it is not accessible from here.
        Method display = Phone.class.getDeclaredMethod("display");
        display.setAccessible(true);
        ((DisplayAccess) display.invoke(null)).commandAction(Alert.DISMISS_COMMAND, alert);
        // Waits until the alert has gone, so the next key press reaches the screen underneath.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !(Phone.current() instanceof Alert);
            }
        });
        return alert.getString();
    }

    /**
     * Clamps to 0..255: add(250, 10) is 255 and add(5, -10) is 0.
     */
    static int add(int c, int v) {
        return Math.min(255, Math.max(0, c + v));
    }

    @Test
    public void opensAndSavesAsPngJpegAndBmp() throws Exception {
        PhotoCanvas pc = open();
        menu("Interface", "Settings");
        pc.midlet.tb_save.setString("root1/");
        pc.midlet.commandAction(pc.midlet.command_save, pc.midlet.form_setting);
        for (String format : new String[] {"JPEG", "BMP", "PNG"}) {
            menu("Save picture", format);
            assertEquals("Saving - OK!", dismissAlert());
        }
        // JPEG is lossy, so .jpg files are checked only for size, while BMP and PNG must match
        // pixel for pixel.
        for (File file : Phone.card().listFiles()) {
            if (file.getName().startsWith("PSM_")) {
                BufferedImage saved = ImageIO.read(file);
                assertEquals(file.getName(), W, saved.getWidth());
                assertEquals(file.getName(), H, saved.getHeight());
                if (!file.getName().endsWith(".jpg")) {
                    int[] pixels = rgb(saved);
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] &= 0xFFFFFF;
                    }
                    assertArrayEquals(file.getName(), noise, pixels);
                }
            }
        }
        // One entry is noise.png, so exactly three saved files must have been added.
        assertEquals(3, Phone.card().list().length - 1);

        // a folder that is not there: the error is told and the canvas leaves its saving state
        pc.midlet.patch_save = "root1/gone/";
        menu("Save picture", "BMP");
        assertFalse("Saving - OK!".equals(dismissAlert()));
        assertFalse(PhotoCanvas.saving);
    }

    @Test
    public void softensEachPixelFromItsUnsoftenedNeighbours() throws Exception {
        PhotoCanvas pc = open();
        menu("Effects", "Soften");
        Phone.press(Phone.FIRE);
        int[] soft = rgb(pc.screen);
        int[] weights = ImageEffects.CORE_SOFTEN[1];
        // Border pixels lack a full 3x3 neighbourhood, so only the inner 58x38 are checked.
        for (int y = 1; y < H - 1; y++) {
            for (int x = 1; x < W - 1; x++) {
                int expected = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    int sum = 0;
                    for (int k = 0; k < 9; k++) {
                        // The neighbours are read from noise, not from soft, so a kernel that
                        // reuses pixels it has already softened fails. k%3-1 and k/3-1 run over
                        // -1..1, so k=0 is the top-left neighbour.
                        sum += (noise[x + k % 3 - 1 + (y + k / 3 - 1) * W] >> shift & 0xFF) * weights[k];
                    }
                    // Divides by 9 whatever the weights are, with truncation.
                    expected |= sum / 9 << shift;
                }
                assertEquals(expected, soft[x + y * W]);
            }
        }
    }

    @Test
    public void turningTheImageDropsAShapeBegunAndTheResizeFormStopsOnBack() throws Exception {
        PhotoCanvas pc = open();
        menu("Tools", "Paint", "Line");
        // FIRE begins a line, which the turn must then drop.
        Phone.press(Phone.FIRE);
        menu("Tools", "Rotate", "Rotate 90 right");
        canvas();
        int[] turned = rgb(pc.screen);
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < H; x++) {
                // After a turn to the right the picture is H wide. Turned (x, y) comes from source
                // (y, H-1-x), so turned (0, 0) is the source's bottom-left pixel.
                assertEquals(noise[y + (H - 1 - x) * W], turned[x + y * H]);
            }
        }

        menu("Tools", "Resize");
        final ImageResizeForm form = (ImageResizeForm) Phone.current();
        // Back must end the form's thread, or the wait never ends.
        form.commandAction(form.backCommand, form);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !form.thread.isAlive();
            }
        });
    }

    @Test
    public void invertsAndBrightens() throws Exception {
        PhotoCanvas pc = open();
        menu("Effects", "Invert colours");
        // The effect is only previewed until FIRE applies it.
        assertTrue(pc.preveffect);
        Phone.press(Phone.FIRE);
        int[] inverted = rgb(pc.screen);
        for (int i = 0; i < inverted.length; i++) {
            // XOR with 0xFFFFFF inverts each channel: 0x102030 becomes 0xEFDFCF.
            assertEquals(noise[i] ^ 0xFFFFFF, inverted[i]);
        }

        menu("Effects", "Adjust");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof PhotoAdjust;
            }
        });
        PhotoAdjust adjust = (PhotoAdjust) Phone.current();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        // These presses must reach mode 3 and leave a positive brightness.
        assertEquals(3, adjust.mode);
        int v = adjust.brightness;
        assertTrue(v > 0);
        Phone.press(Phone.SOFT_LEFT);
        canvas();
        Phone.press(Phone.FIRE);
        int[] brightened = rgb(pc.screen);
        for (int i = 0; i < brightened.length; i++) {
            int c = inverted[i];
            // The brightness is added to the inverted picture, clamped per channel.
            assertEquals(add(c >> 16 & 0xFF, v) << 16 | add(c >> 8 & 0xFF, v) << 8 | add(c & 0xFF, v), brightened[i]);
        }
    }

    static PhotoAdjust adjust(int modesLeft) throws Exception {
        menu("Effects", "Adjust");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof PhotoAdjust;
            }
        });
        // The LEFT presses count from the mode Adjust opens in; the asserts expect 8 after one
        // press and 7 after two.
        for (int i = 0; i < modesLeft; i++) {
            Phone.press(Phone.LEFT);
        }
        return (PhotoAdjust) Phone.current();
    }

    @Test
    public void invertsChannelsAndTurnsByAnyAngle() throws Exception {
        PhotoCanvas pc = open();
        assertEquals(8, adjust(1).mode);
        Phone.press(49); // 1: red
        Phone.press(57); // 9: blue
        Phone.press(Phone.SOFT_LEFT);
        canvas();
        Phone.press(Phone.FIRE);
        int[] inverted = rgb(pc.screen);
        for (int i = 0; i < inverted.length; i++) {
            // 0xFF00FF flips red and blue and keeps green.
            assertEquals(noise[i] ^ 0xFF00FF, inverted[i]);
        }

        PhotoAdjust turn = adjust(2);
        assertEquals(7, turn.mode);
        turn.valueX = 90; // as holding UP until 90
        Phone.pause(200);
        Phone.press(Phone.SOFT_LEFT);
        canvas();
        // A turn of 90 swaps the sides.
        assertEquals(H, pc.screen.getWidth());
        assertEquals(W, pc.screen.getHeight());
        int[] turned = rgb(pc.screen);
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < H; x++) {
                assertEquals(inverted[y + (H - 1 - x) * W], turned[x + y * H]);
            }
        }
    }

    @Test
    public void appliesAKernelAndRefusesDivisorZeroOrWrongWeights() throws Exception {
        PhotoCanvas pc = open();
        menu("Tools", "Kernel");
        CoreForm form = (CoreForm) Phone.current();
        // Refused, in order: a zero third number, two weights where "1 1 2 0" takes one, and a
        // third number that is not a number.
        String[][] refused = {{"1 1 0 0", "1"}, {"1 1 2 0", "1 1"}, {"3 3 x 0", "1"}};
        for (String[] core : refused) {
            form.tf_set.setString(core[0]);
            form.tf_matrix.setString(core[1]);
            form.commandAction(form.saveCommand, form);
            dismissAlert();
            // After a refusal the form stays shown and no effect is previewed.
            assertSame(form, Phone.current());
            assertFalse(pc.preveffect);
        }
        form.tf_set.setString("1 1 2 0");
        form.tf_matrix.setString("1");
        form.commandAction(form.saveCommand, form);
        canvas();
        Phone.press(Phone.FIRE);
        int[] halved = rgb(pc.screen);
        for (int i = 0; i < halved.length; i++) {
            int c = noise[i];
            // A single weight of 1 divided by 2 halves each channel, truncating: 0xFF becomes
            // 0x7F.
            assertEquals((c >> 16 & 0xFF) / 2 << 16 | (c >> 8 & 0xFF) / 2 << 8 | (c & 0xFF) / 2, halved[i]);
        }
    }
}
