/*
 * Shows a list of strings as plain text rows, each a TextView made in code and reused when the
 * list recycles it. The row at the position last passed to setPage is drawn in the highlight
 * colour, and every other row in white. setPage, clear and reload each call notifyDataSetChanged
 * so the list redraws.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the viewer's text log: one row a page's line, the current page marked.
 */
public class TextListAdapter extends BaseAdapter {

	/**
	 * getCount reports zero rows while this is null, but clear, getItem and getView need a list.
	 */
	private List<String> mlist = null;

	private Activity activity;

	/**
	 * Starts at 0, so the first row is highlighted until setPage is called; a value outside the
	 * rows highlights none.
	 */
	private int nPage;

	public TextListAdapter(Activity ac, List<String> infolist) {
		activity = ac;
		mlist = infolist;
	}

	public void setPage(int page) {
		nPage = page;
		notifyDataSetChanged();
	}

	public void clear() {
		mlist.clear();
		notifyDataSetChanged();
	}

	public void reload(List<String> items) {
		mlist = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the size and padding it got when it was made, so only a new row is
		// styled.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(activity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// 8dp becomes pixels for this screen, e.g. 16px at density 2.0.
			int nPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
			tv.setPadding(nPadding, nPadding, nPadding, nPadding);
		}

		tv.setText(mlist.get(position));
		// The current page is shown in the focus colour of the chapter list.
		tv.setTextColor(Color.parseColor(position == nPage ? "#FFEA6B" : "#FFFFFF"));
		return tv;
	}
}
