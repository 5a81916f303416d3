/*
 * Static helpers for a tournament client. They encode usernames to and from fixed-width UTF-8
 * bytes padded with asterisks, turn byte lists into arrays, and read and write numbered text files
 * in the external download folder. They also keep seven tournament values in private shared
 * preferences, copy files and format stack traces. Every preference method builds its keys from
 * the static cacheKey, so it must be set before any of them runs. setCache writes the values
 * together, the getters read them back one by one, and clearCache removes them together. The
 * writer picks the first free numbered file name, while the reader always opens index 0.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.List;

public class Utils {

    /**
     * Joins a fixed host and port to the given path with no scheme, so the result is host:port
     * followed directly by imageUrl.
     */
    public static String getImageUrl(String imageUrl) {
        return "203.0.113.10:8080" + imageUrl;
    }

    /**
     * The character count that every encoded username is cut or padded to.
     */
    public static final int lengthOfUsername = 20;
    /**
     * Names over 20 chars keep their first 17 and gain "...", for 20 in all. Shorter ones are
     * padded with '*' up to 20, so "bob" gets 17 asterisks. The byte length is 20 only when every
     * character is one byte in UTF-8.
     */
    public static byte[] getBytesUsername(String username) {
        if (username.length() > lengthOfUsername) {
            username = username.substring(0, lengthOfUsername - 3) + "...";
        } else {
            username = username + repeat("*", lengthOfUsername - username.length());
        }
        return username.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Cuts at the first '*' to undo the padding from getBytesUsername. A '*' at index 0 leaves the
     * string whole, since n must be above 0. A name that itself contains '*' is also cut there.
     */
    public static String getUsernameFromBytes(byte[] usernameBytes) {
        String decoded = new String(usernameBytes, Charset.forName("UTF-8"));
        int n = decoded.indexOf("*");
        if (n > 0) {
            decoded = decoded.substring(0, n);
        }
        return decoded;
    }
    /**
     * Decodes with the ASCII charset and, unlike getUsernameFromBytes, strips no padding.
     */
    public static String getHrefFromBytes(byte[] usernameBytes) {
        String decoded = new String(usernameBytes, Charset.forName("ASCII"));
        return decoded;
    }

    /**
     * Builds n NUL chars and swaps each for s, so repeat("*", 3) gives "***". An n of zero gives
     * an empty string, and a negative n throws NegativeArraySizeException.
     */
    public static String repeat(String s, int n) {
        return new String(new char[n]).replace("\0", s);
    }

    /**
     * Unboxes each Byte in list order; a null element throws NullPointerException.
     */
    public static byte[] getArray(List<Byte> bytesList) {
        byte[] array = new byte[bytesList.size()];
        for (int i = 0; i < bytesList.size(); i++) {
            array[i] = bytesList.get(i);
        }
        return array;
    }

    /**
     * Reads myData0.txt into a string with the platform default charset and returns null if
     * opening or reading throws. The buffer is sized from available() and filled by one read call.
     */
    public static String readRaw(){
        File rootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/download");
        rootPath.mkdirs();
        File saveFilePath = new File(rootPath, "myData"+0+".txt");

        try {
            FileInputStream fIn = new FileInputStream(saveFilePath);
            int s = fIn.available();
            byte[] buffer = new byte[s];
            fIn.read(buffer);
            String res = new String(buffer);
            fIn.close();
            return res;
        } catch (IOException e) {
            Log.e("MainActivity", "read fail", e);
            return null;
        }
    }

    /**
     * Writes str to the first of myData0.txt through myData19.txt that does not exist yet. If all
     * twenty exist, the loop ends on myData19.txt and that file is overwritten. Failures are
     * logged and not thrown to the caller.
     */
    public static void writeToSDFile(String str) {
        File rootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/download");
        rootPath.mkdirs();
        File saveFilePath = null;
        for (int i = 0; i < 20; i++) {
            saveFilePath = new File(rootPath, "myData"+i+".txt");
            if (!saveFilePath.exists()) {
                break;
            }
        }
        Log.e("MainActivity", "Write file: " + saveFilePath.getName());
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(saveFilePath);
            PrintWriter pw = new PrintWriter(fOut);
            pw.print(str);
            pw.flush();
            pw.close();
            fOut.close();

        } catch (FileNotFoundException e) {
            Log.e("MainActivity", "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?", e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Name of the private preferences file that every cache method opens.
     */
    static final String PREF_NAME = "TOURNAMENT_PREF_NAME";
    /**
     * Prefix for every preference key: the level is stored under cacheKey itself and the other
     * values under cacheKey plus a suffix such as "_win".
     */
    public static String cacheKey;

    /**
     * Queues all seven values in one editor and commits them with apply(). That writes to disk
     * asynchronously, but later reads in the same process see the new values at once.
     */
    public static void setCache(Context context, int level, int win, int loss, int tournamentID, int evTime1,
                                int evTime2,
                                int evTime3) {
        Log.i("cocos_mp", "setCache:" + level + "," + win + "," + loss + "," + tournamentID);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(cacheKey, level);
        editor.putInt(cacheKey + "_win", win);
        editor.putInt(cacheKey + "_loss", loss);
        editor.putInt(cacheKey + "_tournamentID", tournamentID);
        editor.putInt(cacheKey + "_evTime1", evTime1);
        editor.putInt(cacheKey + "_evTime2", evTime2);
        editor.putInt(cacheKey + "_evTime3", evTime3);
        editor.apply();
    }

    /**
     * Checks only the level key, so it turns true after setCache and false after clearCache.
     */
    public static boolean checkCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(cacheKey);
    }

    /**
     * Defaults to -1 so callers can tell a missing level from level 0; the other getters default
     * to 0 instead.
     */
    public static int getCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey, -1);
    }

    public static int getCacheWin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey + "_win", 0);
    }

    public static int getCacheLoss(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey + "_loss", 0);
    }

    public static int getCacheEvTime1(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey + "_evTime1", 0);
    }

    public static int getCacheEvTime2(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey + "_evTime2", 0);
    }

    public static int getCacheEvTime3(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey + "_evTime3", 0);
    }

    public static int getCacheTournamentID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(cacheKey + "_tournamentID", 0);
    }

    /**
     * Removes exactly the seven keys that setCache writes.
     */
    public static void clearCache(Context context) {
        Log.i("cocos_mp", "clearCache");
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(cacheKey);
        editor.remove(cacheKey + "_win");
        editor.remove(cacheKey + "_loss");
        editor.remove(cacheKey + "_tournamentID");
        editor.remove(cacheKey + "_evTime1");
        editor.remove(cacheKey + "_evTime2");
        editor.remove(cacheKey + "_evTime3");
        editor.apply();
    }

    /**
     * Copies src to dst, replacing dst if it already exists.
     */
    public static void copy(File src, File dst) throws IOException {
        // A failed delete is ignored; opening a FileOutputStream on dst truncates it in any case.
        if (dst.exists()) {
            dst.delete();
        }
        InputStream in = new FileInputStream(src);
        try {
            // The nested finally blocks close out before in, and in is still closed if opening dst
            // throws.
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static final String SEPARATOR = "\n";

    /**
     * Format a stack trace.
     *  @param stackTrace   stack trace.
     * @param skipLeft     skip from beginning of stack trace.
     * @param showFrames   number of lines to show after the first shown line.
     */
    private static StringBuilder formatStackTrace(StackTraceElement[] stackTrace,
                                     int skipLeft, int showFrames) {
        // Skips skipLeft frames, then appends frames while counting showFrames down. The frame
        // reached at zero is still appended, so at most showFrames + 1 frames appear. With
        // skipLeft 3 and showFrames 2, frames 3, 4 and 5 are shown.
        final StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : stackTrace) {
            if (skipLeft > 0) {
                skipLeft--;
                continue;
            }
            sb.append(e).append(SEPARATOR);
            if (showFrames <= 0) {
                break;
            }
            showFrames--;
        }
        return sb;
    }

    /**
     *  @param showFrames number of stack frames to show after the first one.
     */
    public static StringBuilder formatCurrentStacktrace(int showFrames) {
        // The stack is captured before formatStackTrace is entered, so formatStackTrace's frame is
        // not among the three leading frames skipped here.
        return formatStackTrace(Thread.currentThread().getStackTrace(), 3, showFrames);
    }


}
