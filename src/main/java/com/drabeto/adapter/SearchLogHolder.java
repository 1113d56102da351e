/*
 * Caches a search-log row's TextView as the row tag for SearchLogAdapter.
 */
package com.drabeto.adapter;

import android.widget.TextView;

public final class SearchLogHolder {
	public TextView logText;
	final SearchLogAdapter adapter;
	
	public SearchLogHolder (SearchLogAdapter adapter){
		this.adapter=adapter;
	}
}
