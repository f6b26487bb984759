/*
 * Shows one book's detail screen. On creation it sends two HTTP requests, one for the book info
 * and one for the chapter list. Both answers come back through onHttpResult, which decodes and
 * decrypts them before parsing. The book info goes through setResUpgrade, which may first wipe the
 * downloaded resource folder in a DeleteTask; setinitData then fills the views. The chapter list
 * builds the adapter and scrolls to the saved chapter, and that saved chapter ID in preferences
 * limits which chapters can be opened. The popup info panel is shown and hidden by animations, and
 * isInfoAny blocks a new toggle until the running one ends.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.adapter.ChapterListAdapter;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.ChapterData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.single_free.sheusurp.MainActivity;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UFile;
import com.fentevia.util.UImageDrawable;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;
import com.fentevia.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles its own HTTP results, animation ends, list taps and dialog buttons, so every callback
 * runs on the UI thread against the shared fields below.
 */
public class BookDetailActivity extends Activity implements HttpMultiTask.OnHttpTaskResultListener, Animation.AnimationListener, UMediaPlayer.OnUMediaPlayerListener, AdapterView.OnItemClickListener, UDialog.UDialogClickListener{

	/**
	 * Log tag passed to UDebug.
	 */
	private final String	TAG	= BookDetailActivity.class.getSimpleName();
	
	private ListView lv_list;	
	private TextView tv_author_noti, tv_genre, tv_name, tv_age, tv_job, tv_sex, tv_help, tv_ressize, tv_title, tv_sub_title;
	private ImageView  iv_up, iv_new, iv_blind, iv_cter, iv_end, iv_bg;
	private LinearLayout lay_noti, lay_bottom, lay_size;	
	private RelativeLayout lay_info, lay_listening, lay_sms;
	private ProgressBar pb_loading;
	private ProgressBar pb_loading_data;
	private RoundImageView  iv_thumb;
	private Animation ani_show, ani_hide, ani_alpha_blind_show, ani_alpha_blind_hide;
	
	private Locale locale;
	
	private BookInfoData mBookInfoData;
	private ArrayList<ChapterData>	mChapterList;
	
	/**
	 * True while an info panel show or hide animation is running. It is set before the animation
	 * starts and cleared in onAnimationEnd, so INFO taps and finish() calls made in between are
	 * ignored.
	 */
	private boolean			isInfoAny;
	/**
	 * Set by setResUpgrade when downloaded resources exist and their stored version is older than
	 * the server's. DeleteTask reads it to pick its toast and then clears it.
	 */
	private boolean			isResUpgrade;
	
	/**
	 * Dialog kinds stored in nDialogType, so that onClick can tell which dialog a button belongs
	 * to.
	 */
	private final int 		DIALOG_TIMEOUT		= 1;
	private final int 		DIALOG_DATA_ERROR 	= 2;
	private final int 		DIALOG_DISCONNECT 	= 3;
	private final int 		DIALOG_FINISH 		= 4;
	/**
	 * Only the type most recently passed to showUDialog is kept, because one UDialog instance
	 * serves every kind.
	 */
	private int				nDialogType;	
	private UDialog			mUDialog;	
	private UImageDrawable imageLoader;
	private ChapterListAdapter mChapterListAdapter;
	private UMediaPlayer mVoicePlayer;
	/**
	 * Locale code applied in onResume, sent with the chapter request and passed to the viewer. The
	 * device locale saved in locale is restored in finish().
	 */
	private String strLocaleCode = "kr";	
	
	/**
	 * Last read chapter ID as a string, re-read from preferences in setinitData and in the
	 * chapter-list branch of onHttpResult.
	 */
	public String strSaveChapterID;
	@Override
	public void onCreate( Bundle savedInstanceState ){
		
		// Saved before onResume switches the locale, so that finish() can put the original one
		// back.
		locale = getResources().getConfiguration().locale;
		UDebug.debug(TAG, "onCreate");
		super.onCreate( savedInstanceState );
		imageLoader = new UImageDrawable(this);
		mVoicePlayer = new UMediaPlayer(this);
		mVoicePlayer.setOnUMediaPlayerListener(this);
				
		mUDialog 		= new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		setContentView(R.layout.activity_bookdetail);
		initDisplay();
		
		// Cancels the notification whose ID is the fixed base plus the same hard-coded book ID
		// used by the requests and extras.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.cancel(8000000 + UUtil.getInteger("39"));
	}
		
	@Override
	public void onBackPressed() {
		// The overridden finish() only animates the panel closed while it is visible. Otherwise
		// the exit dialog is shown instead of leaving directly.
		if(lay_info.getVisibility() == View.VISIBLE){
			finish();
		}else{
			showUDialog(DIALOG_FINISH);
		}
	}
			
	@Override
	protected void onResume() {
		// Applied on every resume, since another screen may have changed the locale in the
		// meantime.
		Util.setLocale(this, strLocaleCode);
		// Also runs before the book info has arrived; in that case it just calls setinitData,
		// which does nothing while mBookInfoData is null.
		setResUpgrade();
		// Fades out the dim overlay that onPause faded in. The check is on GONE, while the panel
		// starts INVISIBLE, so this only applies once the panel has been closed at least once.
		if( iv_blind != null && lay_info.getVisibility() == View.GONE && iv_blind.getVisibility() == View.VISIBLE ){
			iv_blind.setVisibility( View.INVISIBLE );
			iv_blind.startAnimation( ani_alpha_blind_hide );
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops voice playback when the screen leaves the foreground.
		if(mVoicePlayer != null){
			mVoicePlayer.stop();
		}
		
		// Dims the screen while it is paused, under the same GONE condition as onResume.
		if( iv_blind != null && lay_info.getVisibility() == View.GONE ){
			iv_blind.setVisibility( View.VISIBLE );
			iv_blind.startAnimation( ani_alpha_blind_show );
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The player is released and nulled here, while onPause and onDestroy both guard against
		// null.
		if(mVoicePlayer != null){
			mVoicePlayer.stop();
			mVoicePlayer.destory();
			mVoicePlayer = null;
		}		
		super.onDestroy();
	}
	
	/**
	 * Every call restores the device locale, even one that only closes the panel. While the panel
	 * is visible, the activity stays open and the panel animates out; onAnimationEnd then sets it
	 * GONE, and a later call really finishes.
	 */
	@Override
	public void finish() {
		Util.setLocale(this, locale);
		if( lay_info.getVisibility() == View.VISIBLE ){
			if( !isInfoAny ){
				isInfoAny = true;			
				lay_info.startAnimation( ani_hide );	
				iv_blind.startAnimation( ani_alpha_blind_hide );
			}
			
		}else{
			super.finish();
			overridePendingTransition( 0, R.anim.ani_popup_out );
		}
	}
	
	/**
	 * Binds the views and sets their starting visibility, picks a background, loads the animations
	 * and then starts both requests. The views must be bound first because the HTTP callbacks
	 * write to them.
	 */
	private void initDisplay(){
		lay_info = (RelativeLayout)findViewById( R.id.lay_info );
		// INVISIBLE rather than GONE, so the first INFO tap plays the show animation and the
		// pause/resume overlay logic stays off until the panel is first closed.
		lay_info.setVisibility( View.INVISIBLE );
		lay_listening 	= (RelativeLayout)findViewById( R.id.lay_listening );
		pb_loading		= (ProgressBar)findViewById( R.id.pb_loading );
		pb_loading_data = (ProgressBar)findViewById( R.id.pb_loading_data );
		
		lv_list 		= (ListView)findViewById( R.id.lv_chapter );
		lv_list.setOnItemClickListener(this);
		
		tv_author_noti 	= (TextView)findViewById( R.id.tv_author_notice );
		tv_author_noti.setSelected(true);		
		lay_noti 		= (LinearLayout)findViewById( R.id.lay_author_notice );		
		tv_title		= (TextView) findViewById(R.id.tv_title);
		tv_sub_title = (TextView)findViewById(R.id.tv_sub_title);
		tv_title.setSelected(true);
		tv_sub_title.setSelected(true);
		
		tv_genre 		= (TextView) findViewById(R.id.tv_genre);
		tv_name 		= (TextView) findViewById(R.id.tv_name);
		tv_age 			= (TextView) findViewById(R.id.tv_age);
		tv_job 			= (TextView) findViewById(R.id.tv_job);
		tv_sex 			= (TextView) findViewById(R.id.tv_sex);
		
		iv_end			= (ImageView) findViewById(R.id.iv_end);
		iv_new 			= (ImageView) findViewById(R.id.iv_new);
		iv_up 			= (ImageView) findViewById(R.id.iv_up);
		iv_bg 			= (ImageView) findViewById(R.id.iv_bg);
		iv_blind 		= (ImageView)findViewById( R.id.iv_blind );
		iv_blind.setVisibility( View.INVISIBLE );
		iv_cter			= (ImageView)findViewById( R.id.iv_cter );		
		tv_help 		= (TextView)findViewById(R.id.tv_help);
		tv_help.setMovementMethod(new ScrollingMovementMethod());
		
		lay_bottom 		= (LinearLayout)findViewById( R.id.lay_bottom );
		lay_bottom.setVisibility(View.GONE);
		lay_sms 		= (RelativeLayout)findViewById( R.id.lay_sms );		
		lay_sms.setVisibility( View.GONE );		
		iv_thumb 		= (RoundImageView)findViewById( R.id.iv_thumb );
		
		lay_size 		= (LinearLayout)findViewById( R.id.lay_size );
		lay_size.setVisibility( View.GONE );
		tv_ressize 		= (TextView)findViewById( R.id.tv_ressize );		
				
		// Collects the files in the shared folder whose name contains ".jpg" and, once "gg_" and
		// ".jpg" are removed, gives UUtil.getInteger a value above 0. For example gg_3.jpg becomes
		// 3 and is kept, while gg_0.jpg becomes 0 and is skipped.
		final File[] mfile = UFile.getFiles(UDefine.SHARED_PATH(this));
		ArrayList<File>		mlist = new ArrayList<File>();		
		if(mfile != null){
			for(int i=0; i<mfile.length; i++){
				final String strFname = mfile[i].getName();
				if(strFname.indexOf(".jpg") > -1){
					if(UUtil.getInteger(strFname.replace("gg_", "").replace(".jpg", "")) > 0){
						mlist.add(mfile[i]);
					}
				}
			}
		}
		
		// Decodes one of the collected images, chosen by UUtil.getRand, as the background. The
		// path is built by plain concatenation, so SHARED_PATH must end with a separator. With no
		// match, the layout's own background stays.
		if(mlist.size() > 0){
			iv_bg.setImageBitmap(BitmapFactory.decodeFile( UDefine.SHARED_PATH(this) + mlist.get(UUtil.getRand(mlist.size())).getName()) );
		}
			
		ani_alpha_blind_show = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.ani_alpha_show );
		ani_alpha_blind_hide = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.ani_alpha_hide );

		ani_show = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.ani_popup_in );
		ani_hide = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.ani_popup_out );
		// Both popup animations report to onAnimationEnd, which sets the panel's final visibility.
		// The blind fades have no listener.
		ani_show.setAnimationListener(this);
		ani_hide.setAnimationListener(this);
		
		// Hidden again only in the book info branch of onHttpResult.
		pb_loading_data.setVisibility(View.VISIBLE);		
		HttpMultiTask  mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_BOOKINFO_DETAIL);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		// The answer comes back to onHttpResult tagged API_BOOKINFO_DETAIL.
		mHttpMultiTask.execute( UUtil.getString( this, R.string.url_book_info ),  new HttpProtocol().getBookInfoDetail(this, "39") );
		
		// Runs alongside the book info request, so the two answers can arrive in either order. For
		// that reason both branches end in setinitData and accept mBookInfoData being null.
		sendChapter("39", strLocaleCode);
	}	
	
	/**
	 * Compares the stored resource version with the server's. For example, stored 2, server 3 and
	 * a non-empty folder size set isResUpgrade, store 3 and delete the folder in the background,
	 * and DeleteTask then calls setinitData. Otherwise the views are filled right away.
	 */
	private void setResUpgrade(){
		if(mBookInfoData != null){
			// Read before any update and used only to detect the first run, when nothing has been
			// stored yet.
			int nResVer = UPreferences.getInt(this, getString(R.string.pref_res_version, "39"));
			String strSize = MyApplication.getInstance().getDirectorySize(this, "39");

			// An empty size string is treated as nothing downloaded, so there is nothing to
			// upgrade or delete.
			if(!TextUtils.isEmpty(strSize)){
				if(UPreferences.getInt(this, getString(R.string.pref_res_version, "39")) < mBookInfoData.nRes_Version){
					isResUpgrade = true;
				}
			}
			
			if(isResUpgrade){
				// The new version is stored before the delete has finished.
				UPreferences.setInt(this, getString(R.string.pref_res_version, "39"), mBookInfoData.nRes_Version);	
				new DeleteTask().execute(mBookInfoData);
			}else{
				// On the first run the server version is recorded as the baseline without deleting
				// anything.
				if(nResVer == 0){
					UPreferences.setInt(this, getString(R.string.pref_res_version, "39"), mBookInfoData.nRes_Version);
				}
				setinitData();
			}			
		}else{
			setinitData();
		}		
	}
	
	/**
	 * Fills every info view from mBookInfoData and does nothing while it is null. It is called
	 * after each HTTP answer, after a delete and on resume, so it must be safe to repeat.
	 */
	private void setinitData(){
		
		if(mBookInfoData !=null){
			
			// An empty size string hides the size row, for instance after the folder has been
			// deleted.
			String strSize = MyApplication.getInstance().getDirectorySize(this, mBookInfoData.strBookID);
			if(TextUtils.isEmpty(strSize)){
				lay_size.setVisibility( View.GONE );
			}else{
				lay_size.setVisibility( View.VISIBLE );
				tv_ressize.setText( UUtil.getString(this, R.string.display_size, strSize) ); 
			}
			
			// The listening row is only ever made visible here, never hidden.
			if(!TextUtils.isEmpty(mBookInfoData.strSound)){
				lay_listening.setVisibility(View.VISIBLE);
			}
						
			// Both titles get a space on each side.
			tv_title.setText(" "+mBookInfoData.strTitle+" ");
			tv_sub_title.setText(" "+mBookInfoData.strTitle+" ");
			// Free and half-price event types show a badge to the left of both titles; any other
			// type clears it.
			switch (MyApplication.getInstance().getEventType(mBookInfoData.strEventType)) {
				case UDefine.EVENT_FREE:
					tv_title.setCompoundDrawablesWithIntrinsicBounds( R.drawable.free, 0, 0, 0 );
					tv_sub_title.setCompoundDrawablesWithIntrinsicBounds( R.drawable.free, 0, 0, 0 );
					break;
				case UDefine.EVENT_HALF:
					tv_title.setCompoundDrawablesWithIntrinsicBounds( R.drawable.half, 0, 0, 0 );
					tv_sub_title.setCompoundDrawablesWithIntrinsicBounds( R.drawable.half, 0, 0, 0 );
					break;
				default:
					tv_title.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
					tv_sub_title.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
					break;
			}
			
			tv_genre.setText( getString( R.string.bookinfo_genre, mBookInfoData.strGenreName ));
			tv_name.setText( getString( R.string.bookinfo_name, mBookInfoData.strCterName ));
			tv_age.setText( getString( R.string.bookinfo_age, mBookInfoData.strCterAge ) + getString(R.string.display_age) );
			tv_job.setText( getString( R.string.bookinfo_job, mBookInfoData.strJob ));
			// Any value other than "M" shows the female label. equals is called on strSex,
			// strEnding, strNew, strUp and strSms, so these must not be null.
			if(mBookInfoData.strSex.equals("M")){
				tv_sex.setText( getString( R.string.bookinfo_sex_m));
			}else{
				tv_sex.setText( getString( R.string.bookinfo_sex_f));
			}
			
			if(mBookInfoData.strEnding.equals("Y")){
				iv_end.setVisibility( View.VISIBLE );
			}else{
				iv_end.setVisibility( View.GONE );
			}
			
			// Shown first, then hidden again when the notice text is empty.
			lay_noti.setVisibility( View.VISIBLE);
			tv_author_noti.setText( mBookInfoData.strAuthorNotice);
			if(TextUtils.isEmpty(mBookInfoData.strAuthorNotice)) lay_noti.setVisibility( View.GONE );
			if(mBookInfoData.strNew.equals("Y")){
				iv_new.setVisibility(View.VISIBLE);
			}else{
				iv_new.setVisibility(View.GONE);
			}
			
			if(mBookInfoData.strUp.equals("Y")){
				iv_up.setVisibility(View.VISIBLE);
			}else{
				iv_up.setVisibility(View.GONE);
			}
			
			tv_help.setText(mBookInfoData.strText);
			
			if(!TextUtils.isEmpty(mBookInfoData.strThumb)){
				imageLoader.setImage(mBookInfoData.strThumb, iv_thumb);
			}
						
			if(!TextUtils.isEmpty(mBookInfoData.strCterImg)){ 
				imageLoader.setImage(mBookInfoData.strCterImg, iv_cter);
			}
			
			// Makes the character image 45% of the screen width and full height. The cast means
			// its parent must be a RelativeLayout.
			final RelativeLayout.LayoutParams  npcParam = (RelativeLayout.LayoutParams ) iv_cter.getLayoutParams();			
			npcParam.width	= UUtil.getPercentWidth(this, 45.f);
			npcParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			iv_cter.setLayoutParams( npcParam );
			
			// The saved chapter key uses strBookID here; the adapter re-reads the chapter ID so
			// its rows reflect the new value.
			strSaveChapterID = UPreferences.getString( this, getString( R.string.pref_book_chapter ) + mBookInfoData.strBookID );
			if( mChapterListAdapter != null ){
				mChapterListAdapter.setChapterID();
				mChapterListAdapter.notifyDataSetChanged();	
			}
			
			// The SMS row drives the bottom bar, which this method shows but never hides.
			if(mBookInfoData.strSms.equals("Y")){
				lay_sms.setVisibility(View.VISIBLE);
			}else{
				lay_sms.setVisibility(View.GONE);
			}
			
			if(lay_sms.getVisibility() == View.VISIBLE){
				lay_bottom.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * The list spinner is hidden at the top of onHttpResult, whichever answer arrives.
	 */
	private void sendChapter(String strBID,String strLocale){
		pb_loading.setVisibility(View.VISIBLE);
		HttpMultiTask  mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_CHAPTER_LIST);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute( UUtil.getString( this, R.string.url_chapter_list ), new HttpProtocol().getChapterList(this, strBID,strLocale));
	}
	
	/**
	 * Starts the installed app for the package named in the code, passing the book ID and an
	 * "episode" push type. When that app is not installed, it opens the package's store page
	 * through a market URI.
	 */
	private void moveScretlove( ){
		final Intent i = getPackageManager().getLaunchIntentForPackage( "com.brivirio.secretlove" );
		if( i != null){
			i.putExtra( getString( R.string.extra_bookid ), "39" );
			i.putExtra(getString(R.string.extra_push_type), "episode" );
			startActivity(i);
		}else{
			final Intent i1 = new Intent( Intent.ACTION_VIEW );
			i1.setData( Uri.parse( "market://details?id="+ "com.brivirio.secretlove" ) );
			startActivity(i1);
		}
	}
	
	/**
	 * Click handler wired from the layout, dispatching on the view's String tag. A view with no
	 * tag or an empty tag does nothing.
	 */
	public void onClicked( final View v ){
		if( v != null ){
			final String strTag = (String) v.getTag();		
			if( !TextUtils.isEmpty(strTag) ){
				if(strTag.equals("FULLVER")){
					moveScretlove();
				}else if(strTag.equals("FINISH")){
					showUDialog(DIALOG_FINISH);
				}else if(strTag.equals("LISTENING")){
					// Toggles the voice: it stops playback if playing, and otherwise plays the
					// book's sound after 50 ms. A muted app sound setting only brings up the
					// volume panel and a toast; playback still starts.
					if(mVoicePlayer.isPlaying()){
						mVoicePlayer.stop();	
					}else{
						if(MyApplication.getInstance().getSoundValue(this) == 0){
							AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
							// ADJUST_SAME together with FLAG_SHOW_UI shows the system volume panel
							// without changing the level.
							am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
							Toast.makeText(this, R.string.toast_sound_mute, Toast.LENGTH_SHORT).show();
						}
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mVoicePlayer.play(mBookInfoData.strSound, false);	
							}
						}, 50);
					}
					
				}else if(strTag.equals("DELETE")){					
					// isResUpgrade is false at this point unless an upgrade is pending, so the
					// result toast is normally the delete one.
					new DeleteTask().execute(mBookInfoData);
				}else if(strTag.equals("SMS")){			
					moveScretlove();
				}else if(strTag.equals("PLAY")){
					// Opens the viewer at the book's start chapter with loadPlay set to true.
					goViewer(mBookInfoData.strStartChapterID, true);
				}else if(strTag.equals("INFO")){
					// Ignored while a toggle animation is running. The visibility itself only
					// changes in onAnimationEnd.
					if( !isInfoAny ){
						isInfoAny = true;
						if(lay_info.getVisibility() == View.VISIBLE){
							lay_info.startAnimation( ani_hide );	
							iv_blind.startAnimation( ani_alpha_blind_hide );
						}else{
							lay_info.startAnimation( ani_show );
							iv_blind.startAnimation( ani_alpha_blind_show );
						}
					}
				}	
			}
		}
	}
	
	
	
	/**
	 * Passes the book's IDs, names, flags, the locale code and the whole chapter list to
	 * ViewerActivity. mBookInfoData must be loaded before this is called.
	 */
	private void goViewer(String strStartChapterID, boolean loadPlay){
		final Intent i = new Intent( BookDetailActivity.this, ViewerActivity.class );
		i.putExtra(UUtil.getString(this, R.string.extra_bookid), mBookInfoData.strBookID);
		i.putExtra(UUtil.getString(this, R.string.extra_chapterid), strStartChapterID);
		i.putExtra(UUtil.getString(this, R.string.extra_cter_name), mBookInfoData.strCterName);
		i.putExtra(UUtil.getString(this, R.string.extra_endding), mBookInfoData.strEnding);
		i.putExtra( UUtil.getString( this, R.string.extra_load_play ), loadPlay);
		i.putExtra( UUtil.getString( this, R.string.extra_locale_code ), strLocaleCode);
		i.putExtra(UUtil.getString(this, R.string.extra_sms_use), mBookInfoData.strSms);
		// mChapterList stays null until the chapter list answer has been parsed.
		i.putParcelableArrayListExtra( UUtil.getString( this, R.string.extra_chapter_list ), mChapterList);		
		startActivity( i );
	}
	
	/**
	 * Stores the type first so that onClick can route the button, then sets text and buttons for
	 * that type. Only the finish dialog has two buttons, exit and move.
	 */
	private void showUDialog(int type){
		nDialogType = type;
		switch (nDialogType) {		
			case DIALOG_TIMEOUT:
				mUDialog.setText(getString(R.string.dialog_timeout));
				mUDialog.setButton( getString(R.string.dialog_btn_ok) );
				break;
			case DIALOG_DATA_ERROR:
				mUDialog.setText(getString(R.string.dialog_data_load_error));
				mUDialog.setButton( getString(R.string.dialog_btn_ok) );
				break;
			case DIALOG_DISCONNECT:			
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton( getString(R.string.dialog_btn_ok) );
				break;
			case DIALOG_FINISH:
				mUDialog.setText(getString(R.string.dialog_finish));					
				mUDialog.setButton(getString(R.string.dialog_btn_exit), getString(R.string.dialog_btn_move));
				break;
		}
		// The title and cancel flag are the same for every type, so they are set after the switch.
		mUDialog.setTitle(getString(R.string.dialog_noti));
		
		mUDialog.setCancel(true);		
		mUDialog.showDialog();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When MyInfoActivity returns OK, this screen finishes and, if the RESTART extra is true,
		// the main activity is started. finish() only closes the panel if it happens to be
		// visible.
		if(requestCode == UDefine.ACTIVITY_RESULT_MYINFO && resultCode == Activity.RESULT_OK){
			boolean isRestart = data.getExtras().getBoolean("RESTART");
			finish();
			if(isRestart){
				startActivity(new Intent( this, MainActivity.class ));
			}
		}
	}
	
	
	/**
	 * Layout click handler that opens MyInfoActivity for a result handled in onActivityResult.
	 */
	public void onMyInfoClicked(View v){
		Intent i = new Intent(this, MyInfoActivity.class);
		startActivityForResult(i, UDefine.ACTIVITY_RESULT_MYINFO);
	}
	
	
	
	@Override
	public void onAnimationStart( Animation animation ){
		
	}

	/**
	 * Final visibility is set here, after the animation, so the panel keeps its state until the
	 * show or hide has finished playing.
	 */
	@Override
	public void onAnimationEnd( Animation animation ){
		// For example, an INFO tap with the panel INVISIBLE sets isInfoAny and plays ani_show; its
		// end makes the panel VISIBLE and clears the flag. The next tap plays ani_hide, whose end
		// makes the panel GONE.
		if( ani_show == animation ){ 				
			if( isInfoAny ){
				lay_info.setVisibility( View.VISIBLE );
				isInfoAny = false;
			}
			iv_blind.setVisibility( View.VISIBLE );
		}else if( ani_hide == animation ){ 
			if( isInfoAny ){
				lay_info.setVisibility( View.GONE );
				isInfoAny = false;
			}
			iv_blind.setVisibility( View.GONE );
			isInfoAny = false;
		}
		
	}

	@Override
	public void onAnimationRepeat( Animation animation ){
		
	}
	
	/**
	 * Opens the tapped chapter in the viewer without autoplay.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cheat mode opens any chapter. Otherwise only chapters up to the saved one open: with
		// "12" saved, chapters 5 and 12 open and chapter 13 is ignored.
		if(MyApplication.getInstance().isCheatMode){
			goViewer(mChapterList.get(position).nChapterID +"", false);
		}else{			
			String saveChapterID = UPreferences.getString( this, getString( R.string.pref_book_chapter ) + "39" );
			if(mChapterList.get(position).nChapterID <= UUtil.getInteger(saveChapterID)){
				goViewer(mChapterList.get(position).nChapterID +"", false);
			}
		}
	}
	
	@Override
	public void onClick(UDialog mUDialog, int which) {
		// BUTTON_OK comes from the single-button dialogs and closes the screen. In the finish
		// dialog, BUTTON_NO opens the full-version app before closing and BUTTON_YES just closes.
		if(which == UDialog.BUTTON_OK){
			switch (nDialogType) {
				case DIALOG_TIMEOUT:
				case DIALOG_DATA_ERROR:
				case DIALOG_DISCONNECT:
					finish();
					break;
			}			
		}else if(which == UDialog.BUTTON_NO){
			switch (nDialogType) {
				case DIALOG_FINISH:
					moveScretlove();
					finish();
					break;
			}		
		}else if(which == UDialog.BUTTON_YES){
			switch (nDialogType) {
				case DIALOG_FINISH:
					//exit
					finish();
					break;
			}		
		}
	}
	
	/**
	 * Deletes the book's resource folder off the UI thread and reports success as a Boolean. Any
	 * exception from the delete counts as failure.
	 */
	public class DeleteTask  extends AsyncTask<BookInfoData, Boolean, Boolean>  {

		private BookInfoData item;
		@Override
		protected Boolean doInBackground(BookInfoData... params) {
			try {
				// Needs exactly one BookInfoData argument; both callers pass mBookInfoData.
				item = params[0];
				UFile.deleteFile(new File(UDefine.BASE_PATH(BookDetailActivity.this, item.strBookID)));
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On failure nothing is shown and isResUpgrade is not cleared. On success the toast
			// names an upgrade or a plain delete, and the views are refreshed so the size row
			// updates.
			if(mBookInfoData != null && result){
				if(isResUpgrade){
					Toast.makeText(BookDetailActivity.this, R.string.toast_res_update, Toast.LENGTH_SHORT).show();
					isResUpgrade = false;
				}else{
					Toast.makeText(BookDetailActivity.this, R.string.toast_res_delete, Toast.LENGTH_SHORT).show();
				}
				
				setinitData();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

	/**
	 * Receives both request types. The answer is decrypted, the result envelope is parsed, and the
	 * code picks either a branch per type or an error dialog.
	 */
	@Override
	public void onHttpResult(int type, String url, byte[] data) {
		pb_loading.setVisibility(View.GONE);
		HttpResultData	mHttpResultData = new HttpResultData();
		// The raw body is kept as a fallback. For the two API types it is replaced by the
		// Base64-decoded, decrypted text, and if decoding or decryption throws, the raw text is
		// parsed as it is.
		String strResult = new String(data);
		
		if(type == HttpProtocol.API_CHAPTER_LIST || type == HttpProtocol.API_BOOKINFO_DETAIL){
			try {
				final byte[] decodeData = Base64.decode(data, Base64.DEFAULT);
				if(decodeData != null){
					strResult = new String(Util.getByteDecrypt(decodeData));
				}				
			} catch (Exception e) {
			}					
		}
		
		try {
			// A body that cannot be parsed into a result is reported with the disconnect dialog.
			mHttpResultData.setData(strResult);
		} catch (Exception e) {
			showUDialog(DIALOG_DISCONNECT);
			return;
		}
		
		// Code "0" means success; "-1100" maps to disconnect, "-1200" to timeout, and any other
		// code to the data error dialog.
		if( mHttpResultData.getCode().equals("0")){
			if(type == HttpProtocol.API_CHAPTER_LIST){
				try {
					final JSONObject job = new JSONObject( mHttpResultData.getData() );
					final String strReadCid = UJson.getString(job, "read_cid", "0");					
					// The server's read position is kept only when it is ahead of the local one.
					// The saved page is then reset to 0, because it belonged to the older chapter.
					// The local one is read here, as the book info may not have arrived yet.
					strSaveChapterID = UPreferences.getString( this, getString(R.string.pref_book_chapter)+ "39" );
					if(UUtil.getInteger(strReadCid) > UUtil.getInteger( strSaveChapterID )){
						UPreferences.setString( this, getString(R.string.pref_book_chapter)+ "39" , strReadCid );
						UPreferences.setInt( this, getString(R.string.pref_book_page)+ "39", 0 );
						strSaveChapterID = strReadCid;
					}
					
					// A parse failure shows the data error dialog and returns before any adapter
					// is built.
					mChapterList = Util.getChapterList(job);
				} catch ( Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
					return;
				}
				// mBookInfoData may still be null here if the chapter list answered first.
				mChapterListAdapter = new ChapterListAdapter(this, mChapterList, mBookInfoData);
				mChapterListAdapter.setChapterID();
				lv_list.setAdapter(mChapterListAdapter);
				// Scrolls to the saved chapter's row. For example, with IDs 101, 102 and 103 and
				// 102 saved, the index is 1; if the ID is not found, the list stays at the top.
				int nSaveChapterID = UUtil.getInteger(strSaveChapterID);
				if(nSaveChapterID > 0){
					// 리스트 포지션 설정
					int nStartIndex = 0;
					ChapterData item;
					for(int i=0; i<mChapterList.size(); i++){
						item = mChapterList.get(i);					
						if(item.nChapterID == nSaveChapterID){
							nStartIndex = i;
							break;
						}
					}
					lv_list.setSelection(nStartIndex);
				}
			
				// Refreshes the views so they pick up the updated saved chapter ID.
				setinitData();
			}else if(type == HttpProtocol.API_BOOKINFO_DETAIL){				
				// The data spinner is hidden only on this success path.
				pb_loading_data.setVisibility(View.GONE);
				try{
					final JSONObject job = new JSONObject( mHttpResultData.getData() );
					// An existing object is reused, so a repeated answer overwrites its fields.
					if( mBookInfoData == null ){
						mBookInfoData = new BookInfoData();
					}
					mBookInfoData.setData( job );
					// Checks the resource version, which fills the views either right away or
					// after the delete finishes.
					setResUpgrade();
				}catch( Exception e ){
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
		}else if(mHttpResultData.getCode().equals("-1100")){
			showUDialog(DIALOG_DISCONNECT);
		}else if(mHttpResultData.getCode().equals("-1200")){
			showUDialog(DIALOG_TIMEOUT);
		}else{
			showUDialog(DIALOG_DATA_ERROR);
		}
		
	}

	/**
	 * Player state changes are not used.
	 */
	@Override
	public void onPlayerState(UMediaPlayer player, int state) {
		
	}
	
}
