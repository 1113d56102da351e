/*
 * Refresh button handler that reruns Stop.loadBuses, which checks the network and starts a new
 * fetch.
 */
package com.drabeto.ui;

import android.view.View;

//Stop页面：为重新查询按钮添加监听事件
final class RefreshClickListener implements View.OnClickListener {
	final Stop stop;

	RefreshClickListener(Stop stop) {
		this.stop = stop;
	}

	public final void onClick(View v) {
		stop.loadBuses();
	}
}
