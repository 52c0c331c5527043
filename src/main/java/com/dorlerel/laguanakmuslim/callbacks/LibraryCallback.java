package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.PlaylistInfo;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.util.ArrayList;

/**
 * Delivers home banners, albums, artists and songs together in one result, with no error
 * code or message.
 */
public interface LibraryCallback
{
	void onResult(String response, ArrayList<PlaylistInfo> banners, ArrayList<SongEntry> albums, ArrayList<AlbumEntry> artists, ArrayList<SongDetail> songs);

	void onFinished();
}
