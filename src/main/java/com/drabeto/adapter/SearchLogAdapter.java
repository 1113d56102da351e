/*
 * Lists rows of a search-log cursor in the main_item layout as one line of text each. The cursor
 * must carry the StopName, LineName and BusDirection columns, as selected by
 * SearchLogDao.queryLogs. The row count follows cursor.getCount(), and getView moves the shared
 * cursor to each position before reading.
 */
package com.drabeto.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeto.R;

public final class SearchLogAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private Cursor cursor;  
	public SearchLogAdapter(Context context, Cursor cursor) {
        inflater = LayoutInflater.from(context);
        this.cursor=cursor;
    }
	@Override
	public int getCount() {
		return cursor.getCount();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchLogHolder holder;
		if (convertView == null) {
			holder= new SearchLogHolder(this);
			convertView = inflater.inflate(R.layout.main_item, null);
			holder.logText=(TextView)convertView.findViewById(R.id.txt_log);    
			convertView.setTag(holder);
		}else{
			holder=(SearchLogHolder)convertView.getTag();
		}
		cursor.moveToPosition(position);
		holder.logText.setText(cursor.getString(cursor.getColumnIndex("StopName"))+
				"("+cursor.getString(cursor.getColumnIndex("LineName"))+
				","+cursor.getString(cursor.getColumnIndex("BusDirection"))+")");
		return convertView;
	}

}
