/*
 * Runs on the UI thread through Stop's handler after a fetch. It shows the no-arrivals message
 * when busData is null or empty, and otherwise binds a new ArrivalAdapter over busData.
 */
package com.drabeto.ui;

import android.view.View;

import com.drabeto.adapter.ArrivalAdapter;

//Stop页面：初始化站点列表的线程
final class StopUpdateRunnable implements Runnable {
	final Stop stop;

	StopUpdateRunnable(Stop stop) {
		this.stop = stop;
	}

	public final void run() {
		if(stop.busData == null || stop.busData.size() <= 0){
			stop.emptyView.setText("暂无到站信息");
			stop.emptyView.setVisibility(View.VISIBLE);
		}else{
			stop.emptyView.setVisibility(View.GONE);
		
			// A new adapter is built on every refresh. lineId is passed as text together with the
			// stop's coordinates.
			stop.busAdapter = new ArrivalAdapter(stop.getApplicationContext(), stop.busData, String.valueOf(stop.lineId), stop.latitude, stop.longitude);
			stop.busList.setAdapter(stop.busAdapter);
			stop.busAdapter.notifyDataSetChanged();
		}
	}
}
