/*
 * Checked exception thrown when opening without create finds no matching file.
 */
package com.galsatix.spades.free;

public class RecordStoreNotFoundException extends Exception {
}
