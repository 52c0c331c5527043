/*
 * Binds songs kept on the device into rows with title, artist, duration and cover, and puts an
 * animated equalizer in place of the cover on the row of the song now playing. It holds a full
 * list and a shown list, which are the same object until a search replaces the shown one. The
 * source string picks how the cover is found, and a ServerHelper built from the context turns
 * album ids into cover addresses.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Songs kept on the device: downloads (source "downloads", the cover saved beside them) or the
 * device's own music (the cover MediaStore keeps for the album id in getImageSmall). Taps report the
 * song's position in the full list, also while filtered.
 */
public class OfflineSongAdapter extends RecyclerView.Adapter<OfflineSongAdapter.SongViewHolder> {

    /**
     * songs is what is shown; allSongs stays the full list, and searches run over it.
     */
    private ArrayList<SongDetail> songs, allSongs;
    private ItemClickCallback listener;
    private String source;
    private ServerHelper serverClient;
    private Filter filter;

    public OfflineSongAdapter(Context context, ArrayList<SongDetail> songs, ItemClickCallback listener, String source) {
        this.songs = songs;
        this.allSongs = songs;
        this.listener = listener;
        this.source = source;
        serverClient = new ServerHelper(context);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offline_sholawat, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        final SongDetail song = songs.get(position);
        holder.nameText.setText(song.getTitle());
        holder.categoryText.setText(song.getArtist());
        holder.durationText.setText(song.getDuration());
        // With source "downloads", getImageSmall is a file path; for any other source it must hold
        // a numeric album id, because parseInt throws on anything else. Example: "42" asks
        // ServerHelper for the art URI of album 42.
        RequestCreator requestCreator = source.equals("downloads")
                ? Picasso.get().load(new File(song.getImageSmall()))
                : Picasso.get().load(serverClient.getAlbumArtUri(Integer.parseInt(song.getImageSmall())));
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(holder.thumbnail);

        // the song now playing shows the equalizer instead of its cover
        if (PlayerService.isPlaying() && AppConfig.songs.get(AppConfig.queuePosition).getId().equals(song.getId())) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.stopBars();
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SongDetail defines no equals, so indexOf looks for this very object in the full
                // list; the row's song always comes from that list, filtered or not.
                listener.onItemClick(allSongs.indexOf(song));
            }
        });
    }

    // filters the list by song title
    public Filter getFilter() {
        // Built lazily and kept, so each call returns the same Filter.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Case-insensitive substring match on titles; an empty text matches every song
                    // but still yields a new list rather than the full list itself.
                    String text = constraint.toString().toLowerCase();
                    ArrayList<SongDetail> filtered = new ArrayList<>();
                    for (SongDetail song : allSongs) {
                        if (song.getTitle().toLowerCase().contains(text))
                            filtered.add(song);
                    }
                    FilterResults result = new FilterResults();
                    result.values = filtered;
                    result.count = filtered.size();
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The new list replaces the shown one; allSongs is untouched, so later
                    // searches and tap positions still use the full list.
                    songs = (ArrayList<SongDetail>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView nameText, categoryText, durationText;
        ImageView thumbnail;
        EqualizerView equalizer;

        SongViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ll_songlist);
            nameText = (TextView) itemView.findViewById(R.id.tv_songlist_name);
            categoryText = (TextView) itemView.findViewById(R.id.tv_songlist_cat);
            durationText = (TextView) itemView.findViewById(R.id.tv_songlist_duration);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_songlist);
            equalizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
        }
    }
}
