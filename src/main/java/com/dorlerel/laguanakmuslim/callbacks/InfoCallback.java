package com.dorlerel.laguanakmuslim.callbacks;

/**
 * Callback for requests returning status, error and two text fields.
 */
public interface InfoCallback
{
	void onResult(String response, String errorCode, String errorMessage, String lastMessage, String songTitle);

	void onFinished();
}
