/*
 * PLACEHOLDER, not a stand-in: lets SholawatByKategori compile and run before the real
 * BaseActivity (issue 6) is on main: just its frame, with the toolbar as action bar. Delete this
 * file when that one lands.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlerel.laguanakmuslim.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_base);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    public abstract Boolean checkStoragePermission();
}
