/*
 * Declares an abstract, package-private subclass of Canvas that adds no members of its own.
 */
package com.galsatix.spades.free;

abstract class MyCanvas extends Canvas{
}
