package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.util.ArrayList;

/**
 * Delivers artist songs, album songs and songs in one result, with no error code or message.
 */
public interface MixedCallback
{
	void onResult(String response, ArrayList<SongDetail> artistSongs, ArrayList<AlbumEntry> albumSongs, ArrayList<SongEntry> songs);

	void onFinished();
}
