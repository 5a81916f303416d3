/*
 * Names the game's images and sounds, mostly as Android resource IDs from the generated R class,
 * so other code can refer to them by name. Several image names hold -1 instead of an ID, and
 * IM_LOGO reuses IM_INTRO. The first three sound values are small plain numbers rather than IDs.
 * The frame and scroll images come in a plain set and a red set with matching names.
 */
package com.galsatix.spades.free;

public class Resource {

    /**
     * MAX_SOUND, SND_START and SND_ROUND are small plain numbers, a separate number space from the
     * R.raw IDs in SND_INTRO and SND_CARDS at the end.
     */
    public static final int MAX_SOUND = 3;

    public static final int SND_START = 0;
    public static final int SND_ROUND = 1;

    /**
     * A raw resource that shares its base name with the IM_FONT drawable, pairing a data file with
     * the image.
     */
    public static final int BIN_FONT_INFO = R.raw.img_font_1_black_3;
    public static final int IM_FONT = R.drawable.img_font_1_black_3;
    public static final int IM_INTRO = R.drawable.intro_3;
    /**
     * -1 marks an image with no resource behind it; IM_SIDEBAR and IM_TITLEBAR use the same
     * marker.
     */
    public static final int IM_CRICKET_LOGO = -1;
    /**
     * An alias, so changing IM_INTRO changes the logo as well.
     */
    public static final int IM_LOGO = IM_INTRO;
    public static final int IM_BACKGROUND_MENU = R.drawable.fon_3;
    public static final int IM_BACKGROUND_GAME = R.drawable.background_3;
    public static final int IM_SIDEBAR = -1;
    public static final int IM_TITLEBAR = -1;
    public static final int IM_SELECTOR = R.drawable.panel_menu_3;
    public static final int IM_SELECTOR_BACK = R.drawable.panel_menu_back_3;
    public static final int IM_ARROW_UP = R.drawable.arrow_up_3;
    public static final int IM_ARROW_DOWN = R.drawable.arrow_down_3;
    public static final int IM_ARROW_LEFT = R.drawable.arrow_left_3;
    public static final int IM_ARROW_RIGHT = R.drawable.arrow_right_3;

    public static final int IM_SUIT = R.drawable.light_1s_3;
    public static final int IM_SUIT_GRAY = R.drawable.dark_1s_3;
    public static final int IM_CARD = R.drawable.cards__3;
    public static final int IM_CARD_DISABLED = R.drawable.cards_no_use_3;

    /**
     * Each pane constant has a _SELECTED counterpart that points at a separate drawable.
     */
    public static final int IM_PANE_HOR = R.drawable.player_pd_3;
    public static final int IM_PANE_HOR_SELECTED = R.drawable.player_pd_select_3;
    public static final int IM_PANE_VERT = R.drawable.player_lr_3;
    public static final int IM_PANE_VERT_SELECTED = R.drawable.player_lr_select_3;

    public static final int IM_HEARTS = R.drawable.title_hearts_3;
    public static final int IM_SPADES = R.drawable.title_spades_3;


    /**
     * Four edges and four corners, where corner1 to corner4 map to left-top, right-top,
     * left-bottom and right-bottom as the constant names show.
     */
    public static final int IM_FRAME_LEFT = R.drawable.frame_left_3;
    public static final int IM_FRAME_RIGHT = R.drawable.frame_right_3;
    public static final int IM_FRAME_TOP = R.drawable.frame_top_3;
    public static final int IM_FRAME_BOTTOM = R.drawable.frame_bottom_3;
    public static final int IM_CORNER_LEFT_TOP = R.drawable.frame_corner1_3;
    public static final int IM_CORNER_RIGHT_TOP = R.drawable.frame_corner2_3;
    public static final int IM_CORNER_LEFT_BOTTOM = R.drawable.frame_corner3_3;
    public static final int IM_CORNER_RIGHT_BOTTOM = R.drawable.frame_corner4_3;

    /**
     * Mirrors the plain frame set one for one, with red drawables.
     */
    public static final int IM_FRAME_LEFT_RED = R.drawable.frame_left_red_3;
    public static final int IM_FRAME_RIGHT_RED = R.drawable.frame_right_red_3;
    public static final int IM_FRAME_TOP_RED = R.drawable.frame_top_red_3;
    public static final int IM_FRAME_BOTTOM_RED = R.drawable.frame_bottom_red_3;
    public static final int IM_CORNER_LEFT_TOP_RED = R.drawable.frame_corner1_red_3;
    public static final int IM_CORNER_RIGHT_TOP_RED = R.drawable.frame_corner2_red_3;
    public static final int IM_CORNER_LEFT_BOTTOM_RED = R.drawable.frame_corner3_red_3;
    public static final int IM_CORNER_RIGHT_BOTTOM_RED = R.drawable.frame_corner4_red_3;

    /**
     * The scroll and scroll-fade images each come in a plain and a red version, like the frames.
     */
    public static final int IM_SCROLL = R.drawable.scroll_3;
    public static final int IM_SCROLL_RED = R.drawable.scroll_red_3;
    public static final int IM_SCROLLFADE = R.drawable.scrollfade_3;
    public static final int IM_SCROLLFADE_RED = R.drawable.scrollfade_red_3;
    
    /**
     * Unlike SND_START and SND_ROUND, these two are R.raw resource IDs.
     */
    public static final int SND_INTRO = R.raw.intro;
    public static final int SND_CARDS = R.raw.sound_a;
}
