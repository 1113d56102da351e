/*
 * Caches one line row's name, info and button views, stored as the row tag by LineListAdapter.
 */
package com.drabeto.adapter;

import android.widget.Button;
import android.widget.TextView;

public final class LineHolder {
	public TextView lineName;
	public TextView lineInfo;
	public Button moreButton;
	final LineListAdapter adapter;
	
	public LineHolder (LineListAdapter adapter){
		this.adapter=adapter;
	}
}
