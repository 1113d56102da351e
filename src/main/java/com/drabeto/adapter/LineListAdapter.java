/*
 * Shows each row of a Line query cursor in the line_list_item layout: the LineName column as title
 * and the text from RouteUtils.formatRoute as details. The row count follows cursor.getCount().
 * getView moves the one shared cursor to each position before reading from it. LineHolder keeps
 * the looked-up views in the row's tag, so recycled rows skip findViewById.
 */
package com.drabeto.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.R;
import com.drabeto.RouteUtils;

public final class LineListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
    private Cursor cursor;  
    
	public LineListAdapter(Context context, Cursor cursor) {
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
		LineHolder holder;
		if (convertView == null) {
			holder= new LineHolder(this);
			convertView = inflater.inflate(R.layout.line_list_item, null);
			holder.lineName=(TextView)convertView.findViewById(R.id.txt_lineName);    
			holder.lineInfo=(TextView)convertView.findViewById(R.id.txt_lineInfo);  
			holder.moreButton=(Button)convertView.findViewById(R.id.btn_more);
			convertView.setTag(holder);
		}else{
			holder=(LineHolder)convertView.getTag();
		}
		// The cursor is shared by all rows, so it is moved to this position before the name is
		// read and before it is handed to RouteUtils.formatRoute.
		cursor.moveToPosition(position);
		holder.lineName.setText(cursor.getString(cursor.getColumnIndex("LineName")));
		String routeInfo= RouteUtils.formatRoute(cursor);
		holder.lineInfo.setText(routeInfo);
		return convertView;
	}

}
