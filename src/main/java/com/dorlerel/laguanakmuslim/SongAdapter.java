/*
 * Binds a list of SongItem entries to rowitem views, showing each title in a bold custom font
 * along with its description, song resource text, image name and icon. The font is loaded from
 * assets once in the constructor and reused for every row.
 */
package com.dorlerel.laguanakmuslim;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SongAdapter extends ArrayAdapter<SongItem>{
	private Context context;
    private ArrayList<SongItem> songs;
    private Typeface titleTypeface ;
    
    public SongAdapter(Context context, int textViewResourceId, ArrayList<SongItem> songs) {
        super(context, textViewResourceId, songs);
        this.songs = songs;
        this.context = context;
		 String fontFile = "wizzta.ttf";
         titleTypeface = Typeface.createFromAsset(context.getAssets(),fontFile);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row view is reused, and a new layout is inflated only when none is passed in.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rowitem, null);
        }
        SongItem i = songs.get(position);
        if (i != null) {
            TextView judule = (TextView) v.findViewById(R.id.judul);
            TextView deskripsi = (TextView) v.findViewById(R.id.tvdesc);
            TextView songResText = (TextView) v.findViewById(R.id.SongRes);
            TextView imageResText = (TextView) v.findViewById(R.id.imgRes);
            ImageView icon = (ImageView) v.findViewById(R.id.imageView1);

            judule.setTypeface(titleTypeface, Typeface.BOLD);
            judule.setText(i.getTitle());
            deskripsi.setText(i.getDescription());
            songResText.setText(i.getSongRes());
            // The icon lookup that follows reads back this image name; getIdentifier returns 0
            // when no drawable has that name.
            imageResText.setText(i.getImageRes());
            // The image resource is stored by name and resolved to a drawable id here
            icon.setImageResource(context.getResources().getIdentifier(imageResText.getText().toString(), "drawable", context.getPackageName()));
        }
        return v;
    }
    
    
   
}
