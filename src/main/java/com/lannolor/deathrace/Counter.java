/*
 * Holds a public int, starting at zero, that callers read and change directly.
 */
package com.lannolor.deathrace;

public class Counter {

	public int value = 0;

	public Counter( int init ) {
	}

} // class Counter
