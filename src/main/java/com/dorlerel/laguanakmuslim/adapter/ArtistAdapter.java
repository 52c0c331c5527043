/*
 * Binds a list of AlbumEntry items to RecyclerView rows, each showing the entry's title and a
 * rounded image that Picasso loads from the entry's URL. The adapter stores the caller's list
 * reference and reads its size and items on every bind.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {

    /**
     * Stores the list passed in, not a copy, so it reflects whatever the caller holds.
     */
    private ArrayList<AlbumEntry> artists;

    public ArtistAdapter(ArrayList<AlbumEntry> artists) {
        this.artists = artists;
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, final int position) {

        holder.nameText.setText(artists.get(position).getTitle());

        RequestCreator requestCreator = Picasso.get().load(artists.get(position).getUrl());
        // The placeholder is set before into, which starts the load, so a recycled row shows it
        // instead of the previous artist's image while the request runs.
        requestCreator.placeholder(R.drawable.placeholder_artist);
        requestCreator.into(holder.image);
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_depan_artis, parent, false);
        return new ArtistViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id stays tied to an item only while the list order is
        // unchanged.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    class ArtistViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RoundedImageView image;

        ArtistViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_home_artist);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_home_artist);
        }
    }
}
