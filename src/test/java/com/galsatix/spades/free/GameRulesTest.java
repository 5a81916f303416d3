/*
 * Checks the Spades rules held in Game's static fields: which cards may be played, which card wins
 * a trick, how a hand is scored, what the AI bids and plays, save and load, strings and wrapping,
 * and the drawing helpers. Some tests build a table by hand with newTable and deal and call one
 * Game method. Others play real hands through the Ui and GameJoinTest helpers. Game's state is
 * static and shared by every test, so each test resets the fields it reads before it writes cards,
 * bids or scores.
 */
package com.galsatix.spades.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Random;

/** The rules the game's jobs rest on. Cards are suit * 13 + rank (rank 0 is the two, 12 the ace). */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Offsets of the four suits, so a card is written as suit plus rank: S + 3 is the five of
     * spades and C + 12 the ace of clubs.
     */
    static final int S = 0, C = 13, D = 26, H = 39;

    @Before
    public void start() {
        // Each test starts from the state GameJoinTest.startToMenu leaves, then forces Spades.
        GameJoinTest.startToMenu();
        Game.game = Game.SPADES;
        // Runs after Game.game is set, so the suit order is built for the game just chosen.
        Game.makeSuitsOrder();
    }

    /**
     * Gives a seat a hand of up to 13 cards, with -1 in every empty slot.
     */
    static void deal(int seat, int... hand) {
        // Arrays.copyOf pads with 0, which is card 0, the two of spades.
        Game.cards[seat] = Arrays.copyOf(hand, 13);
        // The fill turns that padding into -1, so deal(0, S + 3, S + 9) gives {3, 9, -1, ..., -1}
        // and not a hand with eleven extra twos of spades.
        Arrays.fill(Game.cards[seat], hand.length, 13, -1);
    }

    /**
     * Fresh arrays for all four seats, so nothing from an earlier test leaks in; -1 on the table
     * means that seat has not played to the trick yet.
     */
    static void newTable() {
        Game.cards = new int[4][13];
        Game.table = new int[]{-1, -1, -1, -1};
        Game.hasSuit = new boolean[4][4];
        Game.curScore = new int[4];
        Game.bid = new int[4];
        Game.score = new int[4];
        Game.state = Game.THINKING;
    }

    /**
     * isValid takes an index into the current player's hand, not a card value.
     */
    @Test
    public void legalPlays() {
        newTable();
        // Seat 0 is both the player to act and the one who leads, so every check here is about
        // leading.
        Game.curPlayer = Game.leadsTrick = 0;
        Game.suitOpen = false;
        deal(0, S + 3, C + 5, H + 11);
        // Index 0 is S + 3; spades may not be led before they are broken while the hand still
        // holds another suit.
        assertFalse("spades not led before broken", Game.isValid(0));
        assertTrue(Game.isValid(1));
        Game.suitOpen = true;
        assertTrue("spades led once broken", Game.isValid(0));
        Game.suitOpen = false;
        deal(0, S + 3, S + 9);
        assertTrue("a hand of spades only may lead them", Game.isValid(0));

        // Seat 3 has led the ace of clubs, so seat 0 is now following. In the next hand, index 1
        // (C + 5) is its only club.
        Game.leadsTrick = 3;
        Game.table[3] = C + 12;
        deal(0, S + 3, C + 5, H + 11);
        assertTrue("follows suit", Game.isValid(1));
        assertFalse(Game.isValid(0));
        assertFalse(Game.isValid(2));
        // With no clubs left, both the spade and the heart are allowed.
        deal(0, S + 3, H + 11);
        assertTrue("void in the led suit: any card", Game.isValid(0) && Game.isValid(1));
    }

    /**
     * The first card is compared with the second. A spade beats any non-spade. An ace of another
     * suit loses to a low club. Within one suit the higher rank wins (S + 2, the four, loses to S
     * + 10, the queen).
     */
    @Test
    public void trickWinnerSpadesTrump() {
        assertTrue(Game.cardIsBigger(S, C + 12));
        assertFalse(Game.cardIsBigger(D + 12, C + 2));
        assertTrue(Game.cardIsBigger(C + 12, C + 11));
        assertFalse(Game.cardIsBigger(S + 2, S + 10));
    }

    /**
     * Loads the scores before the hand, the bids and the tricks taken (curScore) for the four
     * seats, then runs calcScore. It returns the team totals kept at seats 0 and 1. Teams are seat
     * % 2, so seats 0 and 2 play against seats 1 and 3. The inputs are cloned so calcScore cannot
     * change the caller's arrays.
     */
    static int[] scoreHand(int[] before, int[] bids, int[] tricks) {
        newTable();
        Game.score = before.clone();
        Game.bid = bids.clone();
        Game.curScore = tricks.clone();
        Game.calcScore();
        assertEquals(Game.SCORE, Game.state);
        return new int[]{Game.score[0], Game.score[1]};
    }

    /**
     * Worked totals. Case 1: team 0 bids 4 + 3 = 7 and takes 8, scoring 70 + 1 bag = 71. Case 2:
     * team 0 bids 6 and takes 5, scoring -60. In case 3, team 1 gets -100 for the failed nil and
     * 40 for seat 3's bid of 4, plus 3 bags (two from seat 3 and the nil's trick), so 40 + 3 - 100
     * = -57. Case 4: team 0 starts at 127 and adds 60 + 4 bags; its bag count reaches 11 and costs
     * 100, giving 91.
     */
    @Test
    public void handScore() {
        // made contracts and one bag; a team that bid 5 and took 5
        assertArrayEquals(new int[]{71, 50}, scoreHand(new int[4], new int[]{4, 3, 3, 2}, new int[]{5, 3, 3, 2}));
        // a set contract loses 10 a bid trick
        assertArrayEquals(new int[]{-60, 71}, scoreHand(new int[4], new int[]{3, 4, 3, 3}, new int[]{2, 4, 3, 4}));
        // nil made +100, nil failed -100 (its trick counts for the team, here as a bag)
        assertArrayEquals(new int[]{142, -57}, scoreHand(new int[4], new int[]{0, 0, 4, 4}, new int[]{0, 1, 6, 6}));
        // the tenth bag costs 100: 7 bags before, 4 more (bid 6, took 10)
        assertArrayEquals(new int[]{91, 260}, scoreHand(new int[]{127, 230, 127, 230}, new int[]{3, 2, 3, 1}, new int[]{5, 2, 5, 1}));
    }

    @Test
    public void aiBidsStayInRangeAndUnderTheTeamCap() {
        // A fixed seed makes the 40 deals repeat on every run.
        BaseClass.rand = new Random(3);
        for (int deal = 0; deal < 40; deal++) {
            Game.startNewGame();
            int[] team = new int[2];
            for (int i = 1; i <= 4; i++) {
                // Bidding starts with the seat after leadsTrick and ends with leadsTrick itself.
                // Each bid is stored in Game.bid before the next seat bids, so the AI can see its
                // partner's bid.
                int seat = (Game.leadsTrick + i) % 4;
                Game.curPlayer = seat;
                int bid = Game.spadesMakeBid();
                assertTrue(bid >= 0 && bid <= 13);
                team[seat % 2] += bid;
                assertTrue("team bids " + team[seat % 2], team[seat % 2] <= 13);
                Game.bid[seat] = bid;
            }
        }
    }

    @Test
    public void aiDucksWithItsLowestCardWhenEachBeatsTheTrick() {
        newTable();
        // No card has been played yet, and every seat is assumed to still hold every suit.
        Game.out = new boolean[52];
        for (boolean[] suits : Game.hasSuit) Arrays.fill(suits, true);
        Game.leadsTrick = 0;
        // H alone is H + 0, the two of hearts, so every heart seat 1 holds beats it.
        Game.table[0] = H;
        Game.curPlayer = 1; // bid nil, and seat 2 still follows
        Game.bid = new int[]{3, 0, 3, 3};
        // Index 1 (H + 5) is the lowest heart, which is the card a nil bidder should throw under
        // the trick.
        deal(1, C + 3, H + 5, H + 9, H + 12);
        assertEquals(1, Game.spadesTurnAI());
    }

    @Test
    public void aiPlaysOnlyLegalCardsAtEachDifficulty() {
        for (int level = 0; level < 3; level++) {
            BaseClass.rand = new Random(level);
            // Byte 48 of the shared data holds the difficulty, which the next line checks is
            // copied into Game.GameAILevel when the new game starts.
            BaseClass.data[48] = (byte) level;
            if (level > 0) Ui.softKey(false); // Menu
            GameJoinTest.newGame();
            assertEquals(level, Game.GameAILevel);
            // A one-element array, so the lambda can update the count.
            int[] checked = {0};
            int lvl = level;
            // Runs before each frame and checks the AI's card on every turn of a seat other than
            // 0.
            Ui.beforeFrame = () -> {
                if (Game.state == Game.THINKING && Game.curPlayer != 0) {
                    assertTrue("level " + lvl + " seat " + Game.curPlayer, Game.isValid(Game.turnAI()));
                    checked[0]++;
                }
            };
            // The finally clears the hook even after a failure, so later tests do not run these
            // checks.
            try {
                Ui.playHand(3);
            } finally {
                Ui.beforeFrame = null;
            }
            // The three AI seats play 13 cards each, so 39 checks mean every AI card was checked
            // exactly once.
            assertEquals(13 * 3, checked[0]);
        }
    }

    @Test
    public void saveLoadRoundTrip() throws Exception {
        BaseClass.rand = new Random(5);
        Game.startNewGame();
        Game.bid = new int[]{3, 4, 2, 0};
        Game.score = new int[]{120, -40, 120, -40};
        Game.state = Game.THINKING;
        Game.curPlayer = 2;
        int[][] cards = {Game.cards[0].clone(), Game.cards[3].clone()};
        // Game.save writes the game into BaseClass.data, and saveData writes that array to the
        // file.
        Game.save();
        BaseClass.saveData();

        // Wipes both the buffer and the game, so the checks below can only pass if the values came
        // back from the file.
        BaseClass.data = new byte[Constants.DATA_SIZE];
        Game.cards = null;
        Game.state = 0;
        BaseClass.loadData();
        Game.load();
        assertEquals(Game.THINKING, Game.state);
        assertEquals(2, Game.curPlayer);
        assertArrayEquals(cards[0], Game.cards[0]);
        assertArrayEquals(cards[1], Game.cards[3]);
        assertArrayEquals(new int[]{3, 4, 2, 0}, Game.bid);
        assertArrayEquals(new int[]{120, -40, 120, -40}, Game.score);

        // a save file cut off inside its record is not loaded
        java.io.File file = RuntimeEnvironment.getApplication().getFileStreamPath("Hearts");
        byte[] saved = java.nio.file.Files.readAllBytes(file.toPath());
        // Halves the file named "Hearts". loadData must reject the short record and leave the
        // buffer exactly as it was.
        java.nio.file.Files.write(file.toPath(), Arrays.copyOf(saved, saved.length / 2));
        byte[] before = BaseClass.data.clone();
        BaseClass.loadData();
        assertArrayEquals(before, BaseClass.data);
    }

    @Test
    public void stringsLoadInEveryLanguageAndWrap() throws Exception {
        for (int id : new int[]{R.raw.strings_en, R.raw.strings_fr, R.raw.strings_es, R.raw.strings_de}) {
            // Each language file must hold exactly STR_MAX strings, so the same id means the same
            // string in every language.
            assertEquals(Text_ID.STR_MAX, Strings.loadStrings(id).size());
        }
        // Language 3 is German, as the two expected strings show.
        MainActivity.Language = 3;
        assertEquals("Neues Spiel", BaseClass.getString(Text_ID.STR_NEW_GAME));
        assertEquals("Ton an", BaseClass.getString(Text_ID.SOUND_ON));
        MainActivity.Language = 0;
        assertTrue(BaseClass.getString(Text_ID.STR_RULES_SPADES).contains("\n"));

        String text = "one two three four five six seven\neight";
        // The width of "one two three" in font 2 is the wrapping limit.
        int width = BaseClass.stringWidth("one two three", 2);
        // The newline forces a break, so "eight" ends up alone on the last line.
        String[] lines = Interface.getStringArray(text, width, 2);
        for (String line : lines) assertTrue(line, BaseClass.stringWidth(line, 2) <= width);
        assertEquals("eight", lines[lines.length - 1]);
        // Joining the lines with spaces gives back the text with its newline replaced. This shows
        // no word was lost, split or duplicated.
        assertEquals(text.replace('\n', ' '), String.join(" ", lines));

        CoolFont font = BaseClass.Fonts[2];
        short[] size = {-1, -1};
        // Empty text gives null and sets size[1] to 0.
        assertEquals(null, font.SplitString("", 100, size));
        assertEquals(0, size[1]);
        String[][] split = new String[1][];
        // A width of 1 is narrower than any letter, so each letter must go on its own line. The
        // call runs on a daemon thread with a 5-second join, so if it never ends the assertion
        // fails instead of the run hanging.
        Thread t = new Thread(() -> split[0] = font.SplitString("Wm", 1)); // narrower than a letter
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertArrayEquals(new String[]{"W", "m"}, split[0]);
    }

    @Test
    public void drawingHelpers() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(new Canvas(bitmap));
        int saves = g.canvas.getSaveCount();
        BaseClass.Fonts[2].drawString(g, "Spades", 0, 0, Graphics.TOP | Graphics.LEFT);
        // drawString must leave the canvas save count where it found it, restoring any save it
        // made.
        assertEquals(saves, g.canvas.getSaveCount());

        // part 0 of the selector: 10x10 from (20, 20), drawn 5 up and left of (50, 50)
        BaseClass.drawPartOfFrame(g, Resource.IM_SELECTOR, 0, 50, 50, new byte[]{20, 20, 10, 10, 5, 5});
        // The part covers (45, 45) to (55, 55), so (50, 50) is painted and (60, 60) is still
        // transparent.
        assertEquals(255, Color.alpha(bitmap.getPixel(50, 50)));
        assertEquals(0, Color.alpha(bitmap.getPixel(60, 60)));

        // a background narrower than the screen is drawn whole
        Bitmap screen = Bitmap.createBitmap(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
        // A red strip a quarter of the screen wide, with one blue pixel in its last column at row
        // 5.
        Bitmap narrow = Bitmap.createBitmap(Constants.SCREEN_WIDTH / 4, 10, Bitmap.Config.ARGB_8888);
        narrow.eraseColor(Color.RED);
        narrow.setPixel(narrow.getWidth() - 1, 5, Color.BLUE);
        new Graphics(new Canvas(screen)).drawImageCenter(new Image(narrow), false);
        // Red at the left edge and blue at the far right show the narrow image was stretched
        // across the whole screen width.
        assertEquals(Color.RED, screen.getPixel(1, Constants.SCREEN_HEIGHT / 2));
        assertEquals(Color.BLUE, screen.getPixel(Constants.SCREEN_WIDTH - 1, Constants.SCREEN_HEIGHT / 2));

        // a cached image is loaded again after the cache is freed
        BaseClass.getImage(Resource.IM_SELECTOR);
        // After the cache is freed, getImage must load the bitmap again rather than return an
        // emptied entry.
        BaseClass.freeImages();
        assertTrue(BaseClass.getImage(Resource.IM_SELECTOR).bitmap != null);
        BaseClass.updateFonts();
    }
}
