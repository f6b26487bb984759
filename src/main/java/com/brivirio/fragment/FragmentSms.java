/*
 * Shows a chat-style SMS screen for one book and stores its messages in the local database.
 * setInitData must run before onCreateView, because the layout choice, the pending reply and the
 * send permission all come from it. onCreateView stores any pending reply, wires the input, then
 * calls initSmsData, which reloads mList from the database for strBookID and hands it to the
 * adapter. Sending a message inserts a SENDER_ME row and reloads the list. DatabaseInsertTask
 * parses a server JSON array in the background, inserts each message, then reloads on the UI
 * thread.
 */
package com.brivirio.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.activity.GalleryViewActivity;
import com.brivirio.activity.SmsFragmentActivity;
import com.brivirio.adapter.SmsListAdapter;
import com.brivirio.data.SmsData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.db.DatabaseManager;
import com.fentevia.util.UDebug;
import com.fentevia.util.UImageDrawable;
import com.fentevia.util.UJson;
import com.fentevia.util.UUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSms extends Fragment implements View.OnClickListener
{
	private final String TAG = FragmentSms.class.getSimpleName();

	private	ListView lv_sms;
	private	List<SmsData> mList;

	private	SmsFragmentActivity	activity;
	private	SmsListAdapter mSmsListAdapter;
	private int nDeviceType;
	private SmsData mDownSmsData;

	private ImageView iv_send;
	private EditText et_msg;
	private TextView iv_sms_length, tv_name;
	private RelativeLayout 	lay_loading;

	private DatabaseManager mDatabaseManager;
	private UImageDrawable mUImageDrawable;
	private	String	strBookID, strName, strReply;
	private	boolean	isfirst,isMmsShow, isSmsUse;
	public boolean isSmsSend;
	private SmsData	smsItem = new SmsData();
	private Toast mToast;
	private	int	nSmsLength = 0;

	public final String TEMP_IMAGE = "gallery.jpg";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		UDebug.debug(TAG, "onCreateView");
		activity = (SmsFragmentActivity)getActivity();
		isfirst = true;
		mDatabaseManager	=	new DatabaseManager(activity);
		mUImageDrawable = new UImageDrawable(activity);

		View view = null;
		// nDeviceType must be one of these three device constants, or view stays null and the
		// findViewById calls below fail.
		if (nDeviceType == UDefine.DEVICE_VEGA)
			view = inflater.inflate(R.layout.fragment_sms_vega, container, false);
		else if (nDeviceType == UDefine.DEVICE_SAMSUNG)
			view = inflater.inflate(R.layout.fragment_sms_sam, container, false);
		else if (nDeviceType == UDefine.DEVICE_LG)
			view = inflater.inflate(R.layout.fragment_sms_lg, container, false);

		// The reply is stored once as a SENDER_YOU message; a recreated view does not store it
		// again.
		if (!TextUtils.isEmpty(strReply))
		{
			SmsData item = new SmsData();
			item.nSender = SmsData.SENDER_YOU;
			item.strDate = getDate("MM-dd HH:mm:ss");
			item.strText = strReply;

			mDatabaseManager.smsInsert(item, strBookID);
			strReply = null;
		}
		iv_send		=	(ImageView)view.findViewById(R.id.iv_send);
		iv_send.setOnClickListener(this);
		et_msg		=	(EditText)view.findViewById(R.id.et_sms);
		et_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				try
				{
					// The count is in EUC-KR bytes, not characters: Korean syllables take 2 bytes
					// and ASCII takes 1, so "안녕" counts 4. If encoding throws, nSmsLength keeps
					// its previous value.
					nSmsLength = s.toString().getBytes("EUC-KR").length;
				}
				catch (Exception e)
				{
					//
				}

				// Above 120 bytes the counter turns red, and the MMS toast shows once per
				// crossing. isMmsShow is reset only when the length drops back to 120 or below.
				if (nSmsLength > 120)
				{
					iv_sms_length.setTextColor(Color.parseColor("#FF0000"));
					if (!isMmsShow)
					{
						isMmsShow = true;
						showToast(R.string.toast_mms_show);
					}
				}
				else
				{
					isMmsShow = false;

					if (nDeviceType == UDefine.DEVICE_LG)
						iv_sms_length.setTextColor(Color.parseColor("#666666"));
					else
						iv_sms_length.setTextColor(Color.parseColor("#FFFFFF"));
				}	

				iv_sms_length.setText(getString(R.string.sms_length, nSmsLength));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) 
			{

			}
		});
		lv_sms		=	(ListView)view.findViewById(R.id.lv_smslist);
		lay_loading	=	(RelativeLayout)view.findViewById(R.id.lay_loading);

		iv_sms_length = (TextView)view.findViewById(R.id.iv_sms_length);
		iv_sms_length.setText(getString(R.string.sms_length, nSmsLength));

		tv_name		=	(TextView)view.findViewById(R.id.tv_name);
		tv_name.setText(strName);

		// The field is disabled on each view creation when sending is not allowed, and the same
		// no-SMS toast shows each time.
		if (!isSmsUse)
			editTextDisable(et_msg);

		// 카터 대표이미지 셋팅
		if (nDeviceType == UDefine.DEVICE_VEGA || nDeviceType == UDefine.DEVICE_LG)
		{
			ImageView iv_cter = (ImageView)view.findViewById(R.id.iv_cter);
			mUImageDrawable.setImage(getString(R.string.url_book_cover, strBookID), iv_cter);
		}

		initSmsData();
		return view;
	}

	public void setInitData(int deviceType, String bookID, String cterName, String reply, String smsUse)
	{
		this.nDeviceType = deviceType;
		this.strBookID = bookID;
		this.strName = cterName;
		this.strReply = reply;
		// smsUse must be non-null, and only the exact string "Y" enables sending.
		this.isSmsUse = (smsUse.equals("Y"));

		// This may also run after the view exists; the checks then refresh the name and disabled
		// state on the live views.
		if (tv_name != null)
			tv_name.setText(strName);

		if (et_msg != null && !isSmsUse)
			editTextDisable(et_msg);
	}

	public void destory()
	{
		// After this, mDatabaseManager is null, so initSmsData skips its reload.
		if (mDatabaseManager != null)
			mDatabaseManager.destroy();
		mDatabaseManager = null;

		if (mToast != null)
			mToast.cancel();
	}

	private void editTextDisable(EditText et)
	{
		et.setEnabled(false);
		et.setClickable(false);
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);
		showToast(R.string.toast_sms_no);
	}

	/**
	 * Cancels the previous toast first, so only the latest message is visible.
	 */
	private void showToast(int nResID)
	{
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(this.activity, UUtil.getString(activity, nResID), Toast.LENGTH_SHORT);
		mToast.show();
	}

	@Override
	public void onClick(View v) 
	{
		if (v == null)
			return;

		if (isSmsUse == true)
		{
			switch(v.getId())
			{
			case	R.id.iv_send:
				String strEditText = et_msg.getText().toString();
				if (!TextUtils.isEmpty(strEditText))
				{
					isSmsSend	=	true;

					smsItem = new SmsData();
					smsItem.nSender = SmsData.SENDER_ME;
					smsItem.strDate = getDate("MM-dd HH:mm:ss");
					smsItem.strText = strEditText;

					mDatabaseManager.smsInsert(smsItem, strBookID);

					// The row is appended and shown at once. initSmsData below then replaces mList
					// with a fresh read from the database.
					mList.add(smsItem);
					mSmsListAdapter.reload(mList);

					lv_sms.setSelection(mSmsListAdapter.getCount() - 1);

					UUtil.disableKeyboard(activity, et_msg);
					et_msg.setText("");
					initSmsData();
				}
				break;
			}
		}
		else
		{
			showToast(R.string.toast_sms_no);
		}
	}

	private void initSmsData()
	{
		lay_loading.setVisibility(View.GONE);
		if (mDatabaseManager != null)
		{
			mList = mDatabaseManager.getSmsData(strBookID);

			// The adapter and click listener are created once and reused across reloads. The
			// listener reads the mList field at click time, so positions map into the latest
			// reloaded list.
			if (mSmsListAdapter == null)
			{
				mSmsListAdapter = new SmsListAdapter(getActivity(), mList, nDeviceType, strBookID);
				lv_sms.setAdapter(mSmsListAdapter);
				lv_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						// Only rows with a non-empty strImage open the gallery viewer; text-only
						// rows ignore clicks.
						mDownSmsData = mList.get(position);
						if (!TextUtils.isEmpty(mDownSmsData.strImage))
						{
							// 이미지 뷰 액티비티 
							Intent i = new Intent(activity, GalleryViewActivity.class);
							i.putExtra(getString(R.string.extra_sms_url), mDownSmsData.strImage);
							startActivity(i);
						}
					}
				});
			}
			mSmsListAdapter.reload(mList);

			et_msg.clearFocus();
			// isfirst is set in onCreateView, so only the first load per view scrolls to the
			// bottom. The scroll is repeated 300 ms later, after the list has had a chance to lay
			// out its rows.
			if (isfirst)
			{
				lv_sms.setSelection(mSmsListAdapter.getCount() - 1);
				isfirst = false;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						lv_sms.setSelection(mSmsListAdapter.getCount() - 1);
					}
				}, 300);
			}
		}
	}

	/**
	 * strForm is a SimpleDateFormat pattern in the default locale. "MM-dd HH:mm:ss" gives
	 * month-day and time with no year, the same shape getSmsData cuts server dates to.
	 */
	protected String getDate(String strForm)
	{
		final long	now;
		SimpleDateFormat dayTime;
		// 지금 시간을 msec으로 구한다.
		now = System.currentTimeMillis();
		dayTime = new SimpleDateFormat(strForm);
		return dayTime.format(new Date(now));
	}

	// 서버 메시지 저장
	private List<SmsData>	getSmsData(JSONArray jarr)
	{
		JSONObject	json;
		ArrayList<SmsData>	mlist = new ArrayList<SmsData>();

		String strDate = "";

		try
		{
			SmsData	item;
			// Walks the array from its last element to its first, so the returned list is in
			// reverse JSON order.
			for (int i = jarr.length() - 1; i >= 0; i--)
			{
				json = jarr.getJSONObject(i);

				item = new SmsData();
				// A missing sender defaults to SENDER_YOU.
				item.nSender = UJson.getInt(json, "sender", SmsData.SENDER_YOU);

				strDate = UJson.getString(json, "reg_date", "");

				if (TextUtils.isEmpty(strDate))
					item.strDate = "";
				else 
				{
					try{
						// Drops the first five characters: a reg_date shaped yyyy-MM-dd HH:mm:ss
						// becomes MM-dd HH:mm:ss. Strings shorter than five characters throw,
						// leave an empty date, and the item is skipped below.
						item.strDate = strDate.substring(5, strDate.length());
					}
					catch(Exception e)
					{
						item.strDate = "";
					}
				}
				item.strText = UJson.getString(json, "txt", "");
				item.serverIndex = UJson.getLong(json, "sms_index", 0);

				if (!TextUtils.isEmpty(item.strDate))
					mlist.add(item);
			}
		}
		catch(Exception e)
		{
			//
		}
		return mlist;
	}

	/**	DB에 넣기	*/
	public class	DatabaseInsertTask	extends AsyncTask<String, Boolean, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				initSmsData();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			try
			{
				List<SmsData> list = getSmsData(new JSONArray(params[0]));
				SmsData	info;
				long lastindex = mDatabaseManager.getLastIndex(strBookID);
				for (int i = 0; i < list.size(); i++)
				{
					info = list.get(i);

					// db Insert
					mDatabaseManager.smsInsert(info, strBookID);

					if (lastindex < info.serverIndex)
						lastindex = info.serverIndex;
				}
			}
			catch (Exception e)
			{
				//
			}
			return true;
		}
	}
}
