package com.dorlerel.laguanakmuslim.callbacks;

/**
 * Callback for requests returning status, error and an index.
 */
public interface DetailCallback
{
	void onResult(String response, String errorCode, String errorMessage, int nowPlaying);

	void onFinished();
}
