/*
 * Wraps one MediaPlayer that plays sounds either from the app's assets (assetPlay) or from a URI
 * (play). It reports each state change, as a PLAYER_ constant, to one registered listener. A play
 * request sets PLAYER_INIT, resets the player, loads the source and prepares it, and onPrepared
 * then starts playback. A request that arrives while the state is PLAYER_INIT is held in
 * strReqPlayUrl instead; onPrepared then reports PLAYER_AGAIN so the listener can fetch it with
 * getAgainUrl. Buffering callbacks compare playback positions between updates to tell a stalled
 * stream from a moving one. getInstance shares one object until destory clears it.
 */
package com.brivirio.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.fentevia.util.UDebug;
import com.fentevia.util.UUtil;

import java.io.IOException;

/**
 * MediaPlayer를 이용한 통합 미디어 플레이어
 */
public class UMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    protected final String TAG = UMediaPlayer.class.getSimpleName();
    /**
     * The shared object that getInstance returns. It keeps the Context from the first call.
     */
    protected static UMediaPlayer  instance;

    public static final int PLAYER_WAIT 		= 0;
    public static final int PLAYER_INIT 		= 1;
    public static final int PLAYER_PLAY 		= 2;
    public static final int PLAYER_STOP 		= 3;
    public static final int PLAYER_PAUSE 		= 4;
    public static final int PLAYER_BUFFING_START 	= 5;
    public static final int PLAYER_BUFFING_END 	= 6;
    public static final int PLAYER_BUFFING_ERROR 	= 7;
    public static final int PLAYER_IOERROR 		= 8;
    public static final int PLAYER_INITERROR 	= 9;
    public static final int PLAYER_DISCONNECT 	= 10;
    public static final int PLAYER_ERROR 	= 11;
    public static final int PLAYER_AGAIN 	= 12;
    public static final int PLAYER_BUFFING_INFINITE 	= 13;

    protected Context		mContext;
    protected MediaPlayer	mPlayer = null;
    protected OnUMediaPlayerListener mOnUMediaPlayerListener;

    /**
     * Holds the current PLAYER_ value, and each change is followed by sendListener.
     */
    protected int playState = PLAYER_WAIT;
    /**
     * Created when the object is built, so it posts listener calls to the looper of the
     * constructing thread.
     */
    protected Handler	handler = new Handler();
    protected String	strPlayUrl = "";
    /**
     * Holds a request that arrived during preparation. onPrepared checks it and getAgainUrl
     * empties it.
     */
    protected String	strReqPlayUrl = "";
    protected boolean isLoop;
    protected boolean isBuffering;
    /**
     * nBuffering is the playback position seen at the previous buffering update. isBuffering is
     * set once two updates in a row saw the same position.
     */
    protected int nBuffering;

    /**
     * Registers this object for the four MediaPlayer callbacks and reports the starting state,
     * PLAYER_WAIT.
     */
    public UMediaPlayer(Context c) {

        this.mContext = c;

        if(this.mPlayer == null) {

            this.mPlayer = new MediaPlayer();
            this.mPlayer.setOnBufferingUpdateListener(this);
            this.mPlayer.setOnInfoListener(this);
            this.mPlayer.setOnPreparedListener(this);
            this.mPlayer.setOnCompletionListener(this);
        } else
            this.mPlayer.reset();

        this.sendListener();
    }

    /**
     * Later calls ignore c, so playback keeps using the first Context.
     */
    public final static UMediaPlayer getInstance(Context c) {

        if(instance == null)
            instance = new UMediaPlayer(c);

        return instance;
    }

    /**
     * 미디어 플레이어 해제.
     */
    public void destory() {

        // Clearing instance after release makes the next getInstance build a fresh MediaPlayer.
        // This object must not be used again afterwards.
        this.stop();
        this.mPlayer.release();
        instance = null;
    }

    /**
     * 현재 사운드 경로.
     */
    public String getPlayUrl() {return this.strPlayUrl;}

    /**
     * 현재 플레이중인지 확인.
     */
    public boolean isPlaying() {return this.playState == PLAYER_PLAY;}

    /**
     * 현재 플레이 상태.
     */
    public int getPlayState() {return this.playState;}

    /**
     * 재생 요청된 사운드 경로를 반환하고 비운다.
     */
    public String getAgainUrl() {

        // Reads and clears in one step, so a second call returns "" until a new request is stored.
        String strAgainUrl = strReqPlayUrl;
        strReqPlayUrl = "";

        return strAgainUrl;
    }

    /**
     * 사운드 일시정지.
     */
    public void pause() {

        // Acts only when the player is actually playing, so pausing during preparation does
        // nothing. The state is reported before the pause call.
        if(this.mPlayer.isPlaying()) {
            this.playState = PLAYER_PAUSE;
            this.sendListener();
            this.mPlayer.pause();
        }
    }

    /**
     * 사운드 다시시작.
     */
    public void restart() {

        // Works only from PLAYER_PAUSE. After stop the player has been reset and cannot be resumed
        // this way.
        if(this.playState == PLAYER_PAUSE) {
            this.mPlayer.start();
            this.playState = PLAYER_PLAY;
            this.sendListener();
        }
    }

    /**
     * 사운드 정지.
     */
    public void stop() {

        // reset returns the MediaPlayer to its idle state, the only state in which setDataSource
        // is allowed. assetPlay and play rely on this. PLAYER_STOP is reported only when something
        // was playing.
        if(this.mPlayer != null) {
            if(this.mPlayer.isPlaying()) {
                this.mPlayer.stop();
                this.mPlayer.reset();
                this.playState = PLAYER_STOP;
                this.sendListener();
            } else
                this.mPlayer.reset();
        }
    }

    /**
     * 전화 왔을 때 사운드 정지.
     */
    public void call() {

        // Unlike stop, this does nothing when the player is not playing, so a player that is
        // preparing or paused keeps its data source.
        if(this.mPlayer != null) {

            if(this.mPlayer.isPlaying()) {
                this.mPlayer.stop();
                this.mPlayer.reset();
                this.playState = PLAYER_STOP;
                this.sendListener();
            }
        }
    }

    /**
     * 에셋에 저장된 사운드 재생.
     */
    public void assetPlay(String strUrl, boolean loop) {

        this.isLoop = loop;
        // While a sound is preparing, the new path is only stored. If the same path is already
        // playing, nothing happens. An empty path is recorded without stopping the current sound.
        if(this.playState == PLAYER_INIT) {

            this.strReqPlayUrl = strUrl;
            UDebug.debug(TAG, "strUrl : "+ this.strReqPlayUrl);
        } else if(this.mPlayer.isPlaying() && this.strPlayUrl.equals(strUrl))
            ;
        else if(strUrl.length() == 0) {
            this.strPlayUrl = strUrl;
        }
        else {
            this.strPlayUrl = strUrl;
            this.playState = PLAYER_INIT;
            this.sendListener();

            try {

                this.stop();

                AssetFileDescriptor descriptor = mContext.getAssets().openFd(strUrl);
                // Once setDataSource returns or fails, the player no longer needs the descriptor,
                // so it is closed before prepare.
                try {
                    // The asset's offset and length are passed along because an asset descriptor
                    // points into the packed app file, not at a separate file.
                    this.mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } finally {
                    descriptor.close();
                }

                // prepare is synchronous and blocks the calling thread until the source is loaded.
                this.mPlayer.prepare();

            } catch (IllegalStateException e) {
                this.playState = PLAYER_INITERROR;
                UDebug.debug(TAG, this.strPlayUrl +")e : "+ e);
                // For this error the pending request is passed as the message, which sendListener
                // only writes to the log.
                this.sendListener(this.strReqPlayUrl);
            } catch (IOException e) {
                this.playState = PLAYER_IOERROR;
                UDebug.debug(TAG, this.strPlayUrl +")e : "+ e);
                this.sendListener();
            } catch(Exception e) {
                this.playState = PLAYER_ERROR;
                UDebug.debug(TAG, this.strPlayUrl +")e : "+ e);
                this.sendListener();
            }
        }
    }

    /**
     * 에셋에 저장된 사운드 재생.
     */
    public void assetPlay(String strUrl) {
        this.assetPlay(strUrl, false);
    }

    /**
     * 사운드 재생.
     */
    public void play(String strUrl, boolean loop) {

        this.isLoop = loop;
        // The network is checked first. When offline, the URL is dropped without being stored and
        // PLAYER_DISCONNECT is reported. Otherwise the flow matches assetPlay, with a URI as the
        // source.
        if(!UUtil.isNetConnected(this.mContext)) {

            this.playState = PLAYER_DISCONNECT;
            this.sendListener();
        } else if(this.playState == PLAYER_INIT) {

            this.strReqPlayUrl = strUrl;
            UDebug.debug(TAG, "strUrl0 : "+ this.strReqPlayUrl);
        } else if(this.mPlayer.isPlaying() && this.strPlayUrl.equals(strUrl))
            ;
        else if(strUrl.length() == 0) {
            this.strPlayUrl = strUrl;
        } else {

            this.strPlayUrl = strUrl;
            this.playState = PLAYER_INIT;
            this.sendListener();

            try {
                this.stop();

                this.mPlayer.setDataSource(this.mContext, Uri.parse(this.strPlayUrl));
                this.mPlayer.prepare();

            } catch (IllegalStateException e) {
                this.playState = PLAYER_INITERROR;
                UDebug.debug(TAG, this.strPlayUrl +")e : "+ e);
                this.sendListener(this.strReqPlayUrl);
            } catch (IOException e) {
                this.playState = PLAYER_IOERROR;
                UDebug.debug(TAG, this.strPlayUrl +")e : "+ e);
                this.sendListener();
            } catch(Exception e) {
                this.playState = PLAYER_ERROR;
                UDebug.debug(TAG, this.strPlayUrl +")e : "+ e);
                this.sendListener();
            }
        }
    }

    /**
     * 사운드 재생.
     */
    public void play(String strUrl) {
        this.play(strUrl, false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fires when a track ends. MediaPlayer does not call this while looping is on, so looping
        // tracks never report PLAYER_STOP from here.
        this.playState = PLAYER_STOP;
        this.sendListener();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // Out-of-range values are scaled onto 0–100. For example, -1073741824 gives an absolute
        // value of 1073741824; minus 1 gives 1073741823, and times 100 divided by
        // Integer.MAX_VALUE rounds to 50.
        if(percent < 0 || percent > 100)
            percent = (int) Math.round((Math.abs(percent) - 1) * 100.0 / Integer.MAX_VALUE);

        UDebug.debug(TAG, "Buffering: " + percent +" : "+ (mp.getDuration()/100)*percent);
        UDebug.debug(TAG, mp.getCurrentPosition() +"  ::  "+ mp.getDuration() +" : "+ playState);
        // After onInfo has set BUFFING_END, the next update decides the outcome. An unchanged
        // position gives BUFFING_ERROR, and a moved position gives PLAY.
        if(this.playState == PLAYER_BUFFING_END) {

            if(this.nBuffering == mp.getCurrentPosition()) {
                this.playState = PLAYER_BUFFING_ERROR;
                this.sendListener();
            } else {
                this.playState = PLAYER_PLAY;
                this.sendListener();
            }

        } else if(this.isBuffering) {

            // Take positions 4000, 4000, 4000. The second update sets isBuffering, and the third
            // finds no movement and reports BUFFING_INFINITE. A moved position instead clears
            // isBuffering and reports PLAY.
            if(this.nBuffering != mp.getCurrentPosition()) {

                this.isBuffering = false;
                this.playState = PLAYER_PLAY;
                this.sendListener();

            } else {
                this.playState = PLAYER_BUFFING_INFINITE;
                this.sendListener();
            }
        }

        if(this.nBuffering == mp.getCurrentPosition())
            this.isBuffering = true;

        // The checks above compare against the previous position, so the stored position is
        // updated last.
        this.nBuffering = mp.getCurrentPosition();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        UDebug.debug(TAG, "onPrepared");

        // 사운드 읽기가 완료된 이후 처리
        if(this.strReqPlayUrl.length() == 0) {

            mp.setLooping(this.isLoop);
            mp.start();
            this.playState = PLAYER_PLAY;
            this.sendListener();
        } else {
            mp.start();
            this.playState = PLAYER_AGAIN;
            this.sendListener();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        UDebug.debug(TAG, what +":"+ extra);

        // 버퍼링 정보 처리
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { //701
            this.playState = PLAYER_BUFFING_START;
        } else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { //702
            this.playState = PLAYER_BUFFING_END;
        }

        // Every info event is reported, including codes other than buffering, and for those the
        // state is unchanged.
        this.sendListener();

        return false;
    }

    protected void sendListener() {
        this.sendListener("");
    }

    protected void sendListener(final String message) {
        // The new thread only posts, so the listener runs on the handler's thread. playState is
        // read when the posted code runs, so a later change can be reported instead of the one
        // that made the call. Any exception, including one from a listener that was never set, is
        // caught and logged.
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {

                            UDebug.debug(TAG, "sendListener : "+message);
                            mOnUMediaPlayerListener.onPlayerState(UMediaPlayer.this, playState);
                        } catch(Exception e) {
                            UDebug.debug(TAG, "e : "+ e);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Holds only one listener; a new one replaces the old.
     */
    public void setOnUMediaPlayerListener(OnUMediaPlayerListener litener) {
        this.mOnUMediaPlayerListener = litener;
    }

    /**
     * 콜백함수 : 플레이어 상태정보.
     */
    public interface OnUMediaPlayerListener {

        /**
         * state is one of the PLAYER_ constants, read at delivery time.
         */
        void onPlayerState(UMediaPlayer mp, int state);
    }
}
