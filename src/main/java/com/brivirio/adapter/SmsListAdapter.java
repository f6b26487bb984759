/*
 * Renders a chat transcript in which each SmsData row appears on one of two sides, as text or as
 * an image, with its date. getView picks the side from the sender and switches each side's text
 * and image views on or off. It loads remote pictures through UImageDrawable, using strBid to
 * build book-specific URLs. Each image view keeps the file name it last requested in its tag, so
 * rebinding a recycled row to the same picture does not request it again. The list is held by
 * reference, so add, deleteItem and clear change the caller's list.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.SmsData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UImageDrawable;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * Chat-style message list. nType, a UDefine device type, picks the row layout: each inflates a
 * different item layout. Only DEVICE_SAMSUNG loads the two thumbnail images.
 */
public class SmsListAdapter extends BaseAdapter {

	private List<SmsData> mlist = null;

	private LayoutInflater mInflater = null;
	private Activity activity;
	private UImageDrawable imageLoader;
	
	private String strBid;
	private int nType;
	
	static class ViewHolder {
		RelativeLayout lay_me, lay_cter;
		TextView tv_me_text, tv_me_date;
		TextView tv_cter_text, tv_cter_date;
		ImageView iv_me, iv_cter, iv_sam_me, iv_sam_you;
	}

	public SmsListAdapter(Activity ac, List<SmsData> infolist, int dev_type, String bid) {
		activity = ac;
		imageLoader = new UImageDrawable(ac);
		mInflater = LayoutInflater.from(ac);
		mlist = infolist;
		
		strBid = bid;
		nType = dev_type;
	}

	public void add(List<SmsData> items) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only for DEVICE_SAMSUNG, DEVICE_LG or DEVICE_VEGA. The same id lookups
		// below run for all three layouts, so each layout must contain those ids.
		if (convertView == null) {
			if(nType == UDefine.DEVICE_SAMSUNG) {
				convertView = mInflater.inflate(R.layout.item_sms_sam, null);
			}else if(nType == UDefine.DEVICE_LG) {
				convertView = mInflater.inflate(R.layout.item_sms_lg, null);
			}else if(nType == UDefine.DEVICE_VEGA) {
				convertView = mInflater.inflate(R.layout.item_sms_vega, null);
			}
			holder = new ViewHolder();

			holder.lay_me = (RelativeLayout) convertView.findViewById(R.id.lay_me);
			holder.lay_cter = (RelativeLayout) convertView.findViewById(R.id.lay_cter);
			holder.tv_me_text = (TextView) convertView.findViewById(R.id.tv_me_text);
			holder.tv_me_date = (TextView) convertView.findViewById(R.id.tv_me_date);
			holder.tv_cter_text = (TextView) convertView.findViewById(R.id.tv_cter_text);
			holder.tv_cter_date = (TextView) convertView.findViewById(R.id.tv_cter_date);
			holder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me_image);
			holder.iv_cter = (ImageView) convertView.findViewById(R.id.iv_cter_image);

			// The thumbnail views are looked up only for DEVICE_SAMSUNG and stay null otherwise.
			// They are used further down only under the same check.
			if(nType == UDefine.DEVICE_SAMSUNG) {
				holder.iv_sam_you = (ImageView) convertView.findViewById(R.id.iv_cter_thumb);
				holder.iv_sam_me = (ImageView) convertView.findViewById(R.id.iv_me_thumb);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is set only when the row is an image, and it is read only under the same isImage
		// check further down.
		ImageView iv_image = null;
		SmsData info = mlist.get(position);

		// SENDER_YOU uses the character side; any other value uses the own side.
		if(info.nSender == SmsData.SENDER_YOU) { // 등장인물
			// Both sides and both content views are set on every bind, because a recycled row may
			// have shown the other sender or the other kind of content.
			holder.lay_me.setVisibility(View.GONE);
			holder.lay_cter.setVisibility(View.VISIBLE);
			
			if(info.isImage) {
				holder.iv_cter.setVisibility(View.VISIBLE);
				holder.tv_cter_text.setVisibility(View.GONE);
				iv_image = holder.iv_cter;
			}else {
				holder.iv_cter.setVisibility(View.GONE);
				holder.tv_cter_text.setVisibility(View.VISIBLE);
			}
			
			if(nType == UDefine.DEVICE_SAMSUNG) {
				// The character's avatar is always loaded from the book cover URL built from
				// strBid, with sms_sam_cter passed as the default image.
				imageLoader.setImage(activity.getString(R.string.url_book_cover, strBid), holder.iv_sam_you, R.drawable.sms_sam_cter);
			}
			
		}else { // 나
			holder.lay_me.setVisibility(View.VISIBLE);
			holder.lay_cter.setVisibility(View.GONE);
			
			if(info.isImage) {
				holder.iv_me.setVisibility(View.VISIBLE);
				holder.tv_me_text.setVisibility(View.GONE);
				iv_image = holder.iv_me;
			}else {
				holder.iv_me.setVisibility(View.GONE);
				holder.tv_me_text.setVisibility(View.VISIBLE);
			}

			if(nType == UDefine.DEVICE_SAMSUNG) {
				// The user's own thumbnail name comes from a stored preference. When it is empty,
				// no load happens, so the view keeps whatever image it already had, including one
				// from a recycled row.
				String strThumb = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_user_thumbnail_url));
				if(!TextUtils.isEmpty(strThumb)) {
					imageLoader.setImage(activity.getString(R.string.url_thumbnail_photo, strThumb), holder.iv_sam_me, R.drawable.sms_sam_cter);
				}
			}
		}
		
		if(info.isImage) {
			// Lips rows and rows with no file name show fixed drawables and clear the tag. A later
			// bind of the same view to a real file name then always loads it.
			if(info.nLips > 0) {
				iv_image.setImageResource(R.drawable.lips_image);
				iv_image.setTag(null);
			}else if(TextUtils.isEmpty(info.strImage)) {
				iv_image.setImageResource(R.drawable.sms_image);
				iv_image.setTag(null);
			}else {
				// Tags here are only ever null or a file name String, so the cast holds. Example:
				// a recycled view tagged a.jpg and bound to a.jpg skips the request; bound to
				// b.jpg, it loads and is retagged b.jpg.
				String strTag = (String)iv_image.getTag();
				boolean isSetting = true;
				if(!TextUtils.isEmpty(strTag) && iv_image.getTag().equals(info.strImage)) {
					isSetting = false;
				}

				if(isSetting) {
					// Paid images use a URL built from both strBid and the file name, while free
					// ones use the file name alone. Each request also passes half of
					// UUtil.PX_HEIGHT.
					if(info.isPaid) {
						imageLoader.setImage(activity.getString(R.string.url_sms_photo_paid, strBid, info.strImage), iv_image, R.drawable.sms_image, UUtil.PX_HEIGHT/2);
					}else {
						imageLoader.setImage(activity.getString(R.string.url_sms_photo, info.strImage), iv_image, R.drawable.sms_image, UUtil.PX_HEIGHT/2);
					}
					iv_image.setTag(info.strImage);
				}
			}
		}
		
		// Text and date are written to both sides, and only the visible side shows them.
		holder.tv_me_text.setText(info.strText);
		holder.tv_cter_text.setText(info.strText);
		holder.tv_me_date.setText(info.strDate);
		holder.tv_cter_date.setText(info.strDate);
		return convertView;
	}

	public void init(int pos) {}

	/**
	 * Replaces the list reference, so later add and clear calls act on the new list.
	 */
	public void reload(List<SmsData> items) {
		mlist = items;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
