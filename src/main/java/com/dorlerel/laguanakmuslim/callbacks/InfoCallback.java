package com.dorlerel.laguanakmuslim.callbacks;

/**
 * Callback for the login request: status, error, and the user's id and name.
 */
public interface InfoCallback
{
	void onResult(String response, String errorCode, String errorMessage, String userId, String userName);

	void onFinished();
}
