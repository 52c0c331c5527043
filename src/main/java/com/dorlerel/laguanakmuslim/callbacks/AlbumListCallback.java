package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.ArtistEntry;

import java.util.ArrayList;

/**
 * Callback for category requests; the list holds ArtistEntry items.
 */
public interface AlbumListCallback
{
	void onResult(String response, String errorCode, String errorMessage, ArrayList<ArtistEntry> categories);

	void onFinished();
}
