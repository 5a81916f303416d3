/*
 * Checked exception, with no members of its own, for an invalid record ID.
 */
package com.galsatix.spades.free;

public class InvalidRecordIDException extends Exception
{
}
