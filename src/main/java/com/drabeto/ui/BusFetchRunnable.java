/*
 * Runs on a worker thread started by Stop.loadBuses. It turns the stop's line name into an escaped
 * query value and builds a query string from the stop's type, coordinates and line id. It then
 * fetches the bus list through Stop.fetchBuses into stop.busData and posts stop.loadRunnable to
 * the Stop's handler, so the list is redrawn on the thread that owns that handler.
 */
package com.drabeto.ui;

//Stop页面：初始化bus列表的Runnable类
final class BusFetchRunnable implements Runnable {
	final Stop stop;

	BusFetchRunnable(Stop stop) {
		this.stop = stop;
	}

	public final void run() {
		// Example: "K12/3路" loses its K, becoming "12/3路". The slash is at index 2, so everything
		// through it is dropped, leaving "3路", which the loop below turns into "3%u8def". A slash
		// at index 0 is kept.
		String lineName = stop.lineName.replace("K", "");
		//如果存在字符“/”，将“/”之前的所有字符去除
		if (lineName.indexOf("/") > 0) {
			lineName = lineName.substring(lineName.indexOf("/") + 1);
		}
		//将字符串转换成16进制转义编码，有利于用于url提交
		StringBuffer strBuf = new StringBuffer();
		strBuf.ensureCapacity(lineName.length() * 6);
		for (int i = 0; i < lineName.length(); i++) {
			char ch = lineName.charAt(i);
			if (Character.isDigit(ch) || Character.isLowerCase(ch) ||Character.isUpperCase(ch)) {
				strBuf.append(ch);
			} else if (ch < 256) {
				strBuf.append("%");
				if (ch < 16){
					strBuf.append("0");
				}
				strBuf.append(Integer.toString(ch, 16));
			} else {
				strBuf.append("%u");
				strBuf.append(Integer.toString(ch, 16));
			}
		}
		lineName = strBuf.toString();
		//为url提交做准备
		Object[] array = {lineName, stop.type, stop.latitude, stop.longitude, stop.lineId, System.currentTimeMillis()};
		// The rnd value is the current time in milliseconds, so each request string differs from
		// the last.
		String uri = String.format(".axd?ln=%1$s&tpe=%2$s&x=%3$s&y=%4$s&lineId=%5$s&rnd=%6$s", array);
		//返回由查询到的公交车数据构成的List
		stop.busData = stop.fetchBuses(uri);
		//更新站点列表
		stop.handler.post(stop.loadRunnable);
	}
}
