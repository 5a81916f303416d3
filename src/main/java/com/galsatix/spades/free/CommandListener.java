/*
 * Callback that receives a Command together with the Canvas it concerns.
 */
package com.galsatix.spades.free;

public interface CommandListener {
    public void commandAction(Command c, Canvas d);
}
