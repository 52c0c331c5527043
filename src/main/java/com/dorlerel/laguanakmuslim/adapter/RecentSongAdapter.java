/*
 * Lists recently played songs as rows with a thumbnail, a title and a category, each row with an
 * overflow button. Tapping the thumbnail reports the holder's current adapter position to the
 * ItemClickCallback. The overflow button opens a popup menu whose actions share, download, add to
 * a playlist, append to the shared AppConfig.songs queue, or search the title in the YouTube app.
 * The adapter only reads the songs list it was given.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class RecentSongAdapter extends RecyclerView.Adapter<RecentSongAdapter.RecentViewHolder> {

    private Context context;
    private ItemClickCallback listener;
    /**
     * Held by reference, so a caller that changes this list must notify the adapter itself.
     */
    private ArrayList<SongDetail> songs;
    private ServerHelper serverClient;

    public RecentSongAdapter(Context context, ArrayList<SongDetail> songs, ItemClickCallback listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        serverClient = new ServerHelper(this.context);
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent, parent, false);
        return new RecentViewHolder(itemHolder);
    }

    @Override
    public void onBindViewHolder(final RecentViewHolder holder, final int position) {
        // The title row shows the title and the second row the category, with the thumbnail
        // loaded from the big image.
        holder.titleText.setText(songs.get(position).getTitle());
        holder.categoryText.setText(songs.get(position).getCatName());
        RequestCreator requestCreator = Picasso.get().load(songs.get(position).getImageBig());
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(holder.thumbnail);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is clicked, not when the row was bound, so
                // it follows rows that moved after binding.
                showSongMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The position is fixed when the menu opens, and every action below indexes songs with it.
     */
    private void showSongMenu(ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());
        // The queue entry is tied to AppConfig.queueOnline and the download entry to
        // AppConfig.downloadsEnabled; the menu items shown depend on those flags as written.
        if (!AppConfig.queueOnline) {
            popupMenu.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }
        if (!AppConfig.downloadsEnabled) {
            popupMenu.getMenu().findItem(R.id.popup_download).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_share:
                        serverClient.shareSong(songs.get(position), true);
                        break;
                    case R.id.popup_download:
                        serverClient.downloadSong(songs.get(position));
                        break;
                    case R.id.popup_add_song:
                        serverClient.addToPlaylist(songs.get(position), true);
                        break;
                    case R.id.popup_add_queue:
                        // Appends to the app-wide static queue without a duplicate check, so the
                        // same song can be queued more than once.
                        AppConfig.songs.add(songs.get(position));
                        // Posts a PlaylistSongs event with empty fields on the shared bus so that
                        // bus subscribers are notified after the queue grows.
                        EventBusProvider.getBus().post(new PlaylistSongs("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_youtube:
                        try {
                            // A search intent restricted to the YouTube package, with the song
                            // title as query; FLAG_ACTIVITY_NEW_TASK allows starting it from a
                            // context that is not an activity.
                            Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("com.google.android.youtube");
                            intent.putExtra("query", songs.get(position).getTitle());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.youtube_not_installed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Returns true for every item, including ids not handled above, so the click
                // always counts as consumed.
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id is only stable while the list order is unchanged.
        return position;
    }


    class RecentViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;
        TextView titleText;
        TextView categoryText;
        ImageView moreButton;

        /**
         * Caches the child views of layout_recent so binding does not repeat the id lookups.
         */
        RecentViewHolder(View itemView) {
            super(itemView);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.iv_recent);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_recent_more);
            titleText = (TextView) itemView.findViewById(R.id.tv_recent_song);
            categoryText = (TextView) itemView.findViewById(R.id.tv_recent_cat);
        }
    }
}
