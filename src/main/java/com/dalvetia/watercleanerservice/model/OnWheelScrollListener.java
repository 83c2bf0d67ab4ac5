/*
 * Callback pair that signals when a WheelView starts and stops scrolling.
 */
package com.dalvetia.watercleanerservice.model;

import com.dalvetia.watercleanerservice.view.WheelView;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
	
}
