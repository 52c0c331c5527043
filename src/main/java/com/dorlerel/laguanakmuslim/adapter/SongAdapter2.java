package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.utilitas.AdStyle;
import com.dorlerel.laguanakmuslim.utilitas.TemplateView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

/**
 * Adapter Data List Lagu
 */
public class SongAdapter2 extends RecyclerView.Adapter {
    /**
     * songs is the list currently shown and may be a filtered copy; allSongs is the full list the
     * filter always searches and that click positions are mapped back into.
     */
    private ArrayList<SongDetail> songs, allSongs;
    private SongFilter filter;
    private ItemClickCallback listener;
    private Context context;
    private String source;
    private ServerHelper songActions;
    private PlaylistStore playlistDb;

    /**
     * @param context konteks aktivitas
     * @param songs   List Lagu
     * @param listener Event click
     * @param source sumber list lagu
     */
    public SongAdapter2(Context context, ArrayList<SongDetail> songs, ItemClickCallback listener, String source) {
        // Both fields start as the same list object, so removing from songs before any filter runs
        // also removes from allSongs; after a filter a removal is made on both.
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;

        songActions = new ServerHelper(context);
        playlistDb = new PlaylistStore(context);
    }

    /**
     * Mendapatkan Posisi Lagu di List Lagu
     * @param id id lagu
     * @return posisi lagu
     */
    private int indexOfSong(String id) {
        // Returns 0 when the id is not found, so an unknown id reports the first song rather than
        // failing.
        int index = 0;
        for (int i = 0; i < allSongs.size(); i++)
            if (id.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        return index;
    }

    /**
     * Menampilkan menu lagu berdasarkan parameter konfigurasi
     * @param optionsButton tombol opsi
     * @param position posisi lagu
     */
    private void showSongMenu(ImageView optionsButton, final int position) {//show menu on song item
        // position is captured when the menu opens; if the list changes while the menu is open,
        // the actions act on whatever item now sits at that index.
        PopupMenu popup = new PopupMenu(context, optionsButton);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_song, popup.getMenu());

        //on playlist page, the add to playlist item becomes remove
        if (source.equals("playlist"))
            popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));

        //hide queue item if disabled
        if (!AppConfig.queueOnline)
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);

        //do not show youtube if disabled
        if (!songActions.isYoutubeEnabled())
            popup.getMenu().findItem(R.id.popup_youtube).setVisible(false);

        //hide download item if disabled
        if (!AppConfig.downloadsEnabled) {
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }

        //attach event :----
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    //search song on youtube
                    case R.id.popup_youtube:
                        // Names the YouTube app package so the search goes straight to it;
                        // startActivity throws if that app is not installed.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", songs.get(position).getTitle());
                        // NEW_TASK is set because context may not be an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    // Bagikan lagu
                    case R.id.popup_share:
                        songActions.shareSong(songs.get(position), true);
                        break;
                    //Hapus lagu
                    case R.id.popup_add_song:
                        switch (source) {
                            //playlist page
                            case "playlist":
                                //remove song from playlist
                                playlistDb.removeSongFromPlaylist(songs.get(position).getId(), true);
                                //remove songs also and update ui, from the full list too when filtered
                                if (songs != allSongs) allSongs.remove(songs.get(position));
                                songs.remove(position);
                                // Only the one row is animated out; rows below keep their old
                                // bound position until rebound, which is why click handlers read
                                // getAdapterPosition instead.
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                //tell the listener when the list is empty
                                if (songs.size() == 0)
                                    listener.onFinished();
                                break;
                            //default for others
                            default:
                                //add to playlist
                                songActions.addToPlaylist(songs.get(position), true);
                        }
                        break;
                    //download song
                    case R.id.popup_download:
                        songActions.downloadSong(songs.get(position));
                        break;
                    case R.id.popup_add_queue:
                        // Appends to the shared queue; the same song can be queued more than once.
                        AppConfig.songs.add(songs.get(position));
                        //post an event that the queue changed
                        EventBusProvider.getBus().post(new PlaylistSongs("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
        //show popup
        popup.show();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    // 1 untuk lagu, 0 untuk progress bar
    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row at the end of the list; type 1 is a song, type 0 the
        // progress bar.
        if (songs.get(position) != null) {
            return 1;
        } else return 0;
    }

    //filters the list by song title
    public Filter getFilter() {
        // Created once and reused so repeated calls share one filter.
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SongViewHolder songHolder;
        if (holder instanceof SongViewHolder) {
            //extract holder
            songHolder = (SongViewHolder) holder;
            //extract song details and load it on ui objects
            songHolder.viewsText.setText(songActions.formatNumber(Double.parseDouble(songs.get(position).getViews())));
            songHolder.downloadsText.setText(songActions.formatNumber(Double.parseDouble(songs.get(position).getDownloads())));
            songHolder.nameText.setText(songs.get(position).getTitle());
            songHolder.durationText.setText(songs.get(position).getDuration());

            //load thumbnail
            RequestCreator requestCreator = Picasso.get().load(songs.get(position).getImageSmall());
            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(songHolder.thumbnail);


            songHolder.avgRateText.setTypeface(songHolder.avgRateText.getTypeface(), Typeface.BOLD);
            songHolder.avgRateText.setText(songs.get(position).getRateAvg());
            // getRateAvg is shown as text and also parsed as the rating, so it must be numeric, e.g.
            // "4.5" gives four and a half stars.
            songHolder.ratingBar.setRating(Float.parseFloat(songs.get(position).getRateAvg()));

            //if song is currently played, show equalizer instead
            if ((PlayerService.isPlaying()) &&
                    (AppConfig.songs.get(AppConfig.queuePosition).getId().equals(songs.get(position).getId()))) {
                songHolder.thumbnail.setVisibility(View.GONE);
                songHolder.equalizer.setVisibility(View.VISIBLE);
                // Every branch sets both visibilities because recycled holders keep the state from
                // their previous song.
                songHolder.equalizer.animateBars();
            } else {
                songHolder.thumbnail.setVisibility(View.VISIBLE);
                songHolder.equalizer.setVisibility(View.GONE);
                songHolder.equalizer.stopBars();
            }

            //show category if possible
            if (songs.get(position).getCatName() != null)
                songHolder.categoryText.setText(songs.get(position).getCatName());
            else
                songHolder.categoryText.setText(songs.get(position).getArtist());


            //attach click event
            songHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //make it safe, also for a row being removed (NO_POSITION)
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && songs.size() > holder.getAdapterPosition())
                        //report to listener
                        listener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                }
            });

            //attach click events
            songHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live position at click time rather than the bound one, which may
                    // be stale after a removal; a row being removed (NO_POSITION) shows no menu.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        showSongMenu(songHolder.optionButton, holder.getAdapterPosition());
                }
            });

            //load a native ad on items matching the configured ad interval
            if ((holder.getAdapterPosition() % AppConfig.nativeAdInterval) == AppConfig.nativeAdPosition) {
                songHolder.loadNativeAd();
            } else
                songHolder.nativeAdTemplate.setVisibility(View.GONE);


        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Matches getItemViewType: 1 inflates a song row, anything else the progress row.
        if (viewType == 1) {
            // create a new view based on layout resource
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_sholawat, parent, false);
            return new SongViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new SongProgressViewHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are removed or filtered.
        return position;
    }


    // stores and recycles views as they are scrolled off screen
    class SongViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, viewsText, downloadsText, durationText, categoryText, avgRateText;
        MediaView mediaView;
        ImageView thumbnail, optionButton, downloadIcon;
        EqualizerView equalizer;
        RatingBar ratingBar;
        TemplateView nativeAdTemplate;
        RelativeLayout container;

        //bind objects
        SongViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ll_songlist);
            viewsText = (TextView) itemView.findViewById(R.id.tv_songlist_views);
            downloadsText = (TextView) itemView.findViewById(R.id.tv_songlist_downloads);
            nameText = (TextView) itemView.findViewById(R.id.tv_songlist_name);
            durationText = (TextView) itemView.findViewById(R.id.tv_songlist_duration);
            avgRateText = (TextView) itemView.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
            categoryText = (TextView) itemView.findViewById(R.id.tv_songlist_cat);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_songlist);
            optionButton = (ImageView) itemView.findViewById(R.id.iv_songlist_option);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_songlist);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_downlaod_icon);
            nativeAdTemplate = itemView.findViewById(R.id.native_template);
            mediaView = itemView.findViewById(R.id.media_view);

            //hide download icon and text when downloads are disabled
            if (!AppConfig.downloadsEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Loads a native ad into the template of this item
         */
        private void loadNativeAd() {

            // The ad unit id comes from AppConfig.interstitialAdUnitId although the request is for
            // native ads.
            AdLoader.Builder builder = new AdLoader.Builder(context, AppConfig.interstitialAdUnitId);
            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        //set defaults
                        AdStyle styles = new AdStyle.AdStyleBuilder().build();

                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            //load native template into ui
                            if ((getAdapterPosition() % AppConfig.nativeAdInterval) == AppConfig.nativeAdPosition) {
                                nativeAdTemplate.setStyles(styles);
                                nativeAdTemplate.setVisibility(View.VISIBLE);
                                nativeAdTemplate.setNativeAd(nativeAd);
                            } else
                                nativeAdTemplate.setVisibility(View.GONE);
                        }
                    });
            //hide the template if the ad fails to load
            AdLoader adLoader =
                    builder
                            .withAdListener(
                                    new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError adError) {
                                            Log.d("--->Native Ad", "Native Ad Failed To Load");
                                            // Without this a template left visible from an earlier
                                            // bind would stay on screen empty.
                                            nativeAdTemplate.setVisibility(View.GONE);
                                        }
                                    })
                            .withNativeAdOptions(new NativeAdOptions.Builder().build())
                            .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Dummy holder for list progressbar
     */
    private static class SongProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private SongProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }


    /**
     * Song Filter
     */
    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both sides makes the match case-insensitive; a null constraint throws
            // here.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query restores the full list object itself, not a copy.
            if (constraint.toString().length() > 0) {
                ArrayList<SongDetail> filteredItems = new ArrayList<SongDetail>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    SongDetail song = allSongs.get(i);
                    // Matches on getTitle, the same field shown as the song name, skipping the
                    // loading row (a null entry); a null value there throws.
                    if (song != null && song.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allSongs.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; replaces the visible list, so later removals act on the
            // filtered copy and are made on allSongs as well.
            songs = (ArrayList<SongDetail>) results.values;
            notifyDataSetChanged();
        }

    }

}
