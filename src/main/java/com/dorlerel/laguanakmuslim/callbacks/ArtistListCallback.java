/*
 * Result callback whose list carries AlbumEntry items, followed by onFinished.
 */
package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.AlbumEntry;

import java.util.ArrayList;

public interface ArtistListCallback
{
	void onResult(String response, String errorCode, String errorMessage, ArrayList<AlbumEntry> artistList);

	void onFinished();
}
