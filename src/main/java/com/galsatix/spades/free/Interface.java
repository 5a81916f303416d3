/*
 * Runs the screens outside actual play: the intro, the main menu and its nested levels, the
 * difficulty and game pickers, high scores, the review, link, privacy and consent prompts, and
 * scrolling text forms such as about, rules and game over. init, turn and paint each branch on
 * gameState, but while stateTextForm is set, turn and paint go to the form handlers instead. The
 * three phases share static fields (curMenu, menuSelection, scrollPosition, formStrings,
 * formCaption), so what init or turn leaves there is exactly what paint draws. Menus are built
 * from the static menu table, where each item pairs a string id with a code; choosing an item
 * either changes nextGameState, runs processAction, cycles a stored option in data or opens
 * another level. Game over also ranks the final score into the persistent data array before the
 * result form is shown.
 */
package com.galsatix.spades.free;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Log;

public class Interface extends BaseClass {
	/**
	 * Wrapped lines of formContent, built on first use and then reused; setting it to null makes
	 * the next paintForm, paintFormMenu or turnAskAdsMenu wrap the text again.
	 */
	public static String[] formStrings;
	/**
	 * Labels of the list on screen: fillMenu builds them from menu[menuLevel], and the other init
	 * methods assign fixed lists; painting and touch hit-testing both take the row count from its
	 * length.
	 */
	public static String[] curMenu;
	/**
	 * Index of the highlighted row, or -1 for none; most turn methods reset it to -1 each frame
	 * and set it again only from a touch that lands on a row.
	 */
	public static int menuSelection;
	/**
	 * Row of the menu table being shown; 0 is the top level, which gets an Exit soft key, while
	 * any other level gets Back.
	 */
	public static int menuLevel;
    /**
     * Row of a newly stored high score, drawn in red by paintScores, or -1 when the last game set
     * no record; paintEnterName uses it as the field that shows the cursor.
     */
    public static int selection;

  public static final int
  MODE_NAME = 0,
  MODE_TEXT = 1,
  MODE_NUMERIC = 2;

  /**
   * Reduced-size font for the portrait consent screen, created on first paint and released by
   * turnAskConsentMenu.
   */
  private static CoolFont smallFont;
  /**
   * Holds CoolFont.Scale while paintFormMenu shrinks it temporarily, so the global scale can be
   * put back after each small-font step.
   */
  private static float fontScale;
  /**
   * Multiplier for CoolFont.Scale while the small font is measured or drawn; a scale of 1.0
   * becomes 0.85.
   */
  private static float smallFontScale = 0.85F;

	/**
	 * Set by turnForm when a scroll step happens and cleared at the start of every turn and again
	 * after paintForm draws the pushed arrow, so the pushed image shows for a single frame.
	 */
	public static boolean selectUp;
	public static boolean selectDown;
	/**
	 * Touch areas of the form's scroll arrows, recomputed by every paintForm and read by
	 * processMouseScroll on the next turn; they are emptied whenever an arrow is not drawn.
	 */
	private static Rect scrollButtonUp = new Rect();	
	private static Rect scrollButtonDown = new Rect();
	
	/**
	 * Height reserved for a caption; layout code adds it to the centring sums, which moves lists
	 * and forms down by half of it whenever a caption is present.
	 */
	public static int captionH=0;

	/**
	 * Action codes handled by processAction. turnForm first offers a form action to processAction
	 * and only treats it as a game state when that returns false, so a state id equal to one of
	 * these values would run the action instead.
	 */
	public static final int 
		ACTION_BACK = 100,
		ACTION_NEW_GAME = 101,
		ACTION_SOUND_ON = 102,
		ACTION_SOUND_OFF = 103,
		ACTION_CONFIRM_NEW_GAME = 104,
		ACTION_NAME_ENTERED = 105,
		ACTION_BUY_FULL = 106,
		ACTION_LEADERBOARD = 107;

	public static final int
		DEMO_MENU   = 2,
		SCORES_MENU = 3;

	/**
	 * When true, turn and paint send every frame to turnForm and paintForm regardless of
	 * gameState; initForm sets it and init clears it.
	 */
	public static boolean stateTextForm;
	/**
	 * Each holds an action code or a game state for a form soft key; a negative value hides that
	 * key's label.
	 */
	public static int formNegativeAction, formPositiveAction;
	public static String formCaption, formContent;

	public static int[] restrictions;
	public static boolean capsMode;
	/**
	 * One text per entry field; paintEnterName draws input[i] under the caption curMenu[i].
	 */
	public static String[] input;

	public static int maxLength;
	/**
	 * First visible line of a scrolling form. The list painters reset it to 0 every frame, so only
	 * forms keep a scroll offset.
	 */
	public static int scrollPosition;
	/**
	 * Each row is one menu level and each item is {string id, code}. turnMenu reads the code as
	 * follows: 101, 24 and 200 are special, any other positive value is a game state, a value
	 * below -50 cycles an option described by row -50-code, and anything from 0 down to -50 opens
	 * level -code. In an option row, item 0's second field is the data index and each item's first
	 * field is the label of one value. Tracing {11,-51}: -50-(-51) = 1, menu[1][0][1] = 0, so the
	 * value is data[0] and the label is menu[1][data[0]][0].
	 */
	public static int[][][] menu = {
		{{13,  4}, {8, 14}, {9, -4}, {10,  16},{11, -5}},
		{{121, 0}, {120, 0}},
		{{ 0,  0}, {0,  0}, {6, -2}},
		{{ 0,  0}, {0,  0}, {24, 16}},
		{{14,  7}, {15, 10},{4,  24}},
		{{72,200}, {11,-51},{17, 21}},
	};

	/**
	 * Character offset of the cursor within the selected field, counted across all of that field's
	 * wrapped pieces.
	 */
	public static int cursorPosition;
	/**
	 * Until ticksCounter reaches this tick, paintEnterName highlights the character before the
	 * cursor instead of drawing a thin bar.
	 */
	public static int cursorActionTick;

	/**
	 * Clears the form flag before initForms because initForms sets it again when the new state
	 * needs a form; only after that does the per-state init run, so a state can have both a form
	 * and its own list set up.
	 */
	@Override
	public void init() {
		App.targetFPS = Constants.MAX_FPS;
		stateTextForm = false;
		initForms();

		switch (gameState) {
			case Constants.STATE_INTRO:
				initIntroScreen();
				break;
			case Constants.STATE_MENU:
				initMenu();
				break;
			case Constants.STATE_REVIEW:
				initReviewMenu();
				break;
			case Constants.STATE_LINK:
				initLinkMenu();
				break;
			case Constants.STATE_DIFF:
				initDiffMenu();
				break;
			case Constants.STATE_MENU_GAMES:
				initGamesMenu();
				break;
			case Constants.STATE_SCORES_HEARTS:
			case Constants.STATE_SCORES_SPADES:
				initScores();
				break;
			case Constants.STATE_ASKADS:
				initAskAdsMenu();
				break;
			case Constants.STATE_ASKCONSENT:
				initAskConsentMenu();
				break;
		}
	}

	/**
	 * Clears the arrow-press flags first so a pushed arrow appears only on frames where turnForm
	 * actually scrolled; an open form takes all input and the state's own handler does not run.
	 */
	@Override
	public void turn(){
		selectUp = false;
		selectDown = false;
		if (stateTextForm){
			turnForm();
			return;
		}
		
		switch (gameState) {
			case Constants.STATE_INTRO:
				turnIntroScreen();
				break;
			case Constants.STATE_MENU:
				turnMenu();
				break;
			case Constants.STATE_REVIEW:
				turnReview();
				break;
			case Constants.STATE_LINK:
				turnLink();
				break;
			case Constants.STATE_DIFF:
				turnDiff();
				break;
			case Constants.STATE_MENU_GAMES:
				turnGamesMenu();
				break;
			case Constants.STATE_SCORES_HEARTS:
			case Constants.STATE_SCORES_SPADES:
				turnScores();
				break;
			case Constants.STATE_ASKADS:
				turnAskAdsMenu();
				break;
			case Constants.STATE_ASKCONSENT:
				turnAskConsentMenu();
				break;
		}
	}

	/**
	 * Mirrors turn: an open form hides the state's own screen, and both ask screens share
	 * paintFormMenu, which looks at gameState itself to choose the consent layout.
	 */
	@Override
	public void paint(Graphics g){
		if (stateTextForm){
			paintForm(g);
			return;
		}

		switch (gameState) {
			case Constants.STATE_INTRO:
				paintIntroScreen(g);
				break;
			case Constants.STATE_MENU:
				paintMenu(g);
				break;
			case Constants.STATE_REVIEW:
				paintReviewMenu(g);
				break;
			case Constants.STATE_LINK:
				paintLinkMenu(g);
				break;
			case Constants.STATE_DIFF:
				paintDiffMenu(g);
				break;
			case Constants.STATE_MENU_GAMES:
				paintGamesMenu(g);
				break;
			case Constants.STATE_SCORES_HEARTS:
			case Constants.STATE_SCORES_SPADES:
				paintScores(g);
				break;
			case Constants.STATE_ASKADS:
				paintFormMenu(g);
				break;
			case Constants.STATE_ASKCONSENT:
				paintFormMenu(g);
				break;
		}
	}
	
	/**
	 * Fills a black band starting at SCREEN_HEIGHT and reaching 200 px below, then draws the menu
	 * background centred over the screen.
	 */
	public static void drawBackground(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, Constants.SCREEN_HEIGHT, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT + 200);
		Image img = getImage(Resource.IM_BACKGROUND_MENU);
		g.drawImageCenter(img, false);
	}
	
	/**
	 * Sizes the caption plate from the text: a 100 px text with an 80 px minimum gives max(80,
	 * 135) = 135, then (135 + 35) / 2 * 2 = 170 px wide, starting 85 px left of centre. The text
	 * is centred vertically inside the soft-key height.
	 */
	public static void drawCaption(Graphics g, String text) {
		int CAPTION_Y = Constants.CAPTION_Y;
		int CAPTION_WIDTH = Math.max(Constants.SOFTKEY_MIN_WIDTH, stringWidth(text, 6) + 35);
		int CAPTION_X = BaseClass.screenWidth / 2;
		Image img = getImage(R.drawable.panel_softbutton_up_full_3);
		int x = (CAPTION_X - ((CAPTION_WIDTH + 35) / 2));
		int w = ((CAPTION_WIDTH + 35) / 2) * 2;
		g.drawImage3(img, x, 0, w, Constants.softkeyheight);

		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, text, CAPTION_X, (Constants.softkeyheight - getFontHeight(6)) / 2, 1, 6);
	}
	
	/**
	 * Turns touch into a virtual key in the static field key: a press on a scroll arrow, or a drag
	 * of at least 30 px, gives UP or DOWN. key is zeroed first, so callers fall back to keyPress
	 * when it stays 0, and a real key press in the same frame wins.
	 */
	public static void processMouseScroll() {
		key = 0;
		if (!mouseIsPressed) 
			return;
		if (keyPress != 0)
			return;
		if (scrollButtonUp.contains(mouseX, mouseY))
			key = Canvas.UP;
		else 
			if (scrollButtonDown.contains(mouseX, mouseY))
				key = Canvas.DOWN;
			else if (mouseIsPressed)
			{
				// Dragging the finger upward (negative DY) maps to DOWN so the text follows the
				// finger: DY of -40 gives DOWN, while -20 gives no key.
				if (Math.abs(mouseDY) >= 30)
					key = mouseDY < 0 ? Canvas.DOWN : Canvas.UP;
			}
		return;
	}

	/**
	 * The logo screen shows no soft-key labels.
	 */
	public void initLogoScreen() {
		setCommands(-1, -1);
	}

	public void paintLogoScreen(Graphics g){
		drawFrame(g, Resource.IM_LOGO, screenWidth / 2, 0, 17);
	}

	/**
	 * Leaves for the intro on FIRE or once 1.5 seconds of ticks have passed; at 60 FPS that is 60
	 * * 3 / 2 = 90 ticks.
	 */
	public void turnLogoScreen(){
		if (keyPress == Canvas.FIRE || ticksCounter >= App.targetFPS * 3 / 2) {
			nextGameState = Constants.STATE_INTRO;
		}
	}

	public void initIntroScreen() {
		setCommands(-1, -1);
	}

	/**
	 * In landscape the logo is scaled to 80% of the screen height, in portrait to 80% of the
	 * width; in both cases its centre is pushed down by half of VERT_ADS_HEIGHT.
	 */
	public void paintIntroScreen(Graphics g){
		if (MainActivity.isLandscape()){
			drawFrame(g, Resource.IM_BACKGROUND_GAME, screenWidth / 2, 0, 17);
			g.drawImageHeight(R.drawable.logo_2, screenWidth / 2, (screenHeight + Constants.VERT_ADS_HEIGHT) / 2, screenHeight*0.8f);
		}
		else {
			g.drawImageCenter(getImage(Resource.IM_BACKGROUND_GAME), true);
			g.drawImageWidth(R.drawable.logo_2, screenWidth / 2, (screenHeight + Constants.VERT_ADS_HEIGHT) / 2, screenWidth*0.8f);
		}
	}
	
	/**
	 * Waits 1.5 seconds of ticks, or twice that while consent or privacy info is needed but not
	 * yet updated (90 or 180 ticks at 60 FPS), then picks the first prompt or the menu. Back exits
	 * the app.
	 */
	public void turnIntroScreen(){
		int waitTicks = (App.targetFPS * 3 / 2);
		if (MainActivity.getActivity().consentOrPrivacyNeeded() && !MainActivity.getActivity().consentInfoUpdated)
			waitTicks *= 2;
		if (keyPress == Canvas.FIRE || ticksCounter >= waitTicks) {
			if (MainActivity.javaConsentCheckEnabled())
			{
				Log.i("Spades", "consentCheckEnabled");
				// The consent screen appears only once consent info has been updated and the
				// consent flag is set; in every other case the game goes straight to the menu.
				if (MainActivity.getActivity().consentInfoUpdated && MainActivity.google_consent_needed)
				{
					Log.i("Spades", "google_consent_needed");
					nextGameState = Constants.STATE_ASKCONSENT;
				}
				else
				{
					Log.i("Spades", "STATE_MENU");
					nextGameState = Constants.STATE_MENU;
				}
			}
			else {
				Log.i("Spades", "Privacy screen");
				// The privacy prompt is shown only when its confirmation flag is set.
				if (MainActivity.consent_confirmation_needed)
					nextGameState = Constants.STATE_ASKADS;
				else
					nextGameState = Constants.STATE_MENU;
			}
			// The intro is the first point where the remote config is known: with nothing left to ask, the ads start here.
			if (nextGameState == Constants.STATE_MENU && !MainActivity.getActivity().consentOrPrivacyNeeded())
				MainActivity.javaStartAd();
		}
		else if (keyPress == GameScreen.KEY_BACK)
			nextGameState = Constants.STATE_EXIT;
	}

	/**
	 * Returns true when the code was handled here and false for any other value, which turnForm
	 * then treats as a game state. ACTION_LEADERBOARD is accepted but does nothing.
	 */
	public static boolean processAction(int action) {
		switch (action) {
			case ACTION_BUY_FULL:
				MainActivity.getActivity().openFull();
				return true;
				
			case ACTION_LEADERBOARD:
				return true;
				
			case ACTION_NEW_GAME:
				Game.game = Game.SPADES;
				Game.startNewGame();
				nextGameState = Constants.STATE_GAME;
				return true;

			case ACTION_BACK:
				menuLevel = 0;
				menuSelection = menu[0].length - 1;

				fillMenu();
				return true;

			case ACTION_SOUND_ON:
			case ACTION_SOUND_OFF:
				// soft_back turns either sound action into an exit and is cleared on both paths,
				// so it affects only this one call.
				if (soft_back){
					nextGameState = Constants.STATE_EXIT;
					soft_back = false;				
					return true;
				}
				soft_back = false;
				// data[0] holds the sound on/off flag
				data[0] = (byte)(action == ACTION_SOUND_ON ? 1 : 0);
				if (data[0] == 1)
					playSound(Resource.SND_INTRO);

				if (gameState == Constants.STATE_MENU) {
					// Finds the option row from the selected item's code: code -51 gives sub 1,
					// and the new label is menu[1][data[menu[1][0][1]]][0]. This requires the
					// selected item to be a toggle.
					int sub = -50-menu[menuLevel][menuSelection][1];
					curMenu[menuSelection] = getString(menu[sub][data[menu[sub][0][1]]][0]);
				}

				nextGameState = Constants.STATE_MENU;
				return true;
		}
		return false;
	}

	/**
	 * Adjusts the first items of the top level to whether a game is in progress. With Game.state
	 * 0, {13,4} is removed and the item that moves up gets ACTION_NEW_GAME; otherwise {13,4} is
	 * put back at the front and the item after it gets code 14 again. Starting from
	 * {13,4},{8,14},... this gives {8,101},... and then back {13,4},{8,14},...
	 */
	public void initMenu(){
		if (!menuModified) {
			menuModified = true;
		}
		if (Game.state == 0) {
			deleteMenuOption(13, 4, 0);
			menu[0][0][1] = ACTION_NEW_GAME;
		}

		// Checking the first item's code stops a second {13,4} from being inserted when the menu
		// is entered again during the same game.
		if (Game.state != 0 && menu[0][0][1] != 4) {
			addMenuOption(13, 4, 0, 0);
			menu[0][1][1] = 14;
		}

		// The top row can have shrunk by one item, so a selection past its end is reset.
		if (menuSelection >= menu[menuLevel].length)
			menuSelection = 0;
		Interface.selection = -1;

		fillMenu();
	}

	private static boolean menuModified = false;

	/**
	 * Rebuilds curMenu for menuLevel: an option item shows the label of its current value, any
	 * other item the text of its string id. Sublevels take their caption from the item that opens
	 * them; top level has none. Ends with no row selected and with Exit or Back as the soft key.
	 */
	public static void fillMenu() {
		scrollPosition = 0;
		curMenu = new String[menu[menuLevel].length];
		for (int i = 0; i < curMenu.length; i++) {
			int[] m = menu[menuLevel][i];
			if (m[1] < -50) {
				int index = -50 - m[1];
				curMenu[i] = getString(menu[index][data[menu[index][0][1]]][0]);
			} else
				curMenu[i] = getString(m[0]);
		}
		if (menuLevel != 0) {
			// Caption is the text of the item that opens this level
			out: for (int j = 0; j < menu.length; j++) {
				for (int k = 0; menu[j] != null && k < menu[j].length; k++) {
					// The first match in table order wins; if no item opens this level,
					// formCaption keeps whatever value it had before.
					if (menu[j][k][1] == -menuLevel) {
						formCaption = getString(menu[j][k][0]);
						break out;
					}
				}
			}
		} else
			formCaption = null;

		setCommands(-1, menuLevel == 0 ? Text_ID.STR_EXIT : Text_ID.STR_BACK);
		menuSelection = -1;
	}
	
	/**
	 * Selection lasts only one frame: it is cleared, then set from a touch that is horizontally
	 * within the selector and vertically on a row. Releasing on a row turns into FIRE, so a tap
	 * both selects and activates, while a held press only highlights.
	 */
	public void turnMenu(){
		menuSelection = -1;
		if (menuLevel == 0 && mouseIsPressed){
			getFontHeight(2);
		}
		
		// Repeats paintList's layout: with fullScreenHeight 800, five rows of 80 and no caption,
		// the list starts at (800 - 400) / 2 = 200, or 150 after a 100 px ad shift; mouseY 390
		// then gives (390 - 150) / 80 = row 3.
		if ((mouseReleased || mouseIsPressed) && Math.abs(mouseX - screenWidth / 2) < (getFrameWidth(Resource.IM_SELECTOR) / 2)) {
			int h = getFrameHeight(Resource.IM_SELECTOR);
			int topHeight = formCaption == null ? 0 : captionH;
			int menuHeight = curMenu.length * h;
			int y = (fullScreenHeight - menuHeight + topHeight) / 2;
			if (!Game.FullVersion)
				y -= Constants.adHeight / 2;
			
			if (mouseY > y){
				menuSelection = (mouseY - y) / h;
				if (menuSelection >= curMenu.length)
					menuSelection = -1;
				else
					if (mouseReleased)
						keyPress = Canvas.FIRE;
			}
		}
		
		switch (keyPress){
			case GameScreen.KEY_BACK:

				// On a sublevel, Back finds the item whose code opens this level and shows the
				// level that holds it.
				if (menuLevel == 0) {
					nextGameState = Constants.STATE_EXIT;
				}
				else
					setMenuAt(-menuLevel);
				break;
				
 			case Canvas.UP:
				// Wraps around the row count: from row 0 of 5, UP gives (0 + 4) % 5 = 4, and DOWN
				// from row 4 gives 0.
				menuSelection = (menuSelection + menu[menuLevel].length - 1) % menu[menuLevel].length;
 				break;
 			case Canvas.DOWN:
 				menuSelection = (menuSelection + 1 + menu[menuLevel].length) % menu[menuLevel].length;
				break;

 			case Canvas.FIRE:
				// A FIRE that did not come from a touch on a row leaves the selection at -1; at
				// top level it opens the full-version offer, and on a sublevel it does nothing.
				if (menuSelection < 0 && menuLevel == 0) {
					processAction(ACTION_BUY_FULL);
					return;
				}
				if (menuSelection < 0)
					break;
 				
 				int m = menu[menuLevel][menuSelection][1];

				// Codes 24 and 200 are tested before the general positive case, since any other
				// positive code is used directly as the next game state.
				if (m == ACTION_NEW_GAME) {
					processAction(m);
				} else if (m == 24) {
					MainActivity.openPrivacy();
				} else if (m == 200){
					MainActivity.switchLanguage();
					fillMenu();
				} else if (m > 0) {
					nextGameState = m;
				} else if (m < -50) {
					m = -50-m;
					// Moves the stored value to the next option, wrapping at the row length: a
					// two-option row goes 0, 1, 0. After the label is refreshed, turning the
					// option held in data[0] to 0 also stops any playing sounds.
					data[menu[m][0][1]] = (byte)((data[menu[m][0][1]] + 1) % menu[m].length);
					curMenu[menuSelection] = getString(menu[m][data[menu[m][0][1]]][0]);
					if (menu[m][0][1] == 0){
						if (data[0] == 0)
							stopSounds();
					}
				} else {
					// A code of 0 down to -50 opens level -code, so code -4 opens row 4 and code 0
					// returns to the top level.
					menuLevel = -m;
					menuSelection = 0;
					fillMenu();
				}
				break;
		}
	}

	/**
	 * Does nothing if the same {text, item} already sits at position; otherwise builds a row one
	 * longer with the new item at position and the later items shifted one place.
	 */
	public static void addMenuOption(int text, int item, int level, int position) {
		if (position < menu[level].length && menu[level][position][0] == text && menu[level][position][1] == item) {
			return;
		}

		int[][] newArray = new int[menu[level].length + 1][];
		System.arraycopy(menu[0], 0, newArray, 0, position);
		System.arraycopy(menu[0], position, newArray, position + 1, newArray.length - position - 1);
		newArray[position] = new int[]{text, item};
		menu[level] = newArray;
	}

	/**
	 * Removes the first item that matches both fields and shortens the row by one; a row without a
	 * match is left unchanged.
	 */
	public static void deleteMenuOption(int text, int item, int level) {
		int i;
		for (i = 0; i < menu[level].length; i++)
			if (menu[level][i][0] == text && menu[level][i][1] == item)
				break;

			if (i >= menu[level].length)
				return;
			int[][] newArray = new int[menu[level].length - 1][];
		System.arraycopy(menu[level], 0, newArray, 0, i);
		System.arraycopy(menu[level], i + 1, newArray, i, newArray.length - i);
		menu[level] = newArray;
	}

	/**
	 * Makes the row holding the first item with the given code the current level, so passing
	 * -menuLevel lands on the parent of the current level. If no item has that code, it falls back
	 * to the top level.
	 */
	public static void setMenuAt(int action) {
		int i, j;
		for (i = 0; i < menu.length; i++)
		for (j = 0; j < menu[i].length; j++) {
			if (menu[i][j][1] == action) {
				if (i < menu.length && j < menu[i].length) {
					menuLevel = i;
					menuSelection = j;
					fillMenu();
				} else {
					menuLevel = 0;
					menuSelection = 0;
					fillMenu();
				}
				return;
			}
		}
		menuLevel = 0;
		menuSelection = 0;
		fillMenu();
	}


	/**
	 * Draws the background, the optional caption, and one selector frame per item, highlighting
	 * activeItem and centring each label inside its frame. The block is centred in
	 * fullScreenHeight, pushed down by half of captionH when there is a caption and up by half the
	 * ad height without the full version; the touch tests in turnMenu, turnGamesMenu and turnDiff
	 * repeat this math, so changes must be made in both places.
	 */
	public void paintList(Graphics g, String caption, String[] list, int activeItem) {
		drawBackground(g);
		if (caption != null)
			drawCaption(g, caption);
		
	    int H = getFrameHeight(Resource.IM_SELECTOR);
		// Top offset that centres font 6 inside a selector frame: a frame of 80 and a font of 30
		// give 25.
		int SMALL = (getFrameHeight(Resource.IM_SELECTOR) - getFontHeight(6)) / 2;

		int menuHeight = list.length * H;
		int visible_items = list.length;
		
		int minY = caption == null ? 0 : captionH;
		int y;
		// Every item is drawn at once, so the list has no scroll offset.
		scrollPosition = 0;
		y = (fullScreenHeight - menuHeight + minY) / 2;
		
		if (!Game.FullVersion)
			y -= Constants.adHeight / 2;

		for(int i = scrollPosition; i < scrollPosition + visible_items; i++) {
			int xx = screenWidth / 2;
			drawFrame(g, i == activeItem ? Resource.IM_SELECTOR : Resource.IM_SELECTOR_BACK, xx, y, 17);
			g.setColor(0xFFFFFF);
			setColor(FontColor.WHITE);
			drawString(g, list[i], xx, y + SMALL, 17, 6);
			if (i % 1 == 0)
				y += H;
		}
	}
	
	public void paintMenu(Graphics g) {
		
		paintList(g, formCaption, curMenu, menuSelection);
	}

	/**
	 * Formats the number in decimal and delegates.
	 */
	public static String replaceParameter(String text, String old, int val) {
		return replaceParameter(text, old, Integer.toString(val));
	}

	/**
	 * Replaces every occurrence, each time searching again from the start of the result: "Place
	 * <1>!" with "<1>" and "2" gives "Place 2!". A match at the very end keeps only the text
	 * before it.
	 */
	public static String replaceParameter(String text, String old, String val) {
		int pos;
		while ((pos = text.indexOf(old)) >= 0) {
			String temp = pos > 0 ? text.substring(0, pos) : "";
			temp = temp + val;
			if (pos + old.length() < text.length())
				text = temp + text.substring(pos + old.length());
			else
				text = temp;
		}
		return text;
	}

	/**
	 * Opens the form that belongs to the state being entered: the new-game question, about, either
	 * rules text, or the game-over result. Every other state gets no form.
	 */
	public synchronized static void initForms() {
		if (gameState == Constants.STATE_ASK_NEW_GAME)
			initForm(Text_ID.STR_NEW_GAME, Text_ID.STR_NEW_GAME_QUESTION, Text_ID.STR_YES, ACTION_NEW_GAME, Text_ID.STR_NO, Constants.STATE_MENU);
		if (gameState == Constants.STATE_ABOUT) {
				// The package manager's version name replaces this fallback; if the lookup fails,
				// the fallback is shown.
				String version = "1.1.4";
				try {
					version = MainActivity.getActivity().getPackageManager().getPackageInfo(MainActivity.getActivity().getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				String content = getString(Text_ID.STR_SPADES) + "\n" + getString(Text_ID.STR_ABOUT_VERSION) + " " + version + "\n" + replaceParameter(getString(Text_ID.STR_ABOUT_COPYRIGHT), "%s", "2024") + "\n" + getString(Text_ID.STR_ABOUT_COPYRIGHT2) + "\n" + getString(Text_ID.STR_ABOUT_CONTACT);
				initForm(getString(Text_ID.STR_ABOUT), content, -1, -1, Text_ID.STR_BACK, Constants.STATE_MENU);
		}
		if (gameState == Constants.STATE_INSTRUCTIONS_HEARTS) {
			initForm(Text_ID.STR_HEARTS, Text_ID.STR_RULES_HEARTS, -1, -1, Text_ID.STR_BACK, Constants.STATE_MENU);
		}
		if (gameState == Constants.STATE_INSTRUCTIONS_SPADES)
			initForm(Text_ID.STR_SPADES, Text_ID.STR_RULES_SPADES, -1, -1, Text_ID.STR_BACK, Constants.STATE_MENU);

		// Game over ends the current game, so the next initMenu removes the first menu item again
		// and no score is highlighted until a record is stored below.
		if (gameState == Constants.STATE_GAME_OVER) {
			menuSelection = 0;
			Game.state = 0;
			selection = -1;
			// Place is 1 plus the number of opponents whose score is below the player's: with
			// scores {50, 30, 70, 40} two are lower, giving place 3.
			if (Game.game == Game.HEARTS) {
				int place = 1;
				for (int j = 1; j < 4; j++)
					if (Game.score[j] < Game.score[0])
						place++;

					// A review is requested after at least three games when the final score is
					// under 100 and the user has not declined; any game that does not request one
					// flags a full-screen ad instead.
					Game.GameCount++;
					if (!Game.NeverReview && Game.score[0] < 100 && Game.GameCount >= 3)
						Game.NeedReview = true;
					if (!Game.NeedReview)
						Game.NeedFullScreenAd = true;

					String s = replaceParameter(getString(Text_ID.STR_GAME_OVER_HEARTS), "<1>", place);
					s = replaceParameter(s, "<2>", Game.score[0]);

				// The hearts table is one byte per slot from data[48], holding score + 1 so that 0
				// marks an empty slot. The new score goes before the first slot that is empty or
				// holds a higher value, so ties go after existing entries. With [11, 31, 0] and a
				// score of 20, the stored value 21 goes into slot 1, giving [11, 21, 31] and
				// selection 1.
				int j;
				for (j = 48; j < 48 + Constants.MAX_SCORES_SAVED; j++)
					if (data[j] <= 0 || data[j] > Game.score[0] + 1)
						break;

				if (j < 48 + Constants.MAX_SCORES_SAVED) {
					// Shifts lower slots down one place, starting at the bottom, so the last entry
					// drops off.
					for (int i = 48 + Constants.MAX_SCORES_SAVED - 1; i > j; i--)
						data[i] = data[i - 1];
					data[j] = (byte)(Game.score[0] + 1);
					selection = j - 48;
					saveData();
				}

				// OK leads to the scores screen when a record was stored and to the menu
				// otherwise; this form has no negative key.
				initForm(getString(Text_ID.STR_GAME_OVER), s, Text_ID.STR_OK, selection < 0 ? Constants.STATE_MENU : (Game.game == Game.HEARTS ? Constants.STATE_SCORES_HEARTS : Constants.STATE_SCORES_SPADES), -1, -1);
			} else {
				String s = getString(Text_ID.STR_SCORE_WE) + ": " + Game.score[0] + '\n' + 
						getString(Text_ID.STR_SCORE_THEM) + ": " + Game.score[1] + '\n' +
						getString(Text_ID.STR_SCORE_DIFFERENCE) + ": " + (Game.score[0] - Game.score[1]) + "\n\n" + 
						getString(Text_ID.STR_SCORE_LAST_TEXT) + ": " + (Game.score[0] - Game.score[1]);
				// The spades result is our score minus theirs, and it is both what gets ranked and
				// what decides the review.
				int diff = (Game.score[0] - Game.score[1]);
				MainActivity.getActivity().logEventLevelEnd(Game.GameAILevel);
				// GameCount grows only while reviews have not been declined; a review is requested
				// once a game is won by a positive margin with at least three games counted.
				if (!Game.NeverReview){
					Game.GameCount++;
					if (diff > 0 && Game.GameCount >= 3)
						Game.NeedReview = true;
				}
				// Only margins of zero or more are ranked. The spades table stores one int per 4
				// bytes from DATA_SPADES, and the new value goes before the first smaller entry:
				// [50, 20, 0] with 30 becomes [50, 30, 20] and selection (j - DATA_SPADES) / 4 =
				// 1.
				if (diff >= 0){
					int j;
					for (j = Constants.DATA_SPADES; j < Constants.DATA_SPADES + Constants.MAX_SCORES_SAVED * 4; j += 4)
						if (getIntFromData(j) < diff)
							break;
					if (j < Constants.DATA_SPADES + Constants.MAX_SCORES_SAVED * 4) {
						for (int i = Constants.DATA_SPADES + (Constants.MAX_SCORES_SAVED - 1) * 4; i > j; i -= 4) {
							saveIntToData(getIntFromData(i - 4), i);
						}
						saveIntToData(diff, j);
						selection = (j - Constants.DATA_SPADES) / 4;
						// PublishedScore only ever rises, to the best margin stored so far.
						if (diff > Game.PublishedScore)
							Game.PublishedScore = diff;
						saveData();
					}
				}
				initForm(getString(Text_ID.STR_GAME_OVER), s, Text_ID.STR_OK, selection < 0 ? Constants.STATE_MENU : (Game.game == Game.HEARTS ? Constants.STATE_SCORES_HEARTS : Constants.STATE_SCORES_SPADES), -1, -1);
			}
		}
	}
	
	/**
	 * Looks up the caption and content strings, then passes them on.
	 */
	public static void initForm(int captionStr, int contentStr, int positiveCaptionStr, int positiveAction, int negativeCaptionStr, int negativeAction) {
		initForm(getString(captionStr), getString(contentStr), positiveCaptionStr, positiveAction, negativeCaptionStr, negativeAction);
	}
	
	/**
	 * Also clears the cached wrapping and the scroll offset, so a new content starts at its first
	 * line. A negative action suppresses that soft key's label as well.
	 */
	public static void initForm(String caption, String content, int positiveCaptionStr, int positiveAction, int negativeCaptionStr, int negativeAction) {
		formCaption = caption;
		formContent = content;
		formStrings = null;
		scrollPosition = 0;
		formPositiveAction = positiveAction;
		formNegativeAction = negativeAction;
		if (formPositiveAction < 0)
			positiveCaptionStr = -1;
		if (formNegativeAction < 0)
			negativeCaptionStr = -1;
		stateTextForm = true;
		setCommands(positiveCaptionStr, negativeCaptionStr);
	}

	// Draw form, centered on screen
	public static void paintForm(Graphics g) {
		// Wraps the content once, decides whether it fits the space between the caption and the
		// ads or soft keys, and draws a centred box with as many lines as fit. When the text
		// overflows, arrows are drawn above or below the box and their touch areas are stored for
		// processMouseScroll.
		drawBackground(g);
		if (formCaption != null) {
			drawCaption(g, formCaption);
		}
		
		// One pixel is added between lines.
		int H = getFontHeight(2) + 1;
		if (formStrings == null) {
			formStrings = getStringArray(formContent, getPreferedWidth() - 2, 2);
		}
		
		int visible_strings = (formStrings.length);
		
		int H2 = visible_strings * H + 1;
		
		// In landscape the text area is the screen minus the larger of captionH and adHeight + 8;
		// in portrait it is the screen minus caption and soft-key heights.
		int maxY = Math.max(Interface.captionH, Constants.adHeight + 8);
		int h = screenHeight - maxY;
		
		boolean scrollable = true;
		
		if (!MainActivity.isLandscape())
			h = screenHeight - Interface.captionH - Constants.softkeyheight;

		// Keeps room for two arrow heights and clamps the scroll so the last page is full: h 500,
		// arrow 40 and H 25 give (499 - 80) / 26 = 16 lines, and with 20 lines a scroll of 10
		// becomes 4. This clamp is the only upper bound on turnForm's downward scrolling.
		if (H2 > h) {
			visible_strings = (h - 1 - getFrameHeight(Resource.IM_ARROW_DOWN) * 2) / (H + 1);
			H2 = visible_strings * H + 1;
			if (scrollPosition + visible_strings > formStrings.length) {
				scrollPosition = formStrings.length - visible_strings;
			}
		}
		else {
			// Text that fits shows no arrows and ignores any scroll.
			scrollPosition = 0;
			scrollable = false;
		}

		int y;
			y = (screenHeight - H2 + captionH) / 2;
		
		drawBox(g, (screenWidth - getPreferedWidth()) / 2, y, getPreferedWidth(), H2);
		
		int xx = screenWidth / 2;
		// Emptying both rectangles each frame means an arrow that is not drawn cannot be hit.
		scrollButtonUp.set(0, 0, 0, 0);
		scrollButtonDown.set(0, 0, 0, 0);
		
		if (scrollable){
			// The up arrow appears only when scrolled down; right after turnForm scrolled up, the
			// pushed image is shown for one frame.
			if (scrollPosition > 0) {
				if (selectUp) {
					Image img = getImage(R.drawable.arrow_up_push_3);
					scrollButtonUp.set(xx, y - img.getHeight(), xx + img.getWidth(), y);
					g.drawImage(img, xx, y, 33);
					selectUp = false;
				} else {
					Image img = getImage(Resource.IM_ARROW_UP);
					scrollButtonUp.set(xx - img.getWidth() / 2, y - img.getHeight(), xx + img.getWidth() / 2, y);
					g.drawImage(img, xx, y, 33);
				}
			}
			if (scrollPosition + visible_strings < formStrings.length) {

				if (selectDown) {
					Image img = getImage(R.drawable.arrow_down_push_3);
					scrollButtonDown.set(xx - img.getWidth() / 2, H2 + y, xx + img.getWidth() / 2, H2 + y + img.getHeight());
					g.drawImage(img, xx, H2 + y, 17);
					selectDown = false;
				} else {
					Image img = getImage(Resource.IM_ARROW_DOWN);
					scrollButtonDown.set(xx - img.getWidth() / 2, H2 + y, xx + img.getWidth() / 2, H2 + y + img.getHeight());
					g.drawImage(img, xx, H2 + y, 17);
				}
			}
		}
		
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		for(int i = scrollPosition; i < scrollPosition + visible_strings; i++) {
			// Scrolling text is moved left by 3 px: (screenWidth - 6) / 2 is the centre minus 3.
			drawString(g, formStrings[i], (screenWidth - (scrollable ? 6 : 0)) / 2, y, 17, 2);
			y += H;
		}
	}

	/**
	 * Draws the privacy or consent prompt: a box of wrapped text, then the curMenu buttons below
	 * it. For consent in portrait the text uses a smaller font, made by multiplying the global
	 * CoolFont.Scale by smallFontScale and restoring it straight after each measure or draw, since
	 * the scale affects every other text drawn.
	 */
	public static void paintFormMenu(Graphics g) {
		drawBackground(g);
		int activeItem = menuSelection;
		fontScale = CoolFont.Scale;

	    float smallFontHeight = 0;
	    boolean big_font = true;
		if (gameState == Constants.STATE_ASKCONSENT && !MainActivity.isLandscape()) {
		    CoolFont.Scale *= smallFontScale;
			// On later frames the font image is rebuilt at the reduced scale from the resource,
			// and the temporary source image is freed.
			if (smallFont == null)
				smallFont = new CoolFont(Resource.BIN_FONT_INFO + 5, Resource.IM_FONT + 5);
			else 
			{
			    Image img = makeImage(Resource.IM_FONT + 5);
			    Image nimg = getScale(img, Resource.IM_FONT + 5);
			    img.free();
			    smallFont._image = nimg;
			}
		    smallFontHeight = getFontHeight(2);
		    CoolFont.Scale = fontScale;
		    big_font = false;
		}
		
		// Line pitch is the normal font height plus 1, or 1.1 times the small height truncated: 20
		// gives 22.
		int H = big_font ? getFontHeight(2) + 1 : (int)(smallFontHeight * 1.1f);
		if (formStrings == null) {
			if (big_font)
				formStrings = getStringArray(formContent, getPreferedWidth() - 2, 2);
			else {
			    // Wrapping uses the same reduced scale as drawing, so the measured widths match
			    // what is drawn.
			    CoolFont.Scale *= smallFontScale;
				formStrings = getStringArray(formContent, getPreferedWidth() - 2, 2);
			    CoolFont.Scale = fontScale;				
			}
		}
		
		int visible_strings = (formStrings.length);
		
		int H2 = visible_strings * H + 1;
		
		// The box starts half its height plus one line from the top; the consent screen starts it
		// just one line down.
		int y = H2 / 2 + H;
		if (gameState == Constants.STATE_ASKCONSENT)
			y = H;
		drawBox(g, (screenWidth - getPreferedWidth()) / 2, y, getPreferedWidth(), H2);
		
		int xx = screenWidth / 2;
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		for(int i = scrollPosition; i < scrollPosition + visible_strings; i++) {
			if (i > 0)
				y += H;
			if (big_font)
				drawString(g, formStrings[i], screenWidth / 2, y, 17, 2);
			else {
				CoolFont.Scale *= smallFontScale;
				smallFont.drawString(g, formStrings[i], xx, y, 17);
				CoolFont.Scale = fontScale;
			}
		}

	    H = getFrameHeight(Resource.IM_SELECTOR);
		int SMALL = (getFrameHeight(Resource.IM_SELECTOR) - getFontHeight(6)) / 2;

		int menuHeight = curMenu.length * H;
		visible_strings = curMenu.length;
		
		int minY = y+H2;
		scrollPosition = 0;

		// Below 400 px of full height the buttons are centred with a fixed 60 px offset, ignoring
		// the text; otherwise the offset is the text's bottom edge. turnAskAdsMenu makes the same
		// choice for its hit test.
		int min_height = 400;
		if (fullScreenHeight < min_height)
			y = (fullScreenHeight - menuHeight + 60) / 2;
		else
			y = (fullScreenHeight - menuHeight + minY) / 2;

		for(int i = scrollPosition; i < scrollPosition + visible_strings; i++) {
			xx = screenWidth / 2;
			drawFrame(g, i == activeItem ? Resource.IM_SELECTOR : Resource.IM_SELECTOR_BACK, xx, y, 17);
			g.setColor(0xFFFFFF);
			setColor(FontColor.WHITE);
			drawString(g, curMenu[i], xx, y + SMALL, 17, 6);
			if (i % 1 == 0)
				y += H;
		}
	}

	/**
	 * Side box at the left, a fifth of the screen above centre, with a two-line label written as
	 * literal text.
	 */
	public static void paintReview(Graphics g) {
		int H = getFontHeight(2) + 1;
		int H2 = H * 2 + 1;
		
		scrollPosition = 0;
	    int yy = (Constants.SCREEN_HEIGHT - H2) / 2 - Constants.SCREEN_HEIGHT / 5;
	    if (!Game.FullVersion)
	    	yy -= Constants.adHeight / 2;
		drawBox(g, Constants.SideButtonOffset, yy, Constants.SideButtonSize, H2);
		
		int xx = Constants.SideButtonOffset + Constants.SideButtonSize / 2;
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, "Leave", xx, yy, 17, 2);
		drawString(g, "Review", xx, yy + H, 17, 2);
	}
	
	/**
	 * Right-hand side box holding one word, placed a fifth of the screen below centre when the
	 * full version is absent; H / 2 centres that word in the two-line box.
	 */
	public static void paintCrossPromo(Graphics g) {
		int H = getFontHeight(2) + 1;
		int H2 = H * 2 + 1;
		
		scrollPosition = 0;
	    int yy = (Constants.SCREEN_HEIGHT - H2) / 2;
	    if (!Game.FullVersion)
	    	yy -= Constants.adHeight / 2;
	    if (!Game.FullVersion)
	    	yy += Constants.SCREEN_HEIGHT / 5;
		int xx = screenWidth - Constants.SideButtonOffset - Constants.SideButtonSize / 2;
		drawBox(g, xx - Constants.SideButtonSize / 2, yy, Constants.SideButtonSize, H2);
		
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, "Hearts", xx, yy + H / 2, 17, 2);
	}
	
	/**
	 * Left-hand side box, moved a fifth of the screen below centre while reviews are still
	 * offered.
	 */
	public static void paintMoreGames(Graphics g) {
		int H = getFontHeight(2) + 1;
		int H2 = H * 2 + 1;
		
		scrollPosition = 0;
	    int yy = (Constants.SCREEN_HEIGHT - H2) / 2;
		if (!Game.NeverReview)
			yy += Constants.SCREEN_HEIGHT / 5;
	    if (!Game.FullVersion)
	    	yy -= Constants.adHeight / 2;
		int xx = Constants.SideButtonOffset + Constants.SideButtonSize / 2;
		drawBox(g, xx - Constants.SideButtonSize / 2, yy, Constants.SideButtonSize, H2);
		
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, "More", xx, yy, 17, 2);
		drawString(g, "Games", xx, yy + H, 17, 2);
	}
	
/**
 * Right-hand side box, a fifth of the screen above centre.
 */
public static void paintBuyFull(Graphics g) {
		
		int H = getFontHeight(2) + 1;
		int H2 = H * 2 + 1;
		
		scrollPosition = 0;
	    int yy = (Constants.SCREEN_HEIGHT) / 2 - Constants.SCREEN_HEIGHT / 5 - H2 / 2;
	    if (!Game.FullVersion)
	    	yy -= Constants.adHeight / 2;
		int xx = screenWidth - Constants.SideButtonOffset - Constants.SideButtonSize / 2;
		drawBox(g, xx - Constants.SideButtonSize / 2, yy, Constants.SideButtonSize, H2);
		
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, "Remove", xx, yy, 17, 2);
		drawString(g, "Ads", xx, yy + H, 17, 2);
	}

	
	/**
	 * Takes the virtual key from touch when there is one, otherwise the real key. Case 1 scrolls
	 * up but not past 0, case 6 scrolls down and leaves the limit to paintForm, and 8 and -7 run
	 * the positive and negative actions, which become the next state when processAction does not
	 * handle them. soft_back is cleared every frame.
	 */
	public void turnForm(){
		processMouseScroll();
		
		int action = key;
		
		if (action == 0) {
			action = keyPress;
		}
		
		switch (action) {
			case 1:
				if (Interface.scrollPosition > 0) {
					Interface.scrollPosition--;
					selectUp = true;
				}
				break;
			case 6:
				Interface.scrollPosition++;
				selectDown = true;
				break;
			case 8:
				if (!processAction(formPositiveAction))
					nextGameState = formPositiveAction;
				break;
			case -7:
				if (!processAction(formNegativeAction))
					nextGameState = formNegativeAction;
				break;
		}
		soft_back = false;
	}
	
	/**
	 * 70% of the width in landscape and 90% in portrait: 1000 px gives 700 or 900.
	 */
	public static int getPreferedWidth() {
		return (int) (screenWidth * (MainActivity.isLandscape() ? 0.7 : 0.9));
	}
	
	/**
	 * Splits text into lines no wider than maxWidth, with each newline forcing a break. An
	 * over-wide segment breaks at the last space before the first prefix that overflows. A segment
	 * with no usable space grows one character at a time while two more fit, preferring to end
	 * just after the last '-', '.' or '@'. Lines are trimmed with '\r' turned into a space, and
	 * empty input returns null.
	 */
	public static String[] getStringArray(String formContent2, int maxWidth, int font) {
		String[] lines = null;

		String delimCars = "-.@"; // Break label on "-" ".", or "@" characters on two lines if label is longer than preferred length

		int beg = 0;
		int end = 0;
		int len = formContent2.length();

		while (beg < len) {
			int newline = formContent2.indexOf('\n', beg);
			if (newline < 0)
				newline = formContent2.length() - 1;

			end = newline;

			if (stringWidth(formContent2.substring(beg, end + 1), font) > maxWidth) {
				int i;

				// Tracing "hello big world" where ten characters fit: "hello big " still fits,
				// indexOf then returns -1, so the break is the last space (9) and the lines are
				// "hello big" and "world".
				for (i = beg; i >= 0; i = formContent2.indexOf(' ', i + 1)) {
					int smallWidth = stringWidth(formContent2.substring(beg, i + 1), font);
					if (smallWidth > maxWidth) {
						break;
					}
				}

				if (i < 0)
					end = formContent2.lastIndexOf(' ');
				else
					end = formContent2.lastIndexOf(' ', i - 1);

				if (end <= beg) {
					end = beg + 1;
					{
						int indexOfDelimChar = -1;
						while (stringWidth(formContent2.substring(beg, end + 2), font) <= maxWidth) {
							for (int k = 0; k < delimCars.length(); k++) {
								if (formContent2.charAt(end) == delimCars.charAt(k)) {
									indexOfDelimChar = end;
									break;
								}
							}
							end++;
						}

						if (indexOfDelimChar > 0) {
							end = indexOfDelimChar;
						}
					}
				}
			}

			String item;

			// A line that stops at a newline leaves the newline out, and beg then steps past it.
			if (formContent2.charAt(end) == '\n') {
				item = formContent2.substring(beg, end);
			} else
				item = formContent2.substring(beg, end + 1);

			item = item.replace('\r', ' ').trim();
			// The result array grows by one per line.
			if (lines == null)
				lines = new String[1];
			else {
				String[] newLines = new String[lines.length + 1];
				System.arraycopy(lines, 0, newLines, 0, lines.length);
				lines = newLines;
			}
			lines[lines.length - 1] = item;
			beg = end + 1;
		}
		
		return lines;
	}
	
	/**
	 * Same wrapping as getStringArray, but widths are measured by g.stringWidth over an index
	 * range at a float font size.
	 */
	public static String[] getStringArrayGr(Graphics g, String formContent2, int maxWidth, float font) {
		String[] lines = null;

		String delimCars = "-.@"; // Break label on "-" ".", or "@" characters on two lines if label is longer than preferred length

		int beg = 0;
		int end = 0;
		int len = formContent2.length();

		while (beg < len) {
			int newline = formContent2.indexOf('\n', beg);
			if (newline < 0)
				newline = formContent2.length() - 1;

			end = newline;

			if (g.stringWidth(formContent2, beg, end + 1, font) > maxWidth) {
				int i;

				for (i = beg; i >= 0; i = formContent2.indexOf(' ', i + 1)) {
					int smallWidth = g.stringWidth(formContent2, beg, i + 1, font);
					if (smallWidth > maxWidth) {
						break;
					}
				}

				if (i < 0)
					end = formContent2.lastIndexOf(' ');
				else
					end = formContent2.lastIndexOf(' ', i - 1);

				if (end <= beg) {
					end = beg + 1;
					{
						int indexOfDelimChar = -1;
						while (g.stringWidth(formContent2, beg, end + 2, font) <= maxWidth) {
							for (int k = 0; k < delimCars.length(); k++) {
								if (formContent2.charAt(end) == delimCars.charAt(k)) {
									indexOfDelimChar = end;
									break;
								}
							}
							end++;
						}

						if (indexOfDelimChar > 0) {
							end = indexOfDelimChar;
						}
					}
				}
			}

			String item;

			if (formContent2.charAt(end) == '\n') {
				item = formContent2.substring(beg, end);
			} else
				item = formContent2.substring(beg, end + 1);

			item = item.replace('\r', ' ').trim();
			if (lines == null)
				lines = new String[1];
			else {
				String[] newLines = new String[lines.length + 1];
				System.arraycopy(lines, 0, newLines, 0, lines.length);
				lines = newLines;
			}
			lines[lines.length - 1] = item;
			beg = end + 1;
		}
		
		return lines;
	}

	/**
	 * Resets Game.state and offers two fixed rows, Hearts first, with only a Back soft key.
	 */
	public void initGamesMenu(){
		Game.state = 0;

		curMenu = new String[]{getString(Text_ID.STR_HEARTS), getString(Text_ID.STR_SPADES)};

		setCommands(-1, Text_ID.STR_BACK);
		menuSelection = -1;
	}

	public void paintGamesMenu(Graphics g) {
		paintList(g, getString(Text_ID.STR_NEW_GAME), curMenu, menuSelection);
	}

	public void paintDiffMenu(Graphics g) {
		paintList(g, getString(Text_ID.STR_DIFFICULTY), curMenu, menuSelection);
	}

	/**
	 * Back returns to the menu; UP and DOWN flip between the two rows, and from no selection
	 * either one gives row 0.
	 */
	public void turnGamesMenu(){
		menuSelection = -1;
		if ((mouseReleased || mouseIsPressed) && Math.abs(mouseX - screenWidth / 2) < (getFrameWidth(Resource.IM_SELECTOR) / 2)) {
			int h = getFrameHeight(Resource.IM_SELECTOR);
			// This mirrors paintList's layout for two items under a caption, with the ad shift
			// that paintList applies on the free version.
			int y = (fullScreenHeight - 2 * h + captionH) / 2;
			if (!Game.FullVersion)
				y -= Constants.adHeight / 2;
			
			if (mouseY > y){
				menuSelection = (mouseY - y) / h;
				// Touches below the second row select nothing.
				if (menuSelection >= 2)
					menuSelection = -1;
				else
					if (mouseReleased)
						keyPress = Canvas.FIRE;
			}
		}

		switch (keyPress){
			case GameScreen.KEY_BACK:
				menuSelection = 0;
				nextGameState = Constants.STATE_MENU;
				break;
				
 			case Canvas.UP:
			case Canvas.DOWN:
				menuSelection = (menuSelection + 1) % 2;
				break;
				
 			case Canvas.FIRE:
 				// Item 0 picks Hearts; the other item picks Spades.
 				Game.game = menuSelection == 0 ? Game.HEARTS : Game.SPADES;
				processAction(ACTION_NEW_GAME);
				break;
		}
	}

	/**
	 * Scores start unscrolled and only Back is offered.
	 */
	public void initScores(){
		scrollPosition = 0;
		setCommands(-1, Text_ID.STR_BACK);
	}

	/**
	 * Preselects the stored difficulty byte, the same byte turnDiff writes, so the current level
	 * shows as highlighted.
	 */
	public void initDiffMenu() {
		curMenu = new String[]{getString(Text_ID.STR_NORMAL), getString(Text_ID.STR_HARD), getString(Text_ID.STR_PRO)};
		menuSelection = data[48];
		setCommands(-1, Text_ID.STR_BACK);
	}

	/**
	 * Three fixed choices with no soft keys, so the prompt can only be left by choosing.
	 */
	public void initReviewMenu(){
		curMenu = new String[]{getString(Text_ID.STR_LEAVE_REVIEW), getString(Text_ID.STR_NO_THANKS), getString(Text_ID.STR_LATER)};
		menuSelection = -1;
		setCommands(-1, -1);
	}

	/**
	 * Nulls formStrings so the privacy text is wrapped fresh instead of reusing an earlier form's
	 * lines.
	 */
	public void initAskAdsMenu(){
		formContent = getString(Text_ID.STR_PRIVACY_INFO);
		formStrings = null;
		curMenu = new String[]{getString(Text_ID.STR_PRIVACY), getString(Text_ID.STR_ACCEPT)};
		menuSelection = -1;
		setCommands(-1, Text_ID.STR_EXIT);
	}

	/**
	 * An empty button list leaves only the text; the OK and Exit soft keys are the only way to
	 * answer.
	 */
	public void initAskConsentMenu(){
		formContent = getString(Text_ID.STR_CONSENT_TEXT);
		formStrings = null;
		curMenu = new String[]{};
		menuSelection = -1;
		setCommands(Text_ID.STR_OK, Text_ID.STR_EXIT);
	}
	
	/**
	 * Repeats paintFormMenu's layout to find which button a touch is on, wrapping the text itself
	 * if paint has not done it yet. Button 0 opens the privacy page and stays on the screen;
	 * button 1 confirms and moves on to the menu.
	 */
	public void turnAskAdsMenu(){
		menuSelection = -1;
		if ((mouseReleased || mouseIsPressed) && Math.abs(mouseX - screenWidth / 2) < (getFrameWidth(Resource.IM_SELECTOR) / 2)) {
			int H = getFontHeight(2) + 1;
			if (formStrings == null) {
				formStrings = getStringArray(formContent, getPreferedWidth() - 2, 2);
			}
			
			int visible_strings = (formStrings.length);
			
			int H2 = visible_strings * H + 1;
			
			int y = H2 / 2 + H;
			int minY = y + H + H2;
			
			int xx = screenWidth / 2;

		    H = getFrameHeight(Resource.IM_SELECTOR);
			int SMALL = (getFrameHeight(Resource.IM_SELECTOR) - getFontHeight(6)) / 2;

			int menuHeight = curMenu.length * H;
			visible_strings = curMenu.length;
			
			scrollPosition = 0;

			int min_height = 400;
			if (fullScreenHeight < min_height)
				y = (fullScreenHeight - menuHeight + 60) / 2;
			else
			y = (fullScreenHeight - menuHeight + minY) / 2;

			if (mouseY > y){
				menuSelection = (mouseY - y) / H;
				if (menuSelection >= curMenu.length)
					menuSelection = -1;
				else
					if (mouseReleased)
						keyPress = Canvas.FIRE;
			}
		}
		
		switch (keyPress){
			case GameScreen.KEY_BACK:
				nextGameState = Constants.STATE_EXIT;
				break;
				
 			case Canvas.FIRE:
 				switch(menuSelection) {
 				case 0:
					MainActivity.openPrivacy();
 					break;
 				case 1:
 					MainActivity.confirmAds();
					nextGameState = Constants.STATE_MENU;
 					break;
 				}
				break;
		}
	}

	/**
	 * OK or FIRE shows the consent form and moves to the menu. The small font is then freed, and
	 * images and fonts are rebuilt so no reduced-scale resources remain.
	 */
	public void turnAskConsentMenu(){
		switch (keyPress){
			case GameScreen.KEY_BACK:
				nextGameState = Constants.STATE_EXIT;
				break;
				
			case GameScreen.KEY_OK:
			case Canvas.FIRE:
 				MainActivity.getActivity().showConsentFormInner();
				nextGameState = Constants.STATE_MENU;
				if (smallFont != null)
				{
					smallFont.freeImage();
					smallFont = null;
					BaseClass.updateImages();
					updateFonts();
				}
		    	break;
		}
	}

	/**
	 * Two choices with no soft keys.
	 */
	public void initLinkMenu(){
		curMenu = new String[]{getString(Text_ID.STR_YES), getString(Text_ID.STR_NO_THANKS)};
		menuSelection = -1;
		setCommands(-1, -1);
	}

	/**
	 * Like paintFormMenu, but with a fixed two-line question and three buttons; turnReview repeats
	 * the same positions, 400 px rule included.
	 */
	public static void paintReviewMenu(Graphics g) {
		drawBackground(g);
		int activeItem = menuSelection;

		int H = getFontHeight(2) + 1;
		int H2 = H * 2 + 1;
		
		int y = H2 / 2 + H;
		int minY = y + H + H2;
		drawBox(g, (screenWidth - getPreferedWidth()) / 2, y, getPreferedWidth(), H2);
		
		int xx = screenWidth / 2;
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, getString(Text_ID.STR_REVIEW_QUESTION_1), screenWidth / 2, y, 17, 2);
		drawString(g, getString(Text_ID.STR_REVIEW_QUESTION_2), screenWidth / 2, y + H, 17, 2);

	    H = getFrameHeight(Resource.IM_SELECTOR);
		int SMALL = (getFrameHeight(Resource.IM_SELECTOR) - getFontHeight(6)) / 2;

		int menuHeight = curMenu.length * H;
		int visible_strings = curMenu.length;
		
		scrollPosition = 0;

		int min_height = 400;
		if (fullScreenHeight < min_height)
			y = (fullScreenHeight - menuHeight + 60) / 2;
		else
		y = (fullScreenHeight - menuHeight + minY) / 2;

		for(int i = scrollPosition; i < scrollPosition + visible_strings; i++) {
			xx = screenWidth / 2;
			drawFrame(g, i == activeItem ? Resource.IM_SELECTOR : Resource.IM_SELECTOR_BACK, xx, y, 17);
			g.setColor(0xFFFFFF);
			setColor(FontColor.WHITE);
			drawString(g, curMenu[i], xx, y + SMALL, 17, 6);
			if (i % 1 == 0)
				y += H;
		}
	}

	/**
	 * One-line question box above two buttons, centred without the 400 px rule; turnLink mirrors
	 * this layout.
	 */
	public static void paintLinkMenu(Graphics g) {
		drawBackground(g);
		int activeItem = menuSelection;

		int H = getFontHeight(2) + 1;
		int H2 = H * 1 + 1;
		
		int y = H2 / 2 + H;
		int minY = y + H + H2;
		drawBox(g, (screenWidth - getPreferedWidth()) / 2, y, getPreferedWidth(), H2);
		
		int xx = screenWidth / 2;
		g.setColor(0xFFFFFF);
		setColor(FontColor.WHITE);
		drawString(g, "Would you like to try our newest game?", screenWidth / 2, y, 17, 2);

	    H = getFrameHeight(Resource.IM_SELECTOR);
		int SMALL = (getFrameHeight(Resource.IM_SELECTOR) - getFontHeight(6)) / 2;

		int menuHeight = curMenu.length * H;
		int visible_strings = curMenu.length;
		
		scrollPosition = 0;

		y = (fullScreenHeight - menuHeight + minY) / 2;

		for(int i = scrollPosition; i < scrollPosition + visible_strings; i++) {
			xx = screenWidth / 2;
			drawFrame(g, i == activeItem ? Resource.IM_SELECTOR : Resource.IM_SELECTOR_BACK, xx, y, 17);
			g.setColor(0xFFFFFF);
			setColor(FontColor.WHITE);
			drawString(g, curMenu[i], xx, y + SMALL, 17, 6);
			if (i % 1 == 0)
				y += H;
		}
	}

	/**
	 * Choice 0 opens rating and never asks again, choice 1 never asks again, and choice 2 resets
	 * GameCount so three more counted games must pass before the next request.
	 */
	public void turnReview(){
		menuSelection = -1;
		if ((mouseReleased || mouseIsPressed) && Math.abs(mouseX - screenWidth / 2) < (getFrameWidth(Resource.IM_SELECTOR) / 2)) {
			int H = getFontHeight(2) + 1;
			int H2 = H * 2 + 1;
			
			int y = H2 / 2 + H;
			int minY = y + H + H2;
			
			int xx = screenWidth / 2;

		    H = getFrameHeight(Resource.IM_SELECTOR);
			int SMALL = (getFrameHeight(Resource.IM_SELECTOR) - getFontHeight(6)) / 2;

			int menuHeight = curMenu.length * H;
			int visible_strings = curMenu.length;
			
			scrollPosition = 0;

			int min_height = 400;
			if (fullScreenHeight < min_height)
				y = (fullScreenHeight - menuHeight + 60) / 2;
			else
			y = (fullScreenHeight - menuHeight + minY) / 2;
			
			if (mouseY > y){
				menuSelection = (mouseY - y) / H;
				if (menuSelection >= curMenu.length)
					menuSelection = -1;
				else
					if (mouseReleased)
						keyPress = Canvas.FIRE;
			}
		}
		
		switch (keyPress){
			case Canvas.FIRE:
				switch (menuSelection) {
				case 0:
					MainActivity.javaCallRateGame();
					nextGameState = Constants.STATE_MENU;
					Game.NeverReview = true;
					break;
				case 1:
					nextGameState = Constants.STATE_MENU;
					Game.NeverReview = true;
					break;
				case 2:
					nextGameState = Constants.STATE_MENU;
					Game.GameCount = 0;
					break;
				}
				break;
		}
	}

	/**
	 * Unlike the other turn methods this one keeps menuSelection between frames, so the level
	 * preselected by initDiffMenu survives and a FIRE key confirms it. A touch outside the rows
	 * keeps the previous choice. Each choice writes the same 0 to 2 value to GameAILevel and
	 * data[48].
	 */
	public static void turnDiff(){
		if ((mouseReleased || mouseIsPressed) && Math.abs(mouseX - screenWidth / 2) < (getFrameWidth(Resource.IM_SELECTOR) / 2)) {
			int h = getFrameHeight(Resource.IM_SELECTOR);
			int y = (fullScreenHeight - h * curMenu.length + captionH) / 2;
			if (!Game.FullVersion)
				y -= Constants.adHeight / 2;
			
			if (mouseY > y){
				int item = (mouseY - y) / h;
				if (item < curMenu.length) {
					menuSelection = item;
					if (mouseReleased)
						keyPress = Canvas.FIRE;
				}
			}
		}
		
		switch (keyPress){
			case GameScreen.KEY_BACK:
				nextGameState = Constants.STATE_MENU;
				break;
				
			case Canvas.FIRE:
				switch(menuSelection) {
				case 0:
					Game.GameAILevel = 0;
					nextGameState = Constants.STATE_MENU;
					data[48] = 0;
					break;
				case 1:
					Game.GameAILevel = 1;
					nextGameState = Constants.STATE_MENU;
					data[48] = 1;
					break;
				case 2:
					Game.GameAILevel = 2;
					nextGameState = Constants.STATE_MENU;
					data[48] = 2;
					break;
				}
				break;
		}
	}

	public void turnLink(){
		menuSelection = -1;
		if ((mouseReleased || mouseIsPressed) && Math.abs(mouseX - screenWidth / 2) < (getFrameWidth(Resource.IM_SELECTOR) / 2)) {
			int H = getFontHeight(2) + 1;
			int H2 = H * 1 + 1;
			
			int y = H2 / 2 + H;

			// Moves y to the bottom of paintLinkMenu's box, the same minY that paint uses for
			// centring.
			y += H + H2;
			
			int xx = screenWidth / 2;

		    H = getFrameHeight(Resource.IM_SELECTOR);
			
			int menuHeight = curMenu.length * H;
			
			y = (fullScreenHeight - menuHeight + y) / 2;
			
			if (mouseY > y){
				menuSelection = (mouseY - y) / H;
				if (menuSelection >= curMenu.length)
					menuSelection = -1;
				else
					if (mouseReleased)
						keyPress = Canvas.FIRE;
			}
		}
		
		// Both answers set NeverLink and return to the menu.
		switch (keyPress){
			case Canvas.FIRE:
				switch (menuSelection) {
				case 0:
					nextGameState = Constants.STATE_MENU;
					Game.NeverLink = true;
					break;
				case 1:
					nextGameState = Constants.STATE_MENU;
					Game.NeverLink = true;
					break;
				}
				break;
		}
	}

	/**
	 * Draws MAX_SCORES_SAVED rows plus one row of padding inside a box that is the middle third of
	 * the width in landscape and 70% in portrait. The row equal to selection is red. On the spades
	 * screen each slot shows its int value, or dashes when it is 0 or less.
	 */
	public void paintScores(Graphics g){
		drawBackground(g);
		
		int h = Constants.MAX_SCORES_SAVED;
		
		int step = getFontHeight(2) + 1;

		int H = step * (h + 1);
		int y = captionH;
		scrollPosition = 0;

		stringWidth("-----", 2);

		drawCaption(g, getString(Text_ID.STR_BEST_RESULTS));

		if (MainActivity.isLandscape()) {
			y = (screenHeight - H + y) / 2;
			drawBox(g, screenWidth / 3, y, screenWidth / 3, H);
		}
		
		else {
			y = (screenHeight - H) / 2;
			
			int partWidth = (int) (screenWidth * 0.7);
			drawBox(g, (screenWidth - partWidth) / 2, y, partWidth, H);
		}
		
		int xx = screenWidth / 2;
		
		g.setColor(0xFFFFFF);
		for (int i = scrollPosition; i < scrollPosition + h; i++){
			if (i == Interface.selection)
				setColor(FontColor.RED);
			else
				setColor(FontColor.WHITE);

			if (gameState != Constants.STATE_SCORES_HEARTS) {
				int value = getIntFromData(Constants.DATA_SPADES + i * 4);

				String s = "-----";

				if (value > 0)
					s = value + "";
				drawString(g, s, screenWidth / 2, y, 17, 2);
			}
			
			y += step;
		}
	}

	/**
	 * Case 8 goes through ACTION_LEADERBOARD, and 1 and 6 change scrollPosition, which paintScores
	 * sets back to 0. Leaving with -7 takes the first pending step, in order review prompt, then
	 * link prompt, then a pending interstitial followed by the menu, and clears that flag so it
	 * runs once.
	 */
	public void turnScores(){
		processMouseScroll();

		int action = key;

		if (action == 0) {
			action = keyPress;
		}

		switch (action) {
			case 8:
				processAction(ACTION_LEADERBOARD);
				break;
	
			case 1:
				if (Interface.scrollPosition > 0)
					Interface.scrollPosition--;
				break;
	
			case 6:
				Interface.scrollPosition++;
				break;
			case -7:
				if (Game.NeedReview) {
					Game.NeedReview = false;
					nextGameState = Constants.STATE_REVIEW;
				} else if (Game.NeedLink){
					Game.NeedLink = false;
					nextGameState = Constants.STATE_LINK;
				}
				else {
					if (Game.NeedFullScreenAd) {
						Game.NeedFullScreenAd = false;
						MainActivity.smart_interstitial_show();
					}
					
					
					nextGameState = Constants.STATE_MENU;
				}
				break;

		}
	}

	/**
	 * True when every field has non-blank text after trimming, and also for a zero-length array.
	 */
	public static boolean inputIsValid() {
		for(int i = 0; i < input.length; i++) {
			if (input[i].trim().length() == 0)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Wraps each field by characters into pieces no wider than screenWidth - 20 and counts one row
	 * per caption plus one per piece, then centres the block. On the selected field the cursor is
	 * a 1 px bar, or, before cursorActionTick, the character before it drawn yellow on dark red.
	 */
	public static void paintEnterName(Graphics g){
		drawBackground(g);
		drawCaption(g, formCaption);
		
		int WIDTH = screenWidth - 20;

		String[][] items = new String[input.length][];
		
		for (int i = 0; i < input.length; i++) {
			int start = 0;
			int end = 0;
			// The null test makes even an empty field produce one empty piece, so every field
			// takes at least one row.
			while (items[i] == null || start < input[i].length()){
				end = start;
				while (end < input[i].length() && stringWidth(input[i].substring(start, end + 1), 0) <= WIDTH)
					end++;
				items[i] = addToArray(items[i], input[i].substring(start, end));
				start = end;
			}
		}

		int h = items.length;
		for (int i=0; i<input.length; i++)
			h += items[i].length;

		int size = 0;
		int step = getFontHeight(size) + 1;
		int x = screenWidth / 2;
		int y = ((screenHeight - (h * step + 1) + captionH) / 2) + 1;
		int maxCaptionW = 0;
		for (int i=0; i<input.length; i++)
		{
			maxCaptionW = Math.max(maxCaptionW, stringWidth(curMenu[i], size));
			for (int j=0; j<items[i].length; j++)
				maxCaptionW = Math.max(maxCaptionW, stringWidth(items[i][j], size));
		}

		for (int i=0; i<input.length; i++)
		{
			g.setColor(0xFFFFFF);
			drawString(g, curMenu[i],  x, y, 17, size);
			g.setColor(0xFFFFFF);
			int cursorPos = cursorPosition;
			y += step;
			
			for (int j=0; j<items[i].length; j++) {
				drawString(g, items[i][j],  x, y, 17, size);
				if (i == selection) {
					
					// The cursor offset is spent piece by piece: with pieces "abcdef" and "gh" and
					// cursor 7, the first piece uses 6 and the bar goes after 'g'. Setting
					// cursorPos to -1 afterwards stops it being drawn again.
					if (cursorPos > items[i][j].length()) {
						cursorPos -= items[i][j].length();
					} else {
						if (cursorPos >= 0) {
							int cursorX = screenWidth / 2 - stringWidth(items[i][j], size)/2 + stringWidth(items[i][j].substring(0,cursorPos), size) - 1;
							
							g.setColor(0x880000);
							
							if (ticksCounter >= cursorActionTick)
								g.fillRect(cursorX, y, 1, getFontHeight(size));
							else {
								int xCorrect = stringWidth(""+items[i][j].charAt(cursorPos - 1), size);
								cursorX -= xCorrect - 1;
								g.fillRect(cursorX, y, xCorrect, getFontHeight(size));
								g.setColor(0xFFFF00);
								drawString(g, ""+items[i][j].charAt(cursorPos - 1),  cursorX, y, 20, size);
							}
							
							g.setColor(0xFFFFFF);
							cursorPos = -1;
						}
					}
				}
				
				y += step;
			}
		}
	}

}
