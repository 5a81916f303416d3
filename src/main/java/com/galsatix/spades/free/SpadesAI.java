/*
 * Chooses bids and cards for computer players in a four-seat Spades game, where cards are numbered
 * 0 to 51 so that suit is card/13 and rank is card%13, with spades as suit 0 and trump. A state is
 * copied from Game's static fields or from another SpadesAI, and spadesTurnAI and spadesMakeBid
 * pick moves by fixed rules. turnGameAI and getBidAI go further: they redeal the cards held by the
 * other three seats with makeShuffle, play each candidate to the end of the hand on a copy, and
 * add up the team score differences from calcScore. Play runs chooseCard, then slideCard, then
 * slideTrick once four cards are down, with turn dispatching on state and calcScore closing the
 * hand when seat 0 has no cards left.
 */
package com.galsatix.spades.free;

class SpadesAI {

    public static final int PLAYERS = 4;
    public static final int PLAYER_CARDS = 13;
    public static final int MAX_CARDS = 52;
    public static final int NONE = 0;
    public static final int CLUBS = 1;
    /**
     * Suit numbers match suit(card); SPADES being 0 is what lets cardIsBigger make a spade beat
     * every other suit.
     */
    public static final int SPADES = 0;
    public static final int HEARTS = 3;
    public static final int DIAMONDS = 2;
    /**
     * Rank values as returned by value(card), with the ace highest at 12.
     */
    public static final int ACE = 12;
    public static final int KING = 11;
    public static final int QUEEN = 10;
    /**
     * Values for state, read by turn and set by slideCard, slideTrick, spadesBetTricks and
     * slidePassedCards.
     */
    public static final int SLIDE_CARD = 2;
    public static final int SLIDE_TRICK = 3;
    public static final int THINKING = 1;
    public static final int PASS_CARDS = 4;
    public static final int PASSED_CARDS = 5;
    public static final int BET_TRICKS = 6;
    public static final int SCORE = 7;
    public static final int SLIDE_MY_CARDS = 8;
    public static final int SLIDE_HIS_CARDS = 9;
    public static final int QUEEN_OF_SPADES = 10;
    public static int MAX_SCORE_HEARTS = 100;
    public static int MAX_SCORE_SPADES = 500;
    /**
     * Static, so every instance shares it; level 2 lets seats 1 and 3 take the partner-aware
     * branches of spadesTurnAI that otherwise only seats 0 and 2 take.
     */
    public static int GameAILevel = 0;
    /**
     * Static index into score of the team whose lead over the other team makeFullGame and
     * playAllGame return; each constructor sets it to 0 when seat 2 is to move and to 1 otherwise.
     */
    public static int intWho = 0;
    public int state;
    /**
     * Cards already played, indexed by card number; slideCard marks each card as soon as it has
     * been put on the table.
     */
    public boolean[] out = new boolean[MAX_CARDS];
    /**
     * Indexed [player][suit]; a suit turns false once chooseCard sees the player fail to follow
     * it, and makeShuffle then deals no card of that suit to that player.
     */
    public boolean[][] hasSuit = new boolean[PLAYERS][PLAYERS];
    /**
     * Each seat's 13 slots hold card numbers, with -1 for a slot whose card has been played.
     */
    public int[][] cards = new int[PLAYERS][PLAYER_CARDS];
    public int curPlayer;
    /**
     * The card each seat has put into the current trick, indexed by seat, or -1 when there is
     * none.
     */
    public int[] table = {-1, -1, -1, -1};
    public int step;
    /**
     * The seat that led the current trick or, while bidding, the seat that bid first; slideCard
     * and spadesBetTricks both stop when curPlayer comes back to it.
     */
    public int leadsTrick;
    /**
     * The suit that isValid looks past when checking whether the player holds any other suit;
     * copies leave it at 0, spades.
     */
    public int game = 0;
    /**
     * Team points written by calcScore, with seats 0 and 2 sharing one total and seats 1 and 3 the
     * other; copies start at zero, so a playout scores that one hand only.
     */
    public int[] score = new int[PLAYERS];
    /**
     * Tricks taken this hand by each seat, raised by slideTrick.
     */
    public int[] curScore = new int[PLAYERS];
    /**
     * Tricks bid per seat; 0 is a nil bid, which calcScore scores as plus or minus 100.
     */
    public int[] bid = new int[PLAYERS];
    /**
     * Display rank of each suit, used by correctOrder to group a sorted hand.
     */
    public int[] suitOrder = new int[PLAYERS];
    /**
     * suitOpen turns true once any spade is played, after which a spade may be led; firstTrick is
     * cleared by slideTrick.
     */
    public boolean suitOpen, firstTrick;
    /**
     * Slot cursor moved by findValid; spadesTurnAI uses it to walk a hand from either end.
     */
    public int selected;
    public int[][] drawnCards;
    public int round;
    int lastCard;
    boolean[] deck = new boolean[MAX_CARDS];
    /**
     * Playouts per decision: turnGameAI runs NUM_TRY minus the cards in hand, and getBidAI runs
     * all 43.
     */
    int NUM_TRY = 43;

    SpadesAI() {
    }

    SpadesAI(Game game) {
        // Each array is copied only when Game's field is non-null, so a missing one leaves this
        // instance's defaults; score, game, state and selected are never copied.
        if (Game.out != null) System.arraycopy(Game.out, 0, out, 0, MAX_CARDS);
        if (Game.hasSuit != null) for (int i = 0; i < PLAYERS; i++)
            System.arraycopy(Game.hasSuit[i], 0, hasSuit[i], 0, PLAYERS);
        if (Game.cards != null) for (int i = 0; i < PLAYERS; i++)
            System.arraycopy(Game.cards[i], 0, cards[i], 0, PLAYER_CARDS);
        if (Game.bid != null)
            System.arraycopy(Game.bid, 0, bid, 0, PLAYERS);
        if (Game.suitOrder != null)
            System.arraycopy(Game.suitOrder, 0, suitOrder, 0, PLAYERS);

        if (Game.curScore != null)
            System.arraycopy(Game.curScore, 0, curScore, 0, PLAYERS);
        if (Game.table != null)
            System.arraycopy(Game.table, 0, table, 0, PLAYERS);

        step = Game.step;
        curPlayer = Game.curPlayer;
        leadsTrick = Game.leadsTrick;
        suitOpen = Game.suitOpen;
        firstTrick = Game.firstTrick;

        GameAILevel = Game.GameAILevel;
        intWho = curPlayer != 2 ? 1 : 0;
    }

    SpadesAI(SpadesAI game) {

        // Copy used by each playout, so simulated moves never touch the instance that spawned
        // them; score again starts at zero here.
        if (game.out != null) System.arraycopy(game.out, 0, out, 0, MAX_CARDS);
        if (game.hasSuit != null) for (int i = 0; i < PLAYERS; i++)
            System.arraycopy(game.hasSuit[i], 0, hasSuit[i], 0, PLAYERS);
        if (game.cards != null) for (int i = 0; i < PLAYERS; i++)
            System.arraycopy(game.cards[i], 0, cards[i], 0, PLAYER_CARDS);
        if (game.bid != null)
            System.arraycopy(game.bid, 0, bid, 0, PLAYERS);
        if (game.suitOrder != null)
            System.arraycopy(game.suitOrder, 0, suitOrder, 0, PLAYERS);

        if (game.curScore != null)
            System.arraycopy(game.curScore, 0, curScore, 0, PLAYERS);
        if (game.table != null)
            System.arraycopy(game.table, 0, table, 0, PLAYERS);

        step = game.step;
        curPlayer = game.curPlayer;
        leadsTrick = game.leadsTrick;
        suitOpen = game.suitOpen;
        firstTrick = game.firstTrick;

        intWho = curPlayer != 2 ? 1 : 0;
    }

    /**
     * AI code
     **/
    int turnGameAI() {
        // Returns a slot in the current hand. When the partner bid above zero or has already taken
        // a trick, each legal slot is scored by random playouts; otherwise the choice is left to
        // spadesTurnAI alone.
        int i;
        int partner = (curPlayer + 2) % PLAYERS;
        if (bid[partner] != 0 || curScore[partner] != 0) {
            int[] val = new int[PLAYER_CARDS];
            int gameBid = bid[partner] + bid[curPlayer];
            int gameCurScore = curScore[partner] + curScore[curPlayer];
            // needPenalty is static and is read by calcScore in every playout: it is true while
            // the team's combined bid is at least the tricks it already holds.
            needPenalty = gameBid >= gameCurScore;
            int invalid = 0;
            int valid = 0;
            int totalValid = 0;
            for (i = 0; i < PLAYER_CARDS; i++) {
                if (cards[curPlayer][i] >= 0) totalValid++;
                if (!isValid(i)) {
                    // A large negative total keeps illegal slots from ever winning the argmax
                    // below.
                    val[i] = -1048575;
                    invalid++;
                } else valid = i;
            }
            // Exactly one legal slot remains, so there is nothing to compare.
            if (invalid == PLAYER_CARDS - 1) return valid;
            // The heuristic pick is kept as the tiebreaker.
            valid = spadesTurnAI();
            // Fewer cards in hand give more rounds: 30 with 13 cards left and 40 with 3 left. Each
            // round redeals once and plays every legal slot to the end of the hand on that same
            // deal, so the totals compare like with like.
            for (i = 0; i < NUM_TRY - totalValid; i++) {
                makeShuffle();
                for (int j = 0; j < PLAYER_CARDS; j++) {
                    if (!isValid(j)) continue;
                    val[j] += makeFullGame(j);
                    restoreGame();
                }
            }
            int q = 0;
            // The first slot with the highest total wins; illegal slots sit far below every real
            // total.
            for (i = 0; i < PLAYER_CARDS; i++) if (val[i] > val[q]) q = i;
            // On a tie with the heuristic card, that card is returned instead.
            if (val[q] == val[valid]) return valid;
            return q;
        } else return spadesTurnAI();
    }

    /**
     * Like turnGameAI, but runs one playout per legal slot on the hands as they are, with no
     * redeal, and does not set needPenalty.
     */
    int turnGameAICheat() {
        int partner = (curPlayer + 2) % PLAYERS;
        if (bid[partner] != 0 || curScore[partner] != 0) {
            int i;
            int[] val = new int[PLAYER_CARDS];
            int invalid = 0;
            int valid = 0;
            for (i = 0; i < PLAYER_CARDS; i++) {
                if (!isValid(i)) {
                    val[i] = -1048575;
                    invalid++;
                } else valid = i;
            }
            if (invalid == PLAYER_CARDS - 1) return valid;
            for (i = 0; i < PLAYER_CARDS; i++) {
                if (!isValid(i)) continue;
                val[i] += makeFullGame(i);
                restoreGame();
            }
            // The heuristic pick stands unless another slot beats its total by more than 5. With
            // the pick at 40, a slot must reach 46 to replace it, and after that later slots need
            // only exceed the new best.
            int q = spadesTurnAI();
            int c = val[q] + 5;
            for (i = 0; i < PLAYER_CARDS; i++) if (val[i] > c) {
                q = i;
                c = val[i];
            }
            return q;
        } else return spadesTurnAI();
    }

    void restoreGame() {
    }

    //bidAI
    int getBidAI() {
        // Returns either the heuristic bid from spadesMakeBid or one of 1 to 4. Each of 43 rounds
        // redeals the unseen cards and plays a whole hand for every candidate, with the other
        // seats bidding by rule.
        int i, c;
        int[] rate = new int[PLAYER_CARDS + 1];
        int bids = spadesMakeBid();
        for (c = 0; c < NUM_TRY; c++) {
            makeShuffle();
            rate[bids] += makeFullBidGame(bids);
            for (i = 1; i < 5; i++) if (i != bids) rate[i] += makeFullBidGame(i);
        }
        // A candidate replaces the current choice only with a strictly higher total, so ties
        // favour the heuristic bid and then the lower number.
        for (i = 1; i < 5; i++)
            if (rate[i] > rate[bids]) bids = i;
        return bids;
    }

    /**
     * The same comparison without a redeal, with one playout per candidate and candidates 1 to 6.
     */
    int getBidAICheat() {
        int i;
        int[] rate = new int[PLAYER_CARDS + 1];
        int q = spadesMakeBid();

        rate[q] += makeFullBidGame(q);
        for (i = 1; i < 7; i++) if (i != q) rate[i] += makeFullBidGame(i);
        for (i = 1; i < 7; i++) if (rate[i] > rate[q]) q = i;
        return q;
    }

    /**
     * cards functions
     **/
    static boolean needPenalty;

    /**
     * Keeps every opponent's slot count but changes which cards they hold. The pool is every card
     * the other three seats hold, gathered in card order and then shuffled by swapping each
     * position with a random one.
     */
    void makeShuffle() {
        boolean[] r = new boolean[MAX_CARDS];
        int[] cc = new int[PLAYER_CARDS];
        System.arraycopy(cards[curPlayer], 0, cc, 0, PLAYER_CARDS);
        int i;

        int[] temp = new int[MAX_CARDS];
        boolean[] temp2 = new boolean[MAX_CARDS];
        for (i = 0; i < MAX_CARDS; i++) r[i] = false;
        for (i = 0; i < PLAYERS; i++) {
            if (i == curPlayer) continue;
            for (int j = 0; j < PLAYER_CARDS; j++) {
                int c = cards[i][j];
                if (c >= 0 && c < MAX_CARDS) r[c] = true;
            }

        }
        int z = 0;
        for (i = 0; i < MAX_CARDS; i++) {
            if (r[i]) {
                temp2[z] = true;
                temp[z] = i;
                z++;
            }
        }

        for (i = 0; i < z; i++) {
            // The range check skips any pick outside 0 to z-1.
            int w = BaseClass.random(z);
            if (w >= 0 && w < z) {
                int k = temp[i];
                temp[i] = temp[w];
                temp[w] = k;
            }
        }
        // deal the unknown cards again, keeping suits a player is known to be void in away from him
        for (i = 0; i < PLAYERS; i++) {
            if (i == curPlayer) continue;
            for (int j = 0; j < PLAYER_CARDS; j++) {
                if (cards[i][j] < 0) continue;
                // Takes the first unused pooled card whose suit this seat is still marked as
                // holding; if every remaining card is in a suit the seat is void in, the slot
                // keeps its old card.
                int q = 0;
                while (q < z && (!temp2[q] || !hasSuit[i][suit(temp[q])])) q++;
                if (q < z) {
                    cards[i][j] = temp[q];
                    temp2[q] = false;
                }

            }
        }
        // sortHands reorders all four hands, so the current hand is put back from the saved copy;
        // turnGameAI indexes its totals by slot and would mix up cards if that hand moved.
        sortHands();
        System.arraycopy(cc, 0, cards[curPlayer], 0, PLAYER_CARDS);
    }

    void manageCards() {

    }

    /**
     * Plays slot j for the current seat and returns false only when that card finished the hand
     * and calcScore ran; a card that does not complete a trick always returns true.
     */
    boolean playCard(int j) {
        state = THINKING;
        chooseCard(j);
        slideCard();
        if (state == SLIDE_TRICK) {
            slideTrick();
            return state == THINKING;
        }
        return true;
    }

    int makeFullGame(int j) {
        SpadesAI copy = new SpadesAI(this);
        // When the card ends the hand, the score difference is read from the copy at once;
        // otherwise every seat plays on through spadesTurnAI until the hand is over.
        return (copy.playCard(j) ? copy.playAllGame() : (copy.score[intWho] - copy.score[intWho ^ 1]));
    }

    int makeFullBidGame(int bid) {
        SpadesAI copy = new SpadesAI(this);
        // The candidate bid is set on the copy's current seat before the remaining seats bid.
        copy.bid[curPlayer] = bid;
        return copy.playAllBidGame();
    }

    int playAllGame() {
        boolean finished;
        // Loops until a trick is collected with seat 0's hand empty, which leaves state at
        // SLIDE_TRICK after calcScore; whichever seat is to play chooses through spadesTurnAI.
        do {
            state = THINKING;
            chooseCard(spadesTurnAI());
            slideCard();
            if (state == SLIDE_TRICK) {
                slideTrick();
                finished = state != THINKING;
            } else finished = false;
        } while (!finished);
        return (score[intWho] - score[intWho ^ 1]);
    }

    int playAllBidGame() {
        // spadesBetTricks first moves past the seat that has just bid; each later seat then bids
        // by rule until the turn reaches leadsTrick and state becomes THINKING.
        state = 0;
        spadesBetTricks();
        while (state != THINKING) {
            bid[curPlayer] = spadesMakeBid();
            spadesBetTricks();
        }
        return playAllGame();
    }

    /**
     * Scores one hand for each team, where round 0 is seats 0 and 2 and round 1 is seats 1 and 3,
     * adding to any points already in score.
     */
    void calcScore() {
        for (int round = 0; round < 2; round++) {
            int total = bid[round] + bid[round + 2];
            int tricks = 0;
            for (int i = round; i < PLAYERS; i += 2) {
                // Each nil bidder adds 100 if it took no trick and loses 100 otherwise; its tricks
                // still count toward the team total.
                if (bid[i] == 0) score[round] += (curScore[i] > 0 ? -100 : 100);
                tricks += curScore[i];
            }
            // A made contract adds ten per bid trick and a missed one subtracts the same, so bid 4
            // with 3 tricks gives -40.
            score[round] += total * 10 * (tricks >= total ? 1 : -1);
            if (tricks > total) {
                // x is the units digit of the score, kept in 0..9 even for negative scores, and y
                // is the overtricks. Crossing a multiple of ten costs 100 per ten: bid 2 with 12
                // tricks scores 20, then x=0 and y=10, giving 20 + 10 - 100 = -70. Below that,
                // each overtrick adds 1, or with needPenalty set nets -4: bid 4 with 6 tricks
                // gives 40 - 8 = 32.
                int x = (score[round] % 10 + 10) % 10;
                int y = tricks - total;
                if (x + y >= 10)
                    score[round] += y - (x + y) / 10 * 100;
                else if (needPenalty) score[round] += y - 5 * (tricks - total);
                else score[round] += y;
            }
            // Both seats of a team carry the same total, so score can be read by seat or by team
            // index.
            score[round + 2] = score[round];
        }
    }

    /**
     * Insertion sort of every hand by correctOrder; each card is placed before the first card it
     * should precede, so played slots (-1) drift to the end of each hand.
     */
    void sortHands() {
        for (int j = 0; j < PLAYERS; j++)
            for (int i = 1; i < cards[j].length; i++) {
                int t = cards[j][i];
                int k = 0;
                while (k < i && correctOrder(cards[j][k], t)) k++;
                for (int h = i; h > k; h--) cards[j][h] = cards[j][h - 1];
                cards[j][k] = t;
            }
    }

    /**
     * True when a may stay ahead of b: empty slots sort last, cards of one suit go by number, and
     * different suits go by suitOrder.
     */
    boolean correctOrder(int a, int b) {
        if (b < 0) return true;
        if (a < 0) return false;
        if (suit(a) == suit(b)) return a < b;
        else return suitOrder[suit(a)] < suitOrder[suit(b)];
    }

    static int suit(int a) {
        return a / PLAYER_CARDS;
    }

    static int value(int a) {
        return a % PLAYER_CARDS;
    }

    static boolean cardIsBigger(int a, int b) {
        // Between two non-spades of different suits neither counts as bigger, so slideCard keeps
        // the earlier winner and an off-suit discard never takes a trick.
        if (suit(a) == suit(b)) return value(a) > value(b);
        else return (suit(a) == 0 && suit(b) != 0);
    }

    /**
     * Game Logic Functions
     **/
    boolean isValid(int i) {
        // Says whether the current seat may play slot i under follow-suit rules; an empty slot
        // never may, and during PASS_CARDS any held card may.
        int k;
        if (cards[curPlayer][i] < 0) return false;
        if (state == PASS_CARDS) return true;
        // look for a card outside the trump suit
        for (k = 0; k < cards[curPlayer].length; k++)
            if (cards[curPlayer][k] >= 0 && suit(cards[curPlayer][k]) != game) break;
        boolean otherSuit = k < cards[curPlayer].length;
        // A leader may not open with a spade before spades are broken, unless only spades remain.
        if (curPlayer == leadsTrick && suit(cards[curPlayer][i]) == SPADES && otherSuit && !suitOpen) return false;
        if (curPlayer == leadsTrick) return true;
        // A follower must play the led suit if it holds any card of it; otherwise any card is
        // allowed.
        int suit = suit(table[leadsTrick]);
        for (k = 0; k < cards[curPlayer].length; k++)
            if (cards[curPlayer][k] >= 0 && suit(cards[curPlayer][k]) == suit) break;
        return k >= cards[curPlayer].length || suit(cards[curPlayer][i]) == suit;
    }

    void chooseCard(int k) {
        // Moves slot k's card onto the table and empties the slot. Failing to follow the led suit
        // marks the seat void in it, which makeShuffle and getHasSuit then respect; for the leader
        // the compared card is its own, so nothing is marked.
        table[curPlayer] = cards[curPlayer][k];
        cards[curPlayer][k] = -1;
        if (suit(table[curPlayer]) == SPADES) suitOpen = true;
        if (suit(table[curPlayer]) != suit(table[leadsTrick]))
            hasSuit[curPlayer][suit(table[leadsTrick])] = false;
        step = 0;
        // Only seat 0's hand is re-sorted here, so the other hands keep their slot order until
        // makeShuffle sorts them.
        if (curPlayer == 0) sortHands();
    }

    void deleteCard(int i) {
        // Builds a copy of drawnCards that is one row shorter and lacks row i; i must lie within
        // the array.
        int[][] temp2 = new int[drawnCards.length - 1][];
        System.arraycopy(drawnCards, 0, temp2, 0, i);
        System.arraycopy(drawnCards, i + 1, temp2, i, drawnCards.length - i - 1);
        drawnCards = temp2;
    }

    void findValid(int dir) {
        // Steps selected by dir, wrapping around, until it lands on a legal slot; adding the hand
        // length before the modulo lets -1 wrap to 12. It never ends if no slot is legal. From
        // selected 0 with dir -1 it tries slot 12 first, and from -1 with dir 1 it tries slot 0
        // first.
        selected += dir;
        selected += cards[curPlayer].length;
        selected %= cards[curPlayer].length;
        while (!isValid(selected)) {
            selected += dir;
            selected += cards[curPlayer].length;
            selected %= cards[curPlayer].length;
        }
    }

    int getAIvalueToDiscard(int k, boolean[][] hSuit) {
        // Scores how much playing slot k as a discard is worth, from the unplayed cards of its
        // suit that lie below each of the seat's cards up to slot k. h only moves upward, so the
        // seat's cards of that suit are expected in ascending slot order.
        int j, h;
        int i = suit(cards[curPlayer][k]);
        int valMin = i * PLAYER_CARDS;
        h = valMin;
        int count = 0;
        int lower = 0;
        int bestValue = 0;
        int aiValue;
        for (j = 0; j <= k; j++) {
            if (cards[curPlayer][j] < 0 || suit(cards[curPlayer][j]) != i) continue;
            while (h < cards[curPlayer][j]) {
                if (!out[h]) count++;
                h++;
            }
            // Each own card scores 1000 times the unplayed cards below it, less two per own card
            // already passed, divided by its place in the run. Value 5 with nothing played gives 5
            // * 1000 / 1 = 5000; a second own card at value 9 counts 9 below, giving (9 - 2) *
            // 1000 / 2 = 3500.
            aiValue = Math.max(0, count - 2 * lower) * 1000;
            lower++;
            aiValue /= lower;
            bestValue = Math.max(bestValue, aiValue);
        }
        int liveCards = 0;
        int valMax = (i + 1) * PLAYER_CARDS;
        for (h = valMin; h < valMax; h++) if (!out[h]) liveCards++;
        j = 0;
        int ownCards = 0;
        while (j < cards[curPlayer].length) {
            if (cards[curPlayer][j] >= 0 && suit(cards[curPlayer][j]) == i) ownCards++;
            j++;
        }
        int numPlayers = 0;
        if (hSuit == null) {
            numPlayers = PLAYERS - 1;
        } else {
            numPlayers = -1;
            for (j = 0; j < PLAYERS; j++) if (hSuit[j][i]) numPlayers++;
        }
        // The best score is divided by one more than the other seats still able to hold the suit,
        // capped by the suit's unplayed cards outside this hand. With 13 unplayed, 2 of them held
        // here and all seats marked holding it, c = min(11, 3) = 3, so 5000 becomes 1250.
        int c = Math.min(liveCards - ownCards, numPlayers);
        if (c > 0) {
            c++;
            bestValue /= c;
        }
        return bestValue;
    }

    int AIcardTakingValue(int k) {
        // Rates card k against the unplayed cards of its suit held elsewhere. A card that no
        // outside card can beat returns how many of its suit are still out there, which is zero or
        // more; otherwise the result is negative, and larger in size the more outside cards beat
        // it.
        int liveCards, mine;
        int liveHigher, mineHigher;
        liveCards = 0;
        mine = 0;
        liveHigher = 0;
        mineHigher = 0;
        for (int h = 0; h < PLAYER_CARDS; h++) {
            if (!out[suit(k) * PLAYER_CARDS + h]) {
                liveCards++;
                if (suit(k) * PLAYER_CARDS + h > k) liveHigher++;
            }
        }
        for (int h = 0; h < cards[curPlayer].length; h++) {
            if (cards[curPlayer][h] >= 0 && suit(cards[curPlayer][h]) == suit(k)) {
                mine++;
                if (cards[curPlayer][h] > k) mineHigher++;
            }
        }
        liveCards -= mine;
        liveHigher -= mineHigher;
        if (liveHigher > 0) {
            // With 10 outside cards of the suit, 2 of them higher, rest is 9 and the result is
            // -1000 * 2 / 9 = -222.
            int rest = liveCards + 1 - liveHigher;
            if (rest > 0) return -1000 * liveHigher / rest;
        }
        return liveCards;
    }

    /**
     * CPU logic functions
     **/
    void turn() {
        // Advances the game one step according to state. In BET_TRICKS seat 0 is skipped here,
        // while the other seats bid by spadesMakeBid and pass the turn on.
        manageCards();
        switch (state) {
            case THINKING:
                chooseCard(spadesTurnAI());
                break;
            case SLIDE_TRICK:
                slideTrick();
                break;
            case SLIDE_CARD:
                slideCard();
                break;
            case SCORE:
                break;
            case SLIDE_MY_CARDS:
            case SLIDE_HIS_CARDS:
                slidePassedCards();
                break;
            case BET_TRICKS:
                if (curPlayer != 0) {
                    bid[curPlayer] = spadesMakeBid();
                    spadesBetTricks();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spades Functions
     **/

    boolean[][] getHasSuit() {
        // Returns a copy of hasSuit sharpened by counting: a suit with no unplayed cards outside
        // this hand is marked absent for every seat, and the current seat's row follows its own
        // hand exactly.
        boolean[][] hSuit = new boolean[PLAYERS][];
        for (int i = 0; i < PLAYERS; i++) {
            hSuit[i] = new boolean[PLAYERS];
            System.arraycopy(hasSuit[i], 0, hSuit[i], 0, PLAYERS);
        }
        int[] mySuitCounts = new int[PLAYERS];
        for (int i = 0; i < cards[curPlayer].length; i++) {
            if (cards[curPlayer][i] < 0) continue;
            mySuitCounts[suit(cards[curPlayer][i])]++;
        }
        int[] liveSuitCounts = new int[PLAYERS];
        for (int i = 0; i < MAX_CARDS; i++) if (!out[i]) liveSuitCounts[suit(i)]++;
        for (int i = 0; i < PLAYERS; i++) {
            if (liveSuitCounts[i] - mySuitCounts[i] <= 0) for (int j = 0; j < PLAYERS; j++) hSuit[j][i] = false;
            hSuit[curPlayer][i] = mySuitCounts[i] > 0;
        }
        return hSuit;
    }

    void slideCard() {
        // Records the played card as out and passes the turn. When the turn comes back to the
        // leader all four cards are down, so the trick's winner becomes curPlayer and state
        // becomes SLIDE_TRICK.
        step++;
        out[table[curPlayer]] = true;
        curPlayer++;
        curPlayer %= PLAYERS;
        state = THINKING;
        if (curPlayer == leadsTrick) {
            step = 0;
            state = SLIDE_TRICK;
            curPlayer = leadsTrick;
            // Starting from the leader's card, each seat is compared with the best so far, so a
            // spade or a higher card of the led suit takes over.
            for (int i = 0; i < PLAYERS; i++) if (cardIsBigger(table[i], table[curPlayer])) curPlayer = i;
        }
    }

    void slideTrick() {
        // Credits the trick to curPlayer and clears the table. Only seat 0's hand is checked for
        // cards: if any remain, the winner leads next; otherwise calcScore ends the hand and state
        // stays SLIDE_TRICK.
        firstTrick = false;
        curScore[curPlayer]++;
        for (int i = 0; i < PLAYERS; i++) {
            table[i] = -1;
        }

        int k = 0;
        for (int i = 0; i < cards[0].length; i++) if (cards[0][i] >= 0) k++;
        if (k > 0) {
            leadsTrick = curPlayer;
            state = THINKING;
        } else calcScore();
    }

    void slidePassedCards() {
        state = PASSED_CARDS;
    }

    int spadesMakeBid() {
        int h;
        // Returns a bid from the current full hand. The nil test and the honour scan read the hand
        // as runs of one suit in ascending order, as sortHands leaves it.
        int[] myCards = cards[curPlayer];
        int spades = 0;
        // Scans until the first spade king or ace, counting spades along the way; reaching the end
        // means no such spade is held, and spades then counts every spade.
        for (h = 0; h < myCards.length && (suit(myCards[h]) != SPADES || value(myCards[h]) < KING); h++)
            if (suit(myCards[h]) == SPADES) spades++;
        if (spades <= 3 && h >= myCards.length) {
            // bid nil when every card is low enough for its place in its suit
            int lastSuit = -1;
            boolean low = true;
            int inSuit = 0;
            for (h = 0; h < myCards.length && low; h++) {
                if (suit(myCards[h]) != lastSuit) {
                    lastSuit = suit(myCards[h]);
                    inSuit = 0;
                }
                inSuit++;
                // By integer division, the first card of a suit may have a value up to 5, the
                // second up to 9 and the third up to 11, and from the fourth on any value passes.
                low = value(myCards[h]) / inSuit <= Math.max(3, 6 - inSuit);
            }
            if (low) return 0;
        }
        // Hundredths of a trick; the total starts at 50 and is divided by 100 with truncation
        // below.
        int pointBid = 50;

        for (int i = 0; i < PLAYERS; i++) {
            int suit = (i + SPADES) % PLAYERS;
            int mySuit = 0;
            for (h = 0; h < myCards.length; h++)
                if (suit(myCards[h]) == suit) mySuit++;
            int control = 0;
            // Walks the suit from the highest slot down. An ace adds 100 in spades or 90
            // elsewhere; a king adds points only with another card of its suit but raises control
            // either way; a queen adds points only with two others and never raises control.
            for (h = myCards.length - 1; h >= 0; h--) {
                if (suit(myCards[h]) != suit) continue;

                switch (value(myCards[h])) {
                    case KING:
                        if (mySuit > 1) {
                            if (suit == SPADES) pointBid += 100;
                            else if (control > 0) pointBid += mySuit < 5 ? 80 : 60;
                            else pointBid += mySuit < 5 ? 60 : 40;
                        }
                        break;
                    case QUEEN:
                        if (mySuit > 2) {
                            if (suit == SPADES) pointBid += control * 20 + 60;
                            else if (control > 0) pointBid += mySuit < 5 ? 40 : 20;
                            else pointBid += mySuit < 5 ? 30 : 10;
                        }
                        continue;
                    case ACE:
                        pointBid += (suit == SPADES) ? 100 : 90;
                        break;
                    default:
                        continue;
                }
                control++;
            }
            // Every spade beyond the third adds a full trick.
            if (mySuit >= 4 && suit == SPADES) {
                mySuit -= 3;
                pointBid += 100 * mySuit;
            }

        }
        // The ace and king of spades among five spades, plus the ace of hearts, give 50 + 100 +
        // 100 + 200 + 90 = 540, a bid of 5.
        int bidTricks = pointBid / 100;
        bidTricks = Math.max(1, bidTricks);
        int[] otherBids = {0, 0};
        // Sums the bids already made this round by seat parity, from the first bidder up to this
        // seat. The bid is capped so this team's total stays within 13, then lowered by one if it
        // would push all bids so far past 13.
        for (int j = leadsTrick; j != curPlayer; j++, j %= PLAYERS)
            otherBids[j % 2] += bid[j];
        bidTricks = Math.min(bidTricks, PLAYER_CARDS - otherBids[curPlayer % 2]);
        if (bidTricks > PLAYER_CARDS - otherBids[0] - otherBids[1] && bidTricks > 1) bidTricks--;
        bidTricks = Math.max(0, bidTricks);

        return bidTricks;
    }

    void spadesBetTricks() {
        // Passes the bid to the next seat; bidding ends, with state THINKING, once the turn
        // reaches leadsTrick again.
        curPlayer++;
        curPlayer %= PLAYERS;
        if (curPlayer == leadsTrick) state = THINKING;
    }

    int defValue(int card) {
        // Counts the unplayed cards of card's suit that rank below it and are not in this hand:
        // the loop over out counts every unplayed lower card, own ones included, and the first
        // loop takes the own ones back off.
        int num = 0;
        for (int h = 0; h < cards[curPlayer].length; h++)
            if (cards[curPlayer][h] >= 0 && suit(cards[curPlayer][h]) == suit(card) && value(cards[curPlayer][h]) < value(card))
                num--;
        for (int h = 0; h < out.length; h++) {
            if (out[h] || suit(h) != suit(card) || value(h) >= value(card)) continue;
            num++;
        }
        return num;
    }

    /**
     * Picks a slot for the current seat by rule. It first estimates the tricks each team will end
     * with, uses that to decide whether the seat still wants tricks, and then picks a lead or a
     * follow.
     */
    int spadesTurnAI() {
        int aiValue;
        int bestValue, testedValue;
        int i, j, h, q;
        boolean[][] hSuit = getHasSuit();
        int[] myCards = cards[curPlayer];

        // mySuit is the led suit, or -1 for the leader; maxSuit becomes the seat whose card is
        // winning the trick so far.
        int mySuit = curPlayer == leadsTrick ? -1 : suit(table[leadsTrick]);
        int maxSuit = leadsTrick;
        if (curPlayer != leadsTrick) for (j = leadsTrick; j != curPlayer; j++, j %= PLAYERS)
            if (cardIsBigger(table[j], table[maxSuit])) maxSuit = j;

        // noBids starts true when this seat bid above zero or has already taken a trick.
        // freePartner also needs the partner to have bid nil with no trick yet, and is dropped if
        // the partner has already played and is not winning.
        boolean noBids = bid[curPlayer] != 0 || curScore[curPlayer] != 0;
        boolean freePartner = noBids && bid[(curPlayer + 2) % PLAYERS] == 0 && curScore[(curPlayer + 2) % PLAYERS] == 0;
        if (freePartner && table[(curPlayer + 2) % PLAYERS] >= 0 && maxSuit != (curPlayer + 2) % PLAYERS)
            freePartner = false;
        // The team counts are fixed to seats 0/2 and 1/3, whichever seat is to play.
        int myTeamTrickScore = curScore[0] + curScore[2];
        int hisTeamTrickScore = curScore[1] + curScore[3];

        if (curPlayer != this.leadsTrick) {
            // If no unplayed card beats the winning card, the trick is counted as won by the
            // winning seat's team.
            i = 0;
            while (i < MAX_CARDS && (out[i] || !cardIsBigger(i, table[maxSuit]))) i++;
            if (i >= MAX_CARDS) {
                if (maxSuit % 2 == 0) myTeamTrickScore++;
                else hisTeamTrickScore++;
            }
        }
        // When both opponents are marked void in spades, the current seat's team is credited with
        // the larger of its own spades and the other unplayed spades, adjusted when a spade is
        // already winning this trick.
        if (!(hSuit[(curPlayer + 1) % PLAYERS][0]) && !(hSuit[(curPlayer + 3) % PLAYERS][0])) {
            int mySpades = 0;
            for (i = 0; i < myCards.length; i++)
                if (myCards[i] >= 0 && suit(myCards[i]) == SPADES) mySpades++;
            int[] hisSpades = new int[PLAYERS];
            for (i = 0; i < PLAYER_CARDS; i++)
                if (!out[SPADES * PLAYER_CARDS + i]) hisSpades[SPADES]++;
            hisSpades[SPADES] -= mySpades;
            if (curPlayer != this.leadsTrick && suit(table[maxSuit]) == SPADES) {
                if (mySuit == SPADES || !hSuit[curPlayer][mySuit]) mySpades--;
                if (maxSuit == (curPlayer + 2) % PLAYERS) hisSpades[SPADES]++;
            }
            if (curPlayer % 2 == 0) myTeamTrickScore += Math.max(mySpades, hisSpades[SPADES]);
            else hisTeamTrickScore += Math.max(mySpades, hisSpades[SPADES]);
        } else if (hSuit[curPlayer][SPADES]) {
            // Otherwise, when holding spades, they are walked from the highest slot down. h counts
            // the unplayed spades above each one, plus one when the trick's winning card beats it;
            // a spade whose h exceeds the spades counted so far plus the unguarded ones becomes
            // unguarded and is subtracted.
            i = myCards.length - 1;
            int spadeTricks = 0;
            int unguarded = 0;
            while (i >= 0) {
                if (myCards[i] >= 0 && suit(myCards[i]) == SPADES) {
                    int num = myCards[i] + 1;
                    h = 0;
                    while (num % PLAYER_CARDS != 0) {
                        if (!out[num]) h++;
                        num++;
                    }
                    if (curPlayer != this.leadsTrick && (mySuit == SPADES || !hSuit[curPlayer][mySuit])) {
                        if (cardIsBigger(table[maxSuit], myCards[i])) h++;
                    }
                    if (h > spadeTricks && h > spadeTricks + unguarded) unguarded++;
                    spadeTricks++;
                }
                i--;
            }

            spadeTricks -= unguarded;
            if (curPlayer % 2 == 0) myTeamTrickScore += spadeTricks;
            else hisTeamTrickScore += spadeTricks;
        }
        // With the partner void in spades, estimates the spade tricks of the team of seat
        // curPlayer+1. testedHeight is 2 when both opponents hold spades and 1 otherwise. Each
        // unplayed spade counts, less those this seat covers, and the result is divided by
        // testedHeight rounding up: 5 spades with 3 covered at height 2 give (2 + 1) / 2 = 1.
        if (!hSuit[(curPlayer + 2) % PLAYERS][SPADES]) {
            int cCount = 0;
            int testedHeight = hSuit[(curPlayer + 1) % PLAYERS][SPADES] ? (hSuit[(curPlayer + 3) % PLAYERS][SPADES] ? 2 : 1) : 1;
            int spadeTricks = 0;
            int covers;
            for (int k = PLAYER_CARDS - 1; k >= 0; k--) {
                if (out[k]) continue;
                covers = 0;
                for (i = 0; i < myCards.length; i++)
                    if (myCards[i] >= 0 && suit(myCards[i]) == SPADES && myCards[i] >= k)
                        covers += testedHeight + 1;
                if (curPlayer != leadsTrick) {
                    int num = curPlayer + 1;
                    num %= PLAYERS;
                    if (num != leadsTrick && maxSuit == (curPlayer + 2) % PLAYERS && cardIsBigger(table[maxSuit], k))
                        covers++;
                }
                if (cCount < covers) cCount++;
                spadeTricks++;
            }

            spadeTricks -= cCount;

            spadeTricks += testedHeight - 1;
            spadeTricks /= testedHeight;
            if ((curPlayer + 1) % PLAYERS % 2 == 0) myTeamTrickScore += spadeTricks;
            else hisTeamTrickScore += spadeTricks;
        }

        // noBids survives only while some team is short of its combined bid, and while no team
        // that has reached its bid would exceed 13 tricks when added to the other team's bid.
        noBids = noBids && (myTeamTrickScore < bid[0] + bid[2] || hisTeamTrickScore < bid[1] + bid[3])
                && (myTeamTrickScore < bid[0] + bid[2] || myTeamTrickScore + bid[1] + bid[3] <= PLAYER_CARDS)
                && (hisTeamTrickScore < bid[1] + bid[3] || hisTeamTrickScore + bid[0] + bid[2] <= PLAYER_CARDS);
        if (curPlayer == leadsTrick) {
            if (noBids || freePartner) {
                // From the highest legal slot down, looks for a card that no outside card can
                // beat. A spade like that is led at once; otherwise each card in a different suit
                // from j's is compared, and the one with the most outside cards of its suit wins.
                // The walk ends when findValid wraps past slot 0 back above j.
                selected = 0;
                findValid(-1);
                j = selected;
                bestValue = AIcardTakingValue(myCards[selected]);

                if (suit(myCards[selected]) == SPADES && bestValue >= 0) return selected;
                findValid(-1);
                while (selected < j) {
                    if (suit(myCards[j]) != suit(myCards[selected])) {
                        testedValue = AIcardTakingValue(myCards[selected]);
                        if (testedValue >= 0) {
                            if (suit(myCards[selected]) == SPADES) return selected;
                            else if (testedValue > bestValue) {
                                bestValue = testedValue;
                                j = selected;
                            }
                        }
                    }
                    findValid(-1);


                }
                if (bestValue >= 0) return j;
            }

            // Leads the first slot of a suit the partner is void in, so the partner can play a
            // spade on it. This is skipped when the partner bid above zero and the seat playing
            // last is also void there but holds spades.
            for (i = 0; i < PLAYERS; i++) {
                int bidder = curPlayer;
                if (hSuit[bidder][i] && !hSuit[(curPlayer + 2) % PLAYERS][i]) {
                    if (bid[(curPlayer + 2) % PLAYERS] != 0 && !hSuit[(curPlayer + 3) % PLAYERS][i]
                            && hSuit[(curPlayer + 3) % PLAYERS][SPADES]) continue;
                    j = 0;
                    while (myCards[j] < 0 || suit(myCards[j]) != i) j++;
                    if (isValid(j)) return j;
                }

            }
            // With the partner on nil, leads the legal card of highest rank across suits, the
            // first found winning ties; seats 1 and 3 do this only at GameAILevel 2.
            if (freePartner && (curPlayer == 2 || curPlayer == 0 || GameAILevel == 2)) {
                j = -1;
                bestValue = -1;
                for (i = 0; i < PLAYERS; i++) for (h = 0; h < myCards.length; h++)
                    if (myCards[h] >= 0 && suit(myCards[h]) == i && isValid(h) && value(myCards[h]) > bestValue) {
                        j = h;
                        bestValue = value(myCards[h]);
                    }
                if (j >= 0) return j;

            }
            // Falls back to the shortest non-spade suit, using spades only when nothing else
            // remains, and leads that suit's first slot.
            int[] mySuits = new int[PLAYERS];
            for (h = 0; h < myCards.length; h++)
                if (myCards[h] >= 0) mySuits[suit(myCards[h])]++;
            bestValue = 0;
            for (int k = 1; k < PLAYERS; k++)
                if (mySuits[k] > 0) if (mySuits[bestValue] == 0 || ((mySuits[bestValue] > mySuits[k] && k != SPADES)) || bestValue == SPADES)
                    bestValue = k;
            for (h = 0; h < myCards.length; h++) if (myCards[h] >= 0 && suit(myCards[h]) == bestValue) break;
            return h;
        } else if (curPlayer == 2 || curPlayer == 0 || GameAILevel == 2) {
            // With the partner on nil, tries to beat the winning card in the led suit. If the
            // partner has already played, the first slot that beats the running best is played;
            // otherwise the walk keeps raising and ends on the last such card. If nothing beats
            // it, the first led-suit slot is used, and without any led-suit card the first card
            // that beats the winner is played.
            if (freePartner) {
                i = table[maxSuit];
                mySuit = suit(table[leadsTrick]);
                q = -1;
                for (h = 0; h < myCards.length; h++)
                    if (myCards[h] >= 0 && suit(myCards[h]) == mySuit && (q == -1 || cardIsBigger(myCards[h], i))) {
                        if (cardIsBigger(myCards[h], i)) {
                            i = myCards[h];
                            if (table[(curPlayer + 2) % PLAYERS] >= 0) {
                                q = h;
                                break;
                            }
                        }
                        q = h;
                    }
                if (q >= 0) return q;
                for (h = 0; h < myCards.length; h++) {
                    if (myCards[h] >= 0 && cardIsBigger(myCards[h], i)) return h;
                }
            }
            // On its own nil with no trick taken, starts from the first led-suit slot and moves up
            // to higher cards that still stay under the winning card; holding none of the led
            // suit, it plays the highest-ranked non-spade.
            if (bid[curPlayer] == 0 && curScore[curPlayer] == 0) {
                i = table[maxSuit];
                mySuit = suit(table[leadsTrick]);
                q = -1;
                j = -1;
                for (h = 0; h < myCards.length; h++)
                    if (myCards[h] >= 0 && suit(myCards[h]) == mySuit && (j == -1 || cardIsBigger(i, myCards[h])) && (j == -1 || cardIsBigger(myCards[h], j))) {
                        j = myCards[h];
                        q = h;
                    }
                if (q >= 0) return q;

                for (h = 0; h < myCards.length; h++)
                    if (myCards[h] >= 0 && suit(myCards[h]) != SPADES && (j == -1 || value(myCards[h]) > value(j))) {
                        j = myCards[h];
                        q = h;
                    }
                if (q >= 0) return q;
            }
        }
        // openTrick is cleared when any later opponent matches this seat in holding, or lacking,
        // the led suit.
        boolean openTrick = true;
        for (h = (curPlayer + 1) % PLAYERS; h != leadsTrick; h++, h %= PLAYERS)
            if (hSuit[curPlayer][mySuit] == hSuit[h][mySuit] && h != (curPlayer + 2) % PLAYERS)
                openTrick = false;
        // selected becomes the lowest legal slot.
        selected = -1;
        findValid(1);
        // Tries to take the trick when the seat wants tricks or guards a nil partner, and either
        // the partner is winning, the winner is not on an untouched nil, or the lowest legal card
        // already beats the winner.
        if ((noBids || freePartner) && ((curPlayer + 2) % PLAYERS == maxSuit || (bid[maxSuit] > 0 || curScore[maxSuit] > 0) || (hSuit[curPlayer][mySuit] && cardIsBigger(myCards[selected], table[maxSuit])))) {
            if (hSuit[curPlayer][mySuit] && suit(table[maxSuit]) == mySuit) {
                // When following suit, the highest legal card is played if the trick is not open,
                // it is a sure winner and the partner's card is not already one. Otherwise, if
                // that card beats the winner, a seat wanting tricks plays the lowest led-suit card
                // at or above the winner, and any other seat plays the highest.
                selected = 0;
                findValid(-1);
                if (!openTrick && AIcardTakingValue(myCards[selected]) >= 0 && myCards[selected] > table[maxSuit] && ((curPlayer + 2) % PLAYERS != maxSuit || AIcardTakingValue(table[(curPlayer + 2) % PLAYERS]) < 0 || freePartner))
                    return selected;
                else if ((curPlayer + 2) % PLAYERS != maxSuit || freePartner) {
                    if (myCards[selected] > table[maxSuit]) {
                        if (noBids) {
                            for (i = 0; i < myCards.length; i++)
                                if (myCards[i] >= 0 && suit(myCards[i]) == mySuit && myCards[i] >= table[maxSuit]) return i;
                        } else {
                            return selected;
                        }
                    }
                }
            }
            // When void in the led suit, trumps with a spade that beats the winning card, taking
            // the lowest such spade when wanting tricks and the highest otherwise, unless the
            // partner is winning and not on nil.
            if (!hSuit[curPlayer][mySuit]) {
                if ((hSuit[curPlayer][SPADES]) && ((freePartner) || ((curPlayer + 2) % PLAYERS != maxSuit))) {
                    i = noBids ? 0 : myCards.length - 1;
                    int d = noBids ? 1 : -1;
                    while (i >= 0 && i < myCards.length && (myCards[i] < 0 || suit(myCards[i]) != SPADES || !cardIsBigger(myCards[i], table[maxSuit])))
                        i += d;
                    if (i >= 0 && i < myCards.length) return i;
                }
            }
        }
        // When wanting tricks but not taking this one, plays the legal non-spade with the lowest
        // AIcardTakingValue, or the first legal card if only spades are legal.
        if (noBids) {
            i = 0;
            q = -1;
            bestValue = 0;
            while (i < myCards.length) {
                if (myCards[i] < 0 || !isValid(i)) {
                    i++;
                    continue;
                }
                aiValue = AIcardTakingValue(myCards[i]);
                if (q < 0 || suit(myCards[i]) != SPADES && (suit(myCards[q]) == SPADES || aiValue < bestValue)) {
                    q = i;
                    bestValue = aiValue;
                }
                i++;
            }
            return q;
        }
        // Cards that beat limit are left out of the discard choice below.
        int limit = table[maxSuit];
        if (maxSuit == (curPlayer + 2) % PLAYERS && (bid[curPlayer] != 0 || curScore[curPlayer] != 0)) {
            // lowest unseen card that still beats the partner's card
            int lowest = 12;
            i = 0;
            while (i < MAX_CARDS) {
                if (!out[i] && cardIsBigger(i, limit) && cardIsBigger(lowest, i)) {
                    j = 0;
                    while (j < myCards.length) {
                        if (myCards[j] == i) break;
                        j++;
                    }
                    if (j >= myCards.length) lowest = i;
                }
                i++;
            }
            limit = lowest;
        }
        // openTrick now means that this seat follows suit and every later opponent is marked void
        // in it.
        openTrick = true;
        for (h = (curPlayer + 1) % PLAYERS; h != leadsTrick; h++, h %= PLAYERS)
            if ((!hSuit[curPlayer][mySuit] || hSuit[h][mySuit]) && h != (curPlayer + 2) % PLAYERS) openTrick = false;

        // With nothing later able to overtake, the limit is lifted to card 12, the ace of spades,
        // which no card beats.
        if (openTrick && maxSuit == (curPlayer + 2) % PLAYERS && (bid[curPlayer] != 0 || curScore[curPlayer] != 0))
            limit = 12;
        if (openTrick) {
            i = 0;
            while (i < myCards.length) {
                if (myCards[i] < 0 || cardIsBigger(myCards[i], limit) || !isValid(i)) i++;
                else break;
            }
            // If every legal card would beat the limit, the limit is lifted in the same way.
            if (i >= myCards.length) limit = 12;
        }

        // From the highest slot down, keeps the legal card under limit with the highest
        // getAIvalueToDiscard; a spade replaces a non-spade pick whatever its value, and ties keep
        // the higher slot.
        q = myCards.length - 1;
        bestValue = -1;
        testedValue = 0;
        while (q >= 0) {
            if (myCards[q] < 0 || cardIsBigger(myCards[q], limit) || !isValid(q)) {
                q--;
                continue;
            }
            aiValue = getAIvalueToDiscard(q, hSuit);

            if (bestValue < 0 || suit(myCards[q]) == SPADES && suit(myCards[bestValue]) != SPADES || aiValue > testedValue) {
                bestValue = q;
                testedValue = aiValue;
            }
            q--;
        }
        if (bestValue >= 0) return bestValue;
        // No card stays under limit, so the lowest legal card is played.
        q = -1;
        for (h = 0; h < myCards.length; h++)
            if (myCards[h] >= 0 && (q < 0 || cardIsBigger(myCards[q], myCards[h])) && isValid(h)) q = h;
        return q;
    }

    /**
     * Applies the same rules as spadesTurnAI with these changes: a partner's winning card also
     * counts as won when this seat plays last or holds every unplayed card that beats it; a team
     * bidding under 10 lets an opponent on an untouched nil keep the trick; leads into the
     * partner's void skip spades unless the partner is on nil; a nil partner gets the lead with
     * the highest defValue; and the following branches apply to every seat.
     */
    int spadesTurnAIForMultiplayer() {
        int aiValue;
        int bestValue, testedValue;
        int i, j, h, q;
        boolean[][] hSuit = getHasSuit();
        int[] myCards = cards[curPlayer];

        int mySuit = curPlayer == leadsTrick ? -1 : suit(table[leadsTrick]);
        int maxSuit = leadsTrick;
        if (curPlayer != leadsTrick) for (j = leadsTrick; j != curPlayer; j++, j %= PLAYERS)
            if (cardIsBigger(table[j], table[maxSuit])) maxSuit = j;

        boolean noBids = bid[curPlayer] != 0 || curScore[curPlayer] != 0;
        boolean freePartner = noBids && bid[(curPlayer + 2) % PLAYERS] == 0 && curScore[(curPlayer + 2) % PLAYERS] == 0;
        if (freePartner && table[(curPlayer + 2) % PLAYERS] >= 0 && maxSuit != (curPlayer + 2) % PLAYERS)
            freePartner = false;
        int myTeamTrickScore = curScore[0] + curScore[2];
        int hisTeamTrickScore = curScore[1] + curScore[3];

        if (curPlayer != this.leadsTrick) {
            i = 0;
            while (i < MAX_CARDS && (out[i] || !cardIsBigger(i, table[maxSuit]))) i++;
            boolean taken = i >= MAX_CARDS;
            if (!taken && maxSuit == (curPlayer + 2) % PLAYERS) {
                // the partner keeps the trick if this player is last or holds every card that beats it
                if (curPlayer == (leadsTrick + 3) % PLAYERS) taken = true;
                else {
                    int mine = 0;
                    for (h = 0; h < myCards.length; h++)
                        if (myCards[h] >= 0 && cardIsBigger(myCards[h], table[maxSuit])) mine++;
                    int left = 0;
                    for (h = 0; h < MAX_CARDS; h++)
                        if (!out[h] && cardIsBigger(h, table[maxSuit])) left++;
                    taken = mine == left;
                }
            }
            if (taken) {
                if (maxSuit % 2 == 0) myTeamTrickScore++;
                else hisTeamTrickScore++;
            }
        }
        if (!(hSuit[(curPlayer + 1) % PLAYERS][0]) && !(hSuit[(curPlayer + 3) % PLAYERS][0])) {
            int mySpades = 0;
            for (i = 0; i < myCards.length; i++)
                if (myCards[i] >= 0 && suit(myCards[i]) == SPADES) mySpades++;
            int[] hisSpades = new int[PLAYERS];
            for (i = 0; i < PLAYER_CARDS; i++)
                if (!out[SPADES * PLAYER_CARDS + i]) hisSpades[SPADES]++;
            hisSpades[SPADES] -= mySpades;
            if (curPlayer != this.leadsTrick && suit(table[maxSuit]) == SPADES) {
                if (mySuit == SPADES || !hSuit[curPlayer][mySuit]) mySpades--;
                if (maxSuit == (curPlayer + 2) % PLAYERS) hisSpades[SPADES]++;
            }
            if (curPlayer % 2 == 0) myTeamTrickScore += Math.max(mySpades, hisSpades[SPADES]);
            else hisTeamTrickScore += Math.max(mySpades, hisSpades[SPADES]);
        } else if (hSuit[curPlayer][SPADES]) {
            i = myCards.length - 1;
            int spadeTricks = 0;
            int unguarded = 0;
            while (i >= 0) {
                if (myCards[i] >= 0 && suit(myCards[i]) == SPADES) {
                    int num = myCards[i] + 1;
                    h = 0;
                    while (num % PLAYER_CARDS != 0) {
                        if (!out[num]) h++;
                        num++;
                    }
                    if (curPlayer != this.leadsTrick && (mySuit == SPADES || !hSuit[curPlayer][mySuit])) {
                        if (cardIsBigger(table[maxSuit], myCards[i])) h++;
                    }
                    if (h > spadeTricks && h > spadeTricks + unguarded) unguarded++;
                    spadeTricks++;
                }
                i--;
            }

            spadeTricks -= unguarded;
            if (curPlayer % 2 == 0) myTeamTrickScore += spadeTricks;
            else hisTeamTrickScore += spadeTricks;
        }
        if (!hSuit[(curPlayer + 2) % PLAYERS][SPADES]) {
            int cCount = 0;
            int testedHeight = hSuit[(curPlayer + 1) % PLAYERS][SPADES] ? (hSuit[(curPlayer + 3) % PLAYERS][SPADES] ? 2 : 1) : 1;
            int spadeTricks = 0;
            int covers;
            for (int k = PLAYER_CARDS - 1; k >= 0; k--) {
                if (out[k]) continue;
                covers = 0;
                for (i = 0; i < myCards.length; i++)
                    if (myCards[i] >= 0 && suit(myCards[i]) == SPADES && myCards[i] >= k)
                        covers += testedHeight + 1;
                if (curPlayer != leadsTrick) {
                    int num = curPlayer + 1;
                    num %= PLAYERS;
                    if (num != leadsTrick && maxSuit == (curPlayer + 2) % PLAYERS && cardIsBigger(table[maxSuit], k))
                        covers++;
                }
                if (cCount < covers) cCount++;
                spadeTricks++;
            }

            spadeTricks -= cCount;

            spadeTricks += testedHeight - 1;
            spadeTricks /= testedHeight;
            if ((curPlayer + 1) % PLAYERS % 2 == 0) myTeamTrickScore += spadeTricks;
            else hisTeamTrickScore += spadeTricks;
        }

        // The same survival test for noBids as in spadesTurnAI, applied before the nil-opponent
        // check below.
        noBids = noBids && (myTeamTrickScore < bid[0] + bid[2] || hisTeamTrickScore < bid[1] + bid[3])
                && (myTeamTrickScore < bid[0] + bid[2] || myTeamTrickScore + bid[1] + bid[3] <= PLAYER_CARDS)
                && (hisTeamTrickScore < bid[1] + bid[3] || hisTeamTrickScore + bid[0] + bid[2] <= PLAYER_CARDS);
        if (!freePartner && bid[curPlayer] + bid[(curPlayer + 2) % PLAYERS] < 10 && curPlayer != leadsTrick) {
            int next = (curPlayer + 1) % PLAYERS;
            int prev = (curPlayer + 3) % PLAYERS;
            // leave the trick to an opponent with a nil bid who is winning it
            if (curScore[next] == 0 && bid[next] == 0 && next == maxSuit) noBids = false;
            else if (curScore[prev] == 0 && bid[prev] == 0 && prev == maxSuit) noBids = false;
        }
        if (curPlayer == leadsTrick) {
            if (noBids || freePartner) {
                selected = 0;
                findValid(-1);
                j = selected;
                bestValue = AIcardTakingValue(myCards[selected]);

                if (suit(myCards[selected]) == SPADES && bestValue >= 0) return selected;
                findValid(-1);
                while (selected < j) {
                    if (suit(myCards[j]) != suit(myCards[selected])) {
                        testedValue = AIcardTakingValue(myCards[selected]);
                        if (testedValue >= 0) {
                            if (suit(myCards[selected]) == SPADES) return selected;
                            else if (testedValue > bestValue) {
                                bestValue = testedValue;
                                j = selected;
                            }
                        }
                    }
                    findValid(-1);
                }
                if (bestValue >= 0) return j;
            }

            // Suits are tried from 3 down to 0, and spades only when the partner is on nil.
            for (i = PLAYERS - 1; i >= 0; i--) {
                if (i == SPADES && !freePartner) continue;
                int bidder = curPlayer;
                if (hSuit[bidder][i] && !hSuit[(curPlayer + 2) % PLAYERS][i]) {
                    if (bid[(curPlayer + 2) % PLAYERS] != 0 && !hSuit[(curPlayer + 3) % PLAYERS][i]
                            && hSuit[(curPlayer + 3) % PLAYERS][SPADES]) continue;
                    j = 0;
                    while (myCards[j] < 0 || suit(myCards[j]) != i) j++;
                    if (isValid(j)) return j;
                }
            }
            if (freePartner) {
                // Leads the legal card with the most unplayed lower cards of its suit outside this
                // hand, the first slot winning ties.
                j = -1;
                bestValue = -1;
                for (h = 0; h < myCards.length; h++)
                    if (myCards[h] >= 0 && isValid(h) && defValue(myCards[h]) > bestValue) {
                        j = h;
                        bestValue = defValue(myCards[h]);
                    }
                if (j >= 0) return j;
            }
            int[] mySuits = new int[PLAYERS];
            for (h = 0; h < myCards.length; h++)
                if (myCards[h] >= 0) mySuits[suit(myCards[h])]++;
            bestValue = 0;
            for (int k = 1; k < PLAYERS; k++)
                if (mySuits[k] > 0) if (mySuits[bestValue] == 0 || ((mySuits[bestValue] > mySuits[k] && k != SPADES)) || bestValue == SPADES)
                    bestValue = k;
            for (h = 0; h < myCards.length; h++) if (myCards[h] >= 0 && suit(myCards[h]) == bestValue) break;
            return h;
        }
        if (freePartner) {
            i = table[maxSuit];
            mySuit = suit(table[leadsTrick]);
            q = -1;
            for (h = 0; h < myCards.length; h++)
                if (myCards[h] >= 0 && suit(myCards[h]) == mySuit && (q == -1 || cardIsBigger(myCards[h], i))) {
                    if (cardIsBigger(myCards[h], i)) {
                        i = myCards[h];
                        if (table[(curPlayer + 2) % PLAYERS] >= 0) {
                            q = h;
                            break;
                        }
                    }
                    q = h;
                }
            if (q >= 0) return q;
            // Without a beating led-suit card, the last slot that beats the running best is kept,
            // and it is played only if legal.
            for (h = 0; h < myCards.length; h++) {
                if (myCards[h] >= 0 && cardIsBigger(myCards[h], i)) {
                    i = myCards[h];
                    q = h;
                }
            }
            if (q >= 0 && isValid(q)) return q;
        }
        if (bid[curPlayer] == 0 && curScore[curPlayer] == 0) {
            i = table[maxSuit];
            mySuit = suit(table[leadsTrick]);
            q = -1;
            j = -1;
            for (h = 0; h < myCards.length; h++)
                if (myCards[h] >= 0 && suit(myCards[h]) == mySuit && (j == -1 || cardIsBigger(i, myCards[h])) && (j == -1 || cardIsBigger(myCards[h], j))) {
                    j = myCards[h];
                    q = h;
                }
            if (q >= 0) return q;

            for (h = 0; h < myCards.length; h++)
                if (myCards[h] >= 0 && suit(myCards[h]) != SPADES && (j == -1 || value(myCards[h]) > value(j))) {
                    j = myCards[h];
                    q = h;
                }
            if (q >= 0) return q;
        }
        boolean openTrick = true;
        for (h = (curPlayer + 1) % PLAYERS; h != leadsTrick; h++, h %= PLAYERS)
            if (hSuit[curPlayer][mySuit] == hSuit[h][mySuit] && h != (curPlayer + 2) % PLAYERS)
                openTrick = false;
        selected = -1;
        findValid(1);
        if ((noBids || freePartner) && ((curPlayer + 2) % PLAYERS == maxSuit || (bid[maxSuit] > 0 || curScore[maxSuit] > 0) || (hSuit[curPlayer][mySuit] && cardIsBigger(myCards[selected], table[maxSuit])))) {
            if (hSuit[curPlayer][mySuit] && suit(table[maxSuit]) == mySuit) {
                selected = 0;
                findValid(-1);
                if (!openTrick && AIcardTakingValue(myCards[selected]) >= 0 && myCards[selected] > table[maxSuit] && ((curPlayer + 2) % PLAYERS != maxSuit || AIcardTakingValue(table[(curPlayer + 2) % PLAYERS]) < 0 || freePartner))
                    return selected;
                else if ((curPlayer + 2) % PLAYERS != maxSuit || freePartner) {
                    if (myCards[selected] > table[maxSuit]) {
                        if (noBids) {
                            for (i = 0; i < myCards.length; i++)
                                if (myCards[i] >= 0 && suit(myCards[i]) == mySuit && myCards[i] >= table[maxSuit]) return i;
                        } else {
                            return selected;
                        }
                    }
                }
            }
            if (!hSuit[curPlayer][mySuit]) {
                if ((hSuit[curPlayer][SPADES]) && ((freePartner) || ((curPlayer + 2) % PLAYERS != maxSuit))) {
                    i = noBids ? 0 : myCards.length - 1;
                    int d = noBids ? 1 : -1;
                    while (i >= 0 && i < myCards.length && (myCards[i] < 0 || suit(myCards[i]) != SPADES || !cardIsBigger(myCards[i], table[maxSuit])))
                        i += d;
                    if (i >= 0 && i < myCards.length) return i;
                }
            }
        }
        if (noBids) {
            i = 0;
            q = -1;
            bestValue = 0;
            while (i < myCards.length) {
                if (myCards[i] < 0 || !isValid(i)) {
                    i++;
                    continue;
                }
                aiValue = AIcardTakingValue(myCards[i]);
                if (q < 0 || suit(myCards[i]) != SPADES && (suit(myCards[q]) == SPADES || aiValue < bestValue)) {
                    q = i;
                    bestValue = aiValue;
                }
                i++;
            }
            return q;
        }
        int limit = table[maxSuit];
        if (maxSuit == (curPlayer + 2) % PLAYERS && (bid[curPlayer] != 0 || curScore[curPlayer] != 0)) {
            // lowest unseen card that still beats the partner's card
            int lowest = 12;
            i = 0;
            while (i < MAX_CARDS) {
                if (!out[i] && cardIsBigger(i, limit) && cardIsBigger(lowest, i)) {
                    j = 0;
                    while (j < myCards.length) {
                        if (myCards[j] == i) break;
                        j++;
                    }
                    if (j >= myCards.length) lowest = i;
                }
                i++;
            }
            limit = lowest;
        }
        openTrick = true;
        for (h = (curPlayer + 1) % PLAYERS; h != leadsTrick; h++, h %= PLAYERS)
            if ((!hSuit[curPlayer][mySuit] || hSuit[h][mySuit]) && h != (curPlayer + 2) % PLAYERS) openTrick = false;

        if (openTrick && maxSuit == (curPlayer + 2) % PLAYERS && (bid[curPlayer] != 0 || curScore[curPlayer] != 0))
            limit = 12;
        if (openTrick) {
            i = 0;
            while (i < myCards.length) {
                if (myCards[i] < 0 || cardIsBigger(myCards[i], limit) || !isValid(i)) i++;
                else break;
            }
            if (i >= myCards.length) limit = 12;
        }

        // The discard choice and the lowest-card fallback below match spadesTurnAI.
        q = myCards.length - 1;
        bestValue = -1;
        testedValue = 0;
        while (q >= 0) {
            if (myCards[q] < 0 || cardIsBigger(myCards[q], limit) || !isValid(q)) {
                q--;
                continue;
            }
            aiValue = getAIvalueToDiscard(q, hSuit);

            if (bestValue < 0 || suit(myCards[q]) == SPADES && suit(myCards[bestValue]) != SPADES || aiValue > testedValue) {
                bestValue = q;
                testedValue = aiValue;
            }
            q--;
        }
        if (bestValue >= 0) return bestValue;
        q = -1;
        for (h = 0; h < myCards.length; h++)
            if (myCards[h] >= 0 && (q < 0 || cardIsBigger(myCards[q], myCards[h])) && isValid(h)) q = h;
        return q;
    }
}
