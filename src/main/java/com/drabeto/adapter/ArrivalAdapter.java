/*
 * Binds a list of CarInfo buses to rows of the stop_item layout, each row showing its 1-based
 * order, the car number, speed and air-conditioning marker, and a distance fetched over HTTP. The
 * line id and point coordinates given to the constructor are the same for every row. getView
 * builds a per-row query URL from them plus the bus's up/down status, fetches it with HttpFetcher
 * on a new thread, and posts the result back through the parent view. ArrivalHolder keeps each
 * row's three TextViews in the row's tag.
 */
package com.drabeto.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeto.CarInfo;
import com.drabeto.R;
import com.drabeto.startup.HttpFetcher;

import java.io.IOException;
import java.util.List;

public final class ArrivalAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Raw list whose elements getView casts to CarInfo; its size is the row count.
	 */
	private List buses;
	private String lineId;
	private String pointX;
	private String pointY;

	public ArrivalAdapter(Context context, List list, String lineId,
			String pointX, String pointY) {
		inflater = LayoutInflater.from(context);
		buses = list;
		this.lineId = lineId;
		this.pointX = pointX;
		this.pointY = pointY;
	}

	public int getCount() {
		return buses.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ArrivalHolder holder;
		final String distanceUrl;
		CarInfo bus = (CarInfo) buses.get(position);
		if (convertView == null) {
			holder = new ArrivalHolder(this);
			convertView = inflater.inflate(R.layout.stop_item, null);
			holder.busNo = (TextView) convertView.findViewById(R.id.txt_busNo);
			holder.distance = (TextView) convertView
					.findViewById(R.id.txt_busDistance);
			holder.info = (TextView) convertView.findViewById(R.id.txt_busInfo);
			convertView.setTag(holder);
		} else {
			holder = (ArrivalHolder) convertView.getTag();
		}
		// The speed text is parsed to a double and printed back, so "35" becomes "35.0km/h";
		// non-numeric speed text throws NumberFormatException. isAir is parsed as an int: 1 picks
		// the first marker and any other number picks the second.
		String speed = String.valueOf(Double.parseDouble(bus.getSpeed()))
				+ "km/h";
		String air = Integer.parseInt(bus.getIsAir()) == 1 ? "有" : "无";
		// substring(1) drops the first character of the trimmed car number, so an empty car number
		// throws here.
		String info = String.format("车号:%1$s,车速:%2$s,%3$s空调", bus
				.getCarNumber().trim().substring(1), speed, air);
		distanceUrl = String
				.format(
						"http://www.hzbus.cn/page/get3GPS.aspx?fuid=%1$s&type=%2$s&x=%3$s&y=%4$s",
						lineId, bus.getUpDownStatus(), pointX, pointY);
		Log.v("url", distanceUrl);
		holder.busNo.setText("第" + (position + 1) + "辆:");
		holder.info.setText(info);
		// 网络请求不能在界面线程上执行：距离在子线程中查询，再交回界面线程显示。查到之前不留复用行的旧距离，
		// 行被复用后也不显示给别的位置查到的结果
		holder.distance.setText("");
		// The tag records which position this row now shows; the posted callback compares against
		// it, so a recycled row ignores a result fetched for an earlier position.
		holder.distance.setTag(Integer.valueOf(position));
		new Thread(new Runnable() {
			public void run() {
				String[] fetched = null;
				try {
					// The service answers with one distance per bus, separated by "<br />"
					String response = HttpFetcher.fetch(distanceUrl);
					fetched = response.split("<br />");
				} catch (IOException e) {
					e.printStackTrace();
				}
				final String[] distances = fetched;
				parent.post(new Runnable() {
					public void run() {
						if (!Integer.valueOf(position).equals(holder.distance.getTag())) {
							return;
						}
						// The response holds one entry per bus, indexed by this row's position. A
						// failed fetch, a missing index or an entry shorter than three characters
						// shows the no-information text; otherwise the first three characters are
						// cut off before display.
						if (distances == null || position >= distances.length
								|| distances[position].length() < 3) {
							holder.distance.setText("暂无距离信息");
						} else {
							holder.distance.setText("还有" + distances[position].substring(3));
						}
					}
				});
			}
		}).start();
		return convertView;
	}
}
