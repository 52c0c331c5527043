package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.network.task.PlaylistSongsTask;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs found for AppConfig.lastMessage, page by page; a tapped song plays with these results
 * as the queue.
 */
public class SongSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private SongAdapter2 adapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;

    private ArrayList<SongDetail> songs;
    private String errorMessage;
    private ServerHelper serverHelper;
    private int page = 1;
    private Boolean endReached = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.server_act_song_by_cat, container, false);

        serverHelper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String listType) {
                AppConfig.autoDownload = true;
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.deviceId = "search";
                AppConfig.cacheEnabled = true;
                AppConfig.activeDownloads = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));

        songs = new ArrayList<>();
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongAdapter2(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                serverHelper.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {
            }
        }, "server");
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int numPage, int totalItems) {
                if (!endReached && !loading) {
                    loadSongs();
                }
            }
        });
        loadSongs();
        serverHelper.loadInterstitial();
        return rootView;
    }

    private void loadSongs() {
        if (!serverHelper.isNetworkAvailable()) {
            errorMessage = getString(R.string.no_internet);
            updateEmptyState();
            return;
        }
        loading = true;
        new PlaylistSongsTask(new SongsPageCallback() {
            @Override
            public void onFinished() {
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String response, String errorCode, String msg, ArrayList<SongDetail> songList) {
                if (getActivity() == null) return;
                if (!response.equals("1")) {
                    errorMessage = getString(R.string.err_server);
                } else if (errorCode.equals("-1")) {
                    errorMessage = getString(R.string.error_unauth_access);
                    serverHelper.showErrorDialog(errorMessage, msg);
                } else if (songList.size() == 0) {
                    endReached = true;
                    errorMessage = getString(R.string.no_song);
                } else {
                    songs.addAll(songList);
                    adapter.notifyDataSetChanged();
                    page++;
                }
                updateEmptyState();
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }, serverHelper.getAPIRequest("song_search", page, "", "", AppConfig.lastMessage, "songs", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View msgView;
        if (errorMessage.equals(getString(R.string.no_internet))) {
            msgView = inflater.inflate(R.layout.layout_err_internet, null);
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            msgView = inflater.inflate(R.layout.layout_err_server, null);
        } else {
            msgView = inflater.inflate(R.layout.layout_err_nodata, null);
        }
        ((TextView) msgView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        msgView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        emptyView.addView(msgView);
    }
}
