/*
 * Checked exception that RecordStore's open, add and set methods declare.
 */
package com.galsatix.spades.free;

public class RecordStoreFullException extends Exception {
}
