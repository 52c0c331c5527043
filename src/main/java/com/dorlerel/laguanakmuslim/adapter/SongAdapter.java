/*
 * Lists SongEntry items with a bold title, a square cover and, optionally, the artist. A null
 * entry is a loading row shown as a progress bar. View type 1 marks song rows and type 0 marks the
 * null rows. getFilter returns one cached filter that narrows the shown list by name and restores
 * the full list for an empty query. The shown list is swapped in publishResults.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter {

    /**
     * The rows currently shown. It starts as the constructor's list and is replaced by each filter
     * result.
     */
    private ArrayList<SongEntry> items;
    private Boolean hideArtist;
    /**
     * The unfiltered list, the same object the caller passed. Every search runs against it, so
     * entries the caller adds later can be found.
     */
    private ArrayList<SongEntry> allItems;
    private SongFilter filter;
    private int coverSize = 0;
    private ProgressBar progressBar;

    /**
     * hideArtist must not be null, because it is unboxed in onBindViewHolder.
     */
    public SongAdapter(Context context, ArrayList<SongEntry> items, Boolean hideArtist){
        this.items = items;
        this.hideArtist = hideArtist;
        allItems = items;

        // The cover side length in pixels, computed once here and applied to every cover in
        // onBindViewHolder.
        coverSize = new ServerHelper(context).getColumnWidth(2, 5);
    }

    public Filter getFilter(){
        // The filter is created on first use and then reused, so every call returns the same
        // filter.
        if(filter == null){
            filter = new SongFilter();
        }
        return filter;
    }

    public SongEntry getItem(int position){
        return items.get(position);
    }

    /**
     * Hides the bar of the most recently created ProgressHolder of this adapter. It is null until
     * one has been created.
     */
    public void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    public boolean isPlaceholder(int position){
        return items.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the loading row, the same test that isPlaceholder uses.
        if(items.get(position) != null){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemHolder){
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Width and height are both set to coverSize pixels, which keeps the cover square.
            itemHolder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(coverSize,coverSize));
            // The title row shows getName(), and the artist is used as the subtitle.
            itemHolder.titleText.setText(items.get(position).getName());

            itemHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator request = Picasso.get().load(items.get(position).getUrl());
            request.placeholder(R.drawable.placeholder_song);
            request.into(itemHolder.coverImage);

            itemHolder.titleText.setTypeface(itemHolder.titleText.getTypeface(), Typeface.BOLD);

            // The artist is shown only when the flag passed to the constructor is false.
            if(!hideArtist){
                itemHolder.artistText.setVisibility(View.VISIBLE);
                itemHolder.artistText.setText(items.get(holder.getAdapterPosition()).getArtist());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the song cell; any other type gets the progress row.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new SongAdapter.ItemHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new SongAdapter.ProgressHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after filtering the same id can refer to a different song.
        return position;
    }

    private class SongFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // charSequence must not be null. Matching ignores case: the query "Anak" becomes
            // "anak" and matches a name such as "Lagu Anak".
            String searchString = charSequence.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();
            // Results keep only non-null matches, in their original order, so the loading row
            // disappears during a search.
            if(searchString.length() > 0){
                ArrayList<SongEntry> filteredList = new ArrayList<>();
                for(int i = 0; i < allItems.size(); i++){
                    // The loading row (a null entry) is skipped.
                    if(allItems.get(i) != null && allItems.get(i).getName().toLowerCase().contains(searchString)){
                        filteredList.add(allItems.get(i));
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            }else{
                synchronized (this){
                    // An empty query returns allItems itself, with the loading row included.
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }

            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter runs publishResults on the UI thread, so the list swap and the full redraw
            // happen there.
            items = (ArrayList<SongEntry>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    private class ProgressHolder extends RecyclerView.ViewHolder{
        private ProgressHolder(View view){
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder{
        TextView artistText, titleText;
        RoundedImageView coverImage;
        ItemHolder(View view){
            super(view);
            artistText = (TextView) view.findViewById(R.id.tv_album_artist);
            titleText = view.findViewById(R.id.tv_album_name);
            coverImage = view.findViewById(R.id.iv_albums);
        }
    }


}
