/*
 * Delivers only status, error code and error message.
 */
package com.dorlerel.laguanakmuslim.callbacks;

public interface ResultCallback
{
	void onResult(String response, String errorCode, String errorMessage);

	void onFinished();
}
