/*
 * Checked exception with no members, declared by MIDlet.startApp and destroyApp.
 */
package com.galsatix.spades.free;

public class MIDletStateChangeException extends Exception {}
