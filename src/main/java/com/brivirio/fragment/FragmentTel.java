/*
 * Plays a simulated phone call: ringing or dialing, an answered call with a voice clip and a
 * running timer, then an end tone. setInitData must run before onCreateView, which creates the
 * player, registers this fragment as its listener, builds the layout and enters the first mode.
 * The sounds, the 5-second dial delay and the repeating timer all work on nMode, nNextMode and
 * isTimer. Clicks and callbacks must therefore keep these consistent. onDestroy restores the user
 * sound setting, releases the player and stops the pending delays.
 */
package com.brivirio.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.fentevia.task.DelayTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UImageDrawable;
import com.fentevia.util.UUtil;

/**
 * Phone-call screen. nTelType ACTIVITY_RESULT_TEL_SEND starts in TEL_WAIT, and
 * ACTIVITY_RESULT_TEL_CALL starts in TEL_RECEIVE. Mode changes from clicks and timers only set
 * nNextMode and stop the player. The actual switch happens in onPlayerState on PLAYER_STOP.
 */
public class FragmentTel extends Fragment implements View.OnClickListener, UMediaPlayer.OnUMediaPlayerListener
{
	private final String TAG = FragmentTel.class.getSimpleName();
	
	// 상태
	protected final int	TEL_WAIT		=	0;
	protected final int	TEL_CALL		=	1;
	protected final int	TEL_END			=	2;
	protected final int	TEL_RECEIVE		=	3;					
	
	private	ImageView iv_call;
	protected	TextView tv_name, tv_calling, tv_call_time;
	private ImageView iv_cter;
	private	RelativeLayout	lay_center;
	protected RelativeLayout lay_end, lay_accept_call, lay_accept_reject;
	protected LinearLayout lay_call, lay_accept;

	protected Activity	activity;
	private AnimationDrawable	callAnimation;
	private UImageDrawable mUImageDrawable;
	private int	nDeviceType;

	private UMediaPlayer	mTelPlayer;

	/**
	 * Keeps the goTimer chain alive. callPlay sets it and only onDestroy clears it, so the timer
	 * keeps ticking through TEL_END.
	 */
	protected boolean isTimer;
	/**
	 * The call start time in milliseconds, set by callPlay and read by callTime.
	 */
	protected long time;
	protected int nMode;
	/**
	 * nNextMode is the mode onPlayerState applies on the next PLAYER_STOP.
	 */
	protected int nNextMode, nSaveMode, nTelType;

	protected String strName, strSound, strBookID, strChapterID, strPageID;
	/**
	 * Set by onDestroy, so the 5-second callback in waitPlay does nothing after the screen is
	 * gone.
	 */
	protected boolean isAppExit;
	/**
	 * Becomes true only once TEL_CALL is entered. endPlay uses it to choose between the two end
	 * sounds.
	 */
	public boolean isCall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		UDebug.debug(TAG, "onCreateView");
		activity = getActivity();
		// Paired with setUserSoundValue in onDestroy.
		MyApplication.getInstance().setTelSoundValue(activity);
		mUImageDrawable = new UImageDrawable(activity);

		mTelPlayer = new UMediaPlayer(getActivity());
		mTelPlayer.setOnUMediaPlayerListener(this);

		View rootView = initDisplay(inflater, container);
		// Any other nTelType calls no setMode, so no sound starts until a click.
		if (nTelType == UDefine.ACTIVITY_RESULT_TEL_SEND)
			setMode(TEL_WAIT);
		else if (nTelType == UDefine.ACTIVITY_RESULT_TEL_CALL)
			setMode(TEL_RECEIVE);

		isAppExit = false;
		return rootView;
	}

	/**
	 * iv_cter exists only for DEVICE_SAMSUNG and DEVICE_LG. lay_center and callAnimation exist only
	 * for DEVICE_SAMSUNG.
	 * That is why later code checks nDeviceType before touching them.
	 */
	protected View	initDisplay(LayoutInflater inflater, ViewGroup container)
	{
		View rootView = null;
		if (nDeviceType == UDefine.DEVICE_VEGA) // 베가
		{
			rootView = inflater.inflate(R.layout.fragment_tel_vega, container, false);
		}
		else if (nDeviceType == UDefine.DEVICE_LG) // lg인 경우 
		{
			rootView = inflater.inflate(R.layout.fragment_tel_lg, container, false);
			iv_cter = (ImageView) rootView.findViewById(R.id.iv_cter);
		}
		else if (nDeviceType == UDefine.DEVICE_SAMSUNG) // 삼성
		{
			rootView = inflater.inflate(R.layout.fragment_tel_sam, container, false);
			iv_cter = (ImageView) rootView.findViewById(R.id.iv_cter);
		}

		// These views are looked up in every layout, so all three device layouts must contain
		// them.
		lay_call = (LinearLayout)rootView.findViewById(R.id.lay_call);
		lay_accept_call = (RelativeLayout)rootView.findViewById(R.id.lay_accept_call);
		lay_accept_reject = (RelativeLayout)rootView.findViewById(R.id.lay_accept_reject);
		lay_accept = (LinearLayout)rootView.findViewById(R.id.lay_accept);
		lay_accept_call.setOnClickListener(this);
		lay_accept_reject.setOnClickListener(this);
		tv_calling = (TextView)rootView.findViewById(R.id.tv_calling);
		tv_call_time = (TextView)rootView.findViewById(R.id.tv_call_time);

		lay_end = (RelativeLayout)rootView.findViewById(R.id.lay_call_end);
		lay_end.setOnClickListener(this);

		tv_name = (TextView)rootView.findViewById(R.id.tv_name);
		tv_name.setText(strName);

		if (nDeviceType == UDefine.DEVICE_SAMSUNG) // 삼성
		{
			lay_center = (RelativeLayout)rootView.findViewById(R.id.lay_center);
			iv_call = (ImageView)rootView.findViewById(R.id.iv_call);
			callAnimation = (AnimationDrawable)iv_call.getBackground();
		}

		// Outgoing calls (ACTIVITY_RESULT_TEL_SEND) hide the accept buttons. Every other type hides
		// the call controls.
		if (nTelType == UDefine.ACTIVITY_RESULT_TEL_SEND)
			lay_accept.setVisibility(View.INVISIBLE);
		else
			lay_call.setVisibility(View.INVISIBLE);

		// The cover image needs iv_cter, which only these two layouts provide.
		if (nDeviceType == UDefine.DEVICE_SAMSUNG || nDeviceType == UDefine.DEVICE_LG)
			mUImageDrawable.setImage(getString(R.string.url_book_cover, strBookID), iv_cter);

		return rootView;
	}

	public void setInitData(int deviceType, int telType, String bookID, String chapterID, String pageID, String cterName, String snd)
	{
		this.nDeviceType = deviceType;
		this.nTelType = telType;
		this.strBookID = bookID;
		this.strChapterID = chapterID;
		this.strPageID = pageID;
		this.strName = cterName;
		this.strSound = snd;
	}

	/**
	 * Each branch updates the views, then starts that mode's sound. Any value other than TEL_WAIT,
	 * TEL_CALL or TEL_RECEIVE takes the final branch and plays the end sound.
	 */
	public void setMode(int mode)
	{
		nMode = mode;
		if (nMode == TEL_WAIT)
		{
			tv_calling.setVisibility(View.VISIBLE);
			tv_call_time.setVisibility(View.GONE);

			if (nDeviceType == UDefine.DEVICE_SAMSUNG)
			{
				lay_center.setVisibility(View.VISIBLE);
				
				if (callAnimation != null)
				{
					if (!callAnimation.isRunning())
						callAnimation.start();
				}
			}

			waitPlay();
		}
		else if (nMode == TEL_CALL)
		{
			// Answering an incoming call swaps the accept buttons for the call controls that
			// initDisplay hid.
			lay_accept.setVisibility(View.INVISIBLE);
			lay_call.setVisibility(View.VISIBLE);

			tv_calling.setVisibility(View.GONE);
			tv_call_time.setVisibility(View.VISIBLE);

			if (nDeviceType == UDefine.DEVICE_SAMSUNG)
			{
				lay_center.setVisibility(View.GONE);
				if (callAnimation != null)
				{
					if (callAnimation.isRunning())
						callAnimation.stop();
				}
			}

			// 전화시작
			callPlay();
		}
		else if (nMode == TEL_RECEIVE)
		{
			if (nDeviceType == UDefine.DEVICE_SAMSUNG)
			{
				if (callAnimation != null)
				{
					if (!callAnimation.isRunning())
						callAnimation.start();
				}

			}

			tv_calling.setText(UUtil.getString(activity, R.string.tel_receive));
			tv_call_time.setVisibility(View.GONE);
			receivePlay();
		}
		else
		{
			if (nDeviceType == UDefine.DEVICE_SAMSUNG)
			{
				if (callAnimation != null)
				{
					if (!callAnimation.isRunning())
						callAnimation.start();
				}
			}
			// 통화종료
			endPlay();
		}
	}

	public void free()
	{
		if (nDeviceType == UDefine.DEVICE_SAMSUNG)
		{
			if (callAnimation != null)
			{
				if (callAnimation.isRunning())
					callAnimation.stop();
				callAnimation = null;
			}
		}
	}

	// Formats seconds as mm:ss
	protected String getTime(int time)
	{
		// For example, 125 seconds gives nSec 5 and nMin 2, which is "02:05". 100 minutes or more
		// print three digits.
		int nSec = time % 60;
		int nMin = time / 60;
		String strTime = nMin < 10 ? "0" + nMin : nMin + "";
		strTime = nSec < 10 ? strTime + ":0" + nSec : strTime + ":" + nSec;
		return strTime;
	}
	@Override
	public void onPause() {

		// onResume calls restart to resume the same clip.
		mTelPlayer.pause();
		super.onPause();
	}

	@Override
	public void onResume() {

		mTelPlayer.restart();
		super.onResume();
	}

	@Override
	public void onDestroy() {

		MyApplication.getInstance().setUserSoundValue(activity);
		mTelPlayer.destory();
		// Clearing isTimer stops goTimer from rescheduling, and free stops the Samsung ringing
		// animation.
		isTimer = false;

		isAppExit = true;

		free();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		// A null view or an unrecognised id keeps nType 0, so it takes the end-call path.
		int nType = 0;
		if (v != null)
		{
			switch(v.getId())
			{
			case R.id.lay_accept_reject:
				nType = 0;
				break;

			case R.id.lay_call_end:
				nType = 0;
				break;

			case R.id.lay_accept_call:
				nType = 1;
				break;
			}
		}

		if (nType == 0)
		{
			// Does not change mode here. Stopping the player leads to the PLAYER_STOP callback,
			// which moves to TEL_END.
			if (nMode != TEL_END)
			{
				mTelPlayer.stop();
				nNextMode = TEL_END;
			}
		}	
		else if (nType == 1)
		{
			// Accepting switches mode directly rather than through PLAYER_STOP.
			setMode(TEL_CALL);
		}
	}

	@Override
	public void onPlayerState(UMediaPlayer player, int state) 
	{
		// In TEL_END, PLAYER_STOP closes the activity. Otherwise it advances to nNextMode.
		if (state == UMediaPlayer.PLAYER_STOP)
		{
			if (nMode == TEL_END)
				activity.finish();
			else
				setMode(nNextMode);
		}	
		else if (state == UMediaPlayer.PLAYER_IOERROR)
		{
			// If the voice clip cannot be loaded, the nocall.mp3 asset plays instead.
			mTelPlayer.assetPlay("nocall.mp3");
		}
	}


	protected void goTimer()
	{
		// Re-arms itself after each tick while isTimer stays true, so the display refreshes until
		// onDestroy.
		new DelayTask(new DelayTask.OnDelayTaskListener() {

			@Override
			public void onDelayComplte(int nType) 
			{
				if (nType == 1 && isTimer)
				{
					callTime();
					goTimer();
				}
			}
		}).execute(1, 300);
	}

	protected void callTime()
	{
		if (nMode == TEL_CALL)
		{
			// The elapsed time since callPlay, in whole seconds. 65,000 ms gives 65, shown as
			// "01:05".
			int nTime = (int) ((System.currentTimeMillis() - time)/1000);
			tv_call_time.setText(getTime(nTime));
		}
		else if (nMode == TEL_END)
		{
			// In TEL_END each tick toggles the visibility, making the final call time blink.
			if (tv_call_time.getVisibility() == View.VISIBLE)
				tv_call_time.setVisibility(View.GONE);
			else
				tv_call_time.setVisibility(View.VISIBLE);
		}
	}

	protected void endPlay()
	{
		// A call rejected or ended before it was answered never set isCall, so it plays
		// receive_end.mp3.
		if (isCall)
			mTelPlayer.assetPlay("end.mp3");
		else
			mTelPlayer.assetPlay("receive_end.mp3");

		tv_calling.setText(R.string.tel_call_end);
	}

	protected void callPlay()
	{
		isCall = true;
		// When the voice clip finishes, the PLAYER_STOP callback ends the call.
		nNextMode = TEL_END;

		mTelPlayer.stop();
		// strSound is either a URL played as is, or a file name under the book's resource path.
		if (UUtil.isUrl(strSound))
			mTelPlayer.play(strSound);
		else
			mTelPlayer.play(UDefine.RES_PATH(activity, strBookID) + strSound);
		// Sets the start time before goTimer begins, so the first tick reads from zero.
		time = System.currentTimeMillis();
		isTimer = true;
		goTimer();			
	}

	protected void setVib()
	{
		((Vibrator)activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).vibrate(500);
	}

	protected void waitPlay()
	{
		// Vibrates once for 500 ms as the dial tone starts.
		setVib();
		mTelPlayer.assetPlay("wait.mp3", true);
		UUtil.getRand(5);
		new DelayTask(new DelayTask.OnDelayTaskListener() {
			@Override
			public void onDelayComplte(int nType) 
			{
				if (nType == 0)
				{
					// After 5 s, a still-waiting, still-open screen queues TEL_CALL for the next
					// PLAYER_STOP callback.
					if (!isAppExit && nMode == TEL_WAIT)
					{
						mTelPlayer.stop();
						nNextMode = TEL_CALL;
					}
				}
			}
		}).execute(0, 5000);			
	}

	protected void receivePlay()
	{
		// The incoming ring is the device's default ringtone, not a bundled asset.
		Uri receiveSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		mTelPlayer.stop();
		mTelPlayer.play(receiveSound.toString(), true);
	}
}
