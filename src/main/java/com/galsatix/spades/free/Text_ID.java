/*
 * Names positions of the game's text entries, numbered consecutively from 0 to 92, with STR_MAX
 * one past the last; SOUND_ON and SOUND_OFF sit apart at 120 and 121. Because the interface holds
 * only constants, a class can implement it to use the names unqualified.
 */
package com.galsatix.spades.free;

public interface Text_ID {

    public static final int STR_NULL = 0;
    public static final int STR_LANG = 1;
    public static final int STR_UNKNOWN = 2;

    public static final int STR_PRIVACY_INFO = 3;
    public static final int STR_PRIVACY = 4;
    public static final int STR_ACCEPT = 5;
    public static final int STR_EXIT = 6;
    public static final int STR_BACK = 7;
    public static final int STR_NEW_GAME = 8;
    public static final int STR_INSTRUCTIONS = 9;
    public static final int STR_BEST_RESULTS = 10;
    public static final int STR_OPTIONS = 11;
    public static final int STR_LEAVE_REVIEW = 12;
    public static final int STR_CONTINUE = 13;
    public static final int STR_RULES = 14;
    public static final int STR_ABOUT = 15;
    public static final int STR_SOUND = 16;
    public static final int STR_DIFFICULTY = 17;
    public static final int STR_ON = 18;
    public static final int STR_OFF = 19;
    public static final int STR_NORMAL = 20;
    public static final int STR_HARD = 21;
    public static final int STR_PRO = 22;
    public static final int STR_RULES_SPADES = 23;
    public static final int STR_SPADES = 24;
    public static final int STR_ABOUT_VERSION = 25;
    public static final int STR_ABOUT_COPYRIGHT = 26;
    public static final int STR_ABOUT_COPYRIGHT2 = 27;
    public static final int STR_ABOUT_CONTACT = 28;
    public static final int STR_MENU = 29;
    public static final int STR_YES = 30;
    public static final int STR_NO = 31;
    public static final int STR_NEW_GAME_QUESTION = 32;
    public static final int STR_SELECT = 33;
    /**
     * The face-card names run from 34 to 37 in rank order, Jack to Ace, so STR_CARD_JACK + k for k
     * from 0 to 3 reaches each one.
     */
    public static final int STR_CARD_JACK = 34;
    public static final int STR_CARD_QUEEN = 35;
    public static final int STR_CARD_KING = 36;
    public static final int STR_CARD_ACE = 37;

    /**
     * Seat names follow the order bottom, left, top, right, so STR_PL_BOTTOM + n names seat n in
     * that order.
     */
    public static final int STR_PL_BOTTOM = 38;
    public static final int STR_PL_LEFT = 39;
    public static final int STR_PL_TOP = 40;
    public static final int STR_PL_RIGHT = 41;
    public static final int STR_BID = 42;
    public static final int STR_TRICKS = 43;
    public static final int STR_BID_SCORE = 44;
    public static final int STR_NIL_SCORE = 45;
    public static final int STR_BAGS = 46;
    public static final int STR_BAGS_TOTAL = 47;
    public static final int STR_PENALTY = 48;
    public static final int STR_HAND_SCORE = 49;
    public static final int STR_LAST_SCORE = 50;
    public static final int STR_SCORE = 51;
    public static final int STR_INFO_MAKE_BET = 52;
    public static final int STR_NIL = 53;
    public static final int STR_NIL_BID_QUESTION = 54;
    public static final int STR_WE = 55;
    public static final int STR_THEM = 56;
    public static final int STR_OK = 57;
    public static final int STR_GAME_OVER = 58;
    public static final int STR_SCORE_WE = 59;
    public static final int STR_SCORE_THEM = 60;
    public static final int STR_SCORE_DIFFERENCE = 61;
    public static final int STR_SCORE_LAST_TEXT = 62;
    public static final int STR_REVIEW_QUESTION_1 = 63;
    public static final int STR_REVIEW_QUESTION_2 = 64;
    public static final int STR_NO_THANKS = 65;
    public static final int STR_LATER = 66;
    public static final int STR_RESET = 67;
    public static final int STR_PRIVACY_INFO_ATT = 68;
    public static final int STR_PRIVACY_INFO_ATT_2 = 69;
    public static final int STR_ALLOW = 70;
    public static final int STR_FONT_LICENSE = 71;
    public static final int STR_SETTINGS_LANGUAGE = 72;
    /**
     * These parallel STR_SPADES, STR_RULES_SPADES and STR_GAME_OVER but sit later in the
     * numbering, at 73 to 75.
     */
    public static final int STR_HEARTS = 73;
    public static final int STR_RULES_HEARTS = 74;
    public static final int STR_GAME_OVER_HEARTS = 75;

    /**
     * The three pass directions are consecutive: left 76, across 77, right 78.
     */
    public static final int STR_PASSLEFT = 76;
    public static final int STR_PASSACROSS = 77;
    public static final int STR_PASSRIGHT = 78;
    public static final int STR_STARTWITH2C = 79;
    /**
     * STR_TURN0 to STR_TURN3 and STG_TAKE0 to STG_TAKE3 are runs of four consecutive values, so
     * adding 0 to 3 to the first of each picks an entry. The STG_ names use a different prefix but
     * are numbered in the same sequence.
     */
    public static final int STR_TURN0 = 80;
    public static final int STR_TURN1 = 81;
    public static final int STR_TURN2 = 82;
    public static final int STR_TURN3 = 83;
    public static final int STG_TAKE0 = 84;
    public static final int STG_TAKE1 = 85;
    public static final int STG_TAKE2 = 86;
    public static final int STG_TAKE3 = 87;
    public static final int STR_THISROUND = 88;
    public static final int STR_PASS = 89;
    public static final int STR_TOTAL_SCORE = 90;
    public static final int STR_PLACE = 91;
    public static final int STR_CONSENT_TEXT = 92;

    /**
     * One past the highest entry, 92. A new entry numbered 93 would equal STR_MAX unless STR_MAX
     * is raised too.
     */
    public static final int STR_MAX = 93;
    /**
     * 120 and 121 lie above STR_MAX, outside the consecutive run, so a loop bounded by STR_MAX
     * does not reach them.
     */
    public static final int SOUND_ON = 120;
    public static final int SOUND_OFF = 121;

}
