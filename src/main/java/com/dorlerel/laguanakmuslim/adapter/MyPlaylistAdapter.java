/*
 * Binds the user's playlists into a RecyclerView and narrows them by name. The adapter keeps two
 * list references that start as the same object. The filter always searches the full list and
 * swaps only the shown one, so positions from taps and getItem refer to the shown list. When a
 * search leaves nothing, the click callback's onFinished is called.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of the user's playlists, each shown with its name and the cover of its first song.
 */
public class MyPlaylistAdapter extends RecyclerView.Adapter<MyPlaylistAdapter.PlaylistViewHolder> {

    private Context context;
    /**
     * playlists is what is shown (a filtered copy while searching); allPlaylists is the full list.
     */
    private ArrayList<PlaylistSongs> playlists, allPlaylists;
    private ItemClickCallback listener;
    private PlaylistFilter filter;

    /**
     * @param online the part the playlists belong to; their cells look the same in both
     */
    public MyPlaylistAdapter(Context context, ArrayList<PlaylistSongs> playlists, ItemClickCallback listener, boolean online) {
        this.context = context;
        this.playlists = playlists;
        this.allPlaylists = playlists;
        this.listener = listener;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myplaylist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, int position) {
        PlaylistSongs playlist = playlists.get(position);
        holder.nameText.setText(playlist.getName());
        // A playlist with no songs shows the placeholder; otherwise Picasso loads the first song's
        // large image, with the placeholder until it arrives. Setting the placeholder in the else
        // branch keeps a recycled cell from showing an earlier playlist's cover.
        if (playlist.getSongs().size() > 0) {
            Picasso.get().load(playlist.getSongs().get(0).getImageBig()).placeholder(R.drawable.placeholder_song).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.placeholder_song);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the position matches the list shown
                // then, even after filtering; the callback should resolve it through getItem.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public PlaylistSongs getItem(int position) {
        return playlists.get(position);
    }

    //filters the playlists by name
    public Filter getFilter() {
        // Created on first use and reused for every later search.
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView cover;
        TextView nameText;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_myplaylist);
            cover = (ImageView) itemView.findViewById(R.id.iv_myplaylist);
            nameText = (TextView) itemView.findViewById(R.id.tv_myplaylist);
        }
    }

    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test: the query "dzikir" keeps a playlist
            // named "Dzikir Pagi" and drops one named "Sholawat".
            String query = constraint.toString().toLowerCase();
            ArrayList<PlaylistSongs> filtered = new ArrayList<>();
            for (PlaylistSongs playlist : allPlaylists) {
                if (playlist.getName().toLowerCase().contains(query)) {
                    filtered.add(playlist);
                }
            }
            FilterResults result = new FilterResults();
            // An empty query gives the full list back itself
            result.values = query.isEmpty() ? allPlaylists : filtered;
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; replacing the reference and then notifying redraws the
            // whole grid. An empty result calls onFinished so the screen can react to no match.
            playlists = (ArrayList<PlaylistSongs>) results.values;
            notifyDataSetChanged();
            if (playlists.size() == 0) {
                listener.onFinished();
            }
        }
    }
}
