/*
 * PLACEHOLDER, not a stand-in: lets MainSholawatAnak compile while the real
 * src/main/java/.../SholawatSplashOnline.java (issue 6) is still excluded (kept outside its
 * package folder so that exclude pattern does not catch it). Delete this file when
 * that one leaves the excludes list.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.app.Activity;

public class SholawatSplashOnline extends Activity {
}
