package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.util.ArrayList;

/**
 * Delivers songs, artists and albums in one result, with no error code or message.
 */
public interface MixedCallback
{
	void onResult(String response, ArrayList<SongDetail> songs, ArrayList<AlbumEntry> artists, ArrayList<SongEntry> albums);

	void onFinished();
}
