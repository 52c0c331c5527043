/*
 * PLACEHOLDER, not a stand-in: lets SholawatOnlineMain and DashboardFragment (issue 6) compile
 * before the real RecentSholawatFragment (another helper's branch) compiles on main. Delete this file
 * when that one does.
 */
package com.dorlerel.laguanakmuslim.albums;
public class RecentSholawatFragment extends androidx.fragment.app.Fragment {}
