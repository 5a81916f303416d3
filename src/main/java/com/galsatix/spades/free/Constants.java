/*
 * Game-wide settings on top of DefaultConstants: a version string, a touch flag, screen, ad, logo,
 * panel, button and card sizes, font sizes, offsets that place panes, cards, captions and
 * softkeys, and a language code.
 */
package com.galsatix.spades.free;

/**
 * Игровые константы.
 */
public class Constants extends DefaultConstants {

    static final String VERSION = "1.1.4";

    //галочка тач_не_тач
    static final boolean TOUCHSCREEN = true;

    //Минимальное требование по памяти
    static final int MIN_MEMORY = 0;

    //Параметры экранов
    static public int SCREEN_WIDTH;
    /**
     * SCREEN_HEIGHT, like SCREEN_WIDTH above, has no initializer and reads 0 until it is assigned.
     */
    static public int SCREEN_HEIGHT;

    static public int adWidth = 640;
    static public int adHeight = 100;

    /**
     * These sizes are kept as text, two numbers joined by 'x', apart from the suffix on
     * INTRO_SIZE.
     */
    static final String PANES_SIZE = "300x175";
    static final String CARDS_SIZE = "113x144";
    static final String ICON_SIZE = "52x52";

    static public int logoWidth = 99;
    static public int logoHeight = 56;

    static public int panelWidth = 140;
    static public int panelHeight = 240;

    static public int buttonWidth = 304;
    static public int buttonHeight = 88;

    /**
     * globalScale starts at 1 and scaleButton at false; as public non-final statics, any code can
     * reassign them at runtime.
     */
    public static float globalScale = 1;
    public static boolean scaleButton = false;

    static final String INTRO_SIZE = "1024x600_touch";
    static final int SOFTKEY_BORDER = 35;

    /**
     * Unlike the final values around it, SOFTKEY_MIN_WIDTH is not final and can be changed at
     * runtime.
     */
    static int SOFTKEY_MIN_WIDTH = 120;

    //Настройки шрифтов
    static final int SMALL_FONT = 20;
    static final int MEDIUM_FONT = 28;
    static final int BIG_FONT = 30;

    static final int SOFTKEY_DY = 10;

    static final boolean MESSAGES_ON_TABLE = false;

    static int CAPTION_Y = -37;
    static int CAPTION_DY = 0;

    public static int PaneY_Bottom = 240;

    public static int PaneY_DCenter = -30;
    public static int PaneY_DTop = 15;

    public static int Game_MaxDist = 60;

    public static int Game_CardDY_valid = -30;
    public static int Game_CardDY_notvalid = -10;
    public static int Game_CardDY = 10;

    public static int DrawTableMessagesExtra = 4;
    public static int SpadesScoreExtra = 3;
    public static int GetCardXExtra = 0;

    public static int LEFT_SOFTKEY_DX = 140;
    public static int RIGHT_SOFTKEY_DX = 140;

    /**
     * Card sizes and offsets are public and mutable, unlike the final suit sizes below.
     */
    public static int CardH = 196;
    public static int CardW = 152;
    public static int CARD_OFFSET = 22;
    public static int CARD_OFFSET_Y = 22;
    public static int CARD_SUIT_OFFSET_Y = 0;

    static final int KEY_CLEAR = -8;

    /**
     * Only SUIT_SIZE_0 is non-zero, and SUIT_FRAMES below is 1.
     */
    static final int SUIT_SIZE_0 = 88;
    static final int SUIT_SIZE_1 = 0;
    static final int SUIT_SIZE_2 = 0;
    static final int SUIT_SIZE_3 = 0;

    static final int SUIT_FRAMES = 1;

    static public int PANE_OFFSET_X = 11;
    static public int PANE_OFFSET_Y = 10;

    // Языки
    static final String LANGUAGE = "TO";
    static public int SideButtonSize = 125;

    static final int MAX_MENU_COLUMNS = 1;

    public static int SideButtonOffset = 75;

    static public int VERT_ADS_HEIGHT = 200;

    public static int softkeyheight = 80;
}
