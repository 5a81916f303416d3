/*
 * Holds the game's shared static state and helpers: input and screen fields, persistent settings
 * and history bytes, an image cache, bitmap fonts, BMP decoding, sound playback and drawing
 * routines. load() must run first, because it allocates the data arrays, reads saved records into
 * them, then builds the fonts and strings that the drawing helpers index into. ticksCounter is the
 * common clock: getImage stamps cache slots with it to choose eviction victims, and setCommands
 * records it when the soft-key labels change. Byte 0 of data acts as the sound switch, checked by
 * playSound and by the Runner thread before anything plays.
 */
package com.galsatix.spades.free;

import android.util.Log;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BaseClass {
    public static GameScreen screen;
    public static int key;
    public static int mouseX;
    public static int mouseY;
    public static int mouseDX;
    public static int mouseDY;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Assigning defaultFont inside this initializer is what sets it, since its own declaration
     * further down has no initializer that could overwrite the value.
     */
    public static int fontHeight = (defaultFont = Font.getDefaultFont()).getHeight();
    public static int fullScreenHeight;
    public static int pixels = 0;
    public static boolean mousePressed;


    public static boolean mousePressButtonRight;
    public static boolean mousePressButtonLeft;

    public static int keyPress;
    public static int frameOption;
    public static int gameState;

    public static int nextGameState;
    public static int ticksCounter;

    /**
     * The tick at which currentLabels last changed; setCommands leaves it alone when it is called
     * again with identical labels.
     */
    public static int commandsSetTick;

    public static int keyCode;

    public static boolean mouseIsPressed;
    public static int vibrationStartedTick;

    public static boolean mouseReleased;
    public static boolean loop;
    public static Font defaultFont;
    public static int[] resTable;
    public static final int MAX_FONT = 8;

    /**
     * Eight fonts, filled in index order by initFonts; drawString picks one from a size constant
     * plus the current colour, so every slot must be non-null before text is drawn.
     */
    public static CoolFont[] Fonts;
    private static int fontColor;
    public static byte[] pdata = new byte[Constants.DATA_SIZE];
    public static byte[] resData;
    public static byte[] data;
    /**
     * Saved and loaded as its own record store, separate from data, so its 512-byte size is
     * independent of Constants.DATA_SIZE.
     */
    public static byte[] dataHistory = new byte[512];
    public static byte[] dataHard, dataPro;
    public static boolean soft_back = false;
    /**
     * Slot 0 holds the left label and slot 1 the right; null means no label on that side.
     */
    public static String[] currentLabels = new String[2];
    public static Command cmdNegative;
    public static Command cmdPositive;
    public static String debug = "";

    enum FontColor
    { RED, BLUE, WHITE, GREEN, BLACK  }

    /**
     * Starts as null, which matches none of drawString's colour checks, so text uses the base font
     * of each size until a colour is set.
     */
    public static FontColor CurrentColor;

    public static void loadStrings()
    {
        Strings.init();
    }

    public static void load() {
        screen = App.screen;

        // The arrays must exist before loadData, which copies saved records into them instead of
        // replacing them.
        data = new byte[Constants.DATA_SIZE];
        dataHard = new byte[Constants.DATA_SIZE];
        dataPro = new byte[Constants.DATA_SIZE];
        // Default of sound on; loadData overwrites it whenever a saved record exists, because the
        // stored byte 0 is copied over it.
        data[0] = 1;
        loadData();
        initFonts();
        loadStrings();
        loadSounds();
    }

    /**
     * A negative id stands for no label, and becomes null for that side before the text comparison
     * in the String overload.
     */
    public static void setCommands(int left, int right)
    {
        setCommands(left >= 0 ? getString(left) : null, right >= 0 ? getString(right) : null);
    }

    /**
     * Labels are compared by text. commandsSetTick is moved only when a label changes, so
     * repeating the same call every frame keeps the original tick.
     */
    public static void setCommands(String left, String right)
    {
        if (java.util.Objects.equals(left, currentLabels[0]) && java.util.Objects.equals(right, currentLabels[1]))
            return;
        commandsSetTick = ticksCounter;
        currentLabels[0] = left;
        currentLabels[1] = right;
    }

    /**
     * Sets every cache rating to -1, which is below any tick that getImage has stored, so these
     * slots become the first to be evicted.
     */
    public void close() {
        if (imageRating != null) {
            for (int i = 0; i < imageRating.length; i++) {
                imageRating[i] = -1;
            }
        }
    }

    public static void startDebugTimer(int index) {
    }

    public static long[] timerResults;
    public static long[] timerValues;

    public static void stopDebugTimer(int index) {
    }

    private static final String dataRecordStoreName = "Hearts";

    /**
     * Each store keeps a single record: the last id (next id minus one) is overwritten when a
     * record exists, otherwise one is added. Exceptions are swallowed separately for the two
     * stores, so a failure in the settings store does not stop the history from being saved.
     */
    public static void saveData() {
        try {
            RecordStore rs = RecordStore.openRecordStore(dataRecordStoreName, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("GameHistory", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(rs.getNextRecordID() - 1, dataHistory, 0, dataHistory.length);
            } else {
                rs.addRecord(dataHistory, 0, dataHistory.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the newest record of each store and copies only min(array length, record length)
     * bytes. A shorter record therefore leaves the tail of the array at its current values. A
     * missing store throws inside the try and leaves the defaults untouched.
     */
    public static void loadData() {
        try {
            RecordStore rs = RecordStore.openRecordStore(dataRecordStoreName, false);
            byte[] data_tmp = rs.getRecord(rs.getNextRecordID() - 1);
            System.arraycopy(data_tmp, 0, data, 0, Math.min(data.length, data_tmp.length));
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("GameHistory", false);
            byte[] data_tmp = rs.getRecord(rs.getNextRecordID() - 1);
            System.arraycopy(data_tmp, 0, dataHistory, 0, Math.min(dataHistory.length, data_tmp.length));
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Writes number as 4 big-endian bytes into data at begIndex. For example, 258 becomes 0, 0, 1,
     * 2. If begIndex + 4 exceeds the array, the bounds check in arraycopy throws before copying
     * and nothing is written.
     */
    public static void saveIntToData(int number, int begIndex) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(number);
            byte[] data_tmp = baos.toByteArray();
            System.arraycopy(data_tmp, 0, data, begIndex, Math.min(data_tmp.length, 4));
        } catch (Exception e) {
        }
    }

    /**
     * Same 4-byte big-endian encoding as the overload above, but aimed at any array, such as
     * dataHard or dataPro.
     */
    public static void saveIntToData(int number, int begIndex, byte[] aData) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(number);
            byte[] data_tmp = baos.toByteArray();
            System.arraycopy(data_tmp, 0, aData, begIndex, Math.min(data_tmp.length, 4));
        } catch (Exception e) {
        }
    }

    /**
     * Reads 4 big-endian bytes at begIndex. When fewer than 4 bytes remain, readInt throws and the
     * result is 0, which cannot be told apart from a stored zero.
     */
    public static int getIntFromData(int begIndex) {
        try {
            ByteArrayInputStream baos = new ByteArrayInputStream(data, begIndex, 4);
            DataInputStream dos = new DataInputStream(baos);
            return dos.readInt();
        } catch (Exception e) {
        }
        return 0;
    }

    public static int getIntFromData(int begIndex, byte[] aData) {
        try {
            ByteArrayInputStream baos = new ByteArrayInputStream(aData, begIndex, 4);
            DataInputStream dos = new DataInputStream(baos);
            return dos.readInt();
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * writeUTF emits a 2-byte length followed by the encoded characters, and only the first 47
     * bytes are kept. A name therefore reads back intact only if its encoding is at most 45 bytes.
     */
    public static void saveNameToData(String name, int begIndex) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(name);
            byte[] data_tmp = baos.toByteArray();
            System.arraycopy(data_tmp, 0, data, begIndex, Math.min(data_tmp.length, 47));
        } catch (Exception e) {
        }
    }

    /**
     * Reads from a 47-byte window. If the stored length prefix reaches past that window, readUTF
     * throws and the empty string is returned.
     */
    public static String getNameFromData(int begIndex) {
        try {
            ByteArrayInputStream baos = new ByteArrayInputStream(data, begIndex, 47);
            DataInputStream dos = new DataInputStream(baos);
            return dos.readUTF();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Each addToArray overload allocates a new array one element (or items.length) longer, copies
     * the old contents, and appends at the end; a null array is treated as empty. Callers must
     * keep the returned array, because the argument is never changed in place.
     */
    public static String[] addToArray(String[] array, String item) {
        String[] result;
        if (array == null) {
            result = new String[1];
        } else {
            result = new String[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = item;
        return result;
    }

    /**
     * items must be non-null, since its length sizes the result, and it is copied into the last
     * items.length positions.
     */
    public static int[] addToArray(int[] array, int[] items) {
        int[] result;
        if (array == null) {
            result = new int[items.length];
        } else {
            result = new int[array.length + items.length];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        System.arraycopy(items, 0, result, result.length - items.length, items.length);
        return result;
    }

    public static int[] addToArray(int[] array, int item) {
        int[] result;
        if (array == null) {
            result = new int[1];
        } else {
            result = new int[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = item;
        return result;
    }

    public static short[] addToArray(short[] array, short[] items) {
        short[] result;
        if (array == null) {
            result = new short[items.length];
        } else {
            result = new short[array.length + items.length];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        System.arraycopy(items, 0, result, result.length - items.length, items.length);
        return result;
    }

    public static short[] addToArray(short[] array, short item) {
        short[] result;
        if (array == null) {
            result = new short[1];
        } else {
            result = new short[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = item;
        return result;
    }

    public static byte[] addToArray(byte[] array, byte item) {
        byte[] result;
        if (array == null) {
            result = new byte[1];
        } else {
            result = new byte[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = item;
        return result;
    }

    /**
     * Only the outer array is new; item is stored by reference, not copied.
     */
    public static int[][] addToArray(int[][] array, int[] item) {
        int[][] result;
        if (array == null) {
            result = new int[1][];
        } else {
            result = new int[array.length + 1][];
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = item;
        return result;
    }

    /**
     * Ids 120 and 121 are built from two entries joined by a space, the sound label plus on or
     * off; every other id goes straight to Strings.
     */
    public static String getString(int id) {
        if (id == 120)
            return getString(Text_ID.STR_SOUND) + " " + getString(Text_ID.STR_ON);
        if (id == 121)
            return getString(Text_ID.STR_SOUND) + " " + getString(Text_ID.STR_OFF);
        return Strings.getString(id);
    }

    public void init() {
    }

    public void turn() {
    }

    public void paint(Graphics g) {
    }

    /**
     * path must be non-empty, because charAt(0) runs outside the try and would throw to the
     * caller. A leading slash is added so the lookup is made from the classpath root.
     */
    public static byte[] getResource(String path) {
        String fullPath = (path.charAt(0) != '/') ? ('/' + path) : path;
        // A missing resource yields a null stream; the first read then throws, and the catch turns
        // that into a null return.
        try (InputStream is = (App.app.getClass().getResourceAsStream(fullPath))) {
            int i = 1024;
            int r = 1;
            byte[] b = new byte[i];
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (r > 0) {
                r = is.read(b);
                if (r > 0)
                    buf.write(b, 0, r);
            }
            return buf.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    public static int getFrameHeight(int id) {
        return getImage(id).getHeight();
    }

    public static int getFrameWidth(int id) {
        return getImage(id).getWidth();
    }

    public static void drawFrame(Graphics g, int id, int x, int y, int anchor) {
        g.drawImage(getImage(id), x, y, anchor);
    }

    /**
     * res holds 6 unsigned bytes per part: source x, source y, width, height, then an x and y
     * offset subtracted from the target point. For example, part 2 uses bytes 12 to 17. The clip
     * cuts out the part, and the whole image is shifted by the source offset so the part lands
     * inside the clip.
     */
    public static void drawPartOfFrame(Graphics g, int id, int num_part, int x, int y, byte[] res) {
        int offset = num_part * 6;
        x -= res[offset + 4] & 0xff;
        y -= res[offset + 5] & 0xff;
        // save and restore bracket the clip, so later drawing is not limited to this part's
        // rectangle.
        g.canvas.save();
        g.clipRect(x, y, res[offset + 2] & 0xff, res[offset + 3] & 0xff);
        g.drawImage(getImage(id), x - (res[offset] & 0xff), y - (res[offset + 1] & 0xff), 20);
        g.canvas.restore();
    }

    /**
     * Fills the rectangle with copies of the image. Tiles start on multiples of the image size, so
     * the pattern stays fixed however x and y move. The clip trims the tiles at the edges.
     */
    public static void drawTiled(Graphics g, int id, int x, int y, int w, int h) {
        g.canvas.save();
        g.clipRect(x, y, w, h);

        Image im = getImage(id);
        int iw = im.getWidth();
        int ih = im.getHeight();
        // Example: x = 70 with a 32-pixel-wide image gives iX0 = 64, so the first column begins 6
        // pixels left of the clip.
        int iX0 = x - x % iw;
        int iY = y - y % ih;

        for (int iX = iX0; iX < x + w; iX += iw)
            for (int iy = iY; iy < y + h; iy += ih) {
                g.drawImage(im, iX, iy, 20);
            }
        g.canvas.restore();
    }

    /**
     * Splits the resource into rows of num bytes; leftover bytes past the last full row are
     * dropped. The local data shadows the static field of the same name.
     */
    public static int[][] getDoubleArrayFromRes(String path, int num, boolean isSigned) {
        byte[] res = getResource(path);
        int[][] data = new int[res.length / num][num];
        for (int i = 0; i < data.length; i++) {
            data[i] = new int[num];
            for (int j = 0; j < num; j++) {
                int n = 0;
                // Unsigned mode maps a negative byte to its 0 to 255 value, so byte -1 becomes
                // 255; signed mode keeps -1.
                if (!isSigned && (n = res[i * num + j]) < 0)
                    data[i][j] = n + 256;
                else
                    data[i][j] = res[i * num + j];
            }
        }
        return data;
    }

    /**
     * Cache slots; the same index in imageIDs and imageRating describes the image held in each
     * slot.
     */
    private static Image[] imageArray;
    private static int[] imageIDs;  //если 0 то не используется
    /**
     * Tick of each slot's last use; the slot with the smallest value is evicted first.
     */
    private static int[] imageRating;

    /**
     * Unlike freeImages, this also drops the slot arrays and the fonts. initFonts must run again
     * before any text is drawn, because drawString indexes Fonts.
     */
    public static void FreeRes() {
        if (imageArray != null)
            for (int i = 0; i < imageArray.length; i++) {
                if (imageArray[i] != null) {
                    imageArray[i].free();
                    imageArray[i] = null;
                }
            }
        // With the array null, the next getImage reallocates all three slot arrays and resets
        // pixels.
        imageArray = null;
        if (Fonts != null)
            for (int i = 0; i < Fonts.length; i++) {
                if (Fonts[i] != null) {
                    Fonts[i].freeImage();
                    Fonts[i] = null;
                }
            }
        Fonts = null;
        // Indices stored in the map would point into the discarded array, so the map is emptied
        // along with it.
        ResIdToIndex.clear();
    }

    //images
    static Image getScale(Image im, int imageId) {
        // Chooses a target size from the resource id and returns a newly scaled image; the first
        // branch that matches wins. Backgrounds and the intro follow the screen size, panels and
        // selectors follow layout constants, cards and suits use the card size, fonts and frame
        // pieces use the font scale, and everything else uses globalScale.
        if (imageId == Resource.IM_BACKGROUND_GAME ||
                imageId == Resource.IM_BACKGROUND_MENU ||
                imageId == Resource.IM_INTRO) {
            // Example: screenHeight 2400 and screenWidth 1080 give a background of 2600 by 1080,
            // while the intro stays at 2400 by 1080.
            return Image.createImageScale(im,
                    MainActivity.getActivity().screenHeight > 2200 && imageId != Resource.IM_INTRO ?
                            MainActivity.getActivity().screenHeight + 200 :
                            MainActivity.getActivity().screenHeight, Math.min(MainActivity.getActivity().screenHeight, MainActivity.getActivity().screenWidth), true);
        }
        if (imageId == Resource.IM_PANE_VERT ||
                imageId == Resource.IM_PANE_VERT_SELECTED) {
            return Image.createImageScale(im, Constants.panelWidth, Constants.panelHeight, true);
        }
        if (imageId == Resource.IM_PANE_HOR ||
                imageId == Resource.IM_PANE_HOR_SELECTED) {
            // Same constants as the vertical pane, with the two dimensions swapped.
            return Image.createImageScale(im, Constants.panelHeight, Constants.panelWidth, true);
        }
        if (Constants.scaleButton && (imageId == Resource.IM_SELECTOR ||
                imageId == Resource.IM_SELECTOR_BACK)) {
            return Image.createImageScale(im, Constants.buttonWidth, Constants.buttonHeight, true);
        }
        // The ranges cover the base suit ids plus the three ids that follow each, so all four
        // suits of both the normal and gray sets are scaled to card size.
        if (imageId == Resource.IM_CARD ||
                imageId == Resource.IM_CARD_DISABLED ||
                imageId == Resource.IM_SUIT ||
                imageId == Resource.IM_SUIT_GRAY ||
                (imageId >= Resource.IM_SUIT && imageId <= Resource.IM_SUIT + 3) ||
                (imageId >= Resource.IM_SUIT_GRAY && imageId <= Resource.IM_SUIT_GRAY + 3)) {
            return Image.createImageScale(im, Constants.CardW, Constants.CardH, true);
        }
        // Fonts scale from the unscaled size given by getWidth0 and getHeight0, not from the
        // current size, so rescaling does not compound.
        if (imageId >= Resource.IM_FONT && imageId <= Resource.IM_FONT + MAX_FONT) {
            float k = CoolFont.Scale;
            return Image.createImageScale(im, (int) (im.getWidth0() * k), (int) (im.getHeight0() * k), true);
        }
        // Relies on the frame drawables having consecutive ids between these two names; they scale
        // at half the font scale.
        if (imageId >= R.drawable.frame_bottom_3 && imageId <= R.drawable.frame_top_red_3) {
            float k = CoolFont.Scale / 2f;
            return Image.createImageScale(im, (int) (im.getWidth0() * k), (int) (im.getHeight0() * k), true);
        }
        // Only in landscape and when fullScreenHeight is under 400 are the scroll images halved;
        // otherwise they fall through to globalScale.
        if (MainActivity.isLandscape())
            if ((imageId == Resource.IM_SCROLL || imageId == Resource.IM_SCROLLFADE ||
                    imageId == Resource.IM_SCROLL_RED || imageId == Resource.IM_SCROLLFADE_RED) &&
                    fullScreenHeight < 400) {
                return Image.createImageScale(im, im.getWidth0() / 2, im.getHeight0() / 2, true);
            }
        return Image.createImageScale(im, Constants.globalScale, true);
    }

    /**
     * Mirrors getScale's choice of size but only records it in im.dst instead of building a new
     * bitmap. It also has a branch of its own that sets the logo size.
     */
    static void updateScale(Image im, int imageId) {
        if (imageId == Resource.IM_BACKGROUND_GAME ||
                imageId == Resource.IM_BACKGROUND_MENU ||
                imageId == Resource.IM_INTRO) {
            im.dst = new Size(
                    MainActivity.getActivity().screenHeight > 2200 && imageId != Resource.IM_INTRO ?
                            MainActivity.getActivity().screenHeight + 200 :
                            MainActivity.getActivity().screenHeight, Math.min(MainActivity.getActivity().screenHeight, MainActivity.getActivity().screenWidth));
            return;
        }
        if (imageId == Resource.IM_PANE_VERT ||
                imageId == Resource.IM_PANE_VERT_SELECTED) {
            im.dst = new Size(Constants.panelWidth, Constants.panelHeight);
            return;
        }
        if (imageId == Resource.IM_PANE_HOR ||
                imageId == Resource.IM_PANE_HOR_SELECTED) {
            im.dst = new Size(Constants.panelHeight, Constants.panelWidth);
            return;
        }
        if (Constants.scaleButton && (imageId == Resource.IM_SELECTOR ||
                imageId == Resource.IM_SELECTOR_BACK)) {
            im.dst = new Size(Constants.buttonWidth, Constants.buttonHeight);
            return;
        }
        if (imageId == Resource.IM_HEARTS) {
            im.dst = new Size(Constants.logoWidth, Constants.logoHeight);
            return;
        }
        if (imageId == Resource.IM_CARD ||
                imageId == Resource.IM_CARD_DISABLED ||
                imageId == Resource.IM_SUIT ||
                imageId == Resource.IM_SUIT_GRAY ||
                (imageId >= Resource.IM_SUIT && imageId <= Resource.IM_SUIT + 3) ||
                (imageId >= Resource.IM_SUIT_GRAY && imageId <= Resource.IM_SUIT_GRAY + 3)) {
            im.dst = new Size(Constants.CardW, Constants.CardH);
            return;
        }
        if (imageId >= Resource.IM_FONT && imageId <= Resource.IM_FONT + MAX_FONT) {
            float k = CoolFont.Scale;
            im.dst = new Size((int) (im.getWidth0() * k), (int) (im.getHeight0() * k));
            return;
        }
        if (imageId >= R.drawable.frame_bottom_3 && imageId <= R.drawable.frame_top_red_3) {
            float k = CoolFont.Scale / 2f;
            im.dst = new Size((int) (im.getWidth0() * k), (int) (im.getHeight0() * k));
            return;
        }
        if (MainActivity.isLandscape())
            if ((imageId == Resource.IM_SCROLL || imageId == Resource.IM_SCROLLFADE ||
                    imageId == Resource.IM_SCROLL_RED || imageId == Resource.IM_SCROLLFADE_RED) &&
                    fullScreenHeight < 400) {
                im.dst = new Size(im.getWidth0() / 2, im.getHeight0() / 2);
                return;
            }
        // Default case: the unscaled size times globalScale, truncated to whole pixels.
        im.dst = new Size((int) (im.getWidth0() * Constants.globalScale),
                (int) (im.getHeight0() * Constants.globalScale));
    }

    /**
     * Reloads every occupied slot from its resource and rescales it with the current constants,
     * freeing both the unscaled source and the old image. imageArray must already exist.
     */
    public static void updateImages() {
        for (int i = 0; i < imageArray.length; i++) {
            int imageId = imageIDs[i];
            if (imageArray[i] != null) {
                Image source = makeImage(imageId);
                Image im = getScale(source, imageId);
                if (im.bitmap == null)
                    Log.e("Spades", "im.bitmap == null");
                if (im != null) {
                    source.free();
                    imageArray[i].free();
                    imageArray[i] = im;
                }
            }
        }
    }

    /**
     * Maps resource id to cache slot; only successfully loaded images are entered.
     */
    private static Map<Integer, Integer> ResIdToIndex = new HashMap<Integer, Integer>();

    /**
     * Returns the cached image for an id and refreshes its rating; on a miss it loads into the
     * first empty slot. The loop below then evicts the lowest-rated other slot, one per pass, and
     * retries the load until it succeeds or no other image is left. In that last case the result
     * is null.
     */
    public static Image getImage(int imageId) {
        if (imageArray == null) {
            imageArray = new Image[150];
            imageIDs = new int[150];
            imageRating = new int[150];
            pixels = 0;
            ResIdToIndex.clear();
        }

        // A hit costs one map lookup and stamps the slot with the current tick.
        Integer index = ResIdToIndex.get(imageId);
        if (index != null) {
            imageRating[index] = ticksCounter;
            return imageArray[index];
        }

        int index0 = -1;
        for (int i = 0; i < imageArray.length; i++) {
            if (imageArray[i] == null) {
                index0 = i;
                break;
            }
        }
        // Starting at 0 makes the loop run whenever no empty slot exists, or when the first load
        // left the slot null.
        int lowestRank = 0;
        if (index0 >= 0) {
            try {
                imageArray[index0] = makeImage(imageId);
                Image im = getScale(imageArray[index0], imageId);
                if (im != null) {
                    imageArray[index0].free();
                    imageArray[index0] = im;
                }
            } catch (Throwable t) {
                Log.e("Spades", "Fail create image", t);
                // Keeps lowestRank non-negative so that a failed first load still enters the
                // eviction loop.
                lowestRank = 0;
            }
        }
        while (lowestRank >= 0 && (index0 < 0 || imageArray[index0] == null)) {

            // Search for least used element to replace
            lowestRank = -1;
            for (int i = 0; i < imageArray.length; i++) {
                if (i == index0)
                    continue;
                if (imageArray[i] != null) {
                    // Picks the occupied slot with the oldest tick, skipping the slot being
                    // filled; -1 after the scan means nothing else is left to evict and ends the
                    // loop.
                    if (lowestRank < 0 || imageRating[lowestRank] > imageRating[i])
                        lowestRank = i;
                }
            }

            if (lowestRank >= 0) {
                // Dispose least used element
                imageArray[lowestRank] = null;
                ResIdToIndex.remove(imageIDs[lowestRank]);
                imageIDs[lowestRank] = 0;

                // Replace it
                if (index0 < 0)
                    index0 = lowestRank;
            }
            // When an empty slot was found at first, eviction only frees space and the load is
            // retried in that same slot.
            if (imageArray[index0] == null) {
                try {
                    imageArray[index0] = makeImage(imageId);
                    Image im = getScale(imageArray[index0], imageId);
                    if (im != null) {
                        imageArray[index0].free();
                        imageArray[index0] = im;
                    }
                } catch (Throwable t) {
                }
            }
        }
        // The map, the id table and the rating are written together so that a later hit and a
        // later eviction see the same slot; an image that failed to load is not mapped.
        if (imageArray[index0] != null)
            ResIdToIndex.put(imageId, index0);
        // Recorded even when the load failed, so the slot carries this id and tick while the map
        // leaves it unmapped.
        imageIDs[index0] = imageId;
        imageRating[index0] = ticksCounter;
        return imageArray[index0];
    }

    /**
     * Frees the bitmaps and clears the id map but keeps the arrays.
     */
    public static void freeImages() {
        // imageIDs and imageRating keep their old values; getImage misses on every id afterwards
        // and refills from the first empty slot.
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length; i++) {
                Image im = imageArray[i];
                if (im != null) {
                    im.free();
                }
                imageArray[i] = null;
            }
        }
        ResIdToIndex.clear();
        // Asks for a collection right after dropping the bitmaps, then yields to give other
        // threads a turn.
        System.gc();
        Thread.yield();
    }

    public static int scrollBarX;

    /**
     * The bar's horizontal position comes from screenWidth, placed 5 pixels from the right edge.
     * listSize must be non-zero, because it divides both thumb ends.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height, int firstVisibleIndex, int listHeight, int listSize) {
        // A 1-pixel dark-red track is drawn first, then the thumb is outlined 5 pixels wide and
        // one pixel past each end, then filled with a 3-pixel yellow core.
        int barX = screenWidth - 5;
        g.setColor(0x880000);
        g.fillRect(barX + 1, y, 1, height);
        // The track is inset by one pixel at each end, so the thumb is computed over height - 2
        // pixels starting at y + 1.
        barX--;
        y++;
        height -= 2;
        // Example: height 100 becomes 98; with 50 items, 10 visible and the first visible at 20,
        // the thumb runs from y+1+39 to y+1+58, since integer division truncates 39.2 and 58.8.
        int sbStart = firstVisibleIndex * height / listSize + y;
        int sbEnd = (firstVisibleIndex + listHeight) * height / listSize + y;
        g.fillRect(barX, sbStart - 1, 5, (sbEnd - sbStart) + 2);
        g.setColor(0xFFFF00);
        g.fillRect(barX + 1, sbStart, 3, sbEnd - sbStart);
    }

    //bmp load code
    public static byte[] getResource(int resId) {
        return createByteArrayFromResource(resId);
    }

    /**
     * An empty resource gives null instead of an image.
     */
    public static Image makeImage(int id) {
        byte[] bytes = getResource(id);
        if (bytes.length == 0)
            return null;
        return Image.createImage(bytes, 0, bytes.length);
    }

    /**
     * Decodes an uncompressed BMP into ARGB pixels at the standard header offsets: pixel-data
     * start at 10, width at 18, height at 22, bits per pixel at 28, image size at 34 and colour
     * count at 46. It handles 24-, 8- and 4-bit data; any other depth leaves colour 0, which
     * becomes opaque black. The size is left in bmpLastWidth and bmpLastHeight for the caller.
     */
    public static int[] getRGBfromBMP(int id) {
        byte[] data = getResource(id);
        int firstPixelOffset = readIntLE(data, 10, 4);
        int bitmapWidth = readIntLE(data, 18, 4);
        int bitmapHeight = readIntLE(data, 22, 4);
        int bitsPerPixel = readIntLE(data, 28, 2);
        int importantcolors = 0;
        int numberOfColors = readIntLE(data, 46, 4); // little endian
        int imageSize = readIntLE(data, 34, 4); // little endian
        // The palette begins from 14 + 40. The first 2 bytes of the bmp file are the "BM" characters
        // the next 12 bytes are not important (look at a bmp file format description)
        int paletteBegin = 14 + 40;
        // With importantcolors fixed at 0, a zero colour count is derived from the gap before the
        // pixel data. For example, an offset of 1078 gives (1078 - 54) / 4 = 256 entries.
        if (numberOfColors == 0)
            numberOfColors = importantcolors == 0 ? (firstPixelOffset - paletteBegin) / 4 : importantcolors;
        int[] palette = new int[numberOfColors];
        if (bitsPerPixel <= 8) {
            for (int p = 0; p < palette.length; p++)
                palette[p] = readIntLE(data, paletteBegin + p * 4, 4); // palette is little endian
        }
        // Two entries beyond width times height are allocated and stay 0.
        int[] aRGBValues = new int[bitmapHeight * bitmapWidth + 2];
        // Bytes per stored row are taken from the image size, so the padding that rounds each row
        // to 4 bytes is included.
        int bytesInRow = imageSize / bitmapHeight;
        for (int row = 0; row < bitmapHeight; row++) {
            for (int column = 0; column < bitmapWidth; column++) {
                int colour = 0;
                if (bitsPerPixel == 24) {
                    // Rows are stored bottom-up, so output row 0 reads the last stored row. Three
                    // little-endian bytes stored as blue, green, red give 0xRRGGBB.
                    colour = readIntLE(data, firstPixelOffset + (bitmapHeight - 1 - row) * bytesInRow +
                            (column * bitsPerPixel / 8), (bitsPerPixel / 8));
                } else if (bitsPerPixel == 8) {
                    byte a = data[firstPixelOffset + (bitmapHeight - 1 - row) * bytesInRow + column];
                    int intVal = a & 0xFF;
                    colour = palette[intVal];
                } else if (bitsPerPixel == 4) {
                    // Two pixels share a byte, with the even column in the high nibble. For
                    // example, column 3 reads byte 1 with shift 0, the low nibble.
                    byte a = data[firstPixelOffset + (bitmapHeight - 1 - row) * bytesInRow + (column * bitsPerPixel / 8)];
                    int pixIndex = (column % 2);
                    int shiftBitCount = (1 - pixIndex) * bitsPerPixel;
                    int mask = 0xF;
                    mask = mask << shiftBitCount;
                    int resultPixIndex = (a & mask) >> shiftBitCount;
                    colour = palette[resultPixIndex];
                }
                // magenta is the transparent colour
                aRGBValues[row * bitmapWidth + column] = colour == 0xFF00FF ? 0 : 0xFF000000 | colour;
            }
        }
        // These are static, so a later call overwrites them; read them right after the call that
        // filled them.
        bmpLastWidth = bitmapWidth;
        bmpLastHeight = bitmapHeight;
        return aRGBValues;
    }

    /**
     * Assembles byteCount bytes, least significant first. For example, 0x36, 0x04, 0x00, 0x00
     * gives 0x436, which is 1078.
     */
    private static int readIntLE(byte[] array, int startPosition, int byteCount) {
        int data = 0;
        for (int i = 0; i < byteCount; i++) {
            int a = array[startPosition + i] & 0xFF;
            a = a << i * 8; // get 8 bit chunks
            data = data + a; // add them to the result data
        }
        return data;
    }

    public static int bmpLastWidth;
    public static int bmpLastHeight;


    /**
     * Assumes Fonts exists and that all eight entries are set; after this call Fonts is null until
     * initFonts runs.
     */
    public static void freeFonts() {
        for (int p = 0; p < MAX_FONT; ++p) {
            Fonts[p].freeImage();
            Fonts[p] = null;
        }
        Fonts = null;
    }

    public static void updateFonts() {
        for (int p = 0; p < MAX_FONT; ++p) {
            Fonts[p].updateScale();
        }
    }

    /**
     * Font i pairs info resource BIN_FONT_INFO + i with image IM_FONT + i, which relies on both id
     * sets being consecutive.
     */
    public static void initFonts() {
        Fonts = new CoolFont[MAX_FONT];
        for (int p = 0; p < MAX_FONT; ++p) {
            Fonts[p] = new CoolFont(Resource.BIN_FONT_INFO + p, Resource.IM_FONT + p);
        }
    }

    public static void setColor(FontColor clr) {
        CurrentColor = clr;
    }

    /**
     * Turns a size constant and CurrentColor into a font index: small becomes 1 when red, medium
     * becomes 3, 4 or 5 for green, red or white, and big becomes 7 when white. For example,
     * SIZE_MEDIUM with WHITE draws with Fonts[5]. Other colours keep the base index, and any other
     * fsize is used as it stands.
     */
    public static void drawString(Graphics g, String str, int x, int y, int attr, int fsize) {
        if (fsize == SIZE_SMALL) {
            if (CurrentColor == FontColor.RED) {
                fsize++;
            }
        } else if (fsize == SIZE_BIG) {
            if (CurrentColor == FontColor.WHITE) {
                fsize++;
            }
        } else if (fsize == SIZE_MEDIUM) {
            if (CurrentColor == FontColor.GREEN) {
                fsize++;
            }
            if (CurrentColor == FontColor.RED) {
                fsize += 2;
            }
            if (CurrentColor == FontColor.WHITE) {
                fsize += 3;
            }
        }
        Fonts[fsize].drawString(g, str, x, y, attr);
    }

    /**
     * Uses fsize directly, without drawString's colour adjustment, so pass the index that
     * drawString will actually draw with.
     */
    public static int stringWidth(String str, int fsize) {
        return Fonts[fsize].stringWidth(str);
    }

    public static int getFontHeight(int idx) {
        return Fonts[idx].getHeight();
    }


    private static int[] fontAscend = {21, 33, 35};
    public static int[] spaceBetweenChars = {1, 0, 0};
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 2;
    public static final int SIZE_BIG = 6;


    public static final int TRANSPARENT = 0x00000000;
    public static final int OPAQUE = 0xFF000000;

    public static int[] specialChars = {8482, 169, 174, 172};

    static final byte[] PNG_HEADER = {-119, 80, 78, 71, 13, 10, 26, 10};
    static final byte[] IHDR = {73, 72, 68, 82};
    static final byte[] PLTE = {80, 76, 84, 69};
    static final byte[] IDAT = {73, 68, 65, 84};
    static final byte[] IEND = {73, 69, 78, 68};
    static final byte[] tRNS = {116, 82, 78, 83};
    /**
     * Reads a raw resource in 1000-byte chunks until read returns no more. On any exception it
     * prints the error and returns null.
     */
    static byte[] createByteArrayFromResource(int index) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataInputStream dis = getRes(index);
            int i = 1;
            byte[] buffer = new byte[1000];
            while (i > 0) {
                i = dis.read(buffer);
                if (i > 0)
                    baos.write(buffer, 0, i);
            }
            dis.close();
            return baos.toByteArray();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return null;
    }

    /**
     * The caller owns the stream and must close it, as createByteArrayFromResource does.
     */
    static DataInputStream getRes(int index) {
        return new DataInputStream(MainActivity.getActivity().getResources().openRawResource(index));
    }

    public static void loadSounds() {
    }

    public static final int TRANSP_BY_PALETTE = 0xFFFFFFFE;
    private static final int TRANSP_OPAQUE = 0xFFFFFFFF;


    public static int soundPlaying = -1;
    private static Map<Integer, Object> sounds = new HashMap<Integer, Object>();
    private static byte[][] soundsData;
    private static int[] duration = {14, 28, 17};
    private static int startSound = -1;

    private static Object loadSound(InputStream stream, int duration) throws Throwable {
        return null;
    }

    public static void prefetchSound(int soundId) {
    }

    private static long timeToRestartSound;

    /**
     * Polls until App.exiting, yielding instead of sleeping. When not paused, with a pending
     * startSound and sound enabled in data[0], it plays that sound; the request is cleared after
     * each pass whether or not it played.
     */
    public static class Runner implements Runnable {
        public void run() {

            while (!App.exiting) {
                if (!App.paused) {
                    if ((startSound >= 0)) {
                        if (data[0] != 0) {
                            playSoundNow(startSound, loop);
                        }
                    }
                }
                startSound = -1;
                Thread.yield();
            }
        }
    }

    private static boolean runnerStarted = false;

    /**
     * Only the id is used to create the sound.
     */
    private static Object loadSound(int id, int duration) throws Throwable {
        AndroidSound sound = AndroidSound.create(id);
        return sound;
    }

    public static void playSound(int id) {
        playSound(id, false);
    }

    /**
     * data[0] == 0 means sound is off, and the call returns without touching the current sound.
     */
    public static void playSound(int id, boolean loop) {
        if (data[0] == 0)
            return;
        playSoundNow(id, loop);
    }

    /**
     * Only one sound plays at a time: the current one is stopped first. Sound objects are loaded
     * once per index and kept in the sounds map. A failed load is logged and returns, leaving
     * soundPlaying at -1 from the stop; an exception during play also resets it to -1.
     */
    public static void playSoundNow(int soundIndex, boolean loop) {
        try {
            stopSounds();
            Object s = null;
            try {
                s = sounds.get(soundIndex);
                if (s == null) {
                    s = loadSound(soundIndex + 0, 1);
                    if (s != null)
                        sounds.put(soundIndex, s);
                }
            } catch (Throwable t) {
                Log.e("Spades", "loadSound", t);
            }
            if (s == null)
                return;
            AndroidSound p = (AndroidSound) s;
            p.play();

            // Recorded only after play returns, so stopSound can later find this index.
            soundPlaying = soundIndex;
        } catch (Throwable t) {
            soundPlaying = -1;
        }
    }

    /**
     * Clears the pending start both before and after stopping, so the Runner thread does not start
     * it again.
     */
    public static void stopSounds() {
        startSound = -1;
        stopSound(soundPlaying);
        startSound = -1;
    }

    /**
     * Acts only when soundIndex is the one currently playing and its object is cached; any other
     * index is ignored.
     */
    public static void stopSound(int soundIndex) {
        Object s = sounds.get(soundIndex);
        if ((soundIndex == soundPlaying && s != null) && (soundPlaying >= 0)) {
            try {
                AndroidSound p = (AndroidSound) s;
                p.stop();
            } catch (Throwable e) {
            }
            soundPlaying = -1;
        }
    }

    public static void startVibration() {

    }

    public static void stopVibration() {

    }

    public static int CLR_PINK = 0xFF1680;
    public static int CLR_GRAY = 0x555555;

    /**
     * Stores the box bounds for other code to read, then stretches the middle piece over w by h.
     * The top, bottom, left and right strips are drawn just outside the rectangle, so the visible
     * frame extends past x, y, w and h. The four corner images are drawn last, over the strip
     * ends.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;

        g.setColor(0x1C0000);

        // Each strip keeps its own image thickness and is stretched only along the side it
        // borders.
        Image top = getImage(R.drawable.frame_mid_3);
        g.drawImageSize(top, x, y, w, h);

        top = getImage(R.drawable.frame_top_3);
        g.drawImageSize(top, x, y - top.getHeight(), w, top.getHeight());

        top = getImage(R.drawable.frame_bottom_3);
        g.drawImageSize(top, x, y + h, w, top.getHeight());

        top = getImage(R.drawable.frame_left_3);
        g.drawImageSize(top, x - top.getWidth(), y, top.getWidth(), h);

        top = getImage(R.drawable.frame_right_3);
        g.drawImageSize(top, x + w, y, top.getWidth(), h);
        drawFrame(g, Resource.IM_CORNER_LEFT_TOP, x, y, 40);
        drawFrame(g, Resource.IM_CORNER_LEFT_BOTTOM, x, y + h, 24);
        drawFrame(g, Resource.IM_CORNER_RIGHT_TOP, x + w, y, 36);
        drawFrame(g, Resource.IM_CORNER_RIGHT_BOTTOM, x + w, y + h, 20);
    }

    public static int boxX, boxY, boxW, boxH;

    /**
     * Seeds from the clock on first use. mod of 0 or less is returned as it stands, so random(0)
     * is 0 and random(-3) is -3. nextInt(mod) is already in 0 to mod - 1, so abs and the remainder
     * leave it unchanged.
     */
    public static int random(int mod) {
        if (rand == null)
            rand = new Random(System.currentTimeMillis());
        if (mod <= 0)
            return mod;
        return Math.abs(rand.nextInt(mod)) % mod;
    }

    public static Random rand = null;
}
