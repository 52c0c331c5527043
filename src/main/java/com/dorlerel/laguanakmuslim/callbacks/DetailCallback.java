package com.dorlerel.laguanakmuslim.callbacks;

/**
 * Callback for the rating request: status, error and the song's average rating.
 */
public interface DetailCallback
{
	void onResult(String response, String errorCode, String errorMessage, int rating);

	void onFinished();
}
