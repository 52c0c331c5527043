/*
 * Reports a tapped list position, plus an onFinished notice.
 */
package com.dorlerel.laguanakmuslim.callbacks;

public interface ItemClickCallback
{
	void onItemClick(int position);

	void onFinished();
}
