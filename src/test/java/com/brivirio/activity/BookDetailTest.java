/*
 * Robolectric tests of the book detail screen, driven through Host against StubServer. They check
 * the book's info and chapter rows, how a server read position is merged with the locally saved
 * one, the info panel and exit dialog, and the offline and bad-data errors. They also cover play
 * and chapter picks, the voice sample, the downloaded-files row, resource-version updates and
 * links to the full version app. Preferences keyed by book id 39 and files under UDefine.RES_PATH
 * are seeded directly. Several tests finish a first book screen and launch a fresh one, so the
 * seeded state is in place before the screen starts.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.data.ChapterData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.brivirio.testing.StubServer;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.view.UDialog;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Text of the TextView with this id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds a view anywhere in the window by its tag string, such as PLAY, DELETE or SMS.
     */
    private static View tagged(BookDetailActivity book, String tag) {
        return book.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Resource id a drawable was created from, or 0 for no drawable, so a row without an icon
     * compares as 0.
     */
    private static int iconOf(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void showsTheBookAndItsChapters() {
        BookDetailActivity book = host.openBook();
        View root = book.getWindow().getDecorView();
        // The title is expected with one space on each side.
        assertEquals(" 서른아홉 번째 봄 ", text(root, R.id.tv_title));
        // Compound drawable index 0 is the left icon, and index 2 is the right one.
        assertEquals(R.drawable.free, iconOf(((TextView) root.findViewById(R.id.tv_title)).getCompoundDrawables()[0]));
        assertEquals("장르 : 로맨스", text(root, R.id.tv_genre));
        assertEquals("이름 : 지우", text(root, R.id.tv_name));
        assertEquals("나이 : 24세", text(root, R.id.tv_age));
        assertEquals("직업 : 대학원생", text(root, R.id.tv_job));
        assertEquals("성별 : 여", text(root, R.id.tv_sex));
        assertEquals("매주 금요일 새 이야기가 올라옵니다.", text(root, R.id.tv_author_notice));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_up).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_end).getVisibility());
        // Thumbnail and character pictures arrive later; a BitmapDrawable shows each one has
        // loaded.
        host.await(() -> ((ImageView) book.findViewById(R.id.iv_thumb)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) book.findViewById(R.id.iv_cter)).getDrawable() instanceof BitmapDrawable);

        ListView list = book.findViewById(R.id.lv_chapter);
        assertEquals(3, list.getAdapter().getCount());
        String[] rows = new String[3];
        int[][] icons = new int[3][];
        for (int i = 0; i < 3; i++) {
            // Each row is built fresh from the adapter with no recycled view.
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = text(row, R.id.tv_number) + " " + text(row, R.id.tv_title);
            Drawable[] d = ((TextView) row.findViewById(R.id.tv_title)).getCompoundDrawables();
            icons[i] = new int[] {iconOf(d[0]), iconOf(d[2])};
        }
        assertArrayEquals(new String[] {"1 다시 만난 날", "2 꽃과 계절", "3 늦은 밤의 전화"}, rows);
        // row 2 lies in the free event's range; ratings 1 and 19 get their marks
        assertArrayEquals(new int[] {R.drawable.keypoint, R.drawable.free}, icons[1]);
        assertArrayEquals(new int[] {R.drawable.adult, R.drawable.coin}, icons[2]);
        // The first row gets neither icon.
        assertArrayEquals(new int[] {0, 0}, icons[0]);
    }

    @Test
    public void aServerReadPositionAheadIsTakenMarkedAndScrolledTo() throws IOException {
        BookDetailActivity first = host.openBook();
        // Local page 7 plus a server read position of chapter 102: taking the server's chapter
        // must also reset the page to 0.
        UPreferences.setInt(app, app.getString(R.string.pref_book_page) + "39", 7);
        StubServer.request("/love/api/episode.php", "device_enc=" + host.deviceId + "&uid=102");
        // Finishes the first screen so the relaunch below starts a new one with the seeded state.
        first.finish();
        host.process();

        BookDetailActivity book = (BookDetailActivity) host.launch(new Intent(app, BookDetailActivity.class));
        ListView list = book.findViewById(R.id.lv_chapter);
        host.await(() -> list.getAdapter() != null);
        assertEquals("102", UPreferences.getString(app, app.getString(R.string.pref_book_chapter) + "39"));
        assertEquals(0, UPreferences.getInt(app, app.getString(R.string.pref_book_page) + "39"));
        View row = list.getAdapter().getView(1, null, list);
        // Row 1, chapter 102, is drawn in the 0xFFFFEA6B highlight with the focus background
        // behind its number.
        assertEquals(0xFFFFEA6B, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(R.drawable.text_focus_background, shadowOf(row.findViewById(R.id.lay_number).getBackground()).getCreatedFromResId());
    }

    @Test
    public void infoPanelOpensAndClosesAndBackAsksBeforeLeaving() {
        BookDetailActivity book = host.openBook();
        host.clickText("정보");
        // run(400) lets the panel show or hide before its visibility is read.
        host.run(400);
        assertEquals(View.VISIBLE, book.findViewById(R.id.lay_info).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.iv_blind).getVisibility());
        // While the panel is open, back only closes it.
        host.back();
        host.run(400);
        assertEquals(View.GONE, book.findViewById(R.id.lay_info).getVisibility());
        assertFalse(book.isFinishing());

        // A second back asks before leaving, and lay_yes confirms the exit.
        host.back();
        assertEquals("앱을 종료하시겠습니까?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.udialog_tv_content_text));
        host.dialogClick(R.id.udialog_lay_yes);
        assertTrue(book.isFinishing());
    }

    @Test
    public void offlineBookScreenShowsItsDialogAndCloses() {
        host.openBook().finish();
        host.process();
        // With no active network, the launch must show the network dialog and load nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BookDetailActivity book = (BookDetailActivity) host.launch(new Intent(app, BookDetailActivity.class));
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("네트워크 연결을 확인해 주세요.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.udialog_tv_content_text));
        host.dialogClick(R.id.udialog_lay_ok);
        assertTrue(book.isFinishing());
    }

    @Test
    public void aChapterListThatDoesNotParseShowsTheDataErrorAndCloses() throws IOException {
        host.openBook().finish();
        host.process();
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "39", "102");
        // Queued requests never run, so the screen sees only the replies handed to onHttpResult
        // below, in that order.
        AsyncTask.setDefaultExecutor(request -> { }); // the screen's own requests are answered here
        BookDetailActivity book = (BookDetailActivity) host.launch(new Intent(app, BookDetailActivity.class));
        // A real book_info reply from the stub, then a chapter list cut off mid-JSON that cannot
        // parse.
        book.onHttpResult(HttpProtocol.API_BOOKINFO_DETAIL, app.getString(R.string.url_book_info),
                StubServer.request("/love/api/book_info.php", "device_enc=" + host.deviceId + "&bid=39").getBytes());
        book.onHttpResult(HttpProtocol.API_CHAPTER_LIST, app.getString(R.string.url_chapter_list), "{\"rcode\":\"0\",\"chapter\":".getBytes());
        host.process();
        assertEquals("데이터를 불러오지 못했습니다.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.udialog_tv_content_text));
        host.dialogClick(R.id.udialog_lay_ok);
        assertTrue(book.isFinishing());
    }

    @Test
    public void aDialogButtonReportsOnlyItself() {
        BookDetailActivity book = host.openBook();
        // Takes the screen's private dialog and replaces its listener, to record the callbacks
        // from one click.
        UDialog dialog = ReflectionHelpers.getField(book, "mUDialog");
        List<Integer> results = new ArrayList<>();
        dialog.setUDialogClickListener((d, which) -> results.add(which));
        host.back();
        host.dialogClick(R.id.udialog_lay_yes);
        host.run(100);
        // Exactly one callback, carrying BUTTON_YES.
        assertEquals(Arrays.asList(UDialog.BUTTON_YES), results);
    }

    @Test
    public void playOpensTheViewerAtTheStartChapterAndOnlyReachedChaptersOpen() {
        BookDetailActivity book = host.openBook();
        ListView list = book.findViewById(R.id.lv_chapter);
        // Row 1 has not been reached yet, so the click opens nothing and the book screen stays on
        // top.
        shadowOf(list).performItemClick(1);
        host.process();
        assertEquals(book, host.top());

        // Play opens the viewer at chapter 101 with the book's extras and all three chapters;
        // load_play is true here and false for a picked row below.
        tagged(book, "PLAY").performClick();
        host.process();
        Intent viewer = host.top(ViewerActivity.class).getIntent();
        assertEquals("101", viewer.getStringExtra(app.getString(R.string.extra_chapterid)));
        assertEquals("지우", viewer.getStringExtra(app.getString(R.string.extra_cter_name)));
        assertEquals("Y", viewer.getStringExtra(app.getString(R.string.extra_endding)));
        assertEquals("Y", viewer.getStringExtra(app.getString(R.string.extra_sms_use)));
        assertEquals("kr", viewer.getStringExtra(app.getString(R.string.extra_locale_code)));
        assertTrue(viewer.getBooleanExtra(app.getString(R.string.extra_load_play), false));
        ArrayList<ChapterData> chapters = viewer.getParcelableArrayListExtra(app.getString(R.string.extra_chapter_list));
        assertEquals(3, chapters.size());
        assertEquals(102, chapters.get(1).nChapterID);
        // the chapter's files arrive and its title plays before the person leaves
        host.await(() -> host.top().findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
        host.run(3000);
        host.back();

        // Once 102 is the saved chapter, row 1 counts as reached and opens at that chapter.
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "39", "102");
        shadowOf(list).performItemClick(1);
        host.process();
        Intent pick = host.top().getIntent();
        assertEquals("102", pick.getStringExtra(app.getString(R.string.extra_chapterid)));
        assertFalse(pick.getBooleanExtra(app.getString(R.string.extra_load_play), true));
    }

    @Test
    public void voiceSamplePlaysAndStopsEvenWhenMuted() {
        BookDetailActivity book = host.openBook();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With music volume at 0 a toast warns, yet the sample still plays.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View listening = tagged(book, "LISTENING");
        assertEquals(View.VISIBLE, book.findViewById(R.id.lay_listening).getVisibility());
        listening.performClick();
        assertEquals("음량이 꺼져 있습니다.", ShadowToast.getTextOfLatestToast());
        host.run(100);
        // The sample comes from the stub server's files for book 39.
        UMediaPlayer voice = ReflectionHelpers.getField(book, "mVoicePlayer");
        assertEquals("http://127.0.0.1:8093/love/files/39/voice.mp3", voice.getPlayUrl());
        assertTrue(voice.isPlaying());
        // A second tap on the same button stops it.
        listening.performClick();
        host.process();
        assertFalse(voice.isPlaying());
    }

    /**
     * Writes a zero-filled file of the given size into book 39's resource folder, creating the
     * folder if needed.
     */
    private File putBookFile(String name, int bytes) throws IOException {
        File dir = new File(UDefine.RES_PATH(app, "39"));
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** The person goes to My info and back; the book screen resumes. */
    private void visitMyInfo() {
        // Tests use this round trip to make the screen look at its files again after they change
        // on disk.
        host.clickText("내 정보");
        host.clickText("닫기");
    }

    @Test
    public void sizeRowShowsDownloadedFilesAndDeleteRemovesThem() throws IOException {
        BookDetailActivity book = host.openBook();
        File file = putBookFile("bg01.jpg", 3 * 1024 * 1024);
        visitMyInfo();
        assertEquals(View.VISIBLE, book.findViewById(R.id.lay_size).getVisibility());
        // 3 * 1024 * 1024 = 3145728 bytes is shown with two decimals as 3.00MB.
        assertEquals(String.format("%.2f", 3.0f) + "MB", text(book.getWindow().getDecorView(), R.id.tv_ressize));

        tagged(book, "DELETE").performClick();
        // The toast appears some time after the click, so the test waits for it.
        host.await(() -> "받은 파일을 삭제했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
        assertEquals(View.GONE, book.findViewById(R.id.lay_size).getVisibility());
    }

    @Test
    public void aHigherResVersionDeletesTheFilesOnceAndSaysSo() throws IOException {
        BookDetailActivity book = host.openBook();
        File file = putBookFile("cter01.png", 2048);
        // the book's files were fetched under an older resource version than the server's
        UPreferences.setInt(app, app.getString(R.string.pref_res_version, "39"), 0);
        visitMyInfo();
        host.await(() -> !file.exists() && "파일이 업데이트되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, UPreferences.getInt(app, app.getString(R.string.pref_res_version, "39")));

        // Cleared so the second round cannot see the first round's toast.
        ShadowToast.reset();
        putBookFile("cter01.png", 2048);
        visitMyInfo();
        // With the versions now equal, a new file survives the next resume.
        host.run(200);
        assertTrue(file.exists());
        assertEquals(View.VISIBLE, book.findViewById(R.id.lay_size).getVisibility());
    }

    @Test
    public void aLocalChapterAheadOfTheServersStaysWhenTheChaptersComeFirst() throws IOException {
        host.openBook().finish();
        host.process();
        // The server says 102 while the local chapter 103 with page 5 is ahead; the local position
        // must be kept.
        StubServer.request("/love/api/episode.php", "device_enc=" + host.deviceId + "&uid=102");
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "39", "103");
        UPreferences.setInt(app, app.getString(R.string.pref_book_page) + "39", 5);
        // an older resource version: the book's info deletes the files before it is shown
        putBookFile("cter01.png", 2048);
        UPreferences.setInt(app, app.getString(R.string.pref_res_version, "39"), 0);
        host.launch(new Intent(app, BookDetailActivity.class));
        // The update toast shows the book info has arrived and been handled.
        host.await(() -> "파일이 업데이트되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("103", UPreferences.getString(app, app.getString(R.string.pref_book_chapter) + "39"));
        assertEquals(5, UPreferences.getInt(app, app.getString(R.string.pref_book_page) + "39"));
    }

    @Test
    public void fullVersionOpensTheInstalledAppOrItsStorePage() {
        BookDetailActivity book = host.openBook();
        tagged(book, "FULLVER").performClick();
        host.process();
        // Without the full version installed, FULLVER opens its store page.
        assertEquals("market://details?id=com.brivirio.secretlove", host.outside.get(host.outside.size() - 1).getDataString());

        String full = "com.brivirio.secretlove";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = full;
        launcher.activityInfo.name = full + ".IntroActivity";
        // Registers a launcher activity for the full version's package, so SMS can open that app
        // directly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(full), launcher);
        tagged(book, "SMS").performClick();
        host.process();
        Intent opened = host.outside.get(host.outside.size() - 1);
        // The intent targets that app's launcher activity and carries the book id and the push
        // type.
        assertEquals(full + ".IntroActivity", opened.getComponent().getClassName());
        assertEquals("39", opened.getStringExtra(app.getString(R.string.extra_bookid)));
        assertEquals("episode", opened.getStringExtra(app.getString(R.string.extra_push_type)));
    }

    @Test
    public void myInfoOpensFromTheBookScreen() {
        BookDetailActivity book = host.openBook();
        host.clickText("내 정보");
        // Closing My info returns to the same book screen, not a new one.
        host.top(MyInfoActivity.class);
        host.clickText("닫기");
        assertEquals(book, host.top());
        assertFalse(book.isFinishing());
    }
}
