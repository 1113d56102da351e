/*
 * Caches one arrival row's TextViews, stored as the row tag by ArrivalAdapter.
 */
package com.drabeto.adapter;

import android.widget.TextView;

public final class ArrivalHolder {

	public TextView busNo;
	public TextView distance;
	public TextView info;
	final ArrivalAdapter adapter;

	public ArrivalHolder(ArrivalAdapter adapter) {
		this.adapter = adapter;
	}
}
