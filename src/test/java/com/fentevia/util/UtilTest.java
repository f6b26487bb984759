/*
 * Robolectric tests for UDialog's button codes and progress bar, the JSON, preferences and number
 * helpers, file helpers that depend on the storage state, chapter and download list building, and
 * the centring horizontal scroll view. Each test builds its own activity or data. The cheat flag
 * on MyApplication is switched on and back off within one test.
 */
package com.fentevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.ChapterData;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.Util;
import com.brivirio.view.CenterLockHorizontalScrollview;
import com.brivirio.view.UDialog;
import com.fentevia.data.DownLoadData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void dialogButtonsAnswerTheirCodesAndProgressStopsAtItsMax() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> answers = new ArrayList<>();
        UDialog dialog = new UDialog(activity, true);
        dialog.setUDialogClickListener((ud, which) -> answers.add(which));
        // Each pair is a button id and the code the listener should receive: ok 3, yes 1, no 2,
        // then one, two and three as 4 to 6.
        int[][] cases = {
                {R.id.udialog_lay_ok, 3}, {R.id.udialog_lay_yes, 1}, {R.id.udialog_lay_no, 2},
                {R.id.udialog_lay_one, 4}, {R.id.udialog_lay_two, 5}, {R.id.udialog_lay_three, 6}};
        for (int[] c : cases) {
            // The number of labels is chosen from the expected code: one label for 3, two for 1
            // and 2, three for 4 to 6.
            if (c[1] == 3) dialog.setButton("확인");
            else if (c[1] < 3) dialog.setButton("예", "아니오");
            else dialog.setButton("하나", "둘", "셋");
            dialog.showDialog();
            ShadowDialog.getLatestDialog().findViewById(c[0]).performClick();
            // The looper is run until idle so the click handling has happened before the answer
            // and the closed state are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Integer.valueOf(c[1]), answers.get(0));
            assertFalse(dialog.isShowing());
            answers.clear();
        }
        // Cancelling a dialog made cancelable is expected to answer code 7.
        dialog.setButton("확인");
        dialog.setCancel(true);
        dialog.showDialog();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(7), answers.get(0));

        dialog.setProgress("받는 중", "잠시만", 0, 4);
        dialog.showDialog();
        // The max is 4, so setting 9 should read back as 4 on the bar.
        dialog.setProgress(9);
        assertEquals(4, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_download)).getProgress());
        assertEquals("받는 중", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_load_text)).getText().toString());
    }

    @Test
    public void jsonPreferencesAndNumbersFollowTheirDefaults() throws Exception {
        // A string value comes back trimmed (" x " becomes "x"). An empty value gives the default
        // trimmed (" d " becomes "d"). A JSON null gives the default unchanged. A value that is
        // not a number, or not an array, falls back to the default or to null.
        JSONObject json = new JSONObject("{\"a\":\" x \",\"e\":\"\",\"n\":null,\"i\":\"12\"}");
        assertEquals("x", UJson.getString(json, "a", "d"));
        assertEquals("d", UJson.getString(json, "e", " d "));
        assertEquals(" d ", UJson.getString(json, "n", " d "));
        assertEquals(12, UJson.getInt(json, "i", 0));
        assertEquals(5, UJson.getInt(json, "a", 5));
        assertNull(UJson.getJSONArray(json, "a"));

        // An unknown key reads as false unless a default is given. clear drops every key, so n
        // reads 0 again.
        assertFalse(UPreferences.getBoolean(app, "flag"));
        assertTrue(UPreferences.getBoolean(app, "flag", true));
        UPreferences.setArray(app, "list", new String[] {"a", "b"});
        assertArrayEquals(new String[] {"a", "b"}, UPreferences.getArray(app, "list"));
        UPreferences.setInt(app, "n", 4);
        UPreferences.clear(app);
        assertEquals(0, UPreferences.getInt(app, "n"));

        // Surrounding blanks are trimmed, while "4x" and null both give 0.
        assertEquals(42, UUtil.getInteger(" 42 "));
        assertEquals(0, UUtil.getInteger("4x"));
        assertEquals(0, UUtil.getInteger(null));
        assertTrue(UUtil.isUrl("see HTTPS://x"));
        assertTrue(UUtil.isGoogleMarket("market://details?id=a"));
        assertTrue(UUtil.isImageFile("a.png.txt"));
        assertEquals(-1, UUtil.getResId("no_such", R.drawable.class));
        assertEquals(R.drawable.num_7, UUtil.getResId("num_7", R.drawable.class));
        // The hex pairs ff and 10 become 255 and 16, and 255 stored in a byte is -1. Likewise 300
        // in base 10 wraps to 300 - 256 = 44.
        assertArrayEquals(new byte[] {-1, 16}, Util.toBytes("ff10", 16));
        assertArrayEquals(new byte[] {44}, Util.toBytes("300", 10));
    }

    @Test
    public void filesAreWrittenAndDeletedOnlyWithStorageMounted() {
        String dir = app.getExternalFilesDir(null) + "/a/b";
        // Storage is not mounted yet, so nothing is written. After MEDIA_MOUNTED the missing a/b
        // folders are created and the file is written.
        assertFalse(UFile.saveFile(dir, "f.txt", new byte[] {1, 2}));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(UFile.saveFile(dir, "f.txt", new byte[] {1, 2}));
        assertArrayEquals(new byte[] {1, 2}, UFile.readFile(dir, "f.txt"));
        assertEquals(1, UFile.getFiles(dir).length);
        // Listing a file rather than a folder gives null. deleteFile on a removes the nested b
        // folder as well.
        assertNull(UFile.getFiles(dir + "/f.txt"));
        assertTrue(UFile.deleteFile(new File(app.getExternalFilesDir(null), "a")));
        assertFalse(new File(dir).exists());
    }

    @Test
    public void chapterListKeepsChaptersInUseUnlessCheatingAndDownListSkipsFilesThere() throws Exception {
        // Chapter 2 (is_use N) is dropped, while chapter 3, with no is_use at all, is kept, so it
        // sits at index 1. Cheat mode keeps all three.
        JSONObject job = new JSONObject("{\"chapter\":[{\"cid\":1,\"is_use\":\"Y\"},{\"cid\":2,\"is_use\":\"N\"},{\"cid\":3}]}");
        List<ChapterData> chapters = Util.getChapterList(job);
        assertEquals(2, chapters.size());
        assertEquals(3, chapters.get(1).nChapterID);
        MyApplication.getInstance().isCheatMode = true;
        assertEquals(3, Util.getChapterList(job).size());
        MyApplication.getInstance().isCheatMode = false;

        File dir = app.getExternalFilesDir(null);
        new File(dir, "have.jpg").createNewFile();
        Hashtable<String, String> urls = new Hashtable<>();
        urls.put("http://h/x/have.jpg", "down");
        urls.put("http://h/x/need.jpg", "down");
        // have.jpg already exists in dir, so only need.jpg is listed. Its save name is the last
        // part of the URL.
        List<DownLoadData> list = Util.getDownList(urls, urls.keys(), dir.getPath());
        assertEquals(1, list.size());
        assertEquals("need.jpg", list.get(0).strSaveFileName);
        assertEquals("http://h/x/need.jpg", list.get(0).strUrl);
    }

    @Test
    public void scrollviewCentresTheChosenItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CenterLockHorizontalScrollview scroll = new CenterLockHorizontalScrollview(activity, null);
        LinearLayout row = new LinearLayout(activity);
        scroll.addView(row);
        activity.setContentView(scroll);
        // Eight items, each 200 by 50. The third TextView in each item is the part the position
        // switches on or off.
        scroll.setAdapter(activity, new android.widget.BaseAdapter() {
            public int getCount() { return 8; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public android.view.View getView(int i, android.view.View v, android.view.ViewGroup parent) {
                RelativeLayout item = new RelativeLayout(activity);
                LinearLayout inner = new LinearLayout(activity);
                for (int k = 0; k < 3; k++) inner.addView(new TextView(activity));
                item.addView(inner);
                item.setLayoutParams(new LinearLayout.LayoutParams(200, 50));
                return item;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing item 5 should scroll to its centre minus half the screen: 5*200 - width/2 +
        // 100. On a 320-pixel screen that is 1000 - 160 + 100 = 940.
        scroll.setPosition(true, 5);
        shadowOf(Looper.getMainLooper()).idle();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(200, scroll.getItemWidth());
        assertEquals(5 * 200 - width / 2 + 100, scroll.getScrollX());
        // Only the chosen item shows its third TextView. Item 4's is GONE.
        assertEquals(android.view.View.VISIBLE, ((LinearLayout) ((RelativeLayout) row.getChildAt(5)).getChildAt(0)).getChildAt(2).getVisibility());
        assertEquals(android.view.View.GONE, ((LinearLayout) ((RelativeLayout) row.getChildAt(4)).getChildAt(0)).getChildAt(2).getVisibility());
    }
}
