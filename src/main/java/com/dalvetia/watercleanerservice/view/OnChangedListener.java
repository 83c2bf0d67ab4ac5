/*
 * Callback giving a new checked state and the view it came from.
 */
package com.dalvetia.watercleanerservice.view;

import android.view.View;

public interface OnChangedListener {
	public void OnChanged(boolean CheckState,View view);
}
