/*
 * Migrates state left by an earlier build of the game: it reads settings from shared preferences
 * and two byte records from RecordStore, copies those records to files under the app's external
 * Downloads folder, and turns a saved hand into a JSON text file. getOldSave is the entry point;
 * it packs preference values into a 50-byte payload, then calls loadData, which fills the static
 * data and dataHistory arrays, and then loadGame, which parses data at fixed offsets. loadGame and
 * getIntFromData read the shared static data, so loadData must run first; while data is null,
 * their reads of it fail and are caught, and no scores.bin is written.
 */
package com.galsatix.spades.free.old_version;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.galsatix.spades.free.MainActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class OldVersionHelper {
	static final int DATA_SOUND = 0;
	static final int DATA_NAME = 1;
	static final int BYTES_PER_INT = 4;
	static final int BYTES_PER_NAME = 47;
	static final int MAX_LETTERS_IN_NAME = 15;
	/**
	 * Byte offsets into data: the sound byte sits at 0 and a 47-byte name starts at 1, so this is
	 * 48, the byte getOldSave copies into payload[10].
	 */
	static final int DATA_HEARTS = DATA_NAME+BYTES_PER_NAME;
	public static final int MAX_CARDS = 52; 
	public static final int PLAYERS = 4;
	/**
	 * 48 + 9 = 57, where nine big-endian best-score ints begin.
	 */
	static final int DATA_SPADES = DATA_HEARTS + 9;
	/**
	 * 57 + 36 = 93, the start of the saved-game block that loadGame parses.
	 */
	static final int DATA_SAVE = DATA_SPADES + 9 * BYTES_PER_INT;
	/**
	 * 93 + 174 + 36 = 303, so loadGame reads at most 210 bytes from DATA_SAVE.
	 */
	static final int DATA_SIZE = DATA_SAVE + 174 + 9 * BYTES_PER_INT;
	/**
	 * Number of score ints stored at DATA_SPADES; loadScores and loadGame each loop this many
	 * times.
	 */
	public static int MAX_SCORES_SAVED = 9;
	/**
	 * State codes held in the save block's second byte; loadGame tests only for 0, BET_TRICKS and
	 * SCORE.
	 */
	public static final int THINKING = 1;
	public static final int NONE = 0;
	public static final int SLIDE_CARD = 2;
	public static final int SLIDE_TRICK = 3;
	public static final int PASS_CARDS = 4;
	public static final int PASSED_CARDS = 5;
	public static final int BET_TRICKS = 6;
	public static final int SCORE = 7;
	
	public static final int SLIDE_MY_CARDS = 8;
	public static final int SLIDE_HIS_CARDS = 9;
	public static final int STATE_HISTORY = 10;
	public static final int STATE_ASKBID = 11;
	
	/**
	 * Copy of the latest "Hearts" record, set by loadData; it stays null until a load succeeds.
	 */
	public static byte data[];
	private static final String dataRecordStoreName = "Hearts";
	private static final String saveName = "spadesFree";
	
	
	/**
	 * Fixed at 512 bytes; loadData copies at most that many bytes from the GameHistory record.
	 */
	public static byte[] dataHistory = new byte[512];
	
	
	/**
	 * Returns the 50-byte payload; bytes 11 onward are always left zero.
	 */
	public static byte[] getOldSave(String generalPath) {
		byte [] payload = new byte[50];
		MainActivity activity = MainActivity.getActivity();
		int language = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("Language", -1);
		int gamesComplete = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("GamesComplete", 0);
		int hands_played = activity.getSharedPreferences(saveName, Context.MODE_PRIVATE).getInt("hands_played", 0);
		long installDay = activity.getSharedPreferences(saveName, Context.MODE_PRIVATE).getLong("installDay", -1);
		boolean newUser = activity.getSharedPreferences(saveName, Context.MODE_PRIVATE).getBoolean("newUser", true);
		boolean consentConfNeeded = activity.getSharedPreferences("Consent", Context.MODE_PRIVATE).getBoolean("consent_confirmation_needed",true);
		boolean googleConsentNeeded = activity.getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("google_consent_needed", true);
		Log.e("cocos2d-x", "Language=" + language
				+ ", level_total="+ gamesComplete
				+ ", hands_played="+ hands_played
				+ ", instalDay=" + installDay
				+ ", newUser="+ newUser
				+ ", consent_confirmation_needed="+ consentConfNeeded 
				+ ", google_consent_needed="+ googleConsentNeeded );
		// The stored installDay is only logged; the payload carries today's day count since the
		// epoch, currentTimeMillis divided by 86,400,000 ms per day.
		installDay = System.currentTimeMillis() / 86400000L;
		Log.e("cocos2d-x", "installDay=" + installDay);
		
		// Each count is narrowed to one byte, so values above 127 wrap: 200 hands played becomes
		// -56.
		payload[0] = (byte)language;
		payload[1] = (byte)(gamesComplete);
		payload[2] = (byte)(hands_played);
		// The day count fills bytes 3 to 6, least significant byte first.
		byte[] bytes_installDay = OldVersionHelper.intToBytes(installDay);
		payload[3] = bytes_installDay[0];
		payload[4] = bytes_installDay[1];
		payload[5] = bytes_installDay[2];
		payload[6] = bytes_installDay[3];
		payload[7] = (byte)(newUser?1:0);
		// A single flag that is 1 when either consent preference still needs confirming.
		payload[8] = (byte)(consentConfNeeded || googleConsentNeeded ?1:0);
		
		// loadData must run before these reads; data[0] is the sound byte and data[48] the
		// DATA_HEARTS byte, so these indexes assume a record of at least 49 bytes.
		loadData(activity);
		if (data != null) {
			payload[9] = data[0];
			payload[10] = data[48];
		}

		// Writes scores.bin under generalPath from the data just loaded.
		loadGame(generalPath);
			
		return payload;
	}
	
	/**
	 * Overwrites fileName with the whole array; any failure is logged and swallowed, so the caller
	 * carries on.
	 */
	private static void writeToFile(byte[] data,String fileName, Context context) {
        try {
            File  file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(data);
            }
        }
        catch (Exception e) {
            Log.e("cocos2d-x", e.getMessage());
        }
    }

    public static void loadData(MainActivity activity) {
        String directory  = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/spides/";
		File dir = new File(directory);
		// File.delete removes a directory only when it is empty, so files already there stay;
		// mkdirs then makes sure the folder exists.
		if(dir.exists()){
			dir.delete();
		}
		dir.mkdirs();
        try {
            // Reads the record whose id is one below getNextRecordID(); any failure leaves data at
            // its previous value and skips data.bin.
            RecordStore rs = RecordStore.openRecordStore(dataRecordStoreName, false);
            byte[] rawData = rs.getRecord(rs.getNextRecordID() - 1);
            Log.e("cocos2d-x","data.length="+rawData.length);
            data = new byte[rawData.length];
            System.arraycopy(rawData, 0, data, 0, Math.min(data.length, rawData.length));
            rs.closeRecordStore();
            writeToFile(data,directory+"/data.bin",activity);

        } catch (Exception ex) {
            Log.e("cocos2d-x", "Error loading " + ex);
        }


        try {
            RecordStore rs = RecordStore.openRecordStore("GameHistory", false);
            byte[] rawData = rs.getRecord(rs.getNextRecordID() - 1);
            Log.e("cocos2d-x","dataHistory.length="+rawData.length);
            // Only the first 512 bytes are kept; a shorter record leaves the rest of dataHistory
            // as it was, and all 512 bytes go to GameHistory.bin.
            System.arraycopy(rawData, 0, dataHistory, 0, Math.min(dataHistory.length, rawData.length));
            rs.closeRecordStore();
            writeToFile(dataHistory,directory+"/GameHistory.bin",activity);
        } catch (Exception ex) {
            Log.e("cocos2d-x", "Error loading " + ex);
        }

        loadScores();
    }

	public static void loadScores() {
		for (int i=0; i<MAX_SCORES_SAVED; i++) {
			getIntFromData(DATA_SPADES + i * BYTES_PER_INT);
		}		
	}
	
	/**
	 * Increments the hands_played counter that getOldSave packs into payload[2]; commit writes
	 * synchronously.
	 */
	public void addHandPlayed() {
		SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences(saveName, Context.MODE_PRIVATE);
		int total = prefs.getInt("hands_played", 0);
		prefs.edit().putInt("hands_played",total + 1).commit();
	}
	/**
	 * Records today as whole days since the epoch, e.g. 172,800,000 ms gives day 2, and marks the
	 * user new; getOldSave reads both keys.
	 */
	public void firstStart(){
		long installDay = System.currentTimeMillis() / 86400000L;
		SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences(saveName, Context.MODE_PRIVATE);
		prefs.edit().putLong("installDay",installDay)
		            .putBoolean("newUser", true)
		            .commit();
	}
	
	/**
	 * Builds a JSON document by hand from the binary save in data; any exception before the write
	 * aborts it, leaving no file.
	 */
	public static void loadGame(String generalPath){
			try {
				StringBuffer buffer = new StringBuffer();
				buffer.append("{\n");
				buffer.append("\"version\":1,\n");
				
				StringBuffer scores = new StringBuffer();
				// Only positive scores enter best_scores, comma-separated in stored order; nine
				// zeros give an empty array.
				for (int i=0; i<MAX_SCORES_SAVED; i++) {
					int score = getIntFromData(DATA_SPADES + i * BYTES_PER_INT);
					if (score > 0) {
						if (scores.length() > 0) scores.append(",");
						scores.append(""+score);
					}
				}
				buffer.append("\"best_scores\":["+scores.toString()+"],\n");
				
				// len is 210, so the stream covers data[93..302]; a shorter array ends the stream
				// early, and reading past it throws EOFException, which the outer catch handles.
				int len = DATA_SIZE - DATA_SAVE;
				Log.w("cocos2d", "DATA_SAVE="+DATA_SAVE+", len="+len);
				ByteArrayInputStream bais = new ByteArrayInputStream(data, DATA_SAVE, len);
				DataInputStream dis = new DataInputStream(bais);
			    byte game = dis.readByte();
			    byte state = dis.readByte();
			    Log.w("cocos2d", "game="+game+", state="+state);
			    int[] score = new int[4]; //0, 1 - we, them
			    int[] cur_tricks = new int[4]; //0, 1 - we, them
			    int[] bids = new int[4]; //0, 1 - we, them
			    // Counts the seats that had a card on the table.
			    int cards_played = 0;
				
			    // state 0 means no saved game: only the empty score block is written
			    if (state != 0) {
				    // Header after game and state: four single bytes, then a big-endian short
				    // round number, six bytes in all.
				    boolean suitOpen = dis.readByte() != 0;
	                boolean firstTrick = dis.readByte() != 0;
	                byte curPlayer = dis.readByte();
	                byte leadsTrick = dis.readByte();
	                short round = dis.readShort();
	                buffer.append("\"g_round\":"+round+",\n");
	                // Maps the old state to g_step: BET_TRICKS gives 0, SCORE gives 5 and every
	                // other non-zero state 4; g_turn is always written as 3.
	                if (state == BET_TRICKS) {
	                    buffer.append("\"g_step\":0,\n");
	                } else if (state == SCORE) {
	                    buffer.append("\"g_step\":5,\n");
	                } else {
	                    buffer.append("\"g_step\":4,\n");
	                }
	                buffer.append("\"g_turn\":3,\n");
	                buffer.append("\"g_can_spades\":"+(suitOpen?"1":"0")+",\n");
	                Log.w("cocos2d", "suitOpen="+suitOpen+", firstTrick="+firstTrick+", curPlayer="+curPlayer+", leadsTrick="+leadsTrick+", round="+round); 

				    // 52 bytes, one per card index 0..51; a non-zero byte marks the card as out
				    // and is written as 1 in g_out.
				    boolean[] out = new boolean[MAX_CARDS];
	                StringBuilder outBuilder = new StringBuilder();
					for(int i=0;i<MAX_CARDS;i++) {
	                    out[i] = dis.readByte() != 0;
	                    if (outBuilder.length() > 0) outBuilder.append(",");
	                    outBuilder.append(out[i]?"1":"0");
					}
	                buffer.append("\"g_out\":["+outBuilder.toString()+"],\n");
					boolean hasSuit[][] = new boolean[PLAYERS][];
					int hands[][] = new int[PLAYERS][]; //cards for players
					int tableCards[] = new int[PLAYERS]; //table card for players
					String player_names[] = {"g_p-bottom_", "g_p-left_", "g_p-top_", "g_p-right_"};
	                // Each seat record is 22 bytes: four has-suit flags, 13 hand slots, a table
	                // card, a short score, a tricks byte and a bid byte.
	                for (int pl=0; pl<PLAYERS; pl++) {
	                    List<Integer> cards = new ArrayList<Integer>();
	                    hasSuit[pl] = new boolean[4];
	                    for (int j=0; j< 4; j++) {
	                        hasSuit[pl][j] = (dis.readByte() != 0);
	                    }
	                    hands[pl] = new int[13];
	                    for (int i = 0; i < 13; i++) {
	                        byte cardByte = dis.readByte();
	                        // Negative slots are empty and are left out of the JSON hand, though
	                        // hands keeps them.
	                        if (cardByte >= 0) cards.add((int)cardByte);
	                        hands[pl][i] = cardByte;
	                    }
	                    tableCards[pl] = dis.readByte();
	                    int lead_card = -1;
	                    // A non-negative table card goes first in the list, so card_id is 0 and
	                    // hand_size counts it; with no table card, card_id stays -1.
	                    if( tableCards[pl] >= 0) {
	                        lead_card = 0;
	                        cards.add(0, tableCards[pl]);
	                        cards_played++;
	                    }
	                    score[pl] = dis.readShort();
	                    cur_tricks[pl] = dis.readByte();
	                    bids[pl] = dis.readByte();

	                    buffer.append("\""+player_names[pl]+"bid\":"+bids[pl]+",\n");
	                    buffer.append("\""+player_names[pl]+"tricks\":"+cur_tricks[pl]+",\n");
	                    buffer.append("\""+player_names[pl]+"card_id\":"+(lead_card)+",\n");
	                    buffer.append("\""+player_names[pl]+"hand_size\":"+(cards.size())+",\n");

	                    for (int i = 0; i < cards.size(); i++) {
	                        // Keys are padded to two digits, 00 to 13, since a seat can list 13
	                        // held cards plus a table card.
	                        String slot = (i<10?"0"+i:""+i);
	                        int card = cards.get(i);
	                        // Held cards get state 2 for the bottom seat and 1 for the others; the
	                        // table card gets a per-seat state: left 5, right 6, top 7, bottom 8.
	                        String cardState = (pl == 0?"2":"1");
	                        if (lead_card == i) {
	                            cardState = (pl == 1?"5":(pl == 3?"6":(pl == 2?"7":"8")));
	                        }
	                        // Example: card 27 gives suit 3 and value 3.
	                        buffer.append("\""+player_names[pl]+"card_"+slot+"\":["+suit(card)+","+value(card)+","+cardState+"],\n");
	                    }
	                    Log.w("cocos2d", "Player, table="+tableCards[pl]+", score="+score[pl]+", curScore="+cur_tricks[pl]+", bid="+bids[pl]);
	                }
			    }
                // Both team scores zero are written as zero.
                if (score[0] == 0 && score[1] == 0) {
					// With no saved game, state is 0 and the arrays stay zero, so this branch
					// covers that case too, with g_score_int 0.
					buffer.append("\"g_score_we\":0,\n");
					buffer.append("\"g_score_them\":0,\n");
					buffer.append("\"g_score_int\":0,\n");
                } else if (state != SCORE) {
					// Mid-hand states write the saved team totals unchanged.
					buffer.append("\"g_score_we\":"+score[0]+",\n");
					buffer.append("\"g_score_them\":"+score[1]+",\n");
					buffer.append("\"g_score_int\":1,\n");
                } else {
                    // the saved score already includes this hand; take the hand's points back out
                    for (int i=0; i<2;i++) {
                        // Team i pairs seats i and i+2, summing their bids and tricks; a made bid
                        // is worth the bid times 10, a missed one minus that.
                        int iBid = bids[i] + bids[2+i];
                        int iTricks = cur_tricks[i] + cur_tricks[2+i];
                        int iMult = iTricks >= iBid?1:-1;
                        int iScore = iBid * 10 * iMult;
                        int iBag = 0;
						int iOverTrick = 0;
						int iOverTrickLast = score[i];
						
                        // Each overtrick is one point; iOverTrickLast is the score before them,
                        // and its last digit plus the overtricks, divided by 10, counts the
                        // 100-point penalties crossed. Example: score -19, bids summing to 5,
                        // tricks 8: iOverTrick 3, iOverTrickLast -22, digit 8, (8+3)/10 = 1, iBag
                        // -100.
                        if (iTricks > iBid) {
                        	iBag = -100;
                        	iOverTrick += iTricks - iBid;
                        	iOverTrickLast -= iTricks - iBid;
                        	// The double modulo keeps the digit in 0..9 for negative scores: -22 %
                        	// 10 is -2, which becomes 8.
                        	iBag *= (((iOverTrickLast % 10) + 10) % 10 + iOverTrick)  / 10;
                        }
                        for (int p = i; p < 4; p+=2) {
                            // Each nil bid on the team adds 100 if that seat took no tricks and
                            // subtracts 100 if it took any.
                            if (bids[p] == 0) {
                                iBag += cur_tricks[p] > 0 ? -100 : 100;
                            }
                        }
                        // Subtracting the hand's points restores the total before the hand: -19 -
                        // (50 - 100 + 3) = 28.
                        int iMyScore = score[i] - (iScore + iBag + iOverTrick);
                        if (i == 0) {
                        	buffer.append("\"g_score_we\":"+iMyScore+",\n");
                        } else {
                        	buffer.append("\"g_score_them\":"+iMyScore+",\n");
                        }
                    }
                    buffer.append("\"g_score_int\":1,\n");
                }
				
				buffer.append("\"g_turn_counter\":"+cards_played+",\n");

			    // Consumes an int and a byte after the seat records; with state 0 these come right
			    // after the game and state bytes.
			    dis.readInt();
			    dis.readByte();

                byte skin = data[DATA_HEARTS];
                
				if (state != 0) {
					buffer.append("\"g_exist\":1,\n");
				} else {
					buffer.append("\"g_exist\":0,\n");
				}
				
				// The fixed JSON_END key closes the object, so every entry above can end with a
				// comma.
				buffer.append("\"JSON_END\":\"JSON_END\"\n");
				buffer.append("}");
				Log.w("cocos2d", buffer.toString());
				
				
				// generalPath is joined directly to the file name, so it must end with a
				// separator.
				Writer writer = null;
				try {
				    writer = new BufferedWriter(new OutputStreamWriter(
				    		new FileOutputStream(generalPath + "scores.bin"), "utf-8"));
				    writer.write(buffer.toString());
				} catch (IOException ex) {
				  Log.e("cocos2d", "Fail write", ex);
				} finally {
					// If opening the file throws, writer is still null and the exception from
					// close is swallowed here.
					try {writer.close();} catch (Exception ex) {/*ignore*/}
				}
			} catch (Exception ex) {
				Log.e("cocos2d", "Error loading: " + ex);
			}

			try{
                // Skips a three-int header, then reads 52 big-endian ints into a local array; the
                // 220 bytes fit inside dataHistory's 512.
                int history[] = new int[52];
    			ByteArrayInputStream bais = new ByteArrayInputStream(dataHistory);
    			DataInputStream dis = new DataInputStream(bais);
    			
				dis.readInt(); 
				dis.readInt();
				dis.readInt();
				
				for(int i=0;i<52;i++) {
					history[i] =  dis.readInt();
				}

			} catch (Exception ex) {
				Log.e("Spades_", "Error loading: " + ex);
			}
    
	}

	/**
	 * Card indexes run in blocks of 13 per suit, giving suits 1..4: cards 0 to 12 are suit 1 and
	 * cards 39 to 51 are suit 4.
	 */
	public static int suit(int card) {
		return (card / 13) + 1;
	}
	
	/**
	 * Example: card 25 gives 25 % 13 = 12, so its value is 14.
	 */
	public static int value(int card) {
		return (card%13) + 2; //2..14
	}
	
	/**
	 * Reads the 4 bytes at offset as one int; the best scores sit at offsets 57, 61, up to 89.
	 */
	public static int getIntFromData(int offset) {
		try {
			// DataInputStream reads big-endian, unlike intToBytes. Any failure, such as null data or
			// an offset past the end, yields 0.
			final ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, BYTES_PER_INT);
			final DataInputStream dis = new DataInputStream(bais);
			return dis.readInt();
		} catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Packs the low 32 bits of x into 4 bytes, least significant byte first.
	 */
	private static byte[] intToBytes(final long x) {
		 // Example: 0x01020304 gives out {4, 3, 2, 1}.
		 byte[] out = new byte[4];
		 out[3] = (byte)(x >> 24);
		 out[2] = (byte)(x >> 16);
		 out[1] = (byte)(x >> 8);
		 out[0] = (byte)x;
		 return out;
	}
}
