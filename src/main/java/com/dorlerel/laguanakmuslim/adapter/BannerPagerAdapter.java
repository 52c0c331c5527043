/*
 * Builds pages of a banner carousel from PlaylistInfo entries, each showing a title, a
 * description, a song count and a cover image. Tapping a page asks ServerHelper to show an
 * interstitial for that position. The helper is constructed with clickListener, whose onPlay opens
 * SholawatByKategori for the banner at that position. Each page also starts a BannerLoadTask,
 * which fetches the cover bitmap off the main thread and then sets a gradient based on the image's
 * vibrant colour as the page background.
 */
package com.dorlerel.laguanakmuslim.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistInfo;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tiagosantos.enchantedviewpager.EnchantedPagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends EnchantedPagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ServerHelper serverClient;
    private ArrayList<PlaylistInfo> banners;

    /**
     * The type argument is ignored; the extras always carry the banner string resource as type,
     * plus the id, title and songs of the banner at that position.
     */
    PlayCallback clickListener = new PlayCallback() {
        @Override
        public void onPlay(int position, String type) {
            Intent intent = new Intent(context, SholawatByKategori.class);
            intent.putExtra("type", context.getString(R.string.banner));
            intent.putExtra("id", banners.get(position).getId());
            intent.putExtra("name", banners.get(position).getTitle());
            intent.putExtra("songs", banners.get(position).getSongs());
            context.startActivity(intent);
        }
    };

    public BannerPagerAdapter(Context context, ArrayList<PlaylistInfo> items) {
        super(items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        banners = items;
        // Field initializers run before the constructor body, so clickListener is already set when
        // it is handed to the helper here.
        serverClient = new ServerHelper(context, clickListener);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added and returned as the page object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching, because the view is added to the container explicitly
        // further down.
        View itemView = inflater.inflate(R.layout.layout_banner_depan, container, false);
        TextView bannerText = (TextView) itemView.findViewById(R.id.tv_home_banner);
        TextView bannerDescText = (TextView) itemView.findViewById(R.id.tv_home_banner_desc);
        TextView bannerTotalText = (TextView) itemView.findViewById(R.id.tv_home_banner_total);
        ImageView bannerImage = (ImageView) itemView.findViewById(R.id.iv_home_banner);
        ImageView icon = (ImageView) itemView.findViewById(R.id.iv3);
        View bannerView = itemView.findViewById(R.id.view_home_banner);
        icon.setColorFilter(Color.WHITE);
        bannerText.setText(banners.get(position).getTitle());
        bannerDescText.setText(banners.get(position).getInfo());
        // getTotal supplies the count shown next to the songs label; getInfo fills the
        // description line.
        bannerTotalText.setText(banners.get(position).getTotal() + " " + context.getString(R.string.songs));
        RequestCreator requestCreator = Picasso.get().load(banners.get(position).getImage());
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(bannerImage);
        // A second fetch of the same image URL, used only for colour extraction; the Picasso load
        // above fills the ImageView.
        new BannerLoadTask(bannerView, bannerText).execute(banners.get(position).getImage());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverClient.showInterstitial(position, "");
            }
        });
        // The tag joins a fixed prefix and the position; for position 2 it is
        // "ENCHANTED_VIEWPAGER_POSITION2".
        itemView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        container.addView(itemView);
        // The interstitial preload runs on every page instantiation.
        serverClient.loadInterstitial();
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == object;
    }

    public class BannerLoadTask extends AsyncTask<String, String, String> {
        Bitmap bitmap;
        View view;
        TextView titleText;

        BannerLoadTask(View view, TextView titleText) {
            this.view = view;
            this.titleText = titleText;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the bitmap is kept in a field because the task returns
            // no result for onPostExecute to use.
            bitmap = serverClient.getBitmapFromUrl(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any exception here, such as one from a bitmap Palette cannot use, is printed and the
            // page background is left unchanged.
            try {
                // tint the banner background with a colour taken from the cover image
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // 0 is the fallback when the image has no vibrant swatch; the gradient
                        // goes from that colour to transparent.
                        int bgColor = palette.getVibrantColor(0);
                        view.setBackground(serverClient.getGradientDrawable(bgColor, Color.TRANSPARENT));
                    }
                });
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
