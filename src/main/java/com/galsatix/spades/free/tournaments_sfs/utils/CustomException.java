/*
 * Maps an integer code to a title and a message held as int values, looked up by parse in the
 * static customExceptions table. It is a plain class and does not extend Throwable.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

import android.content.Context;

public class CustomException {

    /**
     * As written the array has no entries, so parse returns null for every code unless the array
     * is replaced.
     */
    public static CustomException[] customExceptions = new CustomException[] {
    };

    public int code;
    public int title;
    public int message;

    public CustomException(int code, int title, int message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getTitle() {
        return title;
    }

    /**
     * A linear scan returns the first entry with a matching code; later duplicates are never
     * reached, and no match gives null.
     */
    public static CustomException parse(int code) {
        for (CustomException exception: customExceptions) {
            if (exception.getCode() == code) {
                return exception;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "CustomException{" +
                "code=" + code +
                ", title=" + title +
                ", message=" + message +
                '}';
    }

    /**
     * title and message are passed to Context.getString, so both have to be valid string resource
     * ids.
     */
    public String toString(Context context) {
        return "CustomException{" +
                "code=" + code +
                ", title=" + context.getString(title) +
                ", message=" + context.getString(message) +
                '}';
    }
}
