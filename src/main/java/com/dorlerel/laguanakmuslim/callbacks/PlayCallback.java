/*
 * Asks to play the item at a position, with a type string.
 */
package com.dorlerel.laguanakmuslim.callbacks;

public interface PlayCallback
{
	void onPlay(int position, String type);
}
