/*
 * Checked exception RecordStore throws when reading, writing or deleting fails.
 */
package com.galsatix.spades.free;

public class RecordStoreException extends Exception {
}
