/*
 * Result callback delivering status, error details and a list of Category items.
 */
package com.dorlerel.laguanakmuslim.callbacks;

import com.dorlerel.laguanakmuslim.model.Category;

import java.util.ArrayList;

public interface GenreCallback
{
	void onResult(String response, String errorCode, String errorMessage, ArrayList<Category> categories);

	void onFinished();
}
