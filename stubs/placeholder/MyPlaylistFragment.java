/*
 * PLACEHOLDER, not a stand-in: lets SholawatOnlineMain and DashboardFragment (issue 6) compile
 * before the real MyPlaylistFragment (another helper's branch) compiles on main. Delete this file
 * when that one does.
 */
package com.dorlerel.laguanakmuslim.albums;
public class MyPlaylistFragment extends androidx.fragment.app.Fragment {}
