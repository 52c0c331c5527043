/*
 * Shows ArtistEntry items as round image tiles in a RecyclerView, shows a null entry as a progress
 * row, and filters entries by title. The visible list categories and the search source
 * allCategories start as the same list; publishResults later points categories at each filter
 * result and redraws. Each progress holder writes its spinner into the adapter's progressBar
 * field, so hideProgressBar and the bind step act on the spinner of the most recently created
 * progress row. Tile size is computed once in the constructor and used for every bound tile.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.ArtistEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter {

    /**
     * categories may hold a filtered list, while allCategories keeps the constructor's list so an
     * empty query brings it back.
     */
    private ArrayList<ArtistEntry> categories, allCategories;
    private CategoryListFilter filter;
    private int imageSize = 0;
    /**
     * The spinner of the most recently created progress row, which hideProgressBar relies on.
     */
    private ProgressBar progressBar;

    public CategoryListAdapter(Context context, ArrayList<ArtistEntry> categories) {
        this.categories = categories;
        this.allCategories = categories;
        // The tile side in pixels, reused for width, height and, halved, the corner radius.
        imageSize = new ServerHelper(context).getColumnWidth(3, 20);
    }

    //filters the list by title
    public Filter getFilter() {
        // Created lazily and cached, so repeated calls share one filter.
        if (filter == null) {
            filter = new CategoryListFilter();
        }
        return filter;
    }

    public ArtistEntry getCategory(int position) {
        // Position refers to the list currently shown, which may be a filtered result.
        return categories.get(position);
    }

    public void hideProgressBar() {
        // Acts on the last progress row this adapter created, if it has created one.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * True for the null entry that marks the loading row.
     */
    public boolean isPlaceholder(int position) {
        return categories.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    // 1 untuk kategori, 0 untuk progress bar
    @Override
    public int getItemViewType(int position) {
        // The returned type drives holder creation, so a null entry gets a progress holder and
        // never reaches the tile binding.
        if (categories.get(position) != null) {
            return 1;
        } else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CategoryListViewHolder categoryHolder;
        // Tile rows are filled in here; progress rows fall to the else branch.
        if (holder instanceof CategoryListViewHolder) {
            categoryHolder = (CategoryListViewHolder) holder;

            //set custom size
            categoryHolder.divider.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            //set image size
            categoryHolder.coverImage.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            categoryHolder.cardView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // A radius of half the side rounds the square into a circle, e.g. imageSize 240 gives
            // radius 120.
            categoryHolder.cardView.setRadius(imageSize / 2);
            categoryHolder.coverImage.setCornerRadius(imageSize / 2);


            //set category title
            categoryHolder.titleText.setText(categories.get(position).getTitle());
            categoryHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator requestCreator = Picasso.get().load(categories.get(position).getUrl());
            // The placeholder fills a recycled tile while Picasso loads the new image.
            requestCreator.placeholder(R.drawable.placeholder_artist);
            requestCreator.into(categoryHolder.coverImage);
        } else {
            // A count of 1 means this null row is the only entry, so the spinner is hidden; the
            // hidden spinner is the one stored by the most recently created progress holder, which
            // exists because creating this row's holder set it.
            if(getItemCount()==1)
           progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 inflates a tile and any other value inflates a progress row.
        if (viewType == 1) {
            // create a new view based on layout resource
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
            return new CategoryListViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new CategoryListProgressViewHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever filtering changes the list.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    class CategoryListViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RoundedImageView coverImage;
        CardView cardView;
        LinearLayout container;
        View divider;

        CategoryListViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_cat);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cat);
            cardView = (CardView) itemView.findViewById(R.id.cv_cat);
            container = (LinearLayout) itemView.findViewById(R.id.ll);
            divider = (View) itemView.findViewById(R.id.view_cat);
        }
    }


    /**
     * Dummy holder for list progressbar
     */
    private class CategoryListProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Not static, so its constructor can write the adapter's progressBar field; each new
         * progress row replaces the stored spinner.
         */
        private CategoryListProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Category Filter
     */
    private class CategoryListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the query and each title below makes matching case-insensitive.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query skips the loop and returns the full list object itself.
            if (constraint.toString().length() > 0) {
                ArrayList<ArtistEntry> filteredItems = new ArrayList<ArtistEntry>();

                // For example, query "Al" becomes "al"; titles "Ali", null and "Halim" give "Ali"
                // and "Halim", count 2.
                for (int i = 0, l = allCategories.size(); i < l; i++) {
                    ArtistEntry categoryEntry = allCategories.get(i);
                    // The loading row (a null entry) is skipped; a null title throws here.
                    if (categoryEntry != null && categoryEntry.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allCategories.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // Locks on the filter object while reading the full list and its size together.
                synchronized (this) {
                    result.values = allCategories;
                    result.count = allCategories.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; after this, getCategory, isPlaceholder and getItemCount all
            // read the result list.
            categories = (ArrayList<ArtistEntry>) results.values;
            notifyDataSetChanged();
        }

    }
}
