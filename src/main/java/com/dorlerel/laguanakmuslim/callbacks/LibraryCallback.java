package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.util.ArrayList;

/**
 * Delivers playlists, favourites, albums and artist songs together in one result, with no error
 * code or message.
 */
public interface LibraryCallback
{
	void onResult(String response, ArrayList<PlaylistSongs> playlistList, ArrayList<SongEntry> favouriteList, ArrayList<AlbumEntry> songAlbumList, ArrayList<SongDetail> songArtistList);

	void onFinished();
}
