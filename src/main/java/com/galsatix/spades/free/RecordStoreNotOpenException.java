/*
 * Checked exception that RecordStore's accessors declare; it carries no data.
 */
package com.galsatix.spades.free;

public class RecordStoreNotOpenException extends Exception {
}
