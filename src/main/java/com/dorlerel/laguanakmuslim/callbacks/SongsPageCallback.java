/*
 * Delivers one page of SongDetail items with status and error details.
 */
package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.SongDetail;

import java.util.ArrayList;

public interface SongsPageCallback
{
	void onResult(String response, String errorCode, String errorMessage, ArrayList<SongDetail> songs);

	void onFinished();
}
