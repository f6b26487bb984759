/*
 * Holds state for the whole process. This covers a lazily filled cache of analytics trackers, a
 * static handle to the Application, and the music volume that is saved before playback and
 * restored after it. It also has helpers that size a book's resource folder, map event keys to
 * UDefine event codes, and turn a JSON array into BookInfoData items. mInstance is set in
 * onCreate. The two volume methods must run in order: setTelSoundValue first, then
 * setUserSoundValue.
 */
package com.brivirio.single_free.sheusurp;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.brivirio.data.BookInfoData;
import com.brivirio.util.UDefine;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fentevia.util.UFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyApplication extends Application {

    public static MyApplication mInstance;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public int nUserSound = 0;
    public int nMaxSound = 0;

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /** Property ID **/
    private final String PROPERTY_ID = "UA-00000000-1";

    public boolean isCheatMode;

    /**
     * Each TrackerName gets one Tracker, created on first request and reused after that.
     * APP_TRACKER is built from PROPERTY_ID and the other two from the R.xml.tracker
     * configuration. synchronized stops two threads from creating the same tracker twice.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {

        if(!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            if(trackerId == TrackerName.APP_TRACKER)
                tracker = analytics.newTracker(PROPERTY_ID);
            else
                tracker = analytics.newTracker(R.xml.tracker);

            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static MyApplication getInstance() {

        if (mInstance == null)
            mInstance = new MyApplication();

        return mInstance;
    }

    public String getDirectorySize(Context c, String strBID) {

        if (strBID == null)
            return "";

        long dirSize = 0;

        // The size covers only the entries UFile.getFiles returns for the book's res folder, as
        // built by UDefine.RES_PATH.
        File[] files = UFile.getFiles(UDefine.RES_PATH(c, strBID));
        if(files == null)
            return "";

        for(int i = 0;i < files.length;i++) {
            dirSize += files[i].length();
        }

        // The byte count is first divided by 1024 as a whole number, then by 1024.0 as a float.
        // For example, 5,767,168 bytes gives 5632, then 5.5, then "5.50". Under 1024 bytes the
        // result is 0 and an empty string is returned. String.format uses the default locale, so
        // the decimal separator can be a comma.
        float df = dirSize / 1024L / 1024.0F;

        if(df > 0)
            return String.format("%.2f", df);
        else
            return "";
    }

    public int getEventType(String strKey) {

        int nResult = 0;
        // Unknown keys give 0, the same value as UDefine.EVENT_EMPTY. A null key throws
        // NullPointerException.
        if(strKey.equals("EP_FREE"))
            nResult = UDefine.EVENT_FREE;
        else if(strKey.equals("EP_HALF"))
            nResult = UDefine.EVENT_HALF;

        return nResult;
    }

    /**
     * 듣기 설정.
     */
    public void setTelSoundValue(Context c) {

        AudioManager audio = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
        nUserSound = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        nMaxSound = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The volume is set to half the maximum using integer division, so a maximum of 15 gives
        // 7. Flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, nMaxSound / 2, 0);
    }

    public int getSoundValue(Context c) {

        AudioManager audio = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);

        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 듣기 설정.
     */
    public void setUserSoundValue(Context c) {

        AudioManager audio = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
        // Restores the value saved by setTelSoundValue. If that method never ran, nUserSound is
        // still 0 and the stream is silenced.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, nUserSound, 0);

    }

    public List<BookInfoData> setBookInfo(JSONArray jarr) {

        ArrayList<BookInfoData> vc = new ArrayList<>();
        for (int i = 0; i < jarr.length(); i++) {

            BookInfoData item = new BookInfoData();
            try {
                item.setData(jarr.getJSONObject(i));
            } catch (JSONException e) {
                // An entry that fails to parse is dropped. The list can therefore be shorter than
                // the array, but the rest keep their order.
                item = null;
            }

            if (item != null) {
                vc.add(item);
            }
        }

        return vc;
    }
}
