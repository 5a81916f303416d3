package com.galsatix.spades.free;

import javax.microedition.lcdui.Canvas;

/**
 * Abstract because subclasses must still implement Canvas's paint(Graphics).
 */
abstract class MyCanvas extends Canvas{
}
