/*
 * Runs a four-seat game of Spades or Hearts entirely in static state: dealing, the Hearts pass,
 * Spades bidding, trick play by computer seats, scoring, touch input, card animation, drawing, and
 * saving to byte buffers. Seat 0 is the touch player, and in Spades seats 0 and 2 form one team
 * and seats 1 and 3 the other. Each frame turn() first lets procKey turn touches into keyPress and
 * act on it. It then lets manageCards rebuild and step the card sprites in drawnCards. Last, the
 * state switch lets a computer seat play or bid, or finishes a slide once areMoving() reports that
 * every sprite has reached its target. Cards are ints 0 to 51 equal to suit*13+value, and -1 marks
 * an empty slot.
 */
package com.galsatix.spades.free;

import com.galsatix.spades.free.old_version.OldVersionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Game extends BaseClass
{	
	public static boolean FullVersion;
	/**
	 * Indices into each int[10] sprite row of drawnCards. START_X and START_Y hold where the
	 * current slide began, so moveCards can keep the sprite on the straight line to its TARGET.
	 */
	public static final int OFFSET_CARD=0;
	public static final int OFFSET_X=1;
	public static final int OFFSET_Y=2;
	public static final int OFFSET_SUIT=3;
	public static final int OFFSET_TARGET_X=4;
	public static final int OFFSET_TARGET_Y=5;
	public static final int OFFSET_TARGET_SUIT=6;
	public static final int OFFSET_SELECTABLE=7;
	public static final int OFFSET_START_X=8;
	public static final int OFFSET_START_Y=9;
		
	/**
	 * Suit codes equal card/13, so card 10 is a spade and card 13 is the lowest club. The game
	 * field holds one of these codes, and isValid uses it as the suit that must be opened before a
	 * leader may start it.
	 */
	public static final int SPADES=0;
	public static final int NONE=0;
	public static final int CLUBS=1;
	public static final int DIAMONDS=2;
	public static final int HEARTS=3;
	private static final int CS_SPADES=0;
	private static final int CS_DIAMONDS=2;
	private static final int CS_HEARTS=3;
	/**
	 * Has the same value as THINKING; turnAI uses it as the AI level between EASY and HARD.
	 */
	public static final int NORMAL=1;
	public static final int THINKING=1;
	public static final int SLIDE_CARD=2;
	public static final int SLIDE_TRICK=3;
	public static final int PASS_CARDS=4;
	public static final int PASSED_CARDS=5;
	public static final int BET_TRICKS=6;
	public static final int SCORE=7;
	public static final int SLIDE_MY_CARDS=8;
	public static final int SLIDE_HIS_CARDS=9;
	public static final int QUEEN_OF_SPADES=10;
	public static final int STATE_HISTORY=10;
	/**
	 * When any seat's total reaches the limit for the current game, FIRE on the score screen ends
	 * the match instead of dealing again.
	 */
	public static int MAX_SCORE_HEARTS=100;
	public static int MAX_SCORE_SPADES=500;
		
	public static final int EASY=0;
	public static final int HARD=2;
	
	public static final int MAX_CARDS=52;
	/**
	 * Rank index of the queen. Because spades are suit 0, it is also the card number of the queen
	 * of spades, which heartsPoints, isValid and the Hearts AI test with card==QUEEN.
	 */
	public static final int QUEEN=10;
	public static final int KING=11;
	public static final int ACE=12;
	public static final int PLAYERS=4;
	
	
	public static int game;
	/**
	 * Counts hands dealt. startNewGame zeroes it and shuffle increments it before dealing, so the
	 * first hand is round 1.
	 */
	public static int round=0;
	public static int state;
	/**
	 * State to go back to when the history view closes.
	 */
	public static int prevState;
	/**
	 * Seat that led the current trick. In Spades, bidding also starts and ends at this seat.
	 */
	public static int leadsTrick;
	public static int curPlayer;
	/**
	 * Index into cards[curPlayer] of the highlighted card, or -1 for none. findValid and the AI
	 * helpers also use it as a moving cursor.
	 */
	public static int selected;
	/**
	 * Frames since the current slide began; starting a slide resets it and the slide methods
	 * increment it.
	 */
	public static int step;
	/**
	 * Set by chooseCard once a card of the game's own suit has been played. Until then isValid
	 * stops a leader from starting that suit while the leader holds any other suit.
	 */
	public static boolean suitOpen;
	public static boolean firstTrick;
	public static int lastCard;
	
	/**
	 * Four hands of 13 slots each. Played or passed cards leave -1, and sortHands keeps these
	 * empty slots at the end of each hand.
	 */
	public static int[][] cards;
	/**
	 * Card each seat has put on the current trick, indexed by seat, or -1.
	 */
	public static int[] table;
	/**
	 * True for each card already played to a trick. shuffle deals all 52 cards, so every entry
	 * starts false, and slideCard sets a card once it lands. The AI counts unseen cards from this
	 * array.
	 */
	public static boolean[] out;
	/**
	 * Starts all true. chooseCard clears a suit for a seat that fails to follow it, so the AI
	 * treats that seat as void in the suit.
	 */
	public static boolean[][] hasSuit;
	/**
	 * Sprite rows in drawing order, each indexed by the OFFSET constants. Later rows are drawn on
	 * top and are hit-tested first. The list is null until manageCards adds a card.
	 */
	public static int[][] drawnCards;
	
	/**
	 * Running totals. In Spades, calcScore copies each team's total to both of its seats.
	 */
	public static int[] score;
	/**
	 * This hand's tricks in Spades, or this hand's penalty points in Hearts, per seat.
	 */
	public static int[] curScore;
	/**
	 * Spades bids per seat; 0 is a nil bid.
	 */
	public static int[] bid;
	public static int PublishedScore;
	
	/**
	 * Three pass slots per seat, -1 when empty. After heartsPassCards rotates the rows, row p
	 * holds the cards seat p will receive.
	 */
	public static int[][] passCards;
	
	/**
	 * Set from the "Cheat" app property; it lets the '*' and '#' keys end the hand early.
	 */
	public static boolean cheat;
	public static boolean NeverReview;
	public static boolean NeverLink;
	public static boolean NeedReview;
	public static boolean NeedLink;
	
	public static boolean FullGamePlayed;
	public static int GameAILevel;
	public static int GameCount;
	public static int gameCounter=-1;
	public static boolean NeedAskPlayer;
	
	public static boolean NeedFullScreenAd;
	static int HistoryButtonY;
	static int HistoryButtonX;
	/**
	 * Cards of the current hand, four slots per trick indexed by seat, each storing card+1 so that
	 * 0 means empty. Seat 0's slot of a finished trick also carries the winning seat shifted left
	 * by 16.
	 */
	public static int[] history=new int[MAX_CARDS];
	/**
	 * Trick index shown in the history view.
	 */
	public static int historyDrawCount;
	/**
	 * Cards played so far this hand; shuffle resets it.
	 */
	public static int historyCount;
	static boolean seBidPlayer;
	/**
	 * Arrow positions set by drawHistory and hit-tested by procKey, so touches are matched against
	 * the layout of the last paint.
	 */
	static int leftArrowX;
	static int leftArrowY;
	static int rightArrowX;
	static int rightArrowY;
	/**
	 * Press highlights for the arrows. turn clears them each frame, and spadesDrawBid also clears
	 * them after drawing a pushed arrow.
	 */
	public static boolean selectLeft;
	public static boolean selectRight;
	public static boolean historyPress;
	/**
	 * Maps a suit code to its display position within a hand. makeSuitsOrder builds it and
	 * correctOrder reads it.
	 */
	public static int[] suitOrder;
	/**
	 * State in which seat 0 is asked to confirm a nil bid.
	 */
	public static final int STATE_ASKBID=11;		
	/**
	 * Hands left until the next interstitial. calcScore counts it down and refills it from
	 * interstitialRound.
	 */
	public static int interstitialCounter=2;
	public static int interstitialRound=2;
	/**
	 * The constructed instance, which turnAI hands to SpadesAI.
	 */
	static Game gamePlay;
	
	/**
	 * Scratch buffers for the portrait hand layout in manageCards: cards grouped by the display
	 * row of their suit, the count per group, a map from card to hand index, and the x of each
	 * card in the row being laid out.
	 */
	private static int[][] cardsBySuit=new int[4][13];
	private static int[] cardsBySuitCount=new int[4];
	private static Map<Integer, Integer> cardsIndex=new HashMap<>();
	private static int[] cardXVert=new int[13];
	
	Game()
	{
		// Cheat mode turns on only when the property equals "on", ignoring case; a missing
		// property leaves it off.
		String cheatMode=App.app.getAppProperty("Cheat");
		if (cheatMode!=null && cheatMode.toLowerCase().compareTo("on")==0) cheat=true;
		gamePlay=this;
	}	
	
	@Override
	public void init()
	{		
		setSoftKeys();
	}	

	/**
	 * Inverts a left-to-right list of suits into suitOrder, which gives each suit its position.
	 * For Hearts the list is clubs, diamonds, spades, hearts, so suitOrder becomes {2,0,1,3}
	 * indexed by spades, clubs, diamonds, hearts. Must run after game is set and before any
	 * sortHands.
	 */
	public static void makeSuitsOrder()
	{
		int[] suitsOrder=null;
		switch (game)
		{
			case HEARTS:
				suitsOrder=new int[]{CLUBS,DIAMONDS,SPADES,HEARTS};
				break;
			default:
				suitsOrder=new int[]{DIAMONDS,CLUBS,HEARTS,SPADES};
				break;
		}
		suitOrder=new int[PLAYERS];
		for (int i=0;i<PLAYERS;i++)
		{
			for (int j=0;j<PLAYERS;j++) if (suitsOrder[j]==i) suitOrder[i]=j;
		}
	}
	
	/**
	 * Starts a match. It reads the AI level from byte 48 of the stored data, resets the totals and
	 * the round, then deals; shuffle raises round to 1. A remote config value can override the
	 * interstitial cadence.
	 */
	public static void startNewGame()
	{
		GameAILevel=data[48];
		makeSuitsOrder();
		MainActivity.getActivity().logEventLevelStart(GameAILevel);
		round=0;
		score=new int[PLAYERS];
		shuffle();
		if(FirebaseHelper.firebaseRemoteParameterExists("interstitialRound")) {
			interstitialRound=(int)FirebaseHelper.mFirebaseRemoteConfig.getLong("interstitialRound");
		}
		interstitialCounter=interstitialRound;
	}
	
	/**
	 * Deals a new hand, clears the history and sets the opening state: the Hearts pass, the Hearts
	 * lead, or Spades bidding.
	 */
	public static void shuffle()
	{
		round++;
		historyCount=0;
		history=new int[MAX_CARDS];
		
		// calculating cards
		boolean[] outAtStart=new boolean[52];
		for (int i=0;i<MAX_CARDS;i++) outAtStart[i]=true;
		cards=new int[PLAYERS][];
		for (int i=0;i<PLAYERS;i++)
		{
			cards[i]=new int[13];
			for (int j=0;j<13;j++)
			{
				// A random card that was already dealt is replaced by the next free one, wrapping
				// at 52, so each of the 52 cards is dealt exactly once.
				int card=random(52);
				while (!outAtStart[card]) card=(card+1)%52;
				outAtStart[card]=false;
				cards[i][j]=card;
			}			
		}
		// Every card has been dealt, so out is now all false.
		out=outAtStart;
		
		// calculating suits		
		hasSuit=new boolean[PLAYERS][];
		for (int i=0;i<PLAYERS;i++)
		{
			hasSuit[i]=new boolean[4];
			for (int j=0;j<4;j++) hasSuit[i][j]=true;
		}
		// Relies on suitOrder, which makeSuitsOrder sets.
		sortHands();
		// defining state
		suitOpen=false;
		firstTrick=true;
		table=new int[]{-1,-1,-1,-1};
		curScore=new int[PLAYERS];		
		
		switch (game)
		{
			case HEARTS:
				// Hearts passes on three hands out of four: rounds 1, 2 and 3 pass, and round 4
				// goes straight to play. heartsPassCards turns round into the direction of the
				// pass.
				if (round%PLAYERS!=0)
				{
					passCards=new int[PLAYERS][];
					for (int i=0;i<PLAYERS;i++) passCards[i]=new int[]{-1,-1,-1};
					selected=-1;
					state=PASS_CARDS;
					curPlayer=0;
					break;					
				}				
				heartsFindPlayerToStart();				
				break;
			default:
				bid=new int[PLAYERS];
				// Bidding starts at seat (round-1)%4, so round 1 starts at seat 0 and round 2 at
				// seat 1.
				curPlayer=leadsTrick=((round-1)%PLAYERS);
				selected=-1;
				seBidPlayer=false;
				state=BET_TRICKS;
				// Lets spadesBetTricks ask seat 0 to confirm a nil bid. Pressing KEY_BACK on that
				// question keeps the flag set.
				NeedAskPlayer=true;
				break;
		}
		// Drops the old sprites; manageCards builds new ones from the fresh hands.
		drawnCards=null;
		setSoftKeys();
	}
	
	public static void heartsFindPlayerToStart()
	{
		// In Hearts, hands are sorted with clubs first and lowest cards first. The seat whose
		// first card is card 13 (clubs, value 0) therefore holds the lowest club and leads. All 52
		// cards are dealt, so the scan stops at some seat.
		curPlayer=0;
		while (!(suit(cards[curPlayer][0])==CLUBS && value(cards[curPlayer][0])==0)) curPlayer++;
		leadsTrick=curPlayer;
		state=THINKING;
		// For seat 0, selected -1 leaves no card highlighted.
		if (leadsTrick==0) selected=-1;
		else selected=0;
		setSoftKeys();
	}
		
	@Override
	public void turn()
	{
		// Runs once per frame: input first, then the sprite layout, then the state's action. A
		// slide state therefore tests sprites that manageCards has already moved this frame.
		selectRight=false;
		selectLeft=false;
		historyPress=false;		
		procKey();
		manageCards();
		switch (state)
		{
			case THINKING:
				// A computer seat returns a hand index, and chooseCard puts that card on the table
				// and starts SLIDE_CARD. Seat 0 plays through procKey instead.
				if (curPlayer!=0) chooseCard(turnAI());				
				break;
			case BET_TRICKS:				
				// Seat 0 sets its bid with the arrows and confirms it with FIRE in procKey, so
				// this branch only serves computer seats.
				if (curPlayer!=0)
				{
					bid[curPlayer]=spadesMakeBid();
					// The partner seat keeps a nil bid only when checkNil accepts its hand;
					// otherwise it bids 1.
					if (curPlayer==2 && bid[curPlayer]==0 && !checkNil()) bid[curPlayer]++;					
					spadesBetTricks();
				}
				break;
			case SLIDE_MY_CARDS:
			case SLIDE_HIS_CARDS:
				slidePassedCards(); 
				break;
			case SLIDE_CARD:
				slideCard();
				break;
			case SLIDE_TRICK: 
				slideTrick();
				break;			
		}
	}

	/**
	 * Waits for the played card to land, then passes the turn on. When the turn returns to the
	 * leader the trick is complete. The winner starts as the leader and is replaced by any seat
	 * whose card cardIsBigger than the current winner's card, so an off-suit card wins only as a
	 * spade in Spades.
	 */
	public static void slideCard()
	{
		step++;
		if (!areMoving())
		{
			out[table[curPlayer]]=true;
			curPlayer=(curPlayer+1)%PLAYERS;			
			state=THINKING;
			if (curPlayer==leadsTrick)
			{
				step=0;
				state=SLIDE_TRICK;				
				playSound(Resource.SND_CARDS);
				curPlayer=leadsTrick;
				for (int i=0;i<PLAYERS;i++) if (cardIsBigger(table[i],table[curPlayer])) curPlayer=i;
				// historyCount is a multiple of four at this point, so historyCount-4 is seat 0's
				// slot of the trick just finished; the winner goes into its upper bits.
				history[historyCount-4]|=(curPlayer<<16);
			}						
			else if (curPlayer==0)
			{							
				selected=-1;
				int count = 0;
				for (int i = 0;i<cards[0].length;i++) if (cards[0][i] >= 0) count++;
				// With one card left, seat 0's turn is played at once: findValid(1) from -1 stops
				// at the only valid card.
				if (count==1)
				{
					findValid(1);
					chooseCard(selected);					
				}
			}			
			setSoftKeys();
		}
	}

	/**
	 * After the trick has slid to the winner (curPlayer), credits it: the sum of heartsPoints in
	 * Hearts, one trick in Spades. Every seat holds the same number of cards between tricks, so an
	 * empty hand for seat 0 means the hand is over and calcScore runs; otherwise the winner leads
	 * the next trick.
	 */
	public static void slideTrick()
	{
		step++;
		if (!areMoving())
		{
			firstTrick=false;
			if (game==HEARTS)
			{
				int points = 0;
				for (int i=0;i<PLAYERS;i++) points += heartsPoints(table[i]);
				curScore[curPlayer]+=points;
			}
			else curScore[curPlayer]++;
			// Cleared before the next lead so that isValid and manageCards see an empty trick.
			for (int i=0;i<4;i++) table[i]=-1;
			
			int count = 0;
			for (int i = 0; i < cards[0].length; i++) if (cards[0][i] >= 0) count++;
			if (count>0)
			{
				leadsTrick=curPlayer;
				state=THINKING;				
				if (leadsTrick==0)
				{
					selected = -1;
					if (count == 1)
					{
						findValid(1);
						chooseCard(selected);
					}
				}
				setSoftKeys();
				return;
			}
			
			calcScore();			
		}
	}
	
	/**
	 * The end of SLIDE_MY_CARDS lets the other seats choose their cards and rotates the passes
	 * (heartsPassCards), which starts SLIDE_HIS_CARDS. That slide ends in PASSED_CARDS, where FIRE
	 * hands the cards over.
	 */
	public static void slidePassedCards()
	{
		step++;
		if (!areMoving())
		{
			if (state == SLIDE_MY_CARDS) heartsPassCards();
			else state=PASSED_CARDS;
			setSoftKeys();
		}
	}
	
	/**
	 * Adds this hand to the totals, shows the score screen and counts down to the next
	 * interstitial.
	 */
	public static void calcScore()
	{
		if (game==HEARTS)
		{			
			int heartsInOneCard=0;
			// A seat with 26 points took all 13 hearts and the 13-point queen. Every seat's points
			// then become 26 minus its own: the taker gets 0 and each other seat 26.
			for (int i=0;i<PLAYERS;i++) if (curScore[i]>=26)
			{
				heartsInOneCard=-1;
				break;
			}
			if (heartsInOneCard<0)
			{
				for (int i=0;i<PLAYERS;i++) curScore[i]=26-curScore[i];
			}
			for (int i=0;i<PLAYERS;i++) score[i]+=curScore[i];
		}
		else
		{			
			// Each bid trick is worth 10, a nil bonus or penalty 100, and each overtrick 1, so the
			// last digit of a score tracks the bags.
			final int REAL_POINTS=10,
				PENALTY_POINTS=REAL_POINTS*10,
				BAG_POINTS=REAL_POINTS/10;

			// Team t is seats t and t+2. A nil seat's tricks still count toward the team bid,
			// which is the sum of both bids.
			for (int t=0;t<2;t++)
			{		
				int realBid=bid[t]+bid[t+2];
				int tricks=0;
				for (int i=t;i<PLAYERS;i+=2)
				{
					if (bid[i]==0)
					{
						score[t]+=PENALTY_POINTS*(curScore[i]>0?-1:1);
					}
					tricks+=curScore[i];
				}
								
				// A team that makes its bid scores +10 per bid trick; a team that misses it scores
				// -10 per bid trick.
				score[t]+=realBid*REAL_POINTS*(tricks>=realBid?1:-1);
				
				if (tricks>realBid)
				{
					// Bags before this hand are the score's last digit, made non-negative, so a
					// score of -23 gives 7. Each ten bags cost 100. Example: score 147, bid 5,
					// took 8. Adding 50 gives 197; bags are 7+3=10; adding 3 gives 200; the
					// penalty leaves 100.
					int bags=(score[t]%10+10)%10;
					int p1 = tricks-realBid;
					bags+=p1;
					score[t]=score[t]+p1;
					if (bags >= 10) score[t]=score[t]-bags/BAG_POINTS/10*PENALTY_POINTS;
				}
				score[t+2]=score[t];
			}
		}		
		state = SCORE;
		new OldVersionHelper().addHandPlayed();
		interstitialCounter--;
		// Every interstitialRound hands an interstitial is shown and the counter refills.
		if(interstitialCounter==0) {
			interstitialCounter=interstitialRound;
			MainActivity.smart_interstitial_show();
		}
		setSoftKeys();
	}
	
	/**
	 * Advances bidding. When seat 0 has chosen nil and has not yet confirmed it, the state moves
	 * to STATE_ASKBID. Otherwise the next seat bids, and when the turn comes back to the leader,
	 * play starts with the leader.
	 */
	public static void spadesBetTricks()
	{
		if (curPlayer==0 && bid[0]==0 && NeedAskPlayer)	state=STATE_ASKBID;		
		else if ((curPlayer=(curPlayer+1)%PLAYERS)==leadsTrick)
		{
			state=THINKING;
		}
		setSoftKeys();
	}
	
	/**
	 * Seats 1 to 3 pick their passes. curPlayer is set first because the choice scores cards with
	 * getAIvalueToDiscard, which reads cards[curPlayer]. The row from seat i then moves to row
	 * (round+i)%4, the seat that receives it: round 1 passes to the next seat, round 2 across,
	 * round 3 to the previous seat.
	 */
	public static void heartsPassCards()
	{
		for (int i=1;i<4;i++)
		{
			curPlayer=i;
			heartsChooseCardsToPass(i);			
		}
		int[][] newPassCards=new int[4][];
		for (int i=0;i<4;i++) newPassCards[(round+i)%4]=passCards[i];
		passCards=newPassCards;
		step=0;
		state=SLIDE_HIS_CARDS;
	}
	
	/**
	 * Moves a seat's pass row into the empty slots of its hand and clears the row, stopping at the
	 * first -1. Each card in the row left a gap when it was chosen, so the scan finds a free slot.
	 * KEY_BACK also uses this to take back seat 0's choices.
	 */
	public static void heartsTakePassedCards(int player)
	{
		int i=0;
		while (i<passCards[player].length && passCards[player][i]>=0)
		{
			int j=0;
			while (cards[player][j]>=0) j++;
			cards[player][j]=passCards[player][i];
			passCards[player][i]=-1;
			i++;			
		}
		sortHands();
	}
	
	/**
	 * Insertion sort of every hand by correctOrder: suits in suitOrder order, lower cards first,
	 * and -1 slots moved to the end.
	 */
	public static void sortHands()
	{
		for (int j=0;j<PLAYERS;j++) for (int i=1;i<cards[j].length;i++)
		{
			int card=cards[j][i];
			int loc=0;
			while (loc<i && correctOrder(cards[j][loc],card)) loc++;
			for (int k=i;k>loc;k--) cards[j][k]=cards[j][k-1];
			cards[j][loc]=card;
		}
	}
	
	/**
	 * True when test belongs at or before standard. An empty standard always accepts, and an empty
	 * test never goes first, which is what pushes -1 slots to the end.
	 */
	public static boolean correctOrder(int test,int standard)
	{
		if (standard<0) return true;
		else if (test<0) return false;
		else if (suit(standard)!=suit(test)) return suitOrder[suit(test)]<suitOrder[suit(standard)];		
		else return test<standard;
	}
	
	public static int suit(int card)
	{
		return card/13;
	}
	
	public static int value(int card)
	{
		return card%13;
	}
	
	/**
	 * Cards of the same suit compare by rank. Across suits, only a spade beats a non-spade, and
	 * only in Spades, so a card off the led suit never wins a Hearts trick.
	 */
	public static boolean cardIsBigger(int card,int compared)
	{
		if (suit(card)==suit(compared)) return value(card)>value(compared);
		return game==SPADES && suit(card)==SPADES && suit(compared)!=SPADES;
	}
	
	/**
	 * Scores 1 per heart and 13 for the queen of spades (card 10); every other card scores 0.
	 */
	public static int heartsPoints(int card)
	{
		if (suit(card)==HEARTS) return 1;
		if (card==QUEEN) return 13;
		return 0;
	}
	
	/**
	 * Checks whether the card at cardNumber in the current seat's hand may be played now; while
	 * passing, any held card may be chosen. For a follower, table[leadsTrick] must hold the led
	 * card.
	 */
	public static boolean isValid(int cardNumber)
	{		
		if (cards[curPlayer][cardNumber]<0) return false;
		if (state==PASS_CARDS) return true;
		
		// On Hearts' first trick the leader must play the lowest club, and no seat may play the
		// queen of spades.
		if (game==HEARTS && firstTrick && curPlayer==leadsTrick && !(suit(cards[curPlayer][cardNumber])==CLUBS && value(cards[curPlayer][cardNumber])==0)) return false;
		if (game==HEARTS && firstTrick && cards[curPlayer][cardNumber]==QUEEN) return false;
		
		// Skips empty slots and cards of the game's suit; reaching the end means the hand holds
		// only that suit.
		int i=0;
		while (i<cards[curPlayer].length && (cards[curPlayer][i]<0 || suit(cards[curPlayer][i])==game)) i++;
		boolean hasOtherSuit=i<cards[curPlayer].length;		
		// Hearts may not be played on the first trick unless the hand holds nothing else.
		if (game==HEARTS && firstTrick && suit(cards[curPlayer][cardNumber])==HEARTS && hasOtherSuit) return false;
		// The leader may not start the game's suit before it is opened unless the hand holds
		// nothing else.
		if (curPlayer==leadsTrick && suit(cards[curPlayer][cardNumber])==game && hasOtherSuit && !suitOpen) return false;
		
		if (curPlayer==leadsTrick) return true;
		
		int leadingSuit=suit(table[leadsTrick]);
		// A follower must follow the led suit when holding any card of it; a hand without that
		// suit may play anything.
		i=0;
		while (i<cards[curPlayer].length && (cards[curPlayer][i]<0 || suit(cards[curPlayer][i])!=leadingSuit)) i++;		
		return i>=cards[curPlayer].length || suit(cards[curPlayer][cardNumber])==leadingSuit;
	}
	
	/**
	 * Steps selected around the hand by inc until it reaches a valid card. From -1 with inc 1 this
	 * gives the lowest valid index; from 0 with inc -1 it gives the highest. At least one valid
	 * card must exist, or the loop does not end.
	 */
	public static void findValid(int inc)
	{
		selected=(selected+inc+cards[curPlayer].length)%cards[curPlayer].length;
		while (!isValid(selected)) selected=(selected+inc+cards[curPlayer].length)%cards[curPlayer].length;
	}
	
	/**
	 * Moves the card to the table and records it. The history slot is the trick's base
	 * (historyCount rounded down to a multiple of four) plus the seat, and it stores card+1: for
	 * historyCount 6 and seat 3 the slot is 7.
	 */
	public static void chooseCard(int selected)
	{
		table[curPlayer] = cards[curPlayer][selected];
		history[curPlayer+(historyCount&0xFC)]=cards[curPlayer][selected]+1;
		historyCount++;
		if (!isValid(selected)) System.out.println("Something wrong!");		
		cards[curPlayer][selected]=-1;
						
		// Playing the game's suit opens it for later leads.
		if (suit(table[curPlayer])==game) suitOpen=true;		
		// A seat that does not follow the led suit is marked void in it. For the leader both cards
		// are the same, so nothing changes.
		if (suit(table[curPlayer])!=suit(table[leadsTrick])) hasSuit[curPlayer][suit(table[leadsTrick])]=false;		
		step=0;
		state=SLIDE_CARD;
		// Resorting moves seat 0's new gap to the end; getCardX stops at the first empty slot.
		if (curPlayer==0) sortHands();
	}
	
	/**
	 * Turns touch input into keyPress codes (LEFT, RIGHT, FIRE to select, KEY_BACK), then acts
	 * on keyPress.
	 */
	public void procKey()
	{
		// j walks the seats on the score screen to find one at or past the limit.
		int j=0;
		if (mouseReleased || mouseIsPressed)
		{
			// game logic
			if ((curPlayer==0 && state==THINKING) || state==PASS_CARDS)
			{
				// Hit-tests sprites from the last drawn, which lies on top, down to the first. The
				// raised selected card gets 2/5 of a card of extra height, so the area it was
				// raised from still counts.
				if (drawnCards!=null && mouseY<screenHeight)
				{
					int i=drawnCards.length-1;
					while (i>=0 && !(
						mouseX>=drawnCards[i][OFFSET_X] && mouseX<drawnCards[i][OFFSET_X]+cardW()
						&& mouseY>=drawnCards[i][OFFSET_Y] && mouseY<drawnCards[i][OFFSET_Y]+cardH()+(selected>=0 && cards[0][selected]==drawnCards[i][OFFSET_CARD]?cardH()*2/5:0))
					) i--;
					// Any touch on the hand area drops the old selection before the hit test.
					selected=-1;
					if (i>=0)
					{
						int index=0;
						while (index<cards[0].length && cards[0][index]!=drawnCards[i][OFFSET_CARD]) index++;
						// A card can be picked only while fewer than three are chosen for passing.
						// A press only highlights it; keyPress acts only on release.
						if (index<cards[0].length && isValid(index) && (state!=PASS_CARDS || passCards[0][2]<0))
						{
							selected=index;
							keyPress=mouseReleased?8:0;
						}
						else if (state==PASS_CARDS && mouseReleased)
						{
							// Tapping a card already in the pass row puts it back in the hand's
							// last slot. That slot is empty because choosing the card left a gap,
							// which sortHands moved to the end. The rest of the row then shifts
							// left.
							index=0;
							while (index<passCards[0].length && passCards[0][index]!=drawnCards[i][OFFSET_CARD]) index++;
							if (index<passCards[0].length)
							{
								cards[0][cards[0].length-1]=passCards[0][index];
								while (index<passCards[0].length-1)
								{
									passCards[0][index]=passCards[0][index+1];
									index++;
								}
								passCards[0][2]=-1;
								sortHands();
								setSoftKeys();
							}
							selected=-1;
						}							
					}					
				}
				else selected=-1;
			}
			// Recomputes the bid arrows' boxes with the layout formulas spadesDrawBid uses. A
			// release sends LEFT or RIGHT; a press only lights the arrow.
			if (curPlayer==0 && state == BET_TRICKS && (mouseReleased || mouseIsPressed))
			{
				int h1=Math.max(getFontHeight(6),getFrameHeight(Resource.IM_ARROW_LEFT));
				int h=getFontHeight(6)+h1;
				int y=getPaneY(0)+(getFrameHeight(Resource.IM_PANE_HOR)-h)/2-25;
				y=Math.min(y,screenHeight-cardH()+Constants.Game_CardDY_valid-h-getFrameHeight(Resource.IM_FRAME_TOP));
				y+=getFontHeight(6);
				int w=stringWidth(getString(Text_ID.STR_NIL),6)/2+3;
				int leftX=screenWidth/2-w-getFrameWidth(Resource.IM_ARROW_LEFT);
				int yArrow=y+(h1-getFrameHeight(Resource.IM_ARROW_LEFT))/2;				
				if (mouseX>=leftX && mouseX<=leftX+getFrameWidth(Resource.IM_ARROW_LEFT) && mouseY>=yArrow && mouseY<=yArrow+getFrameHeight(Resource.IM_ARROW_LEFT))
				{
					if (mouseReleased) keyPress = Canvas.LEFT;
					else selectLeft=true;
				}
				int rightX=screenWidth/2+w+getFrameWidth(Resource.IM_ARROW_LEFT);
				if (mouseX<=rightX && mouseX>=rightX-getFrameWidth(Resource.IM_ARROW_LEFT) && mouseY>=yArrow && mouseY<=yArrow+getFrameHeight(Resource.IM_ARROW_LEFT))
				{
					if (mouseReleased) keyPress = Canvas.RIGHT;
					else selectRight=true;
				}
			}
		}
		if (!mouseReleased) historyPress=mouseX>=HistoryButtonX && mouseX<HistoryButtonX+getFrameWidth(Resource.IM_SCROLL)
			&& mouseY>=HistoryButtonY && mouseY<HistoryButtonY+getFrameHeight(Resource.IM_SCROLL);
		// In the history view the arrows page through tricks, and a release anywhere else closes
		// the view through KEY_BACK.
		if (state==STATE_HISTORY && (mouseReleased || mouseIsPressed))
		{
			if (mouseX>=leftArrowX && mouseX<leftArrowX+getFrameWidth(Resource.IM_ARROW_LEFT)
				&& mouseY>=leftArrowY && mouseY<leftArrowY+getFrameHeight(Resource.IM_ARROW_LEFT))
			{
				if (mouseReleased) keyPress = Canvas.LEFT;
				else selectLeft=true;
			}
			else if (mouseX>=rightArrowX && mouseX<rightArrowX+getFrameWidth(Resource.IM_ARROW_LEFT)
				&& mouseY>=rightArrowY && mouseY<rightArrowY+getFrameHeight(Resource.IM_ARROW_LEFT))
			{
				if (mouseReleased) keyPress = Canvas.RIGHT;
				else selectRight=true;
			}
			else if (mouseReleased)
			{
				mouseX=0;
				historyPress=false;
				keyPress=GameScreen.KEY_BACK;
			}
		}
		// A release on the history button opens the view; returning skips key handling for this
		// frame.
		if (state!=STATE_HISTORY && 
			mouseReleased && mouseX>=HistoryButtonX && mouseX<HistoryButtonX+getFrameWidth(Resource.IM_SCROLL)
			&& mouseY>=HistoryButtonY && mouseY<HistoryButtonY+getFrameHeight(Resource.IM_SCROLL)
		)
		{
			// Opens on trick historyCount/4, capped at 12 by the 52-slot array. After 9 cards it
			// opens on trick 2, the trick in progress.
			historyDrawCount=Math.min(historyCount/4,(history.length/4)-1);				
			prevState=state;
			state=STATE_HISTORY;
			setSoftKeys();
			historyPress=false;
			mouseX=0;
			return;
		}
		
		// On the score screen any tap counts as FIRE.
		if (state==SCORE && keyPress==0 && mouseReleased && mouseX>0 && mouseY>0)
		{
			keyPress=Canvas.FIRE;
		}
		
		switch (keyPress)
		{
			case Canvas.LEFT:
				if ((curPlayer==0 && state==THINKING) || state==PASS_CARDS) findValid(-1);
				if (curPlayer==0 && state == BET_TRICKS)
				{
					// Bids wrap around 0 to 13: LEFT from 0 gives 13 and RIGHT from 13 gives 0.
					bid[0]=(bid[0]+13)%14;
					selectLeft=true;
				}
				if (state==STATE_HISTORY && historyDrawCount>0) historyDrawCount--;					
				break;
			case Canvas.RIGHT:
				if ((curPlayer==0 && state==THINKING) || state==PASS_CARDS) findValid(1);
				if (curPlayer==0 && state == BET_TRICKS)
				{
					bid[0]=(bid[0]+1)%14;
					selectRight=true;
				}
				// Paging right stops at the trick in progress and at the last group of four in the
				// array.
				if (state==STATE_HISTORY && historyDrawCount<historyCount/4 && historyDrawCount<(history.length-1)/4) historyDrawCount++;				
				break;
			case Canvas.FIRE: // select
				if (curPlayer==0 && state==THINKING) 
				{
					chooseCard(selected);
					selected=-1;
					setSoftKeys();
				}
				// Seat 0 has seen what it received. Every seat now takes its cards, and the holder
				// of the lowest club leads.
				if (state==PASSED_CARDS)
				{
					for (int i=0;i<PLAYERS;i++) heartsTakePassedCards(i);					
					heartsFindPlayerToStart();
				}
				// With fewer than three cards chosen, FIRE moves the selected card into the next
				// free pass slot; with three chosen, it starts sliding them away.
				if (state==PASS_CARDS)
				{
					if (passCards[0][2]<0)
					{
						int index=0;
						while (passCards[0][index]>=0) index++;
						passCards[0][index]=cards[0][selected];
						cards[0][selected]=-1;						
						sortHands();
						setSoftKeys();
					}
					else
					{
						step=0;						
						state=SLIDE_MY_CARDS;
					}
					selected=-1;
				}
				// Confirming nil clears NeedAskPlayer and resumes bidding. The else stops the same
				// FIRE from advancing bidding twice, since the confirm branch has just set
				// BET_TRICKS.
				if (state==STATE_ASKBID)
				{
					NeedAskPlayer=false;
					state=BET_TRICKS;
					spadesBetTricks();	
				}
				else if (state==BET_TRICKS)
				{
					spadesBetTricks();
				}
				// Ends the match when any total has reached the limit; otherwise deals the next
				// hand.
				if (state==SCORE)
				{
					int max=game==HEARTS?MAX_SCORE_HEARTS:MAX_SCORE_SPADES;
					while (j<PLAYERS && score[j]<max) j++;
					if (j<PLAYERS) 
					{
						nextGameState=Constants.STATE_GAME_OVER;
					}
					else shuffle();
				}
				break;
			// BACK leaves the history view or the nil question, takes back chosen pass cards, and
			// otherwise opens the menu.
			case GameScreen.KEY_BACK:
				if (state==STATE_HISTORY)
				{
					state=prevState;
					setSoftKeys();
					return;
				}
				// Declining nil returns to choosing a bid. NeedAskPlayer stays set, so choosing
				// nil again asks again.
				if (state==STATE_ASKBID)
				{
					state=BET_TRICKS;
					setSoftKeys();
					return;
				}
				if (state==PASS_CARDS && passCards[0][0]>=0) 
				{				
					heartsTakePassedCards(0);
					selected=-1;
					setSoftKeys();
				}
				else
				{				
					Interface.menuSelection=0;
					nextGameState=Constants.STATE_MENU;
				}
				break;
			// The cheat keys credit seat 0 ('*') or seat 1 ('#') and empty the hands. Seats that
			// already played this trick lose every card, while the others keep their first slot,
			// so the hand ends with the current trick. Hearts credits the points removed; Spades
			// counts only seat 0's removed cards.
			case '*':
			case '#':
				if (curPlayer==0 && state==THINKING && cheat) 
				{
					int player=keyPress=='*'?0:1;
					int score=0;
					for (int i=0;i<PLAYERS;i++)
					{
						int k=0;
						if (table[i]>=0) k=0;
						else k=1;
						for (;k<cards[i].length;k++)
						{
							if (game==HEARTS && cards[i][k]>=0) score+=heartsPoints(cards[i][k]);
							if (game==SPADES && (i==0 && cards[i][k]>=0)) score++;									
							cards[i][k]=-1;
						}
					}
					curScore[player]+=score;
					selected=-1;
				}
				break;			
		}
	}
	
	public static void setSoftKeys()
	{
		// -1 leaves the left soft key empty. The labels follow the state and whether seat 0 is to
		// act.
		if (state==THINKING && curPlayer==0) setCommands(-1,Text_ID.STR_MENU);
		else if (state==BET_TRICKS && curPlayer==0) setCommands(Text_ID.STR_SELECT,Text_ID.STR_MENU);
		else if (state==STATE_ASKBID && curPlayer==0) setCommands(Text_ID.STR_YES,Text_ID.STR_NO);
		else if (state == SCORE) setCommands(Text_ID.STR_OK,Text_ID.STR_MENU);
		else if (state==STATE_HISTORY) setCommands(-1,Text_ID.STR_BACK);
		else setCommands(-1,Text_ID.STR_MENU);
	}
	
	public static void manageCards()
	{
		// Rebuilds the sprite list each frame from the game state, then moves the sprites one
		// step. Sprites for cards no longer in seat 0's hand, the pass row or the table are
		// deleted. addCard keeps existing sprites and only retargets them, so a card that changes
		// place slides to its new spot.
		if (drawnCards!=null)
		{
			for (int i=0;i<drawnCards.length;i++)
			{
				int card=drawnCards[i][OFFSET_CARD];
				int index=0;
				while (index<cards[0].length && cards[0][index]!=card) index++;
				if (index>=cards[0].length)
				{
					// During passing, a card missing from the hand may sit in the pass row;
					// otherwise it may be on the table.
					boolean onTheTable=state==PASS_CARDS || state==PASSED_CARDS
						|| state==SLIDE_MY_CARDS || state==SLIDE_HIS_CARDS;
					if (onTheTable)
					{
						int j=0;
						while (j<passCards[0].length && passCards[0][j]!=card) j++;
						if (j<passCards[0].length) onTheTable=true;
						else onTheTable=false;
					}
					if (!onTheTable)
					{
						int j=0;
						while (j<PLAYERS && table[j]!=card) j++;
						if (j<PLAYERS) onTheTable=true;
						else onTheTable=false;
					}
					if (!onTheTable)
					{
						deleteCard(i);
						// deleteCard shifts later rows down, so the same index is checked again.
						i--;
					}
				}
			}
		}
		int x,y,offset;
		boolean draw;
		// Landscape lays the hand out in one row using getCardX.
		y=screenHeight-cardH();
		if (MainActivity.isLandscape())
		{
			for (int i=0;i<cards[0].length;i++)
			{
				if (cards[0][i]<0) continue;
				offset=0;
				x=getCardX(i);
				// The selected card is raised by 2/5 of a card height while seat 0 chooses or
				// passes.
				if (selected==i && ((curPlayer==0 && state==THINKING) || (state==PASS_CARDS && passCards[0][2]<=0))) offset=cardH()*2/5;
				draw=true;
				// Cards that seat 0 may not play now are drawn disabled at a different height.
				if (curPlayer==0 && state==THINKING && !isValid(i)) draw=false;
				boolean shade=i>=12 || cards[0][i+1]<0 || suit(cards[0][i])!=suit(cards[0][i+1]);
				int Game_CardDY = Constants.Game_CardDY_valid;
				if(!draw) Game_CardDY = Constants.Game_CardDY_notvalid;
				addCard(-1,cards[0][i],x,y-offset+Game_CardDY,shade,draw);
			}
		}
		else
		{
			// Portrait groups the hand by suit into the fixed rows diamonds, clubs, hearts,
			// spades, and lays them out on two screen rows.
			y = screenHeight-Constants.softkeyheight-(int)(Constants.CardH*1.05f);
			for (int i=0;i<4;i++) cardsBySuitCount[i]=0;
			int selectedCard=selected>=0?cards[0][selected]:-1;
			cardsIndex.clear();
			int total=0;
			for (int i=0;i<cards[0].length;i++)
			{
				if (cards[0][i]<0) continue;
				cardsIndex.put(cards[0][i],i);
				// rows are ordered diamonds, clubs, hearts, spades
				int suit=suit(cards[0][i]);
				int row;
				if (suit==SPADES) row=3;
				else if (suit==DIAMONDS) row=0;
				else if (suit==HEARTS) row=2;
				else row=1;
				cardsBySuit[row][cardsBySuitCount[row]]=cards[0][i];
				cardsBySuitCount[row]++;
				total++;
			}
			// whole suits move to the upper row while the lower one holds more than 7 cards
			int topCount=0;
			int split=0;
			// Diamonds go up whenever the hand has more than 7 cards. Example: 3 diamonds, 4
			// clubs, 3 hearts and 3 spades: diamonds go up (3), clubs still fit (7), and the
			// remaining 6 stay below, so hearts do not move.
			if (total>7)
			{
				topCount=cardsBySuitCount[0];
				split=1;
				if (total-topCount>7 && topCount+cardsBySuitCount[1]<=7)
				{
					topCount+=cardsBySuitCount[1];
					split=2;
					if (total-topCount>7 && topCount+cardsBySuitCount[2]<=7)
					{
						topCount+=cardsBySuitCount[2];
						split=3;
					}
				}
			}
			int topSuits=0;
			for (int q=0;q<split;q++) if (cardsBySuitCount[q]>0) topSuits++;
			int bottomCount=0;
			int bottomSuits=0;
			for (int q=split;q<4;q++)
			{
				bottomCount+=cardsBySuitCount[q];
				if (cardsBySuitCount[q]>0) bottomSuits++;
			}
			
			// upper row
			int n=0;
			boolean first=true;
			float pos=0, gap=0, cardStep=0, suitGap=0;
			for (int q=0;q<split;q++)
			{
				for (int k=0;k<cardsBySuitCount[q];k++)
				{
					// Cards within a suit are cardStep apart. After a suit's last card, pos
					// advances by suitGap+gap, where suitGap is card width minus cardStep, so the
					// last card of each suit stays fully visible and suits sit 10% of a card
					// apart. When the row is too wide, cardStep is squeezed to fit.
					if (first)
					{
						int cw=cardW();
						cardStep=cw;
						gap=cardStep*0.1f;
						float tail=cardStep*0.5f;
						float gaps=(topSuits-1)*gap;
						if (topCount*cardStep+topSuits*0.0f-gaps+tail>screenWidth)
						{
							float squeezed=(screenWidth-tail-cw*topSuits+gaps)/(topCount-topSuits);
							suitGap=cardStep-squeezed;
							cardStep=squeezed;
						}
						else suitGap=0;
						first=false;
					}
					else pos+=cardStep;
					cardXVert[n]=(int)pos;
					n++;
				}
				if (cardsBySuitCount[q]>0) pos+=suitGap+gap;
			}
			if (n>0)
			{
				// The row starts at x 0, so its span is the last x plus a card width; the shift
				// centres that span on the screen.
				int shift=(screenWidth-(cardXVert[0]+cardW())-cardXVert[n-1])/2;
				for (int k=0;k<n;k++) cardXVert[k]+=shift;
			}
			n=0;
			for (int q=0;q<split;q++)
			{
				for (int k=0;k<cardsBySuitCount[q];k++)
				{
					int card=cardsBySuit[q][k];
					offset=0;
					if (selectedCard==card && ((curPlayer==0 && state==THINKING) || (state==PASS_CARDS && passCards[0][2]<=0))) offset=cardH()*2/5;
					draw=true;
					int cardNumber=cardsIndex.get(card);
					if (curPlayer==0 && state==THINKING && !isValid(cardNumber)) draw=false;
					// The upper row sits one card height above the lower row.
					addCard(-1,card,cardXVert[n],y-offset+(draw?Constants.Game_CardDY_valid:Constants.Game_CardDY_notvalid)-cardH(),k==cardsBySuitCount[q]-1,draw);
					n++;
				}
			}
			
			// lower row
			n=0;
			first=true;
			pos=0;
			for (int q=split;q<4;q++)
			{
				for (int k=0;k<cardsBySuitCount[q];k++)
				{
					if (first)
					{
						int cw=cardW();
						float width=cw;
						gap=width*0.1f;
						float tail=width*0.5f;
						float gaps=(bottomSuits-1)*gap;
						if (bottomCount*width+bottomSuits*0.0f-gaps+tail>screenWidth)
						{
							cardStep=(screenWidth-tail-cw*bottomSuits+gaps)/(bottomCount-bottomSuits);
							suitGap=width-cardStep;
						}
						else
						{
							cardStep=width;
							suitGap=0;
						}
						first=false;
					}
					else pos+=cardStep;
					cardXVert[n]=(int)pos;
					n++;
				}
				if (cardsBySuitCount[q]>0) pos+=suitGap+gap;
			}
			if (n>0)
			{
				int shift=(screenWidth-(cardXVert[0]+cardW())-cardXVert[n-1])/2;
				for (int k=0;k<n;k++) cardXVert[k]+=shift;
			}
			n=0;
			for (int q=split;q<4;q++)
			{
				for (int k=0;k<cardsBySuitCount[q];k++)
				{
					int card=cardsBySuit[q][k];
					offset=0;
					if (selectedCard==card && ((curPlayer==0 && state==THINKING) || (state==PASS_CARDS && passCards[0][2]<=0))) offset=cardH()*2/5;
					draw=true;
					int cardNumber=cardsIndex.get(card);
					if (curPlayer==0 && state==THINKING && !isValid(cardNumber)) draw=false;
					addCard(-1,card,cardXVert[n],y-offset+(draw?Constants.Game_CardDY_valid:Constants.Game_CardDY_notvalid),k==cardsBySuitCount[q]-1,draw);
					n++;
				}
			}
		}
		int x0=Constants.PANE_OFFSET_X, y0=Constants.PANE_OFFSET_Y;
		if (state==PASS_CARDS || state==PASSED_CARDS || state==SLIDE_MY_CARDS || state==SLIDE_HIS_CARDS)
		{
			for (int i=0;i<3;i++)
			{
				if (passCards[0][i]>=0)
				{
					// The three pass slots are centred side by side above the hand.
					int passX=(screenWidth-cardW()*3)/2+cardW()*i;
					int passY=y-cardH()*2/5-cardH()+Constants.Game_CardDY;
					// location counts the sprites that sort before this card by correctOrder,
					// which fixes its place in the drawing order.
					int location=0;
					while (location<drawnCards.length && correctOrder(drawnCards[location][OFFSET_CARD],passCards[0][i])) location++;
					if (state==PASS_CARDS || state==PASSED_CARDS)
					{						
						addCard(location,passCards[0][i],passX,passY,true,true);
					}					
					// SLIDE_MY_CARDS sends seat 0's passes to the pane of seat round%4, the
					// receiver. SLIDE_HIS_CARDS brings the received cards from seat 4-round%4, the
					// giver, into the pass row.
					if (state==SLIDE_MY_CARDS)
					{						
						addCard(location,passCards[0][i],passX,passY, true,getPaneX(round%4)+x0,getPaneY(round%4)+y0,true,true);
					}
					if (state==SLIDE_HIS_CARDS)
					{						
						addCard(location,passCards[0][i],getPaneX(4-round%4)+x0,getPaneY(4-round%4)+y0,true, passX,passY,true,true);
					}					
				}
			}			
		}
		int cardX=(screenWidth-cardW())/2;
		int cardY=(screenHeight-cardH())/2;
		// Direction of each seat's side of the screen: seat 0 down, 1 left, 2 up, 3 right.
		int cardStepX[]=new int[]{0,-1,0,1};
		int cardStepY[]=new int[]{1,0,-1,0};
		// Table cards are added in play order, starting from the leader.
		for (int count=0;count<4;count++)
		{
			int i=(leadsTrick+count)%PLAYERS;			
			if (table[i]>=0)
			{
				x=getPaneX(i)+x0;
				y=getPaneY(i)+y0;
				int startX=x, startY=y;
				// A card being played starts toward its seat's side of the screen. This start only
				// applies to a new sprite; seat 0's card is already a sprite from the hand, so it
				// slides from where it is.
				if (state==SLIDE_CARD && i==curPlayer)
				{					
					startX=cardX+cardStepX[i]*(screenWidth+cardW())/2;
					startY=cardY-cardH()/2+cardStepY[i]*(cardH()/2+cardY);
				}
				int fanOut=-1;
				// During SLIDE_TRICK every table card targets a point beyond the winner's
				// (curPlayer's) side, and fanOut reorders the sprites in play order.
				if (state==SLIDE_TRICK)
				{
					x=cardX+cardStepX[curPlayer]*(screenWidth+cardW())/2;
					y=cardY-cardH()/2+cardStepY[curPlayer]*(fullScreenHeight+cardH()/2-cardY);
					fanOut=count;
				}
				addCard(fanOut,table[i],startX,startY,true,x,y,true,true);
			}
		}
		moveCards();
	}

	public static int dist(int x,int y)
	{
		// Manhattan distance, used by moveCards.
		return Math.abs(x)+Math.abs(y);
	}
	
	public static void moveCards()
	{
		if (drawnCards==null) return;

		// Each frame a sprite covers half its remaining distance, at least 1 and at most
		// Game_MaxDist, and its position is rebuilt by scaling the start-to-target vector, so it
		// stays on a straight line. Example with a cap of at least 5: start x 0, target 20, now at
		// 10; the step is 5, so x = 20+5*(0-20)/20 = 15.
		for (int i=0;i<drawnCards.length;i++)
		{
			if (drawnCards[i][OFFSET_X]!=drawnCards[i][OFFSET_TARGET_X] || drawnCards[i][OFFSET_Y]!=drawnCards[i][OFFSET_TARGET_Y])
			{				
				int currentDist=dist(drawnCards[i][OFFSET_X]-drawnCards[i][OFFSET_TARGET_X],drawnCards[i][OFFSET_Y]-drawnCards[i][OFFSET_TARGET_Y]);
				int originalDist=dist(drawnCards[i][OFFSET_START_X]-drawnCards[i][OFFSET_TARGET_X],drawnCards[i][OFFSET_START_Y]-drawnCards[i][OFFSET_TARGET_Y]);
				int newDist=Math.max(0,currentDist-Math.max(1,Math.min(currentDist/2,Constants.Game_MaxDist)));
				drawnCards[i][OFFSET_X]=drawnCards[i][OFFSET_TARGET_X]+newDist*(drawnCards[i][OFFSET_START_X]-drawnCards[i][OFFSET_TARGET_X])/originalDist;
				drawnCards[i][OFFSET_Y]=drawnCards[i][OFFSET_TARGET_Y]+newDist*(drawnCards[i][OFFSET_START_Y]-drawnCards[i][OFFSET_TARGET_Y])/originalDist;
			}
			// OFFSET_SUIT moves one step per frame toward its target value.
			if (drawnCards[i][OFFSET_SUIT]>drawnCards[i][OFFSET_TARGET_SUIT]) drawnCards[i][OFFSET_SUIT]--;
			if (drawnCards[i][OFFSET_SUIT]<drawnCards[i][OFFSET_TARGET_SUIT]) drawnCards[i][OFFSET_SUIT]++;			
		}
	}
	
	public static boolean areMoving(){		
		// Returns true while the list is null, so slide states wait until manageCards has built
		// sprites.
		if (drawnCards==null) return true;
		for (int i=0;i<drawnCards.length;i++)
		{			
			if (drawnCards[i][OFFSET_X]!=drawnCards[i][OFFSET_TARGET_X]) return true;
			if (drawnCards[i][OFFSET_Y]!=drawnCards[i][OFFSET_TARGET_Y]) return true;
			if (drawnCards[i][OFFSET_SUIT]!=drawnCards[i][OFFSET_TARGET_SUIT]) return true;
		}
		return false;
	}
	
	public static void deleteCard(int index)
	{
		int[][] newCards=new int[drawnCards.length-1][];
		System.arraycopy(drawnCards,0,newCards,0,index);
		System.arraycopy(drawnCards,index+1,newCards,index,drawnCards.length-index-1);
		drawnCards=newCards;
	}
	
	public static void addCard(int location,int card,int startX, int startY,boolean shade,boolean selectable)
	{
		// Start and target are the same, so a new sprite appears in place, while an existing one
		// is retargeted and slides there.
		addCard(location,card,startX,startY,shade,startX,startY,shade,selectable);
	}
	
	public static void addCard(int location,int card,int startX, int startY,boolean startShade,int targetX, int targetY,boolean targetShade,boolean selectable)
	{
		// location is an index in drawing order, or -1 to append. A card already in the list keeps
		// its current position: if its target changed, the slide restarts from where it is now,
		// and with location set the row moves to that index while the rows between shift over.
		int i=0;
		int[] extraCard=new int[10];
		extraCard[OFFSET_CARD]=card;
		extraCard[OFFSET_X]=startX;
		extraCard[OFFSET_Y]=startY;
		extraCard[OFFSET_SUIT]=0;
		extraCard[OFFSET_TARGET_X]=targetX;
		extraCard[OFFSET_TARGET_Y]=targetY;
		extraCard[OFFSET_TARGET_SUIT]=0;
		extraCard[OFFSET_SELECTABLE]=selectable?1:0;
		extraCard[OFFSET_START_X]=startX;
		extraCard[OFFSET_START_Y]=startY;		
		if (drawnCards==null)
		{
			drawnCards=new int[][]{
				extraCard,
			};
			return;
		}
		
		boolean found=false;		
		while (i<drawnCards.length)
		{
			if (drawnCards[i][0]==card)
			{
				found=true;
				break;
			}
			i++;
		}
		
		if (found)
		{
			if (drawnCards[i][OFFSET_TARGET_X]==targetX && drawnCards[i][OFFSET_TARGET_Y]==targetY)
			{
				drawnCards[i][OFFSET_TARGET_SUIT]=extraCard[OFFSET_TARGET_SUIT];
			}
			else
			{
				// Copies the four fields starting at OFFSET_TARGET_X: TARGET_X, TARGET_Y,
				// TARGET_SUIT and SELECTABLE.
				System.arraycopy(extraCard,OFFSET_TARGET_X,drawnCards[i],OFFSET_TARGET_X,4);
				drawnCards[i][OFFSET_START_X]=drawnCards[i][OFFSET_X];
				drawnCards[i][OFFSET_START_Y]=drawnCards[i][OFFSET_Y];
			}			
			if (location>=0 && location!=i)
			{
				int[] startPosition=drawnCards[i];
				if (i<location) while (i!=location)
				{
					drawnCards[i]=drawnCards[i+1];
					i++;
				}
				else while (i!=location) 
				{
					drawnCards[i]=drawnCards[i-1];
					i--;
				}
				drawnCards[location]=startPosition;
			}
			return;
		}
		int[][] newCards=new int[drawnCards.length+1][];		
		// Inserts at location, shifting later rows up by one.
		System.arraycopy(drawnCards, 0, newCards, 0, (location>=0?location:drawnCards.length));
		System.arraycopy(drawnCards, (location>=0?location:drawnCards.length), newCards, (location>=0?location+1:drawnCards.length+1), drawnCards.length-(location>=0?location:drawnCards.length));		
		newCards[(location>=0?location:drawnCards.length)]=extraCard;
		drawnCards=newCards;
	}
	
	public static int getCardX(int card) 
	{
		// Gives the x of a hand slot in the landscape row. The first card takes a full card width,
		// each further card of the same suit adds sameStep, and a change of suit adds
		// 2*sameStep-1. The total width over the hand, up to the first empty slot, centres the
		// row.
		int sameStep=(screenWidth-cardW()+Constants.GetCardXExtra)/15;
		int txtSuit=sameStep*2-1;		
		int differentStep=cardW();
		int offset=0;
		for (int i=1; i<13; i++) 
		{
			if (cards[0][i]<0) break;
			if (suit(cards[0][i])!=suit(cards[0][i-1])) differentStep+=txtSuit;
			else differentStep+=sameStep;
			if (i>card) continue;
			if (suit(cards[0][i])!=suit(cards[0][i-1])) offset+=txtSuit;
			else offset+=sameStep;
		}
		return (screenWidth-differentStep)/2+offset;
	}

	@Override
	public void paint(Graphics g)
	{		
		// Draws the background, the logo and the seat panes, then either the history view or the
		// table. The nil question is drawn last so it lies over the bid box.
		if (MainActivity.isLandscape()) drawFrame(g,Resource.IM_BACKGROUND_GAME,0,0,20);
		else g.drawImageCenter(getImage(Resource.IM_BACKGROUND_GAME),false);
		drawGameLogo(g);
		drawTableScore(g);
		
		if(state==STATE_HISTORY) {
			drawHistoryButton(g);
			drawHistory(g);
		} else {
			drawHistoryButton(g);
			drawTableMessages(g);	
			drawCards(g);
			if (state == SCORE)
			{
				if (game == SPADES) spadesDrawScore(g);
				else heartsDrawScore(g);
			}
			if (game==SPADES && state==BET_TRICKS && curPlayer==0)
			{
				spadesDrawBid(g);
			}
		}
		if (game == SPADES && state == STATE_ASKBID && curPlayer==0)
		{
			spadesDrawBid(g);
			drawNilQuestion(g);		
		}		
		// Portrait paints a black band below SCREEN_HEIGHT, VERT_ADS_HEIGHT tall.
		if(!MainActivity.isLandscape()) {
			g.setColor(0x000000);
			g.fillRect(0, Constants.SCREEN_HEIGHT, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT+Constants.VERT_ADS_HEIGHT);
		}
	}
	
	public static void drawNilQuestion(Graphics g)
	{
		int h=getFontHeight(2);
		String nilQuestion=getString(Text_ID.STR_NIL_BID_QUESTION);
		// Wraps the question to 80% of the screen width. The box is centred above the hand and
		// kept clear of the lower cards.
		String[] res = Interface.getStringArray(nilQuestion,(int)(screenWidth*0.8),2);
		int maxWidth = 0;
		for (int i = 0;i < res.length;i++) maxWidth=Math.max(maxWidth,stringWidth(res[i],2));
		int h1=getFontHeight(2);
		int w=maxWidth;
		h1=res.length*h1;
		int x=(screenWidth-w)/2;
		int y=(screenHeight-cardH()-h1)/2;
		y=Math.min(y,screenHeight+Constants.DrawTableMessagesExtra-cardH()*12/5-h1-getFrameHeight(Resource.IM_FRAME_BOTTOM));
		drawBox(g,x,y,w,h1);
		g.setColor(0xffffff);
		setColor(BaseClass.FontColor.WHITE);
		for (int i = 0;i < res.length;i++) drawString(g,res[i],screenWidth/2,y+i*h,17,2);
	}
	
	public static void drawGameLogo(Graphics g)
	{
		int img;
		if (game==HEARTS) img=Resource.IM_HEARTS;
		else img=Resource.IM_SPADES;
		// Centres the logo in the space above the side panes and left of the top pane. With no
		// room it goes to the corner, and in portrait it sits at a margin proportional to its
		// width.
		int y = (getPaneY(1)-getFrameHeight(img))/2;
		int x = (getPaneX(2)-getFrameWidth(img))/2;
		if (y<0)
		{
			x=y=0;
		}
		if (!MainActivity.isLandscape())
		{
			float w=getFrameWidth(img);
			x=(int)(0.05f*w);
			y=(int)(0.1f*w);
		}				
		drawFrame(g,img,x,y,20);
	}
	
	public static void drawTableScore(Graphics g)
	{
		int x0=Constants.PANE_OFFSET_X, y0=Constants.PANE_OFFSET_Y;
		int h = getFontHeight(2);
		for (int i=0;i<PLAYERS;i++)
		{
			int x=getPaneX(i);
			int y=getPaneY(i);
			int pane=-1;
			if (i%2==0) pane=Resource.IM_PANE_HOR;
			else pane=Resource.IM_PANE_VERT;
			// In the history view, the winner of the shown trick, taken from the upper bits of
			// seat 0's slot, is highlighted; otherwise the seat to act is.
			if (state==STATE_HISTORY && historyDrawCount<historyCount/4)
			{
				if (i==(history[historyDrawCount*4]>>16))
				{
					if (i%2==0) pane=Resource.IM_PANE_HOR_SELECTED;
					else pane=Resource.IM_PANE_VERT_SELECTED;
				}
			}
			else if (curPlayer==i)
			{
				if (i%2==0) pane=Resource.IM_PANE_HOR_SELECTED;
				else pane=Resource.IM_PANE_VERT_SELECTED;
			}
			drawFrame(g,pane,x,y,20);
			int vOffset=MainActivity.isLandscape()?0:-h/5;
			int dy=(i%2==0?(getFrameHeight(pane)-h-getFontHeight(2)*2-vOffset*2)/2:(getFrameHeight(pane)-h-getFontHeight(2)*2-vOffset*2+cardH()+y0)/2);
			y+=dy;
			// Names are red for every seat in Hearts and for seats 0 and 2 in Spades, and blue for
			// seats 1 and 3 in Spades.
			if (!(game!=HEARTS && i%2!=0)) setColor(BaseClass.FontColor.RED);
			else setColor(BaseClass.FontColor.BLUE);
			drawString(g,getString(Text_ID.STR_PL_BOTTOM+i),x+(getFrameWidth(pane)+(i%2==0?cardW()+x0:0))/2,y,17,2);
			y+=getFontHeight(2)+vOffset;
			String up,down;
			g.setColor(0xffffff);
			setColor(BaseClass.FontColor.WHITE);
			if (game==HEARTS)
			{
				// In Hearts the top line shows the total, or a label in round 1. The bottom line
				// shows this hand's points, or a label while passing.
				up=round==1?getString(Text_ID.STR_SCORE):""+score[i];
				down=(state != PASS_CARDS && state != PASSED_CARDS && state != SLIDE_HIS_CARDS && state != SLIDE_MY_CARDS)?""+curScore[i]:getString(Text_ID.STR_THISROUND);				
			}
			else
			{
				boolean ask=true;
				if (state==BET_TRICKS || state==STATE_ASKBID)
				{
					// During bidding, bids show only for seats that have already bid, judged by
					// each seat's place after the leader, plus seat 0 while it chooses. Example:
					// leader 1 with seat 3 bidding: seats 1 and 2 show bids, and seats 0 and 3 do
					// not.
					int order=(i+PLAYERS-leadsTrick)%PLAYERS;
					ask=order-(curPlayer+PLAYERS-leadsTrick)%PLAYERS<0 || order-(curPlayer+PLAYERS-leadsTrick)%PLAYERS==0 && curPlayer==0;
				} 
				up=ask?(getString(Text_ID.STR_BID)+" "+(bid[i]>0?""+bid[i]:getString(Text_ID.STR_NIL))):"";
				down=(state==BET_TRICKS || state==STATE_ASKBID)?getString(Text_ID.STR_TRICKS):""+curScore[i];
			}			
			drawString(g,up,x+(getFrameWidth(pane)+(i%2==0?cardW()+x0:0))/2,y,17,2); 
			y+=getFontHeight(2)+vOffset;
			drawString(g,down,x+(getFrameWidth(pane)+(i%2==0?cardW()+x0:0))/2,y,17,2);
		}		
	}
	
	public static void drawCards(Graphics g)
	{
		if (drawnCards!=null) for (int i=0;i<drawnCards.length;i++)
		{	
			// Later rows are drawn over earlier ones.
			drawCard(g,drawnCards[i][OFFSET_CARD],drawnCards[i][OFFSET_X],drawnCards[i][OFFSET_Y],drawnCards[i][OFFSET_SUIT],drawnCards[i][OFFSET_SELECTABLE]!=0);
		}
	}
	
	public static void drawTableMessages(Graphics g)
	{
	}
	
	public static void drawPassedCards(Graphics g)
	{
	}
	
	public static void spadesDrawBid(Graphics g)
	{
		int doubleX=10;
		int h=getFontHeight(6);
		int h1=Math.max(5,(getFontHeight(6)-3)/2);
		int h2=Math.max(getFontHeight(6),getFrameHeight(Resource.IM_ARROW_LEFT));
		int h3=Math.max(h1,getFrameWidth(Resource.IM_ARROW_LEFT));
		h=getFontHeight(6)+h2;
		int w=Math.max(stringWidth(getString(Text_ID.STR_INFO_MAKE_BET),6)+doubleX, stringWidth(getString(Text_ID.STR_NIL),6)+(h3+8)*2);			
		int x=(screenWidth-w)/2;
		// Places the box over seat 0's pane but above the hand; portrait also keeps it above the
		// lower card rows.
		int y=getPaneY(0)+(getFrameHeight(Resource.IM_PANE_HOR)-h)/2-25;
		y=Math.min(y,screenHeight-cardH()+Constants.Game_CardDY_valid-h-getFrameHeight(Resource.IM_FRAME_TOP));
		if(!MainActivity.isLandscape()) {
			float maxy=fullScreenHeight-Constants.softkeyheight-Constants.CardH*2.4f;
			if(y+h>maxy) y=(int)maxy-h;
		}
		h-=3;				
		drawBox(g,x,y+2,w,h);
		g.setColor(0xffffff);
		setColor(BaseClass.FontColor.WHITE);
		drawString(g,getString(Text_ID.STR_INFO_MAKE_BET),screenWidth/2,y,17,6);
		y+=getFontHeight(6);
		g.setColor(0xff0000);
		setColor(BaseClass.FontColor.RED);
		drawString(g,bid[0]>0?""+bid[0]:getString(Text_ID.STR_NIL),screenWidth/2,y+(h2-getFontHeight(6))/2,17,6);
		int w1=stringWidth(getString(Text_ID.STR_NIL),6)/2+3;
		y+=(h2-getFrameHeight(Resource.IM_ARROW_LEFT))/2;
		// A pushed arrow is drawn for one frame, then its flag is cleared.
		if (selectLeft)
		{
			drawFrame(g,R.drawable.arrow_left_push_3,screenWidth/2-w1,y,24);
			selectLeft=false;
		}
		else drawFrame(g,Resource.IM_ARROW_LEFT,screenWidth/2-w1,y,24);
		if (selectRight)
		{
			drawFrame(g,R.drawable.arrow_right_push_3,screenWidth/2+w1,y,20);
			selectRight=false;
		}
		else drawFrame(g,Resource.IM_ARROW_RIGHT,screenWidth/2+w1,y,20);		
	}
	
	public static void spadesDrawScore(Graphics g)
	{
		int h;
		String[][] table; // main table		
		// Ten rows per team: bid, tricks, bid points, nil points, overtricks, bags, bag penalty,
		// hand total, previous total and new total. The row labels are consecutive strings from
		// STR_BID.
		int[][] data=new int[10][];
		for (int i=0;i<10;i++) data[i]=new int[2];
		for (int i=0;i<2;i++)
		{				
			int realBid=bid[i]+bid[i+2];
			int personalTricks=curScore[i]+curScore[i+2];
			
			data[0][i]=realBid;
			data[1][i]=personalTricks;
			data[2][i]=(personalTricks<realBid?-1:1)*realBid*10;
			if (personalTricks>realBid) 
			{
				data[4][i]=personalTricks-realBid;
				// Subtracting the overtricks recovers the score's last digit from before the hand,
				// since every other change is a multiple of ten, so this repeats the bag count
				// calcScore used.
				int bags=((score[i]-data[4][i])%10+10)%10;
				bags+=data[4][i];
				data[6][i]=-(bags/10*100);
			}
			data[5][i]=(score[i]%10+10)%10;
			for (int j=i;j<PLAYERS;j+=2) if (bid[j]==0) data[3][i]+=curScore[j]>0? -100:100;
			// The hand total sums rows 2 to 6 without the bag row; the previous total is the new
			// total minus it.
			for (int j=2;j<=6;j++) if (j!=5) data[7][i]+=data[j][i];
			data[8][i]=score[i]-data[7][i];
			data[9][i]=score[i];
		}		
		h=10;
		// Rows 3 to 6 are dropped when they are zero for both teams.
		for (int i=3;i<=6;i++) if (data[i][0]==0 && data[i][1]==0) h--;
		table=new String[h][];
		h=0;
		for (int i=0;i<10;i++) if (!(i>=3 && i<=6 && data[i][0]==0 && data[i][1]==0))
		{
			table[h]=new String[3];
			table[h][0]=getString(Text_ID.STR_BID+i);
			// Positive values from row 2 on, except bags, get a '+', which the drawing loop
			// colours green; negative values are drawn red.
			for (int j=0;j<2;j++) table[h][j+1]=(data[i][j]>0 && i>=2 && i!=5 ?"+":"")+data[i][j];
			h++;
		}
		
		int w1=0,w2=0;
		for (int i=0;i<table.length;i++)
		{
			w1=Math.max(w1,stringWidth(table[i][0],2));
			for (int j=1;j<=2;j++)
				if (table[i][j]!=null) w2=Math.max(w2,stringWidth(table[i][j],2));
		}
		int w=w1+w2*2;
		
		// Gap between columns, at most 10 and smaller on narrow screens.
		int margin=Math.min(10,(screenWidth-w-14)/2);
		if (margin<0) margin=0;
		// Widens the number columns when the two team headers would not fit above them.
		int leftPadding=stringWidth(getString(Text_ID.STR_WE),2)/2+2+stringWidth(getString(Text_ID.STR_THEM),2)-(w2/2+w2+margin);
		if (leftPadding>0)
		{
			leftPadding=leftPadding*2/3;
			w2+=leftPadding;
			w+=leftPadding*2;
		}		
		w+=margin*2;		
		int extra=Constants.SpadesScoreExtra;
		int h1=getFontHeight(2)+extra;
		h=h1*(table.length+1)+3;
		int x=(screenWidth-w)/2;
		int y=(screenHeight-h)/2;
		drawBox(g,x,y,w,h);
		int leftCell=x+w1;
		setColor(BaseClass.FontColor.RED);
		drawString(g,getString(Text_ID.STR_WE),leftCell+margin+w2/2,y,17,2);
		setColor(BaseClass.FontColor.BLUE);
		drawString(g,getString(Text_ID.STR_THEM),leftCell+w2+margin*2+w2,y,24,2);
		y+=h1;
		for (int i=0;i<table.length;i++)
		{
			// Red rules mark off the first two rows, the hand total and the new total.
			if (i==2 || i==table.length-1 || i==table.length-3)
			{
				setColor(BaseClass.FontColor.RED);
				g.fillRect(x,y-extra,w,1);
				y++;
			}
			int cellX=x;
			for (int j=0;j<3;j++)
			{
				int newX=cellX+(j==0?w1:w2);			
				if (table[i][j]!=null && table[i][j].length()>0)
				{
					g.setColor(0xffffff);
					setColor(BaseClass.FontColor.WHITE);
					if (table[i][j].charAt(0)=='+') setColor(BaseClass.FontColor.GREEN);
					if (table[i][j].charAt(0)=='-' && table[i][j].length()>1 ) setColor(BaseClass.FontColor.RED);
					drawString(g,table[i][j],newX,y,24,2);
				}
				cellX=newX+margin;
			}
			y+=h1;
		}
	}
	
	public static void heartsDrawScore(Graphics g)
	{
		// The number column is at least as wide as "100".
		int widthGameName=stringWidth("100",6);
		int widthName=0;
		for (int i=0;i<PLAYERS;i++) 
		{
			widthName=Math.max(widthName,stringWidth(getString(Text_ID.STR_PL_BOTTOM+i),6));
			widthGameName=Math.max(widthGameName,stringWidth(score[i]+"",6));
		}
		int w3=widthName+widthGameName;		
		int rowH=getFontHeight(6)+10;
		int extra=Math.min(10,(screenWidth-w3)/3); 		
		int w=w3+extra*3;
		int h=PLAYERS*rowH+extra*2;		
		int x=(screenWidth-w)/2;
		int y=(screenHeight-h)/2;		
		drawBox(g,x,y,w,h);
		x+=extra;
		g.setColor(0xffffff);
		for (int i=0;i<PLAYERS;i++)
		{						
			drawString(g,getString(Text_ID.STR_PL_BOTTOM+i),x,y+extra,20,6);
			drawString(g,score[i]+"",x+widthName+extra+widthGameName,y+extra,24,6);			
			y+=rowH;
		}
	}
	
	public static int cardW() { 
		return Constants.CardW;
	}

	public static int cardH() { 
		return Constants.CardH;
	}
	
	public static void drawCard(Graphics g, int card,int cX,int cY)
	{
		drawCard(g,card,cX,cY,3,true);
	}

	public static void drawCard(Graphics g, int card,int cX,int cY,int suit,boolean enabled)
	{
		if (card<0) return;
		// value+2 gives ranks 2 to 10; ranks 11 and up use consecutive strings from STR_CARD_JACK.
		int z = value(card)+2;
		int cardSuit = suit(card);
		
		int gfx=enabled?Resource.IM_CARD:Resource.IM_CARD_DISABLED;
		drawFrame(g,gfx,cX,cY,20);
	
		String str="" + z;
		if (z >= 11) 
		{
			str=getString(z-11+Text_ID.STR_CARD_JACK);
		}
		// Suits 2 and 3 (diamonds and hearts) print red.
		if (cardSuit >= 2) setColor(BaseClass.FontColor.RED);
		else setColor(BaseClass.FontColor.BLACK);
		drawString(g,str,cX+Constants.CARD_OFFSET,cY+Constants.CARD_OFFSET_Y,20,0);
		
		// The suit parameter picks one group of four suit images.
		if (enabled) drawFrame(g,Resource.IM_SUIT+suit*4+cardSuit,cX,cY+Constants.CARD_SUIT_OFFSET_Y,20);
		else drawFrame(g,Resource.IM_SUIT_GRAY+cardSuit+(suit==0?0:4),cX,cY+Constants.CARD_SUIT_OFFSET_Y,20);
	}
	
	public static int getPaneX(int player)
	{
		// Seats 0 and 2 are centred. In landscape, seats 1 and 3 sit 2 pixels left and right of
		// the central pane; in portrait they sit against the screen edges.
		if (player%2==0) return (screenWidth-getFrameWidth(Resource.IM_PANE_HOR))/2;
		else if (player==1)
		{
			if (MainActivity.isLandscape()) return (screenWidth-getFrameWidth(Resource.IM_PANE_HOR))/2-2-getFrameWidth(Resource.IM_PANE_VERT);
			else return 1;
		}
		else if (player==3 && !MainActivity.isLandscape()) return screenWidth-getFrameWidth(Resource.IM_PANE_VERT)-5;
		else return (screenWidth-getFrameWidth(Resource.IM_PANE_HOR))/2+2+getFrameWidth(Resource.IM_PANE_HOR);
	}

	public static int getPaneY(int player)
	{
		// top is centred in the space above the hand.
		int top=(screenHeight-cardH()+Constants.PaneY_DCenter)/2;
		if (player%2==1)
		{
			if (MainActivity.isLandscape()) return top-getFrameHeight(Resource.IM_PANE_VERT)/2;
			return (Constants.PaneY_DTop-Constants.PaneY_Bottom)/2+getFrameHeight(Resource.IM_PANE_VERT);
		}
		else if (player==2) return Constants.PaneY_DTop;
		else if (!MainActivity.isLandscape()) return top;
		else return Constants.PaneY_Bottom;
	}
	
	public static void onCall()
	{
		// Leaves for the menu unless the score screen is showing.
		if (state == SCORE) return;
		nextGameState = Constants.STATE_MENU;
		Interface.menuSelection=0;
		screen.initGameState();
	}
	
	public static void heartsChooseCardsToPass(int player)
	{
		// Picks three cards one at a time, scanning the hand from its highest slot down. Only the
		// first card met in each suit (its highest) and the queen of spades are scored, and spades
		// below the queen score -1 so they are kept. getAIvalueToDiscard reads cards[curPlayer],
		// so curPlayer must equal player. The three chosen cards are then insertion-sorted by
		// correctOrder.
		int cardsNeeded=3;
		int[] cards1=cards[player];
		for (int i=0;i<cardsNeeded;i++)
		{
			int bestLocation=-1;
			int bestValue=-1;
			int bestSuit=-1;
			for (int j=cards1.length-1;j>=0;j--)
				if (cards1[j]>=0 && (bestLocation<0 || cards1[j]==QUEEN || suit(cards1[j])!=bestSuit))
				{				
					bestSuit=suit(cards1[j]);
					int value = (bestSuit==SPADES && cards1[j]<QUEEN?-1:getAIvalueToDiscard(j,null));
					if (bestLocation<0 || value>bestValue)
					{
						bestValue=value;
						bestLocation=j;
					}
				}
			passCards[player][i]=cards1[bestLocation];
			cards1[bestLocation]=-1;
		}
		for (int i=1;i<cardsNeeded;i++)
		{
			int j=0;
			while (j<i && correctOrder(passCards[player][j],passCards[player][i])) j++;
			if (j<i)
			{
				int card=passCards[player][i];
				for (int k=i;k>j;k--) passCards[player][k]=passCards[player][k-1];
				passCards[player][j]=card;
			}
		}
	}
	
	public static int turnAI()
	{		
		// In Spades the partner seat uses SpadesAI at the EASY and NORMAL levels, and every
		// computer seat uses it at HARD. Anything SpadesAI throws falls back to the built-in
		// heartsTurnAI or spadesTurnAI.
		if (game==SPADES && curPlayer==2)
		{
			try {
				SpadesAI spadesAI=new SpadesAI(gamePlay);
				switch (GameAILevel)
				{
					case EASY: return spadesAI.turnGameAICheat();
					case NORMAL: return spadesAI.turnGameAI();
				}
			} catch (Throwable t){System.out.println(t);}
		}
		if (game==SPADES && GameAILevel==Game.HARD)
		{
			try {return new SpadesAI(gamePlay).spadesTurnAIForMultiplayer();} catch (Throwable t){}
		}
		return game==HEARTS?heartsTurnAI():spadesTurnAI();		
	}
	
	public static int heartsTurnAI()
	{
		// Works on a copy of hasSuit refined by getHasSuit and returns a hand index.
		boolean[][] hasSuit=getHasSuit();		
		int[] myCards=cards[curPlayer];

		if (curPlayer==leadsTrick)
		{						
			// When leading while the queen of spades is unplayed, after the first trick, a seat
			// holding no spade from the queen up leads its highest spade.
			boolean found=false;
			if (!out[QUEEN] && !firstTrick)
			{
				int i=0;
				while (i<myCards.length && !(myCards[i]>=QUEEN && suit(myCards[i])==SPADES)) i++;
				found=i<myCards.length;						
			}
			boolean keepSpades=found || firstTrick || out[QUEEN];
			if (!keepSpades)
			{
				int i=myCards.length-1;
				while (i>=0 && !(myCards[i]>=0 && suit(myCards[i])==SPADES)) i--;
				if (i>=0) return i;
			}
			// Otherwise it considers the lowest valid card of each suit and leads the one with the
			// highest getAIvalueToPlay.
			int bestCard=-1;
			int leaderSuit=-1;
			int bestValueToPlay=-1;
			int i=0;
			while (i<myCards.length)
			{
				if (myCards[i]>=0 && suit(myCards[i])!=leaderSuit && isValid(i))
				{
					leaderSuit=suit(myCards[i]);
					int valueToPlay=getAIvalueToPlay(i,hasSuit);
					if (bestCard<0 || valueToPlay>bestValueToPlay)
					{
						bestValueToPlay=valueToPlay;
						bestCard=i;
					}
				}
				i++;				
			}
			// The queen is not led while the game's suit is closed unless it scores at least 1000;
			// the next valid card is led instead.
			if (!suitOpen && myCards[bestCard]==QUEEN && getAIvalueToPlay(bestCard,hasSuit)<1000)
			{
				selected=bestCard;
				findValid(1);
				bestCard=selected;
			}
			return bestCard;
		}

		// this player is not a leader
		int leaderSuit=suit(table[leadsTrick]);
		// leaderCard ends as the highest rank of the led suit on the table, and trickPoints as the
		// trick's penalty points.
		int leaderCard=value(table[leadsTrick]);
		int trickPoints=0;
		for (int i=0;i<PLAYERS;i++) if (table[i]>=0)
		{
			trickPoints+=heartsPoints(table[i]);
			if (suit(table[i])==leaderSuit) leaderCard=Math.max(leaderCard,value(table[i]));
		}
		
		if (hasSuit[curPlayer][leaderSuit])
		{
			// selected becomes the lowest valid card, which belongs to the led suit.
			selected=-1;
			findValid(1);
			boolean trickCanBeTaken=firstTrick;
			// The seat is the last to play the led suit when no seat after it, up to the leader,
			// is marked as holding that suit.
			int lastHasSuit=curPlayer+1;
			lastHasSuit%=PLAYERS;
			while (lastHasSuit!=leadsTrick && !hasSuit[lastHasSuit][leaderSuit]) lastHasSuit=(lastHasSuit+1)%PLAYERS;
			boolean lastMover=lastHasSuit==leadsTrick;
			// The seat takes the trick if even its lowest card wins. It also takes it if it plays
			// last to a pointless trick and its highest valid card has a discard value above 0.
			if (lastMover && value(myCards[selected])>leaderCard) trickCanBeTaken=true;
			if (lastMover && trickPoints==0)
			{
				findValid(-1);
				int value = getAIvalueToDiscard(selected, hasSuit);
				if (value > 0) trickCanBeTaken = true;
				else findValid(1);
			}			
			if (trickCanBeTaken)
			{
				// When taking, it plays its highest valid card, but not the queen if another card
				// is available. If spades were led and the king or ace is on the table, it drops
				// the queen under it.
				selected=0;
				findValid(-1);
				if (myCards[selected]==QUEEN) findValid(-1);
				if (leaderSuit==SPADES && leaderCard>QUEEN)
				{
					int j=0;
					while (j<myCards.length && myCards[j]!=QUEEN) j++;
					if (j<myCards.length) return j;
				}
				return selected;
			}
			// Otherwise it ducks with the highest card still below the trick's top rank.
			if (value(myCards[selected])<leaderCard) 
			{
				int best=selected, number=selected;
				while (number<myCards.length && !(myCards[number]>=0 && (value(myCards[number])>=leaderCard || suit(myCards[number])!=leaderSuit))) 
				{
					if (myCards[number]>=0 && myCards[best]!=QUEEN) best=number;
					number++;
				}				
				return best;
			}
			// When every card it holds in the suit beats the trick, it plays the lowest, stepping
			// past the queen.
			if (myCards[selected]==QUEEN) findValid(1);
			return selected;			
		}
		
		// Void in the led suit: starting from the highest valid card, it scores the top card of
		// each suit, and the queen, with getAIvalueToDiscard and discards the highest score.
		selected=0;
		findValid(-1);
		int bestLocation=selected;
		int bestValue=getAIvalueToDiscard(bestLocation,hasSuit);
		int bestSuit=suit(myCards[selected]);
		findValid(-1);
		while (selected<bestLocation) 
		{
			if (myCards[selected]!=QUEEN && suit(myCards[selected])==bestSuit) 
			{
				findValid(-1);				
				continue;
			}
			int value = getAIvalueToDiscard(selected,hasSuit);
			if (value>bestValue)
			{
				bestValue=value;
				bestLocation=selected;
			}
			bestSuit=suit(myCards[selected]);
			findValid(-1);
		}
		return bestLocation;
	}
	
	/**
	 * Scores how risky a card is to keep; higher means better to shed. For each card of the suit
	 * up to location, unplayed lower cards of the suit (own included) beyond twice the cards
	 * counted so far give 1000 each, divided by that count. The maximum is divided by one plus the
	 * smaller of the suit's cards outside the hand and the other seats holding the suit (3 when
	 * hasSuit is null). Example: a lone club ace, no clubs played: 12000/4 = 3000.
	 */
	public static int getAIvalueToDiscard(int location,boolean[][] hasSuit)
	{	
		int suit=suit(cards[curPlayer][location]);
		int i=suit*13;
		
		int cardsLE = 0;
		int cardsWL = 0;
		int bestResult = 0;
		for (int j = 0;j <= location;j++)
		{
			if (cards[curPlayer][j] >= 0 && suit(cards[curPlayer][j])==suit)
			{
				while (i < cards[curPlayer][j])
				{
					if (!out[i]) cardsLE++;
					i++;
				}
				int probabilityPenalty = Math.max(0, cardsLE-(cardsWL*2))*1000;
				cardsWL++;
				bestResult = Math.max(bestResult, probabilityPenalty/cardsWL);
			}
		}
		
		int valueSuit=0;
		for (int j=suit*13;j<(suit+1)*13;j++) if (!out[j]) valueSuit++;
		int countSuit=0;
		for (int j=0;j<cards[curPlayer].length;j++) if (cards[curPlayer][j]>=0 && suit(cards[curPlayer][j])==suit) countSuit++;
		int can=3;
		if (hasSuit!=null)
		{
			can=-1;
			for (int j=0;j<PLAYERS;j++) if (hasSuit[j][suit]) can++;
		}
		
		int penalty=Math.min(valueSuit-countSuit,can);

		if (penalty>0) bestResult/=(penalty+1);
		// In Hearts, while the queen of spades is unplayed, holding it adds 13000, and a king or
		// ace of spades adds 12000 when already scored above 0.
		if (game==HEARTS && suit==SPADES && !out[10])
		{
			if (cards[curPlayer][location]>=10)
			{
				if (cards[curPlayer][location]==10) bestResult+=13000;
				else if (bestResult>0) bestResult+=12000;				
			}
		}
		return bestResult;		
	}
	
	/**
	 * Scores leading a card: 1000 times the smaller of the suit's cards held by others and the
	 * other seats holding the suit, times the higher cards others hold, over 1 plus ten times the
	 * lower cards others hold. Example: a lone diamond two, no diamonds played, all seats holding
	 * diamonds: 1000*3*12/1 = 36000.
	 */
	public static int getAIvalueToPlay(int location,boolean[][] hasSuit)
	{
		int card=cards[curPlayer][location];
		int suit=suit(card);
		int can=-1;
		for (int i=0;i<PLAYERS;i++) if (hasSuit[i][suit]) can++;
		int valueSuit=0;
		int biggerSuit=0;
		for (int i=suit*13;i<(suit+1)*13;i++)
		{
			if (!out[i])
			{
				valueSuit++;
				if (i>card) biggerSuit++;
			}
		}
		int countSuit=0;
		int biggerCount=0;		
		for (int i=0;i<cards[curPlayer].length;i++) if (cards[curPlayer][i]>=0 && suit(cards[curPlayer][i])==suit) 
		{
			countSuit++;
			if (cards[curPlayer][i]>card) biggerCount++;
		}
		return 1000*Math.min(valueSuit-countSuit,can)*(biggerSuit-biggerCount)/(1+10*((valueSuit-countSuit)-(biggerSuit-biggerCount)));
	}
	
	public static boolean checkNil()
	{
		// Accepts nil with at most three spades, all below value 7; it runs at bidding time, when
		// no slot is empty.
		int[] myCards=cards[curPlayer];
		int spades=0;
		for (int i=0;i<myCards.length;i++) if (suit(myCards[i])==SPADES) 
		{
			spades++;
			if (spades>3) return false;
			if (value(myCards[i])>=7) return false;
		}
		return true;
	}
	
	public static int spadesMakeBid()
	{
		int[] myCards=cards[curPlayer];
		int myBid=0;
		// very bad
		boolean veryBad=false;
		// Looks for a spade of value 11 or more (king or ace), counting the spades before it.
		int good=0;
		int spades=0;
		while (good<myCards.length && !(suit(myCards[good])==SPADES && value(myCards[good])>=11)) 
		{
			if (suit(myCards[good])==SPADES) spades++;
			good++;
		}
		// With no such spade and at most three spades, the hand bids nil if each card's value,
		// divided by its 1-based place within its suit counted from the lowest, stays at or below
		// max(3, 6 - place).
		if (spades<=3 && good>=myCards.length) 
		{
			veryBad=true;
			int leader=-1;
			int card=0;
			int j=0;
			while (j<myCards.length && veryBad)
			{
				if (suit(myCards[j])!=leader)
				{
					leader=suit(myCards[j]);
					card=0;
				}
				card++;
				veryBad=value(myCards[j])/card<=Math.max(3,6-card);
				j++;
			}
			// Seat 2 does not bid nil after seat 0 has already bid nil; seat 0 bids before seat 2
			// when the leader is seat 0 or 3.
			if (curPlayer==2 && bid[0]==0 && (leadsTrick==0 || leadsTrick==3)) veryBad=false;
			if (veryBad) return 0;
		}
		
		// bad
		myBid=50;
		for (int i=SPADES;i<SPADES+4;i++)		
		{
			int suit=(i+SPADES)%4;
			int count=0;
			for (int j=0;j<myCards.length;j++) if (suit(myCards[j])==suit) count++;
			int exist=0;
			for (int j=myCards.length-1;j>=0;j--) if (suit(myCards[j])==suit)
			{
				switch (value(myCards[j]))
				{
					case ACE: myBid+=suit==SPADES?100:90; exist++; break;
					case KING: if (count>1)
					{
						if (suit==SPADES) myBid+=100;
						else myBid+=(exist>0?(count<5?80:60):(count<5?60:40));
					}
					exist++;
					break;
					case QUEEN: if (count>2) 
					{
						myBid+=(suit==SPADES?60+exist*20:(exist>0?(count<5?40:20):(count<5?30:10)));
					}
					break;					
				}
			}						
			if (count>=4 && suit==SPADES) myBid+=(count-3)*100;
		}
		myBid=Math.max(1,myBid/100);
		
		// rest
		int[] curScore=new int[] {0,0};
		// Sums the bids already made by each team, from the leader up to this seat; curScore here
		// is a local array.
		int t=leadsTrick;
		while (t!=curPlayer)
		{
			curScore[t%2]+=bid[t];
			t++;
			t%=PLAYERS;
		}
		
		// A bid never takes the team past 13 tricks, and it drops by one when all bids together
		// would pass 13, though that drop never goes below 1.
		myBid=Math.min(myBid,13-curScore[curPlayer%2]);
		if (myBid>13-(curScore[0]+curScore[1]) && myBid>1) myBid--;
		myBid=Math.max(0,myBid);
		
		// After seat 0's nil, seat 2 bids at least 1.
		if (myBid==0 && curPlayer==2 && bid[0]==0 && (leadsTrick==0 || leadsTrick==3)) myBid++;
		
		return myBid;
	}

	public static int spadesTurnAI()
	{
		boolean[][] hasSuit=getHasSuit();
		int[] myCards=cards[curPlayer];

		// leaderSuit is -1 when this seat leads.
		int leaderSuit=curPlayer==leadsTrick?-1:suit(table[leadsTrick]);
						
		// the player currently winning the trick
		int you=leadsTrick;
		if (curPlayer!=leadsTrick)
		{
			int t=leadsTrick;
			while (t!=curPlayer)
			{
				if (cardIsBigger(table[t],table[you])) you=t;
				t++;
				t%=PLAYERS;
			}
		}
		int[] predictedScore=new int[]{0,0};
						
		// mustTake is set when this seat bid or has already taken a trick. safe is set when, in
		// addition, its partner bid nil and has no trick, so this seat covers the partner.
		int partner=(curPlayer+2)%4;		
		boolean mustTake=false;
		boolean safe=false;
		int partnerCard=table[partner];
		if (bid[curPlayer]!=0 || curScore[curPlayer]!=0)
		{
			if (bid[partner]==0 && curScore[partner]==0) safe=true;
			mustTake=true;
		}
		
		predictedScore[0]=curScore[0]+curScore[2];
		predictedScore[1]=curScore[1]+curScore[3];
		
		// safe ends once the partner has played and another seat is winning.
		if (safe && partnerCard>=0 && you!=partner) safe=false;
		
		// predictedScore starts from each team's tricks and adds this trick to the winner's team
		// when no unplayed card can beat the winning card.
		if (curPlayer!=leadsTrick)
		{
			int card=table[you];
			int possible=0;
			while (possible<52 && (out[possible] || !cardIsBigger(possible,card))) possible++;
			if (possible>=52) predictedScore[you%2]++;
		}
		// With both opponents out of spades, this team is credited with the larger of this seat's
		// spades and the other unplayed spades.
		if (!hasSuit[(curPlayer+1)%4][SPADES] && !hasSuit[(curPlayer+3)%4][SPADES])
		{
			int spadesInHand=0;
			for (int j=0;j<myCards.length;j++) if (myCards[j]>=0 && suit(myCards[j])==SPADES) spadesInHand++;
			int spadesOut=0;
			for (int j=0;j<13;j++)	if (!out[j]) spadesOut++;			
			int spadesLeft=spadesOut-spadesInHand;
			if (curPlayer!=leadsTrick && suit(table[you])==SPADES)
			{				
				if (leaderSuit==SPADES || !hasSuit[curPlayer][leaderSuit]) spadesInHand--;
				if (you==partner) spadesLeft++;
			}
			predictedScore[curPlayer%2]+=Math.max(spadesInHand,spadesLeft);
		}
		else if (hasSuit[curPlayer][SPADES])
		{
			// Otherwise this seat's spades are counted from the highest down. A spade is counted
			// as lost when the unplayed higher spades (plus a beating spade on the table)
			// outnumber the spades already counted plus those already lost.
			int j=myCards.length-1;
			int allSpades=0;
			int spadesLeft=0;
			while (j>=0)
			{
				if (myCards[j]>=0 && suit(myCards[j])==SPADES)
				{
					int countLeft=0;
					int spadeLeft=myCards[j]+1;
					while (spadeLeft%13!=0) 
					{
						if (!out[spadeLeft]) countLeft++;
						spadeLeft++;
					}
					if (curPlayer!=leadsTrick && (leaderSuit==SPADES || !hasSuit[curPlayer][leaderSuit]) && cardIsBigger(table[you],myCards[j])) countLeft++;
					if (countLeft>allSpades && countLeft>allSpades+spadesLeft) spadesLeft++;
					allSpades++;
				}
				j--;
			}
			predictedScore[curPlayer%2]+=allSpades-spadesLeft;
		}
				
		// With the partner out of spades, the opponents are credited with the unplayed spades not
		// answered by this seat's higher spades, divided by weWinSpades rounding up; weWinSpades
		// is 2 when both opponents still hold spades.
		if (!hasSuit[partner][SPADES])
		{
			int weWinSpades=1;
			if (hasSuit[(curPlayer+1)%4][SPADES] && hasSuit[(curPlayer+3)%4][SPADES]) weWinSpades=2;
			int outSpades=0;
			int left=0;
			for (int j=12;j>=0;j--)
			{
				if (out[j]) continue;
				int myHigherSpades=0;
				for (int k=0;k<myCards.length;k++) if (myCards[k]>=0 && suit(myCards[k])==SPADES && myCards[k]>=j) 
				myHigherSpades+=weWinSpades+1;
				if (curPlayer!=leadsTrick && (curPlayer+1)%4!=leadsTrick && you==partner && cardIsBigger(table[you],j)) myHigherSpades++;
				if (left<myHigherSpades) left++;
				outSpades++;
			}
			predictedScore[(curPlayer+1)%2]+=(outSpades-left+weWinSpades-1)/weWinSpades;
		}
		int t=bid[0];
		t+=bid[2];
		// mustTake stays set only while seats 0 and 2 are predicted short of their bid, or while
		// seats 1 and 3 are short and seats 0 and 2's tricks plus that bid stay within 13. It is
		// also cleared once seats 1 and 3 reach their bid and their tricks plus the 0-2 bid pass
		// 13.
		if (!((predictedScore[0]<t || predictedScore[1]<bid[1]+bid[3]) && (predictedScore[0]<t || predictedScore[0]+bid[1]+bid[3]<=13)))
		{
			mustTake=false;
		}			
		else if ((predictedScore[1]>=bid[1]+bid[3]) && (predictedScore[1]+t > 13))
		{
			mustTake=false;
		}
		
		if (curPlayer==leadsTrick)
		{
			// When leading to win, the highest valid card of each suit is scored with
			// AIcardTakingValue. A spade scoring 0 or more is led at once; otherwise the best
			// non-negative score is led.
			if (mustTake || safe)
			{							
				selected=0;
				findValid(-1);							
				int bestLocation=selected;
				int bestValue=AIcardTakingValue(myCards[selected]);
				if (suit(myCards[selected])==SPADES && bestValue>=0) return selected;
				findValid(-1);
				while (selected<bestLocation)
				{
					if (suit(myCards[bestLocation])!=suit(myCards[selected]))
					{
						int valueToCompare=AIcardTakingValue(myCards[selected]);
						if (valueToCompare>=0)
						{
							if (suit(myCards[selected])==SPADES) return selected;
							if (valueToCompare>bestValue)
							{
								bestLocation=selected;
								bestValue=valueToCompare;
							}
						}
					}
					findValid(-1);
				}
				if (bestValue>=0) return bestLocation;	
			}												
			// Otherwise it leads the lowest card of a non-spade suit in which the partner is void,
			// skipping a suit when the partner is not nil and the seat after the partner is void
			// in it but still holds spades.
			for (int i=0;i<4;i++)
			{
				if (i==SPADES) continue;
				if (hasSuit[curPlayer][i] && !hasSuit[partner][i])
				{
					if (!(bid[partner]==0 || hasSuit[(curPlayer+3)%4][i] || !hasSuit[(curPlayer+3)%4][SPADES])) continue;
					int j=0;
					while (!(myCards[j]>=0 && suit(myCards[j])==i)) j++;
					return j;
				}
			}
			// Seat 2 covering a nil partner leads its highest non-spade card. Empty slots hold -1,
			// which Java's truncating division puts in suit 0, so the loop from suit 1 skips them.
			if (safe && curPlayer==2) 
			{
				int bestHigh=0,bestCard=-1;
				for (int s=1;s<4;s++) for (int j=0;j<myCards.length;j++) if (suit(myCards[j])==s && value(myCards[j])>value(bestHigh))
				{
					bestHigh=myCards[j];
					bestCard=j;
				}
				if (bestCard>=0) return bestCard;
			}
			// Otherwise it leads the lowest card of its shortest non-spade suit, leading spades
			// only when it holds nothing else.
			int[] counter = new int[4];
			for (int j=0;j<myCards.length;j++) if (myCards[j]>=0) counter[suit(myCards[j])]++;
			int maxLocation=0;
			for (int i=1;i<4;i++) if (counter[i]>0 && (counter[maxLocation]==0 || counter[maxLocation]>counter[i] && i!=SPADES || maxLocation==SPADES)) maxLocation=i;
			int j=0;
			while (!(myCards[j]>=0 && suit(myCards[j])==maxLocation)) j++;
			return j;
		}
		
		// lastToGo becomes false when any later seat other than the partner matches this seat in
		// holding or lacking the led suit.
		boolean lastToGo=true;
		t=(curPlayer+1)%PLAYERS;
		while (t!=leadsTrick) 
		{
			if (!((hasSuit[curPlayer][leaderSuit]!=hasSuit[t][leaderSuit]) || t==partner)) lastToGo=false;
			t++;
			t%=PLAYERS;
		}
		selected=-1;
		findValid(1);
		// The seat tries to win when mustTake or safe is set, except against a winning opponent
		// who bid nil and has no tricks, when this seat is void in the led suit or its lowest card
		// would not beat that card.
		if ((mustTake || safe) && !(partner!=you && bid[you]<=0 && curScore[you]<=0 && (!hasSuit[curPlayer][leaderSuit] || !cardIsBigger(myCards[selected],table[you]))))
		{
			if (hasSuit[curPlayer][leaderSuit] && suit(table[you])==leaderSuit)
			{											
				// When following suit and the led suit is winning, it plays its highest valid card
				// if that card likely wins, beats the trick and a later seat can still change the
				// trick. Otherwise, against an opponent or when covering, it plays the highest
				// card if only safe is set, or the cheapest card of the led suit above the winner.
				selected=0;
				findValid(-1);
				if (!lastToGo && AIcardTakingValue(myCards[selected])>=0 && myCards[selected]>table[you] && (partner!=you || AIcardTakingValue(table[partner])<0 || safe)) return selected;
				if ((partner!=you || safe) && myCards[selected]>table[you])
				{
					if (!mustTake) return selected;
					for (int i=0;i<myCards.length;i++) if (myCards[i]>=0 && suit(myCards[i])==leaderSuit && myCards[i]>=table[you]) return i;
				}
			}
			// Void in the led suit but holding spades, it trumps with the lowest spade that beats
			// the trick when mustTake is set, or with the highest when only safe is set.
			if (!hasSuit[curPlayer][leaderSuit] && hasSuit[curPlayer][SPADES] && (safe || partner!=you))
			{						
				int i=mustTake?0:myCards.length-1;
				int di=mustTake?1:-1;
				while (i>=0 && i<myCards.length && !(myCards[i]>=0 && suit(myCards[i])==SPADES && cardIsBigger(myCards[i],table[you]))) i+=di;
				if (i>=0 && i<myCards.length) return i;
			}
		}  
						
		// While still needing tricks, it plays the valid card with the lowest AIcardTakingValue,
		// preferring non-spades.
		if (mustTake)
		{
			int i=-1;	
			int value=0;
			for (int j=0;j<myCards.length;j++)
			{
				if (myCards[j]>=0 && isValid(j))
				{
					int valueToCompare=AIcardTakingValue(myCards[j]);
					if (i<0 || suit(myCards[j])!=SPADES && (suit(myCards[i])==SPADES || valueToCompare<value))
					{
						value=valueToCompare;
						i=j;
					}
				}
			}
			return i;
		}

		// Otherwise the seat ducks under foreSpadesInThisHand. When the partner is winning and
		// this seat is not nil, the threshold rises to the lowest unplayed card held elsewhere
		// that beats the partner's card, starting from the ace of spades (card 12).
		int foreSpadesInThisHand=table[you];		
		if (you==partner && (bid[curPlayer]!=0 || curScore[curPlayer]!=0))
		{
			int bestCard=12;
			for (int j=0;j<52;j++) if (!out[j] && cardIsBigger(j,foreSpadesInThisHand) && cardIsBigger(bestCard,j))
			{
				int i=0;
				while (i<myCards.length && myCards[i]!=j) i++;
				if (i>=myCards.length) bestCard=j;
			}
			foreSpadesInThisHand=bestCard;
		}
		t=(curPlayer+1)%4;
		// lastWithSuit becomes false when this seat is void in the led suit or a later opponent
		// holds it.
		boolean lastWithSuit=true;
		while (t!=leadsTrick) 
		{
			boolean hasLeaderSuit=hasSuit[curPlayer][leaderSuit];
			if ((!hasLeaderSuit || hasSuit[t][leaderSuit]) && t!=partner) lastWithSuit=false;
			t++;
			t%=PLAYERS;
		}
		// The threshold becomes the ace of spades when lastWithSuit holds and the partner is
		// winning with this seat not nil. The same happens when no valid card stays at or under
		// the threshold.
		if (lastWithSuit && you==partner && (bid[curPlayer]!=0 || curScore[curPlayer]!=0)) foreSpadesInThisHand=12;
		if (lastWithSuit)
		{
			int i=0;
			while (i<myCards.length && !(myCards[i]>=0 && !cardIsBigger(myCards[i],foreSpadesInThisHand) && isValid(i))) i++;
			if (i>=myCards.length) foreSpadesInThisHand=12;
		}

		// Among valid cards not above the threshold, a spade replaces a non-spade choice, and a
		// higher discard value replaces any choice.
		int greaterValue=0;
		int bestCard=-1;
		for (int i=myCards.length-1;i>=0;i--)
		{
			if (myCards[i]>=0 && !cardIsBigger(myCards[i],foreSpadesInThisHand) && isValid(i))
			{
				int greater=getAIvalueToDiscard(i,hasSuit);				
				if (bestCard<0 || (suit(myCards[i])==SPADES && suit(myCards[bestCard])!=SPADES) || greater>greaterValue)
				{
					bestCard=i;
					greaterValue=greater;
				}
			}
		}
		if (bestCard>=0) return bestCard;

		// With nothing under the threshold, it plays the lowest valid card by cardIsBigger.
		for (int i=0;i<myCards.length;i++) if (myCards[i]>=0 && (bestCard<0 || cardIsBigger(myCards[bestCard],myCards[i])) && isValid(i)) bestCard=i;
		return bestCard;
	}


	public static int AIcardTakingValue(int checkCard)
	{
		// With higher cards of the suit held by others, returns -1000 times their count over one
		// plus the lower cards others hold; otherwise returns the suit's card count held by
		// others, 0 or more. Example: a heart king with the ace and 7 lower hearts elsewhere gives
		// -1000*1/(7+1) = -125.
		int suit=suit(checkCard);
		int i=suit*13;
		int left=0;
		int biggerLeft=0;
		while (i<(suit+1)*13)
		{
			if (!out[i]) 
			{
				left++;
				if (i>checkCard) biggerLeft++;
			}
			i++;
		}
		int my=0;
		int biggerMy=0;
		for (int j=0;j<cards[curPlayer].length;j++) if (cards[curPlayer][j]>=0 && suit(cards[curPlayer][j])==suit) 
		{
			my++;
			if (cards[curPlayer][j]>checkCard) biggerMy++;
		}
		int better=left-my;
		int biggerLeft1=biggerLeft-biggerMy;
		if (biggerLeft1>0) return -1000*biggerLeft1/(better+1-biggerLeft1);
		return better;
	}
	
	public static boolean[][] getHasSuit()
	{
		// Returns a copy of hasSuit for the AI. A suit with no unplayed card outside this seat's
		// hand is marked void for every seat, and this seat's own row comes from its actual hand.
		boolean[][] newHasSuit=new boolean[4][];
		for (int i=0;i<4;i++)
		{
			newHasSuit[i]=new boolean[4];
			System.arraycopy(hasSuit[i],0,newHasSuit[i],0,4);
		}
		int[] myCards1=cards[curPlayer];
		int[] mySuits = new int[4];
		for (int i = 0;i < myCards1.length;i++) if (myCards1[i] >= 0) mySuits[suit(myCards1[i])]++;
		int[] totalSuits = new int[4];
		for (int i = 0;i < 52;i++) if (!out[i]) totalSuits[suit(i)]++;
		for (int i = 0;i < 4;i++)
		{
			if (totalSuits[i] - mySuits[i] <= 0) for (int j = 0;j < 4;j++) newHasSuit[j][i] = false;
			newHasSuit[curPlayer][i] = mySuits[i] > 0;
		}
		return newHasSuit;
	}
	
	public static void save()
	{
		try
		{
			// Writes game and state, then, for any state other than 0, the flags, seats, round as
			// a short, out, and per seat its hasSuit flags, 13 cards, table card, total as a
			// short, hand score, and either three pass cards (Hearts) or the bid. PublishedScore
			// and NeverReview follow. Cards are signed bytes, so -1 reads back as -1. load reads
			// the same order. An exception before the copy leaves data as it was.
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);			
			dos.writeByte(game);
			dos.writeByte(state);
			if (state!=0)
			{
				dos.writeByte(suitOpen?1:0);
				dos.writeByte(firstTrick?1:0);
				dos.writeByte(curPlayer);
				dos.writeByte(leadsTrick);
				dos.writeShort(round);
				for (int i=0;i<MAX_CARDS;i++) dos.writeByte(out[i]?1:0);
				for (int i=0;i<PLAYERS;i++)
				{
					for (int j=0;j<4;j++) dos.writeByte(hasSuit[i][j]?1:0);
					for (int j=0;j<13;j++) dos.writeByte(cards[i][j]);
					dos.writeByte(table[i]);
					dos.writeShort(score[i]);
					dos.writeByte(curScore[i]);
					if (game==HEARTS) for (int j=0;j<3;j++) dos.writeByte(passCards[i][j]);
					else dos.writeByte(bid[i]);
				}
			}			
			dos.writeInt(PublishedScore);
			dos.writeByte(NeverReview?1:0);			
			
			byte[] savedData=baos.toByteArray();
			System.arraycopy(savedData,0, data, Constants.DATA_SAVE, savedData.length);
		}
		catch (Exception ex)
		{
		}
		try
		{
			// History goes to its own buffer, dataHistory, as ints.
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);			
			dos.writeInt(prevState);
			dos.writeInt(historyDrawCount);
			dos.writeInt(historyCount);
			for (int i=0;i<MAX_CARDS;i++) dos.writeInt(history[i]);

			byte[] savedData=baos.toByteArray();
			System.arraycopy(savedData,0, dataHistory, 0, savedData.length);			
		}
		catch (Exception ex)
		{
		}		
	}
	
	public static void load()
	{
		try
		{
			interstitialCounter=interstitialRound;
			// The purchase flag comes from shared preferences, not from the save data.
			FullVersion=MainActivity.getActivity().getSharedPreferences("spadesFree", 0).getBoolean("buyState", false);
			ByteArrayInputStream bais=new ByteArrayInputStream(data,Constants.DATA_SAVE,Constants.DATA_SIZE-Constants.DATA_SAVE);
			DataInputStream dis=new DataInputStream(bais);
			
			game=dis.readByte();
			state=dis.readByte();
			
			// Needs game, and must run before anything sorts hands.
			makeSuitsOrder();
			if (state!=0)
			{
				suitOpen=dis.readByte()!=0;
				firstTrick=dis.readByte()!=0;
				curPlayer=dis.readByte();
				leadsTrick=dis.readByte();
				round=dis.readShort();
				
				out=new boolean[52];
				for (int j=0;j<MAX_CARDS;j++) out[j]=dis.readByte()!=0;
				
				hasSuit=new boolean[PLAYERS][];
				cards=new int[PLAYERS][];			
				// Fresh arrays replace the current ones; passCards or bid is created according to
				// game, matching what save wrote.
				table=new int[4];
				score=new int[PLAYERS];
				curScore=new int[PLAYERS];
				if (game==HEARTS) passCards=new int[PLAYERS][];
				else bid=new int[PLAYERS];
				for (int i=0;i<PLAYERS;i++)
				{
					hasSuit[i]=new boolean[4];
					for (int j=0;j<4;j++) hasSuit[i][j]=dis.readByte()!=0;
					cards[i]=new int[13];
					for (int j=0;j<13;j++) cards[i][j]=dis.readByte();
					table[i]=dis.readByte();
					score[i]=dis.readShort();
					curScore[i]=dis.readByte();
					if (game==HEARTS)
					{
						passCards[i]=new int[3];
						for (int j=0;j<3;j++) passCards[i][j]=dis.readByte();
					}
					else bid[i]=dis.readByte();
				}
				
				// Clears seat 0's selection so that no card shows as raised.
				if (curPlayer==0 && (state==THINKING || state==PASS_CARDS)) selected=-1;				
			}
			PublishedScore=dis.readInt();
			NeverReview=dis.readByte()>0;
			
			// The AI level is read from byte 48 of data, as in startNewGame.
			GameAILevel=data[48];
		}
		catch (Exception ex)
		{
		}
		try
		{
			// A separate try, so a failed history read leaves the game state already loaded in
			// place.
			ByteArrayInputStream bais=new ByteArrayInputStream(dataHistory);
			DataInputStream dis=new DataInputStream(bais);
			
			prevState=dis.readInt();
			historyDrawCount=dis.readInt();
			historyCount=dis.readInt();
			for (int i=0;i<MAX_CARDS;i++) history[i]=dis.readInt();
		}
		catch (Exception ex)
		{
		}
	}
	
	static void drawHistory(Graphics g)
	{					
		// Seat 0's hand is drawn greyed, and each seat's card from the shown trick is drawn at its
		// pane with the winner bits masked off.
		int y=screenHeight-cardH();			
		if (!MainActivity.isLandscape()) y=screenHeight-Constants.softkeyheight-(int)(Constants.CardH*1.05f);
		
		for (int i=0; i<cards[0].length; i++) 
		{
			if (cards[0][i]<0) continue;
			int x=getCardX(i);
			drawCard(g,cards[0][i],x,y+Constants.Game_CardDY_notvalid,0,false);
		}

		for (int i=0;i<PLAYERS;i++)
		{
			int j=historyDrawCount*4+i;			
			int x=getPaneX(i)+Constants.PANE_OFFSET_X;
			int paneY=getPaneY(i)+Constants.PANE_OFFSET_Y;
			if (j<history.length && history[j]>0) drawCard(g,(history[j]-1)&0xffff,x,paneY,0,true);
		}
		// Stored here for procKey's next hit test.
		leftArrowX=Constants.PANE_OFFSET_X;
		leftArrowY=(screenHeight-getFrameHeight(Resource.IM_ARROW_LEFT))/2;
		rightArrowX=screenWidth-getFrameWidth(Resource.IM_ARROW_RIGHT)-Constants.PANE_OFFSET_X;
		rightArrowY=(screenHeight-getFrameHeight(Resource.IM_ARROW_RIGHT))/2;
		if (historyDrawCount>0)
		{
			drawFrame(g,selectLeft?R.drawable.arrow_left_push_3:Resource.IM_ARROW_LEFT,leftArrowX,leftArrowY,20);
		}
		if (historyDrawCount<historyCount/4 && historyDrawCount<(history.length-1)/4)
		{
			drawFrame(g,selectRight?R.drawable.arrow_right_push_3:Resource.IM_ARROW_RIGHT,rightArrowX,rightArrowY,20);
		}
		setColor(BaseClass.FontColor.RED);
		// Page label "shown/total"; the total includes the trick in progress and is capped at 13.
		drawString(g,(historyDrawCount+1)+"/"+Math.min(history.length/4,historyCount/4+1),HistoryButtonX+getFrameWidth(Resource.IM_SCROLL)/2,HistoryButtonY*2+getFrameHeight(Resource.IM_SCROLL),17,2);
	}
	
	static void drawHistoryButton(Graphics g)
	{
		// The button position is stored for procKey, which hit-tests against the last paint.
		HistoryButtonY=Constants.PANE_OFFSET_X;
		Image img=getImage(state==STATE_HISTORY?Resource.IM_SCROLLFADE:Resource.IM_SCROLL);
		g.drawImage(img,HistoryButtonX=screenWidth-img.getWidth()-Constants.PANE_OFFSET_X,HistoryButtonY,20);		
	}
}
