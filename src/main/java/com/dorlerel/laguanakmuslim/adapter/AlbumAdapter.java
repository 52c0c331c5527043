/*
 * Shows a list of SongEntry items as album cells, each with a bold name and a cover that Picasso
 * fetches from getUrl(), with a placeholder shown until it loads.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    /**
     * This is the caller's own list, not a copy, so changes to it appear once the caller notifies
     * the adapter.
     */
    private ArrayList<SongEntry> albums;

    public AlbumAdapter(ArrayList<SongEntry> list){
        albums = list;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        // Bold is applied to the current typeface on every bind, so recycled cells stay bold.
        holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);
        // Cells show getName() as their name, in bold.
        holder.nameText.setText(albums.get(position).getName());
        // Calling into() on a recycled ImageView makes Picasso cancel that view's earlier request,
        // so a reused cell does not end up with the old cover.
        RequestCreator request = Picasso.get().load(albums.get(position).getUrl());
        request.placeholder(R.drawable.placeholder_song);
        request.into(holder.coverImage);
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_depan, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move and do not identify an entry.
        return position;
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView coverImage;
        AlbumHolder(View view){
            super(view);
            coverImage = (RoundedImageView) view.findViewById(R.id.iv_albums);
            nameText = view.findViewById(R.id.tv_album_name);
        }
    }
}
