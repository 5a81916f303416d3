/*
 * Declares an empty utility class with no members.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

public class DialogUtils {
}
