/*
 * Empty class with no fields or methods.
 */
package com.galsatix.spades.free;

public class RecordListener
{
}
