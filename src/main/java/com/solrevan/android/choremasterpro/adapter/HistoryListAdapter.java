/*
 * Backs a list view of history events, one row per event showing its formatted date, name and
 * minutes, from a list that is set whole or appended to one event at a time.
 */
package com.solrevan.android.choremasterpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.Constants;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HistoryListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HistoryEvent> mHistory = new ArrayList<HistoryEvent>();
	/**
	 * One formatter shared by every adapter instance, set in the static block to the device time
	 * zone read when the class loads.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
	private static TimeZone tz = TimeZone.getDefault();
	
	static {
		formatter.setTimeZone(tz); 
	}
	
	public HistoryListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void addEvent(HistoryEvent event) {
		mHistory.add(event);
	}
	
	/**
	 * Replaces the list reference itself, so later addEvent calls append to the list passed in.
	 */
	public void setHistory(List<HistoryEvent> history) {
		mHistory = history;
	}
	
	@Override
	public int getCount() {
		return mHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mHistory.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HistoryEvent event = mHistory.get(position);
        View row = convertView;

        // Recycled rows are reused as they are; all three text fields are overwritten below, so no
        // old values remain.
        if (row == null) {
            row = mInflater.inflate(R.layout.row_historyitem, null);
		}
		
		TextView date = (TextView) (row.findViewById(R.id.historylistdate));
		TextView name = (TextView) (row.findViewById(R.id.historylistname));
		TextView minutes = (TextView) (row.findViewById(R.id.historylistminutes));
		date.setText(formatter.format(event.getDate())); 
		name.setText(event.getName());
		minutes.setText(String.valueOf(event.getMinutes()));
		
		return row;
	}

}
