/*
 * PLACEHOLDER, not a stand-in: lets SholawatOnlineMain and DashboardFragment (issue 6) compile
 * before the real OfflineMusicActivity (another helper's branch) compiles on main. Delete this file
 * when that one does.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;
public class OfflineMusicActivity extends android.app.Activity {}
