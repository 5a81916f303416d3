package com.galsatix.spades.free;

/**
 * A soft-key command; the game keeps its labels in BaseClass.currentLabels instead.
 */
public class Command {
}
