/*
 * Shows songs with checkboxes and tracks the selected ones by song id rather than by view, so the
 * selection survives rebinding and view recycling. A click on a row or on its checkbox toggles
 * that id in selectedKeys, adjusts selectedCount and calls listener.onItemClick(0) so the host can
 * react. selectAll sets or clears every selection at once. getSelectedSongs maps the stored ids
 * back to SongDetail objects.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SelectableSongAdapter extends RecyclerView.Adapter<SelectableSongAdapter.SelectableViewHolder> {

    private ItemClickCallback listener;
    private ArrayList<SongDetail> songs;
    /**
     * Ids of checked songs in the order they were selected; selectedCount is updated alongside it,
     * not computed from it.
     */
    private ArrayList<String> selectedKeys;
    private int selectedCount;
    private ServerHelper serverClient;

    public SelectableSongAdapter(Context context, ArrayList<SongDetail> songs, ItemClickCallback listener) {
        this.selectedCount = 0;
        this.selectedKeys = new ArrayList<>();
        this.songs = songs;
        this.listener = listener;
        serverClient = new ServerHelper(context);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * The outer loop follows selectedKeys, so the result is in selection order; a song id shared
     * by two entries adds both, and the work grows as keys times songs.
     */
    public ArrayList<SongDetail> getSelectedSongs() {
        ArrayList<SongDetail> tempList = new ArrayList<>();
        for (int x = 0; x < this.selectedKeys.size(); x++) {
            for (int y = 0; y < this.songs.size(); y++) {
                if (selectedKeys.get(x).equals(songs.get(y).getId())) {
                    tempList.add(this.songs.get(y));
                }
            }
        }
        return tempList;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selectable_sholawat, parent, false);
        return new SelectableViewHolder(itemHolder);
    }

    @Override
    public void onBindViewHolder(final SelectableViewHolder holder, final int position) {
        holder.nameText.setText(songs.get(position).getTitle());
        holder.durationText.setText(songs.get(position).getDuration());
        // getImageSmall must hold a decimal integer, because parseInt throws NumberFormatException on
        // anything else, null included, and that breaks binding.
        RequestCreator requestCreator = Picasso.get().load(serverClient.getAlbumArtUri(Integer.parseInt(songs.get(position).getImageSmall())));
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(holder.thumbnail);
        holder.categoryText.setText(songs.get(position).getArtist());
        // The checked state is rebuilt from selectedKeys on every bind, so a recycled holder never
        // keeps another row's tick.
        holder.checkBox.setChecked(selectedKeys.contains(songs.get(holder.getAdapterPosition()).getId()));
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeys.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    // remove with a String argument removes the first matching id, not an element
                    // at an index.
                    selectedKeys.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedKeys.add(songs.get(holder.getAdapterPosition()).getId());
                }
                // The row click redraws the row so its checkbox shows the new state; the checkbox
                // handler below skips this because a CheckBox toggles itself when clicked.
                notifyItemChanged(holder.getAdapterPosition());
                // The argument is always 0, so the listener is not told which row changed and must
                // ask the adapter for counts or songs.
                listener.onItemClick(0);
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeys.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedKeys.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedKeys.add(songs.get(holder.getAdapterPosition()).getId());
                }
                listener.onItemClick(0);
            }
        });
    }

    /**
     * true sets the count to songs.size() and rebuilds the keys from every song id, so 4 songs
     * give a count of 4 and 4 keys; false empties both.
     */
    public void selectAll(Boolean value) {
        if (value) {
            selectedCount = songs.size();
            selectedKeys.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectedKeys.add(songs.get(i).getId());
            }
        } else {
            selectedKeys.clear();
            selectedCount = 0;
        }
        // A full redraw is needed because every checkbox may have changed.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectLayout;
        TextView nameText;
        TextView durationText;
        TextView categoryText;
        CheckBox checkBox;
        ImageView thumbnail;

        /**
         * Caches the child views of layout_selectable_sholawat; selectLayout is the whole
         * clickable row.
         */
        SelectableViewHolder(View itemView) {
            super(itemView);
            selectLayout = (RelativeLayout) itemView.findViewById(R.id.ll_select);
            nameText = (TextView) itemView.findViewById(R.id.tv_songlist_name);
            durationText = (TextView) itemView.findViewById(R.id.tv_songlist_duration);
            categoryText = (TextView) itemView.findViewById(R.id.tv_songlist_cat);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_songlist);
        }
    }
}
