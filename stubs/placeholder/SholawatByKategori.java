/*
 * PLACEHOLDER, not a stand-in: lets SholawatOnlineMain and DashboardFragment (issue 6) compile
 * before the real SholawatByKategori (another helper's branch) compiles on main. Delete this file
 * when that one does.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;
public class SholawatByKategori extends android.app.Activity {}
