/*
 * Shows AlbumEntry items as round image tiles in a RecyclerView, shows a null entry as a progress
 * row, and filters entries by title. Two list fields start as the same list: categories is what
 * the rows display, and allCategories is the source the filter searches. Filter runs
 * performFiltering on a worker thread, then publishResults on the UI thread points categories at
 * the result and redraws. Tile size is computed once in the constructor and applied to every bound
 * tile.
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
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * categories may later hold a filtered list, while allCategories keeps the constructor's list
     * so that an empty query restores it.
     */
    private ArrayList<AlbumEntry> categories, allCategories;
    private CategoryFilter filter;
    private int imageSize = 0;

    public CategoryAdapter(Context context, ArrayList<AlbumEntry> categories) {
        this.categories = categories;
        this.allCategories = categories;
        // Computed once here, so every tile gets the same side length in pixels.
        imageSize = new ServerHelper(context).getColumnWidth(3, 20);
    }

    //filters the list by title
    public Filter getFilter() {
        // Built on first use and reused, so every call returns the same filter instance.
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    public AlbumEntry getCategory(int position) {
        return categories.get(position);
    }

    /**
     * A null entry stands for the loading row, so callers can check this before treating a
     * position as a category.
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
        // The type returned here decides which holder onCreateViewHolder builds, so
        // onBindViewHolder can tell rows apart by holder class.
        if (categories.get(position) != null) {
            return 1;
        } else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CategoryViewHolder categoryHolder;
        // Progress rows fail this check and keep their layout unchanged.
        if (holder instanceof CategoryViewHolder) {
            categoryHolder = (CategoryViewHolder) holder;

            //hide the extra icon
            categoryHolder.imageView.setVisibility(View.GONE);

            //set custom size
            categoryHolder.divider.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            //set image size
            categoryHolder.coverImage.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            categoryHolder.cardView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // A radius of half the side makes the square a circle, e.g. imageSize 300 gives radius
            // 150; integer division makes 301 give 150 too.
            categoryHolder.cardView.setRadius(imageSize / 2);
            categoryHolder.coverImage.setCornerRadius(imageSize / 2);
            //set category title
            categoryHolder.titleText.setText(categories.get(position).getTitle());
            categoryHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RequestCreator requestCreator = Picasso.get().load(categories.get(position).getUrl());
            // The placeholder fills a recycled tile until the new image arrives.
            requestCreator.placeholder(R.drawable.placeholder_artist);
            requestCreator.into(categoryHolder.coverImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 1 for an entry, 0 for the null loading row.
        if (viewType == 1) {
            // create a new view based on layout resource
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
            return new CategoryViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new CategoryProgressViewHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever filtering reorders or drops rows.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView imageView;
        RoundedImageView coverImage;
        CardView cardView;
        LinearLayout container;
        View divider;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_cat);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cat);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
            cardView = (CardView) itemView.findViewById(R.id.cv_cat);
            container = (LinearLayout) itemView.findViewById(R.id.ll);
            divider = (View) itemView.findViewById(R.id.view_cat);
        }
    }

    /**
     * Dummy holder for list progressbar
     */
    private static class CategoryProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private CategoryProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }


    /**
     * Category Filter
     */
    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing the query here and each title below makes the match case-insensitive.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query returns the full list object itself rather than a copy.
            if (constraint.toString().length() > 0) {
                ArrayList<AlbumEntry> filteredItems = new ArrayList<AlbumEntry>();

                // For example, query "Ab" becomes "ab"; entries "Abdul", null and "Cabe" give
                // "Abdul" and "Cabe", count 2.
                for (int i = 0, l = allCategories.size(); i < l; i++) {
                    AlbumEntry categoryEntry = allCategories.get(i);
                    // The loading row (a null entry) is skipped; a null title throws here.
                    if (categoryEntry != null && categoryEntry.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allCategories.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // Locks on the filter object while reading the full list and its size.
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
            // categories now refers to the result list, so positions passed to getCategory and
            // isPlaceholder refer to the filtered rows.
            categories = (ArrayList<AlbumEntry>) results.values;
            notifyDataSetChanged();
        }

    }
}
