/*
 * Result callback delivering status, error details and a list of SongEntry items.
 */
package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.util.ArrayList;

public interface SongListCallback
{
	void onResult(String response, String errorCode, String errorMessage, ArrayList<SongEntry> songs);

	void onFinished();
}
