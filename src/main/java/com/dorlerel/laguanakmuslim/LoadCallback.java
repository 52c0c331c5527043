package com.dorlerel.laguanakmuslim;

/**
 * onLoaded() is called after success and after failure alike. Callers use
 * NativeAdLoader.isLoaded() to tell the two apart.
 */
public interface LoadCallback {
    void onLoaded();
    // there is no failed case can be handled because at any cases adLoaded event is called
}
