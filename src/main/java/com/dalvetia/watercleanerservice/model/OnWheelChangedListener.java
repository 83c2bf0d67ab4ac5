/*
 * Callback that reports a WheelView's value change from oldValue to newValue.
 */
package com.dalvetia.watercleanerservice.model;

import com.dalvetia.watercleanerservice.view.WheelView;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
	
}
