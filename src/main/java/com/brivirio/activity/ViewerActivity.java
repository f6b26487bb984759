/*
 * Plays one chapter of an illustrated interactive story. It fetches the chapter list when needed,
 * then requests chapter data. It downloads any missing images and sounds, shows a title card, and
 * then steps through pages, question events, text-message and phone events, typing each script one
 * character at a time. The chain runs as follows: onCreate or onHttpResult calls appStart, which
 * calls loadChapterData, then sendChapter, and onHttpResult hands the chapter to startBookdown;
 * after any download, readChapter runs twice (title, then story); setDisplay and displayNPC show a
 * page, nextNPCText types it, and a tap on lay_viewer calls nextScript. nPageMode, nCurPageIndex,
 * nChoiceIndex, nReplyCount, nReplyTotal and mEventData are shared by these steps. Chapter, page
 * and heart gauge are stored in preferences keyed by the book id.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.adapter.TextListAdapter;
import com.brivirio.data.BookData;
import com.brivirio.data.ChapterData;
import com.brivirio.data.ChoiceData;
import com.brivirio.data.EventData;
import com.brivirio.data.PageData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.StrokeTextView;
import com.brivirio.view.UDialog;
import com.fentevia.data.DownLoadData;
import com.fentevia.task.DelayTask;
import com.fentevia.task.DownloadTask;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * <pre>
 * {@link ViewerActivity}
 * 책뷰어
 * </pre>
 */
public class ViewerActivity extends Activity implements View.OnClickListener, UDialog.UDialogClickListener, Animation.AnimationListener, DownloadTask.OnDownloadTaskListener, HttpMultiTask.OnHttpTaskResultListener, UMediaPlayer.OnUMediaPlayerListener {
	
	
	/**
	 * Dialog kinds stored in nDialogType by showUDialog and read back in onClick(UDialog, int) to
	 * decide what the pressed button does.
	 */
	private final int DIALOG_TIMEOUT = 1;             // 시간초과
	private final int DIALOG_DATA_ERROR = 2;          // 데이터 수신 오류
	private final int DIALOG_DISCONNECT = 3;          // 접속차단 알림
	private final int DIALOG_LOADDATA_ERROR = 5;      // episode 정보 error
	private final int DIALOG_DISCONNECT_ERROR = 6;    // 접속차단 알림
	private final int DIALOG_END_CHAPTER = 7;         // 에피소드 종료, 다음 에피소드로 이동
	private final int DIALOG_ENDDING = 8;             // 엔딩 종료
	private final int DIALOG_END_NOCHAPTER = 9;       // 다음 에피소드 없음
	private final int DIALOG_SMS_SEND = 10;           // sms 문자보내기 , 귀찮아요
	private final int DIALOG_SMS_SEND_REPLY = 11;     // 캐릭터 답장 문자
	private final int DIALOG_SMS_RECEIVE = 12;        // 캐릭터 수신 문자
	
	/**
	 * Outcomes of a tap on a reply, chosen in nextScript's PAGE_CHOICE branch and carried out by
	 * its closing switch.
	 */
	private final int NEXT_LOAD_PAGE = 0;
	private final int NEXT_PAGE_TALK = 1;
	private final int NEXT_PAGE_CHOICE = 2;
	private final int NEXT_SMS_RECEIVE = 3;
	
	/**
	 * nPageMode values: PAGE_TALK shows mBookData.mPageDataList at nCurPageIndex, PAGE_CHOICE
	 * shows reply nReplyCount of mEventData's choice nChoiceIndex.
	 */
	private final int PAGE_TALK = 1;
	private final int PAGE_CHOICE = 2;
	
	/**
	 * Typing speed: each tick of callNextText reveals TEXT_COUNT more characters and posts the
	 * next tick TEXT_TIME milliseconds later, so a 40-character script takes about 40 ticks, or
	 * 1.2 seconds.
	 */
	private final int TEXT_COUNT = 1;
	private final int TEXT_TIME = 30;
	
	private final long STORAGE_SIZE = 100 * 1024000;
	
	/**
	 * Marker put in nNPCMsgIndex when readChapter opens the end-of-chapter dialog; readChapter
	 * only raises that dialog while nNPCMsgIndex is below it, and setDisplay puts it back to 0.
	 */
	private final int EPISODE_END_INDEX = 999999;
	
	private int nDialogType;
	private int nCurPageIndex;        // 현재 페이지
	private int nPageMode;
	/**
	 * One-based position of strChapterID in mChapterList, set by loadChapterData and shown as
	 * digit images and in the title text.
	 */
	private int nCurChapterCount;      // 현재 에피소드 수
	/**
	 * Number of script characters already revealed; the tap handler jumps it to the script length
	 * to finish typing early.
	 */
	private int nNPCMsgIndex;
	/**
	 * Tap counter for random and SMS-send events, and pick counter for count-coercion events; it
	 * returns to 0 when it reaches mEventData.nSelectCount.
	 */
	private int nTouchCount;
	private int nChoiceIndex;
	/**
	 * Current reply index and the number of replies of the chosen choice; nReplyTotal also bounds
	 * the random reply picks.
	 */
	private int nReplyCount;
	private int nReplyTotal;
	
	protected int saveCoin;
	
	public ProgressDialog m_progressDialog;
	private List<ChapterData> mChapterList;
	
	private String strLocaleCode;
	
	private Animation ani_fade_in, ani_fade_out, ani_zoom_in, ani_left_in, ani_left_out, ani_point_add, ani_point_sub;
	
	/**
	 * Background of the previously shown page; a page with the same background is drawn without
	 * the fade-in.
	 */
	private String strBufBg = "";
	private String strNickName;
	private String strCterName;
	
	private RelativeLayout lay_viewer;           // 이야기 화면
	// text
	private RelativeLayout lay_text_list;        // 글내용보기
	private TextListAdapter mTextListAdapter;
	private RelativeLayout lay_name;             // 이름 표시
	private RelativeLayout lay_msg;
	private RelativeLayout lay_choice;
	private LinearLayout lay_choice_vertical, lay_choice_horizontal;
	/**
	 * Up to five stacked buttons when a question has more than two choices, otherwise the
	 * two-button row.
	 */
	private Button[] bt_choice_vertical = new Button[5];
	private Button[] bt_choice_horizontal = new Button[2];
	
	// 에피소드 index data
	private RelativeLayout lay_chapter; // 이야기 신
	private RelativeLayout lay_heart;   // 이야기 하트
	private LinearLayout lay_gauge;
	/**
	 * Heart gauge, loaded from preferences in readChapter, raised by nHeartPoint and written back
	 * by saveGauge only when higher than the stored value.
	 */
	private int nGauge = 0;
	private int nHeartPoint = 0;
	
	/**
	 * Chapter number digits; index 0 holds the ones digit, 1 the tens, 2 the hundreds.
	 */
	private ImageView iv_chapter_num[];
	private ImageView iv_num[];
	
	private ImageView iv_bg, iv_cter, iv_eff, iv_icon, iv_touch, iv_skip;
	private ImageView iv_option, iv_text_view;
	private AnimationDrawable touchAnimation;
	private StrokeTextView tv_name, tv_msg, tv_chapter_title;
	private TextView tv_point, tv_title;
	private ProgressBar pb_loading;
	
	
	/**
	 * Main page being shown in PAGE_TALK, the reply being shown in PAGE_CHOICE, and the event of
	 * the page that opened the choice.
	 */
	private PageData mCurrentPage;
	private PageData mCurrentReply;
	private EventData mEventData;
	
	
	private BookData mBookData = new BookData();
	private UMediaPlayer mBgmPlayer, mSoundPlayer;
	private DownloadTask downTask;
	private UDialog mUDialog;
	
	/**
	 * saveData writes progress only while this is false.
	 */
	private boolean isInitial;
	/**
	 * Set by startBookdown so the first readChapter after loading shows the title card;
	 * readChapter clears it, so its next call shows the story.
	 */
	private boolean isStoryStart;
	
	/**
	 * strSmsReply is the text handed to the SMS screen; strTelSoundUrl is the call sound, passed
	 * once to the phone screen and then cleared.
	 */
	private String strSmsReply = "";
	private String strTelSoundUrl = "";
	private String strSendConsume = "";
	
	/**
	 * Runs callNextText on the main thread for the typing effect.
	 */
	Handler m_autoText = new Handler();
	
	/**
	 * True while the character is fading out before the next page; taps are ignored until
	 * nextScript clears it.
	 */
	private boolean isFadeOut;
	/**
	 * Refreshed in onResume so a nickname set in the options screen is used on the next page.
	 */
	private boolean isNickName;
	private boolean isFirstStart;
	
	private String strBookID = "";
	private String strChapterID = "";
	private String strSms = "N";
	private boolean isloadPlay;       // 이전화면에 갔다가 다시 오면 이어보기 안되도록 처리
	/**
	 * While true, page and choice heart points are not added and saveGauge writes nothing.
	 */
	private boolean isReplay;         // 복기(하트 증가 않되고 시작하는 에피소드로 이동)
	/**
	 * Comes from the extras; with no next chapter it picks DIALOG_ENDDING over
	 * DIALOG_END_NOCHAPTER.
	 */
	private boolean isEndding;
	
	/**
	 * From the chapter response's "rating"; 19 shows R.drawable.adult, 1 shows
	 * R.drawable.keypoint, any other value hides the icon.
	 */
	private int nRating;
	
	/**
	 * One typing tick; nextNPCText reposts it until the whole script is shown.
	 */
	Runnable callNextText = new Runnable() {
		
		@Override
		public void run() {
			nextNPCText();
			
		}
	};
	
	
	/**
	 * Creates the players, the dialog and the animations, binds the views and hides the story
	 * controls. It then reads the extras, chooses the start chapter and either starts right away
	 * or fetches the chapter list first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstStart = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면를 keep on 해주기
		
		mBgmPlayer = new UMediaPlayer(this);
		mBgmPlayer.setOnUMediaPlayerListener(this);
		mSoundPlayer = new UMediaPlayer(this);
		mSoundPlayer.setOnUMediaPlayerListener(this);
		setContentView(R.layout.activity_viewer);
		
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		ani_fade_in = AnimationUtils.loadAnimation(this, R.anim.ani_fade_in);
		ani_fade_out = AnimationUtils.loadAnimation(this, R.anim.ani_fade_out);
		// A short 150 ms fade, because the end of ani_fade_out is what calls nextScript after a
		// tap.
		ani_fade_out.setDuration(150);
		ani_zoom_in = AnimationUtils.loadAnimation(this, R.anim.ani_zoom_in);
		ani_left_in = AnimationUtils.loadAnimation(this, R.anim.ani_left_in);
		ani_left_out = AnimationUtils.loadAnimation(this, R.anim.ani_left_out);
		ani_point_add = AnimationUtils.loadAnimation(this, R.anim.ani_point_add);
		ani_point_sub = AnimationUtils.loadAnimation(this, R.anim.ani_point_sub);
		ani_left_in.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
		ani_left_out.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
		
		// All animations report to this activity, and onAnimationEnd tells them apart by identity:
		// fade_in leads to displayNPC, left_in to left_out after a second, left_out to
		// readChapter, fade_out to nextScript, and either point animation to onChoiceClick.
		ani_fade_in.setAnimationListener(this);
		ani_fade_out.setAnimationListener(this);
		ani_zoom_in.setAnimationListener(this);
		ani_left_in.setAnimationListener(this);
		ani_left_out.setAnimationListener(this);
		ani_point_add.setAnimationListener(this);
		ani_point_sub.setAnimationListener(this);
		
		lay_viewer = (RelativeLayout) findViewById(R.id.lay_viewer);
		lay_viewer.setOnClickListener(this);
		
		iv_touch = (ImageView) findViewById(R.id.iv_touch);
		// The touch indicator's background is an AnimationDrawable; it is started here and stopped
		// in onDestroy.
		touchAnimation = (AnimationDrawable) iv_touch.getBackground();
		if (touchAnimation != null)
			touchAnimation.start();
		
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_cter = (ImageView) findViewById(R.id.iv_cter);
		iv_eff = (ImageView) findViewById(R.id.iv_eff);
		tv_name = (StrokeTextView) findViewById(R.id.tv_name);
		tv_msg = (StrokeTextView) findViewById(R.id.tv_msg);
		tv_chapter_title = (StrokeTextView) findViewById(R.id.tv_chapter_title);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		iv_icon.setVisibility(View.INVISIBLE);
		
		iv_chapter_num = new ImageView[3];
		iv_chapter_num[0] = (ImageView) findViewById(R.id.iv_chapter_num_0);
		iv_chapter_num[1] = (ImageView) findViewById(R.id.iv_chapter_num_1);
		iv_chapter_num[2] = (ImageView) findViewById(R.id.iv_chapter_num_2);
		
		
		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_option = (ImageView) findViewById(R.id.iv_option);
		iv_text_view = (ImageView) findViewById(R.id.iv_text_view);
		iv_skip = (ImageView) findViewById(R.id.iv_skip);
		
		
		iv_close.setOnClickListener(this);
		iv_option.setOnClickListener(this);
		iv_text_view.setOnClickListener(this);
		iv_skip.setOnClickListener(this);
		
		
		lay_text_list = (RelativeLayout) findViewById(R.id.lay_text_list);
		lay_text_list.setOnClickListener(this);
		lv_text = (ListView) findViewById(R.id.lv_text);
		
		// Starts empty; setTextList fills it each time the text list is opened.
		mTextListAdapter = new TextListAdapter(this, new ArrayList<>());
		lv_text.setAdapter(mTextListAdapter);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_point = (TextView) findViewById(R.id.tv_point);
		
		lay_chapter = (RelativeLayout) findViewById(R.id.lay_chapter);
		lay_heart = (RelativeLayout) findViewById(R.id.lay_heart);
		lay_gauge = (LinearLayout) findViewById(R.id.lay_gauge);
		
		iv_num = new ImageView[5];
		iv_num[0] = (ImageView) findViewById(R.id.iv_num0);
		iv_num[1] = (ImageView) findViewById(R.id.iv_num1);
		iv_num[2] = (ImageView) findViewById(R.id.iv_num2);
		iv_num[3] = (ImageView) findViewById(R.id.iv_num3);
		iv_num[4] = (ImageView) findViewById(R.id.iv_num4);
		
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		lay_name = (RelativeLayout) findViewById(R.id.lay_name);
		lay_choice = (RelativeLayout) findViewById(R.id.lay_choice);
		
		lay_choice_vertical = (LinearLayout) findViewById(R.id.lay_choice_vertical);
		lay_choice_horizontal = (LinearLayout) findViewById(R.id.lay_choice_horizontal);
		
		bt_choice_vertical[0] = (Button) findViewById(R.id.bt_choice_vertical_0);
		bt_choice_vertical[1] = (Button) findViewById(R.id.bt_choice_vertical_1);
		bt_choice_vertical[2] = (Button) findViewById(R.id.bt_choice_vertical_2);
		bt_choice_vertical[3] = (Button) findViewById(R.id.bt_choice_vertical_3);
		bt_choice_vertical[4] = (Button) findViewById(R.id.bt_choice_vertical_4);
		
		bt_choice_horizontal[0] = (Button) findViewById(R.id.bt_choice_horizontal_0);
		bt_choice_horizontal[1] = (Button) findViewById(R.id.bt_choice_horizontal_1);
		lay_msg = (RelativeLayout) findViewById(R.id.lay_msg);
		
		// The chapter screen and story controls stay hidden until readChapter shows them.
		lay_chapter.setVisibility(View.GONE);
		iv_icon.setVisibility(View.GONE);
		lay_heart.setVisibility(View.GONE);
		iv_option.setVisibility(View.GONE);
		iv_text_view.setVisibility(View.GONE);
		lay_choice.setVisibility(View.GONE);
		lay_msg.setVisibility(View.GONE);
		
		iv_bg.setVisibility(View.INVISIBLE);
		iv_cter.setVisibility(View.INVISIBLE);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mChapterList = bundle.getParcelableArrayList(getString(R.string.extra_chapter_list));
			strBookID = bundle.getString(getString(R.string.extra_bookid));
			strSms = bundle.getString(getString(R.string.extra_sms_use));
			strCterName = bundle.getString(getString(R.string.extra_cter_name));
			// The ending extra must be present, since equals is called on its value.
			isEndding = (bundle.getString(getString(R.string.extra_endding)).equals("Y")) ? true : false;
			String strStartChapterID = bundle.getString(getString(R.string.extra_chapterid));
			isloadPlay = bundle.getBoolean(getString(R.string.extra_load_play), false);
			strLocaleCode = bundle.getString(getString(R.string.extra_locale_code));
			
			// Saved progress for this book, compared below with the chapter the caller asked for.
			strChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);
			
			// Cheat mode or no saved progress starts at the requested chapter. Saved progress
			// beyond the requested chapter, when not continuing, replays the requested chapter
			// with isReplay set: saved "12", requested "10" gives "10" as a replay. Saved progress
			// at or below the requested chapter keeps the saved chapter.
			if (MyApplication.getInstance().isCheatMode) {
				strChapterID = strStartChapterID;
			}
			else if (TextUtils.isEmpty(strChapterID)) {
				strChapterID = strStartChapterID;
			}
			else {
				if (UUtil.getInteger(strChapterID) > UUtil.getInteger(strStartChapterID) && !isloadPlay) {
					isReplay = true;
					strChapterID = strStartChapterID;
				}
			}
			
			// Without a chapter list in the extras, it is fetched first as request type
			// API_CHAPTER_LIST, and appStart runs from onHttpResult.
			if (mChapterList != null) {
				appStart();
			}
			else {
				pb_loading.setVisibility(View.VISIBLE);
				
				HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_CHAPTER_LIST);
				mHttpMultiTask.setOnHttpTaskResultListener(this);
				// The chapter list is asked for with the fixed code "kr", while chapter requests
				// in sendChapter use strLocaleCode.
				mHttpMultiTask.execute(UUtil.getString(this, R.string.url_chapter_list), new HttpProtocol().getChapterList(this, strBookID, "kr"));
			}
		}
		else {
			// Without extras there is nothing to play, so the activity closes.
			finish();
		}
	}
	
	/**
	 * Pauses both players and stores progress each time the screen is left.
	 */
	@Override
	protected void onPause() {
		if (mSoundPlayer != null) {
			mSoundPlayer.pause();
		}
		if (mBgmPlayer != null) {
			mBgmPlayer.pause();
		}
		saveData();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		
		isNickName = UPreferences.getBoolean(this, getString(R.string.pref_option_nickname), true);
		strNickName = UPreferences.getString(this, getString(R.string.pref_user_nickname));
		
		if (mSoundPlayer != null) {
			mSoundPlayer.restart();
		}
		if (mBgmPlayer != null) {
			mBgmPlayer.restart();
		}
		super.onResume();
	}
	
	/**
	 * While the text list is open, a finish request only closes the list; the activity ends on the
	 * next call. Error dialogs that call finish follow the same rule.
	 */
	@Override
	public void finish() {
		if (lay_text_list.getVisibility() == View.VISIBLE) {
			lay_text_list.setVisibility(View.GONE);
		}
		else {
			super.finish();
		}
	}
	
	/**
	 * Stores page and chapter only when they are not behind the saved ones: no saved chapter, a
	 * higher chapter, or the same chapter with a saved page not past the current one. With chapter
	 * 5 page 7 saved, playing chapter 5 page 9 saves, chapter 5 page 3 does not, and chapter 4
	 * never does. A parse exception leaves isSave false.
	 */
	private void saveData() {
		
		boolean isSave = false;
		String strBID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);
		try {
			if (TextUtils.isEmpty(strBID)) {
				isSave = true;
			}
			else {
				int nSaveId = UUtil.getInteger(strBID);
				int nPlayId = UUtil.getInteger(strChapterID);
				if (nSaveId < nPlayId) {
					isSave = true;
				}
				else if (nSaveId == nPlayId) {
					int nSavePage = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);
					if (nSavePage <= nCurPageIndex) isSave = true;
				}
			}
		} catch (Exception ex) {
		}
		if (isSave && !isInitial) {
			UPreferences.setInt(this, getString(R.string.pref_book_page) + strBookID, nCurPageIndex);
			UPreferences.setString(this, getString(R.string.pref_book_chapter) + strBookID, strChapterID);
			saveGauge();
		}
	}
	
	/**
	 * Stops and releases both players and nulls them, so displayNPC and the lifecycle methods skip
	 * them afterwards.
	 */
	@Override
	protected void onDestroy() {
		if (mSoundPlayer != null) {
			mSoundPlayer.stop();
			mSoundPlayer.destory();
			mSoundPlayer = null;
		}
		
		if (mBgmPlayer != null) {
			mBgmPlayer.stop();
			mBgmPlayer.destory();
			mBgmPlayer = null;
		}
		
		if (touchAnimation != null && touchAnimation.isRunning()) {
			touchAnimation.stop();
		}
		touchAnimation = null;
		
		super.onDestroy();
	}
	
	/**
	 * Brings the story back from the SMS and phone screens, using the request code the screen was
	 * started with.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UDefine.ACTIVITY_RESULT_SMS_SEND) {
			// 문자 보내기 화면에서 복귀
			if (resultCode == RESULT_OK) {
				iv_touch.setVisibility(View.VISIBLE);
				// Gives the EVENT_SMS_SEND exchange a touch count when the event left it at zero,
				// then opens on a random reply.
				if (mEventData.nSelectCount == 0) {
					mEventData.nSelectCount = UUtil.getRand(10) + 3;
					
				}
				// Replies of choice 0; nReplyTotal bounds the random picks in nextScript, and with
				// no replies the event is skipped.
				nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
				if (nReplyTotal > 0) {
					nReplyCount = UUtil.getRand(nReplyTotal);
					setDisplay();
				}
				else {
					loadNextPage();
				}
			}
			else {
				// Leaving the SMS screen without RESULT_OK skips the rest of the event.
				loadNextPage();
			}
		}
		else if (requestCode == UDefine.ACTIVITY_RESULT_SMS_SEND_REPLY) {
			// 답장 문자 화면에서 복귀
			loadNextPage();
		}
		else if (requestCode == UDefine.ACTIVITY_RESULT_SMS_RECEIVE) {
			// 수신 문자 화면에서 복귀
			if (resultCode == RESULT_OK) {
				iv_touch.setVisibility(View.VISIBLE);
				// A received message plays choice 0's replies in order from the first one.
				nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
				nReplyCount = 0;
				setDisplay();
			}
			else {
				loadNextPage();
			}
		}
		else if (requestCode == UDefine.ACTIVITY_RESULT_TEL_SEND) {
			// Back from the outgoing call screen the current page is drawn again.
			setDisplay();
		}
		// 전화 화면에서 복귀 (받기: 0번 선택지, 거절: 1번 선택지)
		else if (requestCode == UDefine.ACTIVITY_RESULT_TEL_CALL) {
			if (resultCode == RESULT_OK) {
				// Any other result code keeps the previous nChoiceIndex, which nextScript set to 0
				// before opening the call screen.
				nChoiceIndex = 0;
			}
			else if (resultCode == RESULT_CANCELED) {
				nChoiceIndex = 1;
			}
			iv_touch.setVisibility(View.VISIBLE);
			nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
			nReplyCount = 0;
			setDisplay();
		}
	}
	
	
	
	
	/**
	 * Requests the start chapter first, then resizes the story frame to a 1 : 1.2 width-to-height
	 * box. The resize reads lay_viewer's laid-out edges, so it runs from DelayTask's completion
	 * callback rather than inline.
	 */
	private void appStart() {
		// 시작 에피소드 정보 요청
		loadChapterData(strChapterID, true);
		
		new DelayTask(new DelayTask.OnDelayTaskListener() {
			
			@Override
			public void onDelayComplte(int nType) {
				// 이미지 리사이징
				int nWidth = lay_viewer.getRight();
				int nHeight = lay_viewer.getBottom();
				
				RelativeLayout.LayoutParams npcParam = (RelativeLayout.LayoutParams) lay_viewer.getLayoutParams();
				int nStand;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Display display = getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					// Landscape: integer division rounds the screen width down to a whole multiple
					// of the current frame width. A 1920 screen with an 800 frame gives 1920 / 800
					// = 2, so the frame becomes 1600 wide and 1920 high.
					nStand = width / nWidth;
					nStand = nWidth * nStand;
					
					npcParam.leftMargin = 0;
					npcParam.topMargin = 0;
					npcParam.width = nStand;
					npcParam.height = (int) (nStand * 1.2f);
					
					lay_viewer.setLayoutParams(npcParam);
				}
				else {
					// Portrait: full width when there is room for 1.2 times the width, otherwise
					// width = height × 0.833. For 1080×1920 that is 1080×1296; for 1080×1200 it is
					// 999×1198.
					if (nHeight > nWidth * 1.2f) {
						nStand = nWidth;
					}
					else {
						nStand = (int) (nHeight * 0.833f);
					}
					
					npcParam.leftMargin = 0;
					npcParam.topMargin = 0;
					npcParam.width = nStand;
					npcParam.height = (int) (nStand * 1.2f);
					
					lay_viewer.setLayoutParams(npcParam);
				}
			}
		}).execute(0, 50);
		
		
	}
	
	/**
	 * One line per main page. Event pages get a tag: the SMS events as text message, the TEL
	 * events as phone call, others as question.
	 */
	private void setTextList() {
		ArrayList<String> mString = new ArrayList<String>();
		for (PageData info : mBookData.mPageDataList) {
			String strEvent = "";
			if (info.mEventData != null) {
				
				
				switch (info.mEventData.nType) {
				
				case EventData.EVENT_SMS_SEND:
				case EventData.EVENT_SMS_RECEIVE:
					strEvent = "【문자】 ";
					break;
				
				case EventData.EVENT_TEL_SEND:
				case EventData.EVENT_TEL_RECEIVE:
					strEvent = "【전화】 ";
					break;
				
				
				default:
					strEvent = "【질문】 ";
					break;
				}
				
				
			}
			if (TextUtils.isEmpty(info.strName)) {
				mString.add(strEvent + info.strScript);
			}
			else {
				mString.add(strEvent + "[" + info.strName + "]" + info.strScript);
			}
		}
		
		// The adapter is emptied and refilled with one line per main page; setPage passes it the
		// current page index.
		mTextListAdapter.clear();
		mTextListAdapter.reload(mString);
		mTextListAdapter.setPage(nCurPageIndex);
		
		// Puts the row before the current page at the top, so page 5 scrolls to row 4; pages 0 and
		// 1 leave the list at its start.
		if (nCurPageIndex > 1) {
			lv_text.setSelectionFromTop(nCurPageIndex - 1, 0);
		}
		
	}
	
	/**
	 * The stored gauge only grows: with 40 stored and 35 now, 40 stays.
	 */
	private void saveGauge() {
		if (!isReplay) {
			// 현재 게이지 값과 저장된 값 비교해서 저장
			int nSaveGauge = UPreferences.getInt(this, getString(R.string.pref_book_gauge) + strBookID);
			if (nSaveGauge < nGauge) {
				UPreferences.setInt(this, getString(R.string.pref_book_gauge) + strBookID, nGauge);
			}
		}
	}
	
	
	/**
	 * Sets the chapter-end flag for this book, then continues on its own when auto play is on and
	 * a next chapter exists; otherwise it asks through a dialog.
	 */
	private void endChapter() {
		// 에피소드 종료 저장
		boolean isEnd = UPreferences.getBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, false);
		if (!isEnd) {
			UPreferences.setBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, true);
		}
		if (!TextUtils.isEmpty(mBookData.strNextChapterID)) {
			
			if (UPreferences.getBoolean(this, getString(R.string.pref_option_auto))) {
				nextChapter();
			}
			else {
				showUDialog(DIALOG_END_CHAPTER);
			}
		}
		else {
			if (isEndding) {
				showUDialog(DIALOG_ENDDING);
			}
			else {
				showUDialog(DIALOG_END_NOCHAPTER);
			}
		}
	}
	
	/**
	 * Sets the text and buttons for the kind and records the kind for the click handler. Every
	 * kind is shown non-cancelable under the notice title. The two-button kinds,
	 * DIALOG_END_CHAPTER and DIALOG_SMS_SEND, answer with BUTTON_YES and BUTTON_NO, and the rest
	 * answer with BUTTON_OK.
	 */
	private void showUDialog(int type) {
		nDialogType = type;
		switch (nDialogType) {
		case DIALOG_TIMEOUT:
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			
			break;
		case DIALOG_DISCONNECT:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_LOADDATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DISCONNECT_ERROR:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_close));
			break;
		case DIALOG_END_CHAPTER:
			mUDialog.setText(getString(R.string.dialog_end_episode_next));
			mUDialog.setButton(getString(R.string.dialog_btn_out), getString(R.string.dialog_btn_next_episode));
			break;
		case DIALOG_ENDDING:
			mUDialog.setText(getString(R.string.dialog_endding));
			mUDialog.setButton(getString(R.string.dialog_btn_out));
			break;
		case DIALOG_END_NOCHAPTER:
			mUDialog.setText(getString(R.string.dialog_end_noepisode));
			mUDialog.setButton(getString(R.string.dialog_btn_secertlove));
			break;
		case DIALOG_SMS_SEND: // 귀찮아요 , 문자보내기
			mUDialog.setText(getString(R.string.dialog_sms_send, strCterName));
			mUDialog.setButton(getString(R.string.dialog_btn_sms_tiresome), getString(R.string.dialog_btn_sms_send));
			
			break;
		case DIALOG_SMS_RECEIVE:
		case DIALOG_SMS_SEND_REPLY:
			mUDialog.setText(getString(R.string.dialog_sms_receive, strCterName));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		}
		mUDialog.setCancel(false);
		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}
	
	
	/**
	 * Clears the UDefine.SAVE_* resource names, settles replay state when moving on from an
	 * earlier chapter, records the chapter's position and id, and sends the chapter request.
	 */
	private void loadChapterData(String chapterID, boolean isStart) {
		// 저장된 리소스 정보 초기화
		UDefine.SAVE_BGM = "";
		UDefine.SAVE_BG = "";
		UDefine.SAVE_CTER = "";
		UDefine.SAVE_REPLY_CTER = "";
		UDefine.SAVE_EFFECT = "";
		UDefine.SAVE_REPLY_EFFECT = "";
		
		// 첫시작이 아닐 때
		if (!isStart) {
			String localChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);
			// With chapter 12 saved, loading 10 is a replay, and loading 12 resumes at the saved
			// page (page 0 in cheat mode). Loading 13 clears isReplay and leaves the page to the
			// caller.
			if (UUtil.getInteger(chapterID) < UUtil.getInteger(localChapterID) && !MyApplication.getInstance().isCheatMode) {
				// 복기
				isReplay = true;
			}
			else {
				if (UUtil.getInteger(chapterID) == UUtil.getInteger(localChapterID)) {
					// 해당 에피소드 중 이어 보기
					nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);
					if (MyApplication.getInstance().isCheatMode) nCurPageIndex = 0;
				}
				isReplay = false;
			}
			
		}
		
		int nChapterID = UUtil.getInteger(chapterID);
		if (!TextUtils.isEmpty(chapterID)) {
			// chapter index 계산
			for (int i = 0; i < mChapterList.size(); i++) {
				if (nChapterID == mChapterList.get(i).nChapterID) {
					nCurChapterCount = i;
					break;
				}
			}
			nCurChapterCount++;
			strChapterID = chapterID;
			
			new File(UDefine.BASE_PATH(this, strBookID), UDefine.FILE_JSON(chapterID));
			
			// 챕터 데이터 요청
			sendChapter();
		}
		else {
			showUDialog(DIALOG_LOADDATA_ERROR);
		}
	}
	
	/**
	 * Parses the chapter into mBookData and works out whether a chapter already read to its last
	 * page must be replayed. It gathers every missing media file, then downloads them or goes
	 * straight to readChapter. Either way readChapter first shows the title, because isStoryStart
	 * is set here.
	 */
	public void startBookdown(String strNID, String strChapterData) {
		
		isStoryStart = true;
		
		boolean isJsonData = mBookData.setData(strNID, strChapterData);
		if (isJsonData) {
			String strSaveChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);
			
			if (!TextUtils.isEmpty(strSaveChapterID) && !isloadPlay) {
				// For example, with 20 pages and saved page 19 in the saved chapter, the chapter
				// restarts at page 0 as a replay.
				if (UUtil.getInteger(mBookData.strChapterID) == UUtil.getInteger(strSaveChapterID)
						&& mBookData.mPageDataList.size() - 1 == UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID)
						&& !MyApplication.getInstance().isCheatMode) {
					// 마지막 페이지까지 본 에피소드는 처음부터 복기
					isReplay = true;
					nCurPageIndex = 0;
				}
			}
			// The continue flag is used once; later chapters follow the finished-chapter rule
			// above.
			isloadPlay = false;
			
			// Keyed by full URL, so a file used by many pages, choices or replies is queued only
			// once; the values are only markers.
			Hashtable<String, String> downList = new Hashtable<String, String>();
			
			String strBaseUrl = mBookData.strDownUrl;
			String strSharedUrl = mBookData.strSharedUrl;
			
			// 사운드 목록 다운
			for (String soundUrl : mBookData.arrSoundList) {
				setDownList(downList, strBaseUrl, strSharedUrl, soundUrl);
			}
			
			for (PageData page : mBookData.mPageDataList) {
				setDownList(downList, strBaseUrl, strSharedUrl, page.strBg);
				setDownList(downList, strBaseUrl, strSharedUrl, page.strBgm);
				setDownList(downList, strBaseUrl, strSharedUrl, page.strCter);
				setDownList(downList, strBaseUrl, strSharedUrl, page.strEff);
				setDownList(downList, strBaseUrl, strSharedUrl, page.strSound);
				EventData mEvent = page.mEventData;
				if (mEvent != null) {
					for (ChoiceData choice : mEvent.mChoiceDataList) {
						setDownList(downList, strBaseUrl, strSharedUrl, choice.strSound);
						
						for (PageData reply : choice.mReplyDataList) {
							setDownList(downList, strBaseUrl, strSharedUrl, reply.strBg);
							setDownList(downList, strBaseUrl, strSharedUrl, reply.strBgm);
							setDownList(downList, strBaseUrl, strSharedUrl, reply.strCter);
							setDownList(downList, strBaseUrl, strSharedUrl, reply.strEff);
							setDownList(downList, strBaseUrl, strSharedUrl, reply.strSound);
						}
					}
				}
			}
			
			Enumeration<String> downloadList = downList.keys();
			
			
			// 저장 경로를 미리 등록
			ArrayList<DownLoadData> mlist = new ArrayList<DownLoadData>();
			
			try {
				// Walks the keys by count. An exception ends the loop but keeps the items gathered
				// so far, and files already on disk are not queued.
				for (int i = 0; i < downList.size(); i++) {
					DownLoadData item = new DownLoadData();
					String name = downloadList.nextElement();
					// The save name is the text after the last '/', so ".../img/bg01.jpg" becomes
					// "bg01.jpg".
					item.strSaveFileName = name.substring(name.lastIndexOf("/") + 1, name.length());
					
					// 공유파일
					if (UDefine.isSharedFile(item.strSaveFileName)) {
						item.strSavePath = UDefine.SHARED_PATH(this);
					}
					// 리소스 파일
					else {
						item.strSavePath = UDefine.RES_PATH(this, strBookID);
					}
					
					item.strUrl = name;
					if (new File(item.strSavePath, item.strSaveFileName).exists()) {
						// 처리 않함.
					}
					else {
						mlist.add(item);
					}
				}
			} catch (Exception e) {
			}
			
			
			
			// The progress total is the number of distinct missing URLs; onDownloadCount moves the
			// bar, and onDownloadcompleted continues with readChapter.
			int lenghtOfFile = downList.size();
			if (lenghtOfFile > 0) {
				mUDialog.setTitle(getString(R.string.dialog_progress_title));
				mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, lenghtOfFile);
				mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
				mUDialog.setCancelable(false);
				mUDialog.showDialog();
				
				downTask = null;
				downTask = new DownloadTask(this, 0, mlist, false);
				downTask.setOnDownloadTaskListener(this);
				downTask.execute();
			}
			else {
				// 파일 다운로드 할 필요 없음
				readChapter();
			}
		}
		else {
			// 데이터 파싱 에러
			// 저장된 json 파일 삭제
			UFile.deleteFile(new File(UDefine.BASE_PATH(this, strBookID), UDefine.FILE_JSON(strChapterID)));
			finish();
		}
	}
	
	/**
	 * Stops the music, hides the story, shows the spinner and posts the API_CHAPTER request, whose
	 * answer arrives in onHttpResult.
	 */
	private void sendChapter() {
		mBgmPlayer.stop();
		lay_chapter.setVisibility(View.GONE);
		iv_icon.setVisibility(View.GONE);
		lay_heart.setVisibility(View.GONE);
		
		iv_option.setVisibility(View.GONE);
		iv_text_view.setVisibility(View.GONE);
		lay_choice.setVisibility(View.GONE);
		lay_msg.setVisibility(View.GONE);
		
		iv_bg.setVisibility(View.INVISIBLE);
		iv_cter.setVisibility(View.INVISIBLE);
		
		pb_loading.setVisibility(View.VISIBLE);
		
		// 에피소드 데이터 요청
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_CHAPTER);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(getString(R.string.url_episode), new HttpProtocol().getChapter(this, strChapterID, strLocaleCode));
		
	}
	
	/**
	 * Runs twice per chapter. With isStoryStart set, it shows the animated title, which ends by
	 * calling readChapter again. The second call sets up the chapter screen, picks the start page
	 * and then shows it or ends the chapter.
	 */
	private void readChapter() {
		
		// 챕터신 에피소드 정보 출력
		if (!isStoryStart) {
			tv_title.setVisibility(View.GONE);
			pb_loading.setVisibility(View.GONE);
			lay_chapter.setVisibility(View.VISIBLE);
			if (nRating > 0) {
				iv_icon.setVisibility(View.VISIBLE);
			}
			lay_heart.setVisibility(View.VISIBLE);
			iv_option.setVisibility(View.VISIBLE);
			iv_text_view.setVisibility(View.VISIBLE);
			
			// The gauge in memory is replaced by the stored one at the start of each chapter.
			nGauge = UPreferences.getInt(this, getString(R.string.pref_book_gauge) + strBookID);
			if (nCurChapterCount == 0) nCurChapterCount = 1;
			
			tv_chapter_title.setText(mBookData.strTitle);
			// Only three digit images exist, so the count is clamped to 999. For 47 the images are
			// num_7, num_4 and num_0, and because "47" has two characters the hundreds image is
			// hidden.
			if (nCurChapterCount > 999) nCurChapterCount = 999;
			iv_chapter_num[0].setImageResource(UUtil.getResId("num_" + nCurChapterCount % 10, R.drawable.class));
			iv_chapter_num[1].setImageResource(UUtil.getResId("num_" + nCurChapterCount % 100 / 10, R.drawable.class));
			iv_chapter_num[2].setImageResource(UUtil.getResId("num_" + nCurChapterCount % 1000 / 100, R.drawable.class));
			String strChapterCount = "" + nCurChapterCount;
			for (int i = 0; i < iv_chapter_num.length; i++) {
				if (i < strChapterCount.length()) {
					iv_chapter_num[i].setVisibility(View.VISIBLE);
				}
				else {
					iv_chapter_num[i].setVisibility(View.GONE);
				}
			}
			
			setHeart();
			
			String localChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);
			
			// 이어보기
			if (UUtil.getInteger(strChapterID) == UUtil.getInteger(localChapterID)) {
				if (isReplay) {
					nCurPageIndex = 0;
				}
				else {
					nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);
				}
				
			}
			else {
				nCurPageIndex = 0;
			}
			
			if (MyApplication.getInstance().isCheatMode) nCurPageIndex = 0;
			
			// A saved page past the end is clamped to the last page, and an empty page list leaves
			// the index at 0.
			if (mBookData.mPageDataList.size() > 0) {
				if (mBookData.mPageDataList.size() <= nCurPageIndex) {
					nCurPageIndex = mBookData.mPageDataList.size() - 1;
				}
				mCurrentPage = mBookData.mPageDataList.get(nCurPageIndex);
			}
			else {
				nCurPageIndex = mBookData.mPageDataList.size();
			}
			nPageMode = PAGE_TALK;
			
			boolean isEndPopup = false;
			// Landing on the last page ends the chapter at once: with 20 pages and index 19, 19 +
			// 1 >= 20 calls endChapter instead of setDisplay. An empty chapter ends the same way.
			if (nNPCMsgIndex < EPISODE_END_INDEX) {
				if (nCurPageIndex + 1 >= mBookData.mPageDataList.size()) {
					isEndPopup = true;
				}
			}
			
			if (isEndPopup) {
				nNPCMsgIndex = EPISODE_END_INDEX;
				endChapter();
			}
			else {
				setDisplay();
			}
			
		}
		// 이야기 시작
		else {

			if (nRating == 19) {
				iv_icon.setImageResource(R.drawable.adult);
			}
			else if (nRating == 1) {
				iv_icon.setImageResource(R.drawable.keypoint);
			}
			else {
				iv_icon.setVisibility(View.GONE);
			}

			iv_skip.setVisibility(View.VISIBLE);
			// Skip is offered only when a next chapter exists.
			if (TextUtils.isEmpty(mBookData.strNextChapterID)) iv_skip.setVisibility(View.GONE);
			
			pb_loading.setVisibility(View.GONE);
			lay_msg.setVisibility(View.GONE);
			iv_touch.setVisibility(View.GONE);
			
			tv_title.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.GONE);
			
			tv_title.setText(getString(R.string.display_episode, nCurChapterCount) + " " + mBookData.strTitle);
			// The title slides in, stays for a second after ani_left_in ends, slides out, and the
			// end of ani_left_out calls readChapter.
			tv_title.startAnimation(ani_left_in);
			
			if (isFirstStart) {
				isFirstStart = false;
				// 사운드 음소거 상태 체크
				if (MyApplication.getInstance().getSoundValue(this) == 0) {
					Toast.makeText(this, R.string.toast_sound_mute, Toast.LENGTH_SHORT).show();
					AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				}
			}
			
			isStoryStart = false;
		}
		
	}
	
	/**
	 * Shows the gauge as up to five digit images, ones digit first, clamped to 99999. For 305 the
	 * images read num_5, num_0, num_3, num_0, num_0, and only the first three are visible because
	 * "305" has three characters.
	 */
	private void setHeart() {
		if (nGauge > 99999) nGauge = 99999;
		
		int value = nGauge;
		String strGauge = "";
		
		if (value < 0) {
			value = 0;
			// A negative gauge is shown as a single 0, since strGauge becomes "0".
			strGauge += 0;
		}
		else {
			strGauge = "" + value;
		}
		
		iv_num[0].setImageResource(UUtil.getResId("num_" + value % 10, R.drawable.class));
		iv_num[1].setImageResource(UUtil.getResId("num_" + value % 100 / 10, R.drawable.class));
		iv_num[2].setImageResource(UUtil.getResId("num_" + value % 1000 / 100, R.drawable.class));
		iv_num[3].setImageResource(UUtil.getResId("num_" + value % 10000 / 1000, R.drawable.class));
		iv_num[4].setImageResource(UUtil.getResId("num_" + value / 10000, R.drawable.class));
		
		for (int i = 0; i < iv_num.length; i++) {
			if (i < strGauge.length()) {
				iv_num[i].setVisibility(View.VISIBLE);
			}
			else {
				iv_num[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Picks the page to show: the main page, the current reply, or the next main page when the
	 * chosen choice has no replies. It then sets music, background, character and effect images,
	 * the speaker name and the hidden script. The text starts now, or after the background fade-in
	 * ends.
	 */
	private void setDisplay() {
		
		
		// Typing restarts from the first character.
		nNPCMsgIndex = 0;
		iv_touch.setVisibility(View.GONE);
		
		PageData page;
		if (nPageMode == PAGE_TALK) {
			page = mBookData.mPageDataList.get(nCurPageIndex);
			mCurrentPage = page;
		}
		else {
			// A choice without replies goes on to the next main page in talk mode.
			if (mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() == 0) {
				nPageMode = PAGE_TALK;
				nCurPageIndex++;
				page = mBookData.mPageDataList.get(nCurPageIndex);
				mCurrentPage = page;
			}
			else {
				page = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount);
				mCurrentReply = page;
			}
		}
		
		nHeartPoint = page.nHeartPoint;
		
		// 경로 체크
		if (!TextUtils.isEmpty(page.strBgm)) {
			if (UDefine.isSharedFile(page.strBgm)) {
				mBgmPlayer.play(UDefine.SHARED_PATH(this) + page.strBgm, true);
			}
			else {
				mBgmPlayer.play(UDefine.RES_PATH(this, strBookID) + page.strBgm, true);
			}
		}
		
		// A name without '.' counts as no image, so the background is hidden.
		if (page.strBg.indexOf(".") > -1) {
			if (UDefine.isSharedFile(page.strBg)) {
				setImageData(iv_bg, UDefine.SHARED_PATH(this), page.strBg);
			}
			else {
				setImageData(iv_bg, UDefine.RES_PATH(this, strBookID), page.strBg);
			}
			
			// strBufBg is updated after this check, so only a change of background fades in.
			if (strBufBg.equals(page.strBg)) {
				page.isBgFadeIn = false;
			}
			else {
				page.isBgFadeIn = !TextUtils.isEmpty(page.strBg);
			}
		}
		else {
			iv_bg.setVisibility(View.INVISIBLE);
		}
		strBufBg = page.strBg;
		
		if (page.isBgFadeIn) {
			iv_bg.startAnimation(ani_fade_in);
		}
		
		if (page.strCter.indexOf(".") > -1) {
			if (UDefine.isSharedFile(page.strCter)) {
				setImageData(iv_cter, UDefine.SHARED_PATH(this), page.strCter);
				
			}
			else {
				setImageData(iv_cter, UDefine.RES_PATH(this, strBookID), page.strCter);
			}
		}
		
		if (page.strEff.indexOf(".") > -1) {
			if (UDefine.isSharedFile(page.strEff)) {
				setImageData(iv_eff, UDefine.SHARED_PATH(this), page.strEff);
				
			}
			else {
				setImageData(iv_eff, UDefine.RES_PATH(this, strBookID), page.strEff);
				
			}
		}
		
		String strCter = "";
		String strEff = "";
		
		if (nPageMode == PAGE_TALK) {
			strCter = mCurrentPage.strCter;
			strEff = mCurrentPage.strEff;
		}
		else if (nPageMode == PAGE_CHOICE) {
			strCter = mCurrentReply.strCter;
			strEff = mCurrentReply.strEff;
		}
		
		
		// During a background fade-in the character and effect stay hidden until displayNPC runs
		// from onAnimationEnd.
		if (page.isBgFadeIn) {
			iv_cter.setVisibility(View.INVISIBLE);
			iv_eff.setVisibility(View.INVISIBLE);
		}
		else {
			// 캐릭터 이미지가 없으면 숨김
			if (strCter.indexOf(".") < 0) {
				iv_cter.setVisibility(View.INVISIBLE);
			}
			
			// 이펙트 이미지가 없으면 숨김
			if (strEff.indexOf(".") < 0) {
				iv_eff.setVisibility(View.INVISIBLE);
			}
		}
		// Character and effect layers fill the frame and align to its bottom on every page.
		RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iv_cter.setLayoutParams(lparam);
		iv_eff.setLayoutParams(lparam);
		
		String showName;
		
		if (TextUtils.isEmpty(page.strName)) {
			tv_name.setVisibility(View.GONE);
		}
		else {
			tv_name.setVisibility(View.VISIBLE);
			if (isNickName) {
				// The speaker "나" is shown as the user's nickname when the nickname option is on
				// and a nickname is saved.
				if (page.strName.equals("나")) {
					if (TextUtils.isEmpty(strNickName)) {
						showName = page.strName;
					}
					else {
						showName = strNickName;
					}
				}
				else {
					showName = page.strName;
				}
			}
			else {
				showName = page.strName;
			}

			tv_name.setText(showName);
		}
		
		if (!TextUtils.isEmpty(page.strScript)) {
			tv_msg.setText(page.strScript);
			// 아직 출력되지 않은 글자는 투명하게 처리
			SpannableStringBuilder sp = new SpannableStringBuilder(page.strScript);
			// The whole script takes its final space at once while transparent, and nextNPCText
			// uncovers it from the start.
			sp.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, page.strScript.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_msg.setText(sp);
		}
		
		lay_msg.setVisibility(View.GONE);
		
		// Without a fade-in the text starts at once; with one, onAnimationEnd for ani_fade_in
		// starts it.
		if (!page.isBgFadeIn) {
			displayNPC();
		}
		// The page's nVib value goes to Vibrator.vibrate, which takes milliseconds, and only while
		// the vibration option is on.
		if (page.nVib > 0 && UPreferences.getBoolean(this, getString(R.string.pref_option_vib), true)) {
			playVibrator(page.nVib);
		}
	}
	
	/**
	 * Shows the character and effect layers that have files, opens the message box, starts typing,
	 * shows the name box when there is a speaker and plays the page's voice sound.
	 */
	private void displayNPC() {
		
		String strCter = "";
		String strEff = "";
		if (nPageMode == PAGE_TALK) {
			strCter = mCurrentPage.strCter;
			strEff = mCurrentPage.strEff;
		}
		else if (nPageMode == PAGE_CHOICE) {
			strCter = mCurrentReply.strCter;
			strEff = mCurrentReply.strEff;
		}
		if (strEff.indexOf(".") > -1) {
			iv_eff.setVisibility(View.VISIBLE);
		}
		if (strCter.indexOf(".") > -1) {
			iv_cter.setVisibility(View.VISIBLE);
		}
		// 글자 출력
		lay_msg.setVisibility(View.VISIBLE);
		iv_touch.setVisibility(View.GONE);
		// First typing tick, 30 ms from now.
		m_autoText.postDelayed(callNextText, TEXT_TIME);
		
		String strCterSound = "";
		String strName = "";
		
		if (nPageMode == PAGE_TALK) {
			strCterSound = mCurrentPage.strSound;
			strName = mCurrentPage.strName;
		}
		else if (nPageMode == PAGE_CHOICE) {
			strCterSound = mCurrentReply.strSound;
			strName = mCurrentReply.strName;
		}
		
		if (TextUtils.isEmpty(strName)) {
			lay_name.setVisibility(View.GONE);
		}
		else {
			lay_name.setVisibility(View.VISIBLE);
		}
		
		// 사운드 정보가 있으면 출력
		if (!TextUtils.isEmpty(strCterSound) && mSoundPlayer != null) {
			// The previous voice is stopped so only one plays at a time.
			mSoundPlayer.stop();
			if (UDefine.isSharedFile(strCterSound)) {
				mSoundPlayer.play(UDefine.SHARED_PATH(this) + strCterSound, false);
			}
			else {
				mSoundPlayer.play(UDefine.RES_PATH(this, strBookID) + strCterSound, false);
			}
		}
		
	}
	
	/**
	 * Each tick reveals one more character by moving the start of the transparent span. For
	 * "Hello" the ticks show 1 to 4 letters; at index 5 the full text is set, and the touch
	 * indicator appears. When a tap has set the index to the script length, the next tick goes
	 * past it and finishes at once.
	 */
	private void nextNPCText() {
		if (mBookData.mPageDataList.size() - 1 < nCurPageIndex) {
			nCurPageIndex = mBookData.mPageDataList.size() - 1;
		}
		
		nNPCMsgIndex += TEXT_COUNT;
		
		String strScript = "";
		if (nPageMode == PAGE_TALK) {
			strScript = mCurrentPage.strScript;
			
		}
		else if (nPageMode == PAGE_CHOICE) {
			strScript = mCurrentReply.strScript;
		}
		
		if (nNPCMsgIndex < strScript.length()) {
			SpannableStringBuilder sp = new SpannableStringBuilder(strScript);
			sp.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), nNPCMsgIndex, strScript.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_msg.setText(sp);
			
			m_autoText.postDelayed(callNextText, TEXT_TIME);
		}
		else {
			tv_msg.setText(strScript);
			// Clears any tick still queued so typing cannot carry on after the text is complete.
			m_autoText.removeCallbacks(callNextText);
			
			iv_touch.setVisibility(View.VISIBLE);
		}
	}
	
	private void playVibrator(int sec) {
		Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibe.vibrate(sec);
	}
	
	/**
	 * The view's tag holds the last file name drawn, so the same name is only made visible again
	 * and not decoded a second time.
	 */
	public void setImageData(ImageView view, String basePath, String imgName) {
		if (TextUtils.isEmpty(imgName)) {
			view.setVisibility(View.INVISIBLE);
		}
		else {
			String tag = (String) view.getTag();
			if (tag != null && tag.equals(imgName)) {
				view.setVisibility(View.VISIBLE);
			}
			else {
				UUtil.removeImageView(view);
				view.setImageBitmap(BitmapFactory.decodeFile(basePath + imgName));
				view.setTag(imgName);
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Moves to the next main page; past the end the index stays on the last page and nothing new
	 * is shown. With 20 pages, 19 becomes 20, is clamped back to 19, and setDisplay is skipped.
	 */
	private void loadNextPage() {
		nCurPageIndex++;
		if (nCurPageIndex >= mBookData.mPageDataList.size()) {
			nCurPageIndex = mBookData.mPageDataList.size() - 1;
		}
		else {
			nPageMode = PAGE_TALK;
			setDisplay();
		}
	}
	
	/**
	 * Queues a file only when its name contains '.' and it is not on disk yet; shared files use
	 * strSharedUrl, and other files use strBaseUrl under this book's folder.
	 */
	private void setDownList(Hashtable<String, String> downList, String strBaseUrl, String strSharedUrl, String strUrl) {
		if (!TextUtils.isEmpty(strUrl) && strUrl.indexOf(".") > -1) {
			// 공유파일
			if (UDefine.isSharedFile(strUrl)) {
				File f = new File(UDefine.SHARED_PATH(this), strUrl);
				if (!f.exists()) {
					downList.put(strSharedUrl + strUrl, "down");
				}
			}
			// 리소스 파일
			else {
				File f = new File(UDefine.RES_PATH(this, strBookID), strUrl);
				if (!f.exists()) {
					downList.put(strBaseUrl + strUrl, "down");
				}
			}
		}
	}
	
	/**
	 * Saves the gauge and loads the next chapter. It clears the chapter-end flag and the two
	 * end-of-chapter counters, resets the page and stores progress. loadChapterData has already
	 * set strChapterID, so saveData stores the new chapter at page 0 when it is ahead.
	 */
	private void nextChapter() {
		
		if (!TextUtils.isEmpty(mBookData.strNextChapterID)) {
			saveGauge();
			iv_bg.setVisibility(View.INVISIBLE);
			iv_cter.setVisibility(View.INVISIBLE);
			iv_eff.setVisibility(View.INVISIBLE);
			
			loadChapterData(mBookData.strNextChapterID, false);

			UPreferences.setBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, false);
			UPreferences.setInt(this, getString(R.string.pref_book_endchapter_day) + strBookID, 0);
			UPreferences.setInt(this, getString(R.string.pref_book_endchapter_time) + strBookID, 0);
			nCurPageIndex = 0;
			
			saveData();
		}
	}
	
	private ListView lv_text;
	
	/**
	 * Runs on a tap once the text is complete, or after the character fade-out. It adds the shown
	 * page's heart points unless replaying. In talk mode it ends the chapter, opens the page's
	 * event or goes to the next page. In choice mode it decides where a reply tap leads.
	 */
	private void nextScript() {
		if (!isReplay) {
			nGauge += nHeartPoint;
		}
		setHeart();
		// 진행중 하트 표시
		if (!isReplay) {
			lay_gauge.startAnimation(ani_zoom_in);
		}
		
		if (nPageMode == PAGE_TALK) {
			// The last page ends the chapter instead of advancing.
			if (nCurPageIndex + 1 == mBookData.mPageDataList.size()) {
				// 에피소드 끝
				endChapter();
			}
			else {
				if (mBookData.mPageDataList.size() <= nCurPageIndex) return;
				
				// 다음 타입 구분
				if (mBookData.mPageDataList.get(nCurPageIndex).mEventData != null && mBookData.mPageDataList.get(nCurPageIndex).mEventData.mChoiceDataList.size() > 0) {
					nPageMode = PAGE_CHOICE;
					nReplyCount = 0;
				}
				
				if (nPageMode == PAGE_CHOICE) {
					iv_touch.setVisibility(View.GONE);
					
					// 이벤트 페이지
					mEventData = mCurrentPage.mEventData;
					if (mEventData == null) return;
					ArrayList<ChoiceData> mChoiceDataList = mEventData.mChoiceDataList;
					
					// EVENT_RANDOM_SELECT has no buttons. It starts at reply 0 of choice 0, and
					// nReplyTotal bounds the random replies picked on later taps.
					if (mEventData.nType == EventData.EVENT_RANDOM_SELECT) {
						nReplyCount = 0;
						nChoiceIndex = 0;
						nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
						nPageMode = PAGE_CHOICE;
						setDisplay();
					}
					else if (mEventData.nType == EventData.EVENT_SMS_SEND) {
						// Text-message events ask first; the dialog buttons either skip the event
						// or open the SMS screen.
						nChoiceIndex = 0;
						showUDialog(DIALOG_SMS_SEND);
					}
					else if (mEventData.nType == EventData.EVENT_SMS_RECEIVE) {
						// 캐릭이 사용자에게 문자 보내주는 이벤트
						nChoiceIndex = 0;
						showUDialog(DIALOG_SMS_RECEIVE);
						playVibrator(1000);
					}
					else if (mEventData.nType == EventData.EVENT_TEL_RECEIVE) {
						// 캐릭이 사용자에게 전화 건다.
						nChoiceIndex = 0;
						nPageMode = PAGE_CHOICE;
						// The call sound is passed to the phone screen, and the call's result
						// picks the choice in onActivityResult.
						strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;
						startTelActivity(UDefine.ACTIVITY_RESULT_TEL_CALL);
					}
					else {
						lay_msg.setVisibility(View.GONE);
						lay_choice.setVisibility(View.VISIBLE);
						lay_choice_vertical.setVisibility(View.GONE);
						lay_choice_horizontal.setVisibility(View.GONE);
						
						// More than two choices use the vertical list, otherwise the horizontal
						// row. With 3 choices, vertical buttons 0 to 2 show the choice texts and 3
						// and 4 are hidden.
						if (mChoiceDataList.size() > 2) {
							lay_choice_vertical.setVisibility(View.VISIBLE);
							for (int i = 0; i < bt_choice_vertical.length; i++) {
								if (i < mChoiceDataList.size()) {
									bt_choice_vertical[i].setVisibility(View.VISIBLE);
									bt_choice_vertical[i].setText(mChoiceDataList.get(i).strScript);
								}
								else {
									bt_choice_vertical[i].setVisibility(View.GONE);
								}
							}
						}
						else {
							lay_choice_horizontal.setVisibility(View.VISIBLE);
							for (int i = 0; i < bt_choice_horizontal.length; i++) {
								if (i < mChoiceDataList.size()) {
									bt_choice_horizontal[i].setVisibility(View.VISIBLE);
									
									bt_choice_horizontal[i].setText(mChoiceDataList.get(i).strScript);
									
								}
								else {
									bt_choice_horizontal[i].setVisibility(View.GONE);
								}
							}
						}
						
					}
				}
				else {
					// A page without an event just moves to the next page.
					loadNextPage();
				}
			}
		}
		else if (nPageMode == PAGE_CHOICE) {
			// Decides where a reply tap leads. EVENT_RANDOM_SELECT and EVENT_SMS_SEND show random
			// replies until nTouchCount reaches nSelectCount. Other types play the chosen choice's
			// replies in order. Once they run out, EVENT_COERCION_CHOICE moves on only if
			// nChoiceIndex equals nIndex, and EVENT_COERCION_COUNT_CHOICE only after the right
			// choice has been picked nSelectCount times.
			int nextMode = NEXT_LOAD_PAGE;
			
			// Advances to the next reply; the random types overwrite this with a random pick.
			nReplyCount++;
			
			if (mEventData.nType == EventData.EVENT_RANDOM_SELECT) {
				nTouchCount++;
				// With nSelectCount 4, taps 1 to 3 show random replies and tap 4 moves to the next
				// page.
				if (nTouchCount == mEventData.nSelectCount) {
					nextMode = NEXT_LOAD_PAGE;
					nTouchCount = 0;
				}
				else {
					nReplyCount = UUtil.getRand(nReplyTotal);
					nextMode = NEXT_PAGE_CHOICE;
				}
			}
			else if (mEventData.nType == EventData.EVENT_SMS_SEND) {
				nTouchCount++;
				if (nTouchCount == mEventData.nSelectCount) {
					nextMode = NEXT_SMS_RECEIVE;
					nTouchCount = 0;
				}
				else {
					nReplyCount = UUtil.getRand(nReplyTotal);
					nextMode = NEXT_PAGE_CHOICE;
				}
			}
			else {
				// With 3 replies, taps keep showing them in order until nReplyCount reaches 3;
				// then the coercion rules below decide.
				if (nReplyTotal > nReplyCount) {
					// 답변 남음.
					nextMode = NEXT_PAGE_CHOICE;
				}
				else {
					if (mEventData.nType == EventData.EVENT_COERCION_CHOICE) {
						if (nChoiceIndex == mEventData.nIndex) {
							nextMode = NEXT_LOAD_PAGE;
						}
						else {
							// A wrong choice shows the event page again, and its next tap opens
							// the same question once more.
							nextMode = NEXT_PAGE_TALK;
						}
					}
					else if (mEventData.nType == EventData.EVENT_COERCION_COUNT_CHOICE) {
						if (nChoiceIndex == mEventData.nIndex) {
							nTouchCount++;
							if (nTouchCount == mEventData.nSelectCount) {
								nextMode = NEXT_LOAD_PAGE;
								nTouchCount = 0;
							}
							else {
								nextMode = NEXT_PAGE_TALK;
							}
						}
						else {
							nextMode = NEXT_PAGE_TALK;
						}
					}
				}
			}
			
			switch (nextMode) {
			case NEXT_LOAD_PAGE:
				loadNextPage();
				break;
			case NEXT_PAGE_TALK:
				nPageMode = PAGE_TALK;
				setDisplay();
				break;
			case NEXT_PAGE_CHOICE:
				nPageMode = PAGE_CHOICE;
				setDisplay();
				break;
			case NEXT_SMS_RECEIVE:
				// 답장후 태시지 전송 받는 문자메세지
				showUDialog(DIALOG_SMS_SEND_REPLY);
				playVibrator(1000);
				break;
			default:
				break;
			}
		}
		
		// Releases the tap lock set when the fade-out started.
		isFadeOut = false;
	}
	
	private void startSmsActivity(int type) {
		strSendConsume = "";
		
		// For ACTIVITY_RESULT_SMS_SEND_REPLY the previous strSmsReply is passed again; other types
		// take choice 0's script.
		if (type != UDefine.ACTIVITY_RESULT_SMS_SEND_REPLY) {
			strSmsReply = mEventData.mChoiceDataList.get(0).strScript;
		}
		
		// The screen returns to onActivityResult with the activity type as its request code.
		Intent i = new Intent(this, SmsFragmentActivity.class);
		i.putExtra(getString(R.string.extra_activity_type), type);
		i.putExtra(getString(R.string.extra_bookid), strBookID);
		i.putExtra(getString(R.string.extra_chapterid), strChapterID);
		i.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
		i.putExtra(getString(R.string.extra_cter_name), strCterName);
		i.putExtra(getString(R.string.extra_sms_reply), strSmsReply);
		i.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_EPISODE);
		
		startActivityForResult(i, type);
	}
	
	/**
	 * Opens the phone screen with the pending call sound; the sound is cleared so it is passed
	 * only once.
	 */
	private void startTelActivity(int type) {
		Intent i = new Intent(this, TelFragmentActivity.class);
		i.putExtra(getString(R.string.extra_activity_type), type);
		i.putExtra(getString(R.string.extra_bookid), strBookID);
		i.putExtra(getString(R.string.extra_chapterid), strChapterID);
		i.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
		i.putExtra(getString(R.string.extra_cter_name), strCterName);
		i.putExtra(getString(R.string.extra_sound_url), strTelSoundUrl);
		strTelSoundUrl = "";
		startActivityForResult(i, type);
	}
	
	/**
	 * Goes into the chosen choice's replies: sets their count, redraws the already updated gauge,
	 * pops it unless replaying, and shows the first reply.
	 */
	private void onChoiceClick() {
		nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
		
		lay_choice.setVisibility(View.GONE);
		nPageMode = PAGE_CHOICE;
		setHeart();
		if (!isReplay) {
			lay_gauge.startAnimation(ani_zoom_in);
		}
		setDisplay();
	}
	
	/**
	 * Each choice button's tag must hold its index as a decimal string. The choice's heart points
	 * are added unless replaying. Points from 0 to 3 go straight on. Larger or negative points
	 * first play a "+n" or "-n" badge, with a 500 ms vibration for negatives, and onAnimationEnd
	 * then continues with onChoiceClick.
	 */
	public void onChoiceClicked(View v) {
		lay_choice.setVisibility(View.GONE);
		String strTag = (String) v.getTag();
		nChoiceIndex = Integer.parseInt(strTag);
		
		nHeartPoint = mEventData.mChoiceDataList.get(nChoiceIndex).nHeartPoint;
		if (!isReplay) {
			nGauge += nHeartPoint;
			if (nHeartPoint > 0) {
				tv_point.setText("+" + nHeartPoint);
				tv_point.setTextColor(0xFF4EFF00);
			}
			else {
				tv_point.setText("" + nHeartPoint);
				tv_point.setTextColor(0xFFB70000);
			}
			if (nHeartPoint >= 0 && nHeartPoint < 4) {
				onChoiceClick();
			}
			else {
				tv_point.setVisibility(View.VISIBLE);
				if (nHeartPoint < 0) {
					tv_point.startAnimation(ani_point_sub);
					playVibrator(500);
				}
				else {
					tv_point.startAnimation(ani_point_add);
				}
			}
		}
		else {
			onChoiceClick();
		}
	}
	
	/**
	 * The points badge shows only while its animation runs.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation.equals(ani_point_add) || animation.equals(ani_point_sub)) {
			tv_point.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.equals(ani_point_add) || animation.equals(ani_point_sub)) {
			tv_point.setVisibility(View.GONE);
			onChoiceClick();
		}
		else if (animation.equals(ani_fade_in)) {
			// Background fade-in done: show the character and start typing.
			displayNPC();
		}
		else if (animation.equals(ani_left_in)) {
			// 챕터 텍스트 노출 시간 정하기
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					tv_title.startAnimation(ani_left_out);
				}
			}, 1000);
		}
		else if (animation.equals(ani_fade_out)) {
			nextScript();
		}
		else if (animation.equals(ani_left_out)) {
			// Second call of readChapter for the chapter; isStoryStart is now false, so the story
			// begins.
			readChapter();
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * A tap on the story frame goes to the next page when the text is complete and nothing is
	 * loading, and otherwise finishes the typing. The other controls skip a chapter, open options,
	 * or open and close the text list.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.lay_viewer:
			
			// fade out 진행 않함.
			if (!isFadeOut) {
				// 상태 체크.
				if (iv_touch.getVisibility() == View.VISIBLE && pb_loading.getVisibility() == View.GONE) {
					// 텍스트 체크 진행 여부 확인
					
					if (nPageMode == PAGE_TALK) {
						// Fades the character out first only when the current page has one, has no
						// event, and the next main page has none. If page 4 shows a character and
						// page 5 does not, ani_fade_out runs and its end calls nextScript.
						if (TextUtils.isEmpty(mCurrentPage.strCter) == false && mBookData.mPageDataList.size() > nCurPageIndex + 1) {
							if (mCurrentPage.mEventData == null) {
								PageData page = mBookData.mPageDataList.get(nCurPageIndex + 1);
								isFadeOut = TextUtils.isEmpty(page.strCter);
							}
						}
					}
					else {
						// In choice mode the next reply is checked, or, after the last reply, the
						// next main page.
						if (TextUtils.isEmpty(mCurrentReply.strCter) == false) {
							if (mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() > nReplyCount + 1) {
								PageData page = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount + 1);
								isFadeOut = TextUtils.isEmpty(page.strCter);
								
							}
							// 메인 스크립트
							else if (mBookData.mPageDataList.size() > nCurPageIndex + 1) {
								PageData page = mBookData.mPageDataList.get(nCurPageIndex + 1);
								isFadeOut = TextUtils.isEmpty(page.strCter);
							}
						}
					}
					
					// 이동할 다음 스크립트에서 npc 정보 없을 경우
					if (isFadeOut) {
						iv_cter.startAnimation(ani_fade_out);
					}
					else {
						nextScript();
					}
				}
				else {
					// 아직 데이터 입력 중.
					String strScript = "";
					if (nPageMode == PAGE_TALK) {
						if (mCurrentPage == null) return;
						strScript = mCurrentPage.strScript;
						
					}
					else if (nPageMode == PAGE_CHOICE) {
						if (mCurrentReply == null) return;
						strScript = mCurrentReply.strScript;
					}
					// Finishes typing early: the next tick goes past the script length and shows
					// the full text with the touch indicator.
					nNPCMsgIndex = strScript.length();
					iv_touch.setVisibility(View.GONE);
					if (touchAnimation != null && touchAnimation.isRunning()) {
						touchAnimation.stop();
					}
				}
			}
			break;
		
		case R.id.iv_skip:
			// Skipping loads the next chapter at its first page without endChapter or saveGauge.
			// saveData then stores the new chapter only if it is ahead of the saved one.
			if (!TextUtils.isEmpty(mBookData.strNextChapterID)) {
				loadChapterData(mBookData.strNextChapterID, false);
				nCurPageIndex = 0;
				saveData();
			}
			
			break;
		
		case R.id.iv_option:
			// 옵션 페이지 이동
			startActivity(new Intent(this, OptionActivity.class));
			break;
		
		case R.id.iv_text_view:
			// The list is rebuilt each time it opens, so it follows the current page.
			setTextList();
			lay_text_list.setVisibility(View.VISIBLE);
			break;
		
		case R.id.iv_close:
			lay_text_list.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Acts on the dialog button for the kind stored by showUDialog: errors close the screen, the
	 * end dialogs leave or continue, and SMS dialogs open the SMS screen or skip the event.
	 */
	@Override
	public void onClick(UDialog dialog, int which) {
		if (which == UDialog.BUTTON_OK) { /* 단일 버튼 클릭시 */
			switch (nDialogType) {
			case DIALOG_DATA_ERROR:
			case DIALOG_LOADDATA_ERROR:
			case DIALOG_DISCONNECT_ERROR:
			case DIALOG_DISCONNECT:
			case DIALOG_TIMEOUT:
				finish();
				break;
			
			case DIALOG_ENDDING:
			case DIALOG_END_NOCHAPTER:
				Intent i = getPackageManager().getLaunchIntentForPackage("com.brivirio.secretlove");
				if (i != null) {
					i.putExtra(getString(R.string.extra_bookid), strBookID);
					i.putExtra(getString(R.string.extra_push_type), "episode");
					startActivity(i);
				}
				else {
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.brivirio.secretlove"));
					startActivity(i);
				}
				finish();
				break;
			
			case DIALOG_SMS_SEND_REPLY:
				startSmsActivity(UDefine.ACTIVITY_RESULT_SMS_SEND_REPLY);
				break;
			
			case DIALOG_SMS_RECEIVE:
				startSmsActivity(UDefine.ACTIVITY_RESULT_SMS_RECEIVE);
				break;
			
			default:
				break;
			}
		}
		else if (which == UDialog.BUTTON_YES) { /* 첫번째 버튼 클릭시 */
			switch (nDialogType) {
			case DIALOG_END_CHAPTER:
				finish();
				break;
			// Declining to text skips the event.
			case DIALOG_SMS_SEND: // 귀찮아요
				loadNextPage();
				break;
			default:
				break;
			}
		}
		else if (which == UDialog.BUTTON_NO) { /* 두번째 버튼 클릭시 */
			switch (nDialogType) {
			case DIALOG_END_CHAPTER:
				nextChapter();
				break;
			case DIALOG_SMS_SEND:
				startSmsActivity(UDefine.ACTIVITY_RESULT_SMS_SEND);
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onHttpResult(int type, String url, byte[] data) {
		HttpResultData mHttpResultData = new HttpResultData();
		JSONObject job;
		
		String strResult = new String(data);
		// Chapter list (API_CHAPTER_LIST) and episode (API_CHAPTER) bodies are Base64 decoded and
		// passed through Util.getByteDecrypt. If that throws, the raw text is parsed as is.
		if (type == HttpProtocol.API_CHAPTER_LIST || type == HttpProtocol.API_CHAPTER) {
			try {
				// 원본 데이터 디코딩
				byte[] decodeData = Base64.decode(data, Base64.DEFAULT);
				if (decodeData != null) {
					strResult = new String(Util.getByteDecrypt(decodeData));
				}
			} catch (Exception e) {
			}
		}
		try {
			// A body that HttpResultData cannot read is treated as a lost connection.
			mHttpResultData.setData(strResult);
		} catch (Exception e) {
			// 네트워크 또는 데이터 연결이 윈할하지 않음.
			showUDialog(DIALOG_DISCONNECT);
			return;
		}
		
		// Code "0" carries data; "-1100" and "-1200" map to the disconnect and timeout dialogs,
		// and any other code to the data error dialog.
		if (mHttpResultData.getCode().equals("0")) {
			if (type == HttpProtocol.API_CHAPTER_LIST) {
				try {
					job = new JSONObject(mHttpResultData.getData());
					mChapterList = Util.getChapterList(job);
					
					appStart();
				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
			else if (type == HttpProtocol.API_CHAPTER) {
				String strData = "";
				try {
					job = new JSONObject(mHttpResultData.getData());
					
					UJson.getString(job, "state", "error");
					// Missing fields fall back to "error" and an empty id, and startBookdown's
					// parse decides whether the chapter is usable.
					strData = UJson.getString(job, "episode", "error");

					// A missing rating is 0, which hides the rating icon in readChapter.
					nRating = UJson.getInt(job, "rating", 0);

					startBookdown(UJson.getString(job, "nid", ""), strData);
				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}
				
			}
		}
		else if (mHttpResultData.getCode().equals("-1100")) {
			showUDialog(DIALOG_DISCONNECT);
			
		}
		else if (mHttpResultData.getCode().equals("-1200")) {
			showUDialog(DIALOG_TIMEOUT);
		}
		else {
			showUDialog(DIALOG_DATA_ERROR);
		}
		
	}
	
	/**
	 * All files are in place: the title card starts, then the progress dialog is dismissed.
	 */
	@Override
	public void onDownloadcompleted() {
		readChapter();
		mUDialog.cancel();
		
	}
	
	@Override
	public void onDownloadCount(int downCount, int totalCount) {
		// The bar is one-based, so the first report, downCount 0, shows 1.
		mUDialog.setProgress((downCount + 1));
	}
	
	@Override
	public void onDownloadSize(int downSize, int totalSize) {
	}
	
	@Override
	public void onDownloadError(int type, int mode) {
	}
	
	@Override
	public void onDownloadCancel(int mode) {
	}
	
	@Override
	public void onPlayerState(UMediaPlayer player, int state) {
		
	}
	
}
