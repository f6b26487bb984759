/*
 * Binds a list of chapters to numbered rows. Each row shows the chapter title with optional left
 * and right icons, chosen from the chapter's rating, its coin price and the book's event range.
 * The list is held by reference, so add, deleteItem and clear change the caller's list and then
 * refresh the view. Row highlighting depends on nChapterID, which stays 0 until setChapterID
 * copies the saved chapter from the host activity; call notifyDataSetChanged afterwards to restyle
 * the rows.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.activity.BookDetailActivity;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.ChapterData;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UUtil;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter {

	private List<ChapterData> mlist = null;

	private LayoutInflater mInflater = null;
	private Activity activity;

	private BookInfoData mBookInfoData;
	/**
	 * This is the saved chapter used for highlighting. A value of 0 means none, so every row is
	 * drawn unfocused with a white title.
	 */
	private int nChapterID;
	
	static class ViewHolder {
		RelativeLayout lay_number;
		TextView tv_number;
		TextView tv_title;
		ImageView iv_coin;
	}

	public ChapterListAdapter(Activity ac, List<ChapterData> infolist, BookInfoData data) {
		mInflater = LayoutInflater.from(ac);
		activity = ac;
		mlist = infolist;
		mBookInfoData = data;
	}
	
	/**
	 * The cast requires the adapter to have been built with a BookDetailActivity; any other
	 * Activity throws ClassCastException here.
	 */
	public void setChapterID(){
		BookDetailActivity ac = (BookDetailActivity)activity;
		nChapterID = UUtil.getInteger(ac.strSaveChapterID);
	}

	public void add(List<ChapterData> items) {
		mlist.addAll(items);
		notifyDataSetChanged();
	}

	public void deleteItem(int position) {
		mlist.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		mlist.clear();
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
		// The row position doubles as its ID, so IDs shift when items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, and the ViewHolder kept in the view's tag saves the lookups. Every
		// styling step below sets a value in each case, so a reused row never keeps a previous
		// chapter's icons or colours.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chapter, null);
			holder = new ViewHolder();

			holder.lay_number = (RelativeLayout) convertView.findViewById(R.id.lay_number);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChapterData info = mlist.get(position);
		holder.tv_number.setText(String.valueOf(position + 1));
		holder.tv_title.setText(info.strTitle);
		// A value of 0 means no drawable. A free or unrated chapter therefore gets no icon on that
		// side, and any icon left over on a recycled row is cleared.
		int nIcLeft = 0;
		int nIcRight = 0;

		if(info.nCoin > 0) {
			nIcRight = R.drawable.coin;
			
			// The event range is matched against the 1-based row number, not the chapter ID. With
			// start_ep 3 and end_ep 5, positions 2 to 4 qualify. Only paid rows are affected, and
			// event types other than EVENT_FREE or EVENT_HALF keep the coin icon.
			if(mBookInfoData.nEventStartEp <= (position+1) && mBookInfoData.nEventEndEp >= (position+1)) {
				switch (MyApplication.getInstance().getEventType(mBookInfoData.strEventType)) {
				case UDefine.EVENT_FREE:
					nIcRight = R.drawable.free;
					break;
				case UDefine.EVENT_HALF:
					nIcRight = R.drawable.half;
					break;
				}
			}
		}

		// Only ratings 1 and 19 get a left icon; any other value leaves it empty.
		if (info.nRating == 1) {
			nIcLeft = R.drawable.keypoint;
		} else if (info.nRating == 19) {
			nIcLeft = R.drawable.adult;
		}

		holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(nIcLeft, 0, nIcRight, 0);

		if(nChapterID == 0){
			holder.tv_title.setTextColor(Color.parseColor("#FFFFFF"));
			holder.lay_number.setBackgroundResource(R.drawable.text_unfocus_background);
		}else{
			if(info.nChapterID == nChapterID) {
				holder.lay_number.setBackgroundResource(R.drawable.text_focus_background);
			}else {
				holder.lay_number.setBackgroundResource(R.drawable.text_unfocus_background);
			}
			
			// Chapter IDs are compared as numbers, not by row. With a saved ID of 12, chapter 12
			// gets the yellow title and the focus background, 10 gets the dark grey title, and 15
			// stays white.
			if(info.nChapterID == nChapterID) {
				holder.tv_title.setTextColor(Color.parseColor("#FFEA6B"));
			}else if(info.nChapterID < nChapterID) {
				holder.tv_title.setTextColor(Color.parseColor("#32353A"));
			}else {
				holder.tv_title.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
		return convertView;
	}

	public void init(int pos) {}

	/**
	 * Replaces the list reference instead of copying it, so later add and clear calls act on this
	 * new list.
	 */
	public void reload(List<ChapterData> items) {
		mlist = items;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
