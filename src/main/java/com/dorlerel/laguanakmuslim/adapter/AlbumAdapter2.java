/*
 * Shows album categories in a RecyclerView, with one extra footer row holding a progress bar, and
 * narrows that list by a text query. The constructor uses the list it is given as both the shown
 * items and the unfiltered source. AlbumFilter builds a new list from that source on a background
 * thread, and publishResults swaps it into items before redrawing. Footer view holders store their
 * progress bar in the adapter's progressBar field, which hideProgress, and binding an empty list,
 * later hide.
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

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class AlbumAdapter2 extends RecyclerView.Adapter {

    /**
     * The list currently shown, replaced on each filter result; allItems stays the unfiltered
     * source, and both start as the same list object passed to the constructor.
     */
    private ArrayList<Category> items;
    private ArrayList<Category> allItems;
    private AlbumFilter filter;
    /**
     * Side length in pixels of the square cover image on each album row, computed once from the
     * context when the adapter is built.
     */
    private int imageWidth = 0;
    private ProgressBar progressBar;

    public AlbumAdapter2(Context context, ArrayList<Category> items) {
        this.items = items;
        this.allItems = items;
        imageWidth = new ServerHelper(context).getColumnWidth(2, 5);
    }

    /**
     * Created on first use and reused, so repeated calls share one AlbumFilter.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    public Category getItem(int position) {
        return items.get(position);
    }

    public void hideProgress() {
        // progressBar refers to this adapter's most recently created footer, and is null until a
        // footer has been created.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The footer sits one past the last album; with 3 albums, positions 0 to 2 are albums and
     * position 3 is the footer.
     */
    public boolean isFooter(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still yields a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the footer and 1 an album row; onCreateViewHolder relies on exactly these
        // values.
        return isFooter(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            albumViewHolder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
            // The album name text comes from getName and the cover URL from getUrl; the filter
            // also matches on getName.
            albumViewHolder.nameText.setText(items.get(position).getName());
            albumViewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator requestCreator = Picasso.get().load(items.get(position).getUrl());
            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(albumViewHolder.coverImage);
            albumViewHolder.nameText.setTypeface(albumViewHolder.nameText.getTypeface(), Typeface.BOLD);
        } else if (getItemCount() == 1) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 falls through to the footer layout below.
        if (viewType == 1) {
            View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new AlbumViewHolder(itemHolder);
        }
        View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
        return new ProgressViewHolder(itemHolder);

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever filtering changes the list.
        return position;
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView coverImage;

        AlbumViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_album_name);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View itemView) {
            super(itemView);
            // Writes the adapter-wide field, so each new footer holder replaces the reference that
            // hideProgress uses.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    private class AlbumFilter extends Filter {
        AlbumFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once here so the loop can compare it with lowercased names;
            // a null constraint throws at toString.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Category> tempList = new ArrayList<>();
                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // Matching is a case-insensitive substring test; a null getName throws.
                    if (allItems.get(i).getName().toLowerCase().contains(constraint))
                        tempList.add(allItems.get(i));
                }
                result.count = tempList.size();
                result.values = tempList;
            } else {
                synchronized (this) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only items is replaced; allItems keeps the full list for later queries.
            items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }
}
