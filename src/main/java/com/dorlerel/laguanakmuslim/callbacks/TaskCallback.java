/*
 * Delivers only status, error code and message for a task.
 */
package com.dorlerel.laguanakmuslim.callbacks;

public interface TaskCallback
{
	void onResult(String response, String errorCode, String errorMessage);

	void onFinished();
}
