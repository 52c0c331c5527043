/*
 * Shows the name and email of AppConfig.loggedInUser, read directly from that static, so
 * LoginActivity or another caller must have set it before this screen opens.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;

/**
 * The logged-in user's name and email.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_profile);
        ((TextView) findViewById(R.id.tv_profile_name)).setText(AppConfig.loggedInUser.getName());
        ((TextView) findViewById(R.id.tv_profile_email)).setText(AppConfig.loggedInUser.getEmail());
    }
}
