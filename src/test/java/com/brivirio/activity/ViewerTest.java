/*
 * Plays chapters of book 39 in ViewerActivity and checks the pages, choices, heart gauge, sound,
 * vibration and saved progress. A Reader built on the Host opens the book and the viewer, saves a
 * chapter and page to resume from, taps to advance, and reads text and visibility from views. The
 * one-line helpers here only forward to it. choose, gaugeDigit, vibrated and playing read the
 * viewer's state directly. Progress and options are written to preferences before open, so each
 * test starts on the page it names.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.brivirio.testing.Reader;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private final Host host = new Host();
    private final Reader reader = new Reader(host);
    private final Context app = reader.app;
    /**
     * Set by open, or by a test's own launch. Helpers that read views use whichever viewer was
     * opened last.
     */
    private ViewerActivity viewer;

    private String text(int id) {
        return reader.text(id);
    }

    private boolean visible(int id) {
        return reader.visible(id);
    }

    /**
     * Stores the chapter and page that the next open resumes from.
     */
    private void save(String chapter, int page) {
        reader.save(chapter, page);
    }

    /**
     * Opens the viewer through Reader for the given chapter row and keeps it for the helpers
     * below. The tests pass -1 as well as 0 to 2.
     */
    private void open(int chapterRow) {
        viewer = reader.open(chapterRow);
    }

    private void settle() {
        reader.settle();
    }

    private void tap() {
        reader.tap();
    }

    private void choose(int index, boolean vertical) {
        // There are three vertical buttons and two horizontal ones. An index beyond those throws
        // ArrayIndexOutOfBoundsException.
        View button = viewer.findViewById(vertical ? new int[] {R.id.bt_choice_vertical_0, R.id.bt_choice_vertical_1,
                R.id.bt_choice_vertical_2}[index] : new int[] {R.id.bt_choice_horizontal_0, R.id.bt_choice_horizontal_1}[index]);
        button.performClick();
        // 2500 ms lets the points shown after a choice give way to the first reply.
        host.run(2500);
    }

    private int gaugeDigit(int i) {
        // Returns the drawable resource id shown in one digit of the gauge. Index 0 is the ones
        // digit and index 1 the tens: a gauge of 40 shows num_0 in iv_num0 and num_4 in iv_num1.
        return shadowOf(((ImageView) viewer.findViewById(new int[] {R.id.iv_num0, R.id.iv_num1}[i])).getDrawable()).getCreatedFromResId();
    }

    private long vibrated() {
        // Length of the last vibration recorded by Robolectric's vibrator shadow. The tests below
        // expect 300 ms for a heart gain and 500 ms for a loss.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private String playing(String player) {
        // Reads a private player field of the viewer by its name and returns the URL that player
        // was given.
        return ((UMediaPlayer) ReflectionHelpers.getField(viewer, player)).getPlayUrl();
    }

    @Test
    public void episodeLoadsItsMissingFilesOnceAndShowsItsTitleThenTheFirstPage() {
        BookDetailActivity book = reader.book();
        // The play control is found by its view tag, not by an id.
        book.getWindow().getDecorView().findViewWithTag("PLAY").performClick();
        host.process();
        viewer = reader.viewer = host.top(ViewerActivity.class);
        // The title is filled in only after the chapter's files are fetched, so the test waits
        // until it is non-empty.
        host.await(() -> !text(R.id.tv_title).isEmpty());
        assertEquals("1화 다시 만난 날", text(R.id.tv_title));
        // Chapter files go to the book's own resource folder, while gg_1.jpg goes to the shared
        // folder.
        File bg = new File(UDefine.RES_PATH(app, "39"), "bg01.jpg");
        assertTrue(bg.exists());
        assertTrue(new File(UDefine.RES_PATH(app, "39"), "voice01.mp3").exists());
        assertTrue(new File(UDefine.SHARED_PATH(app), "gg_1.jpg").exists());
        settle();
        assertEquals("지우", text(R.id.tv_name));
        assertEquals("오랜만이야. 잘 지냈어?", text(R.id.tv_msg));
        assertTrue(visible(R.id.iv_bg) && visible(R.id.iv_cter));
        assertTrue(playing("mBgmPlayer").endsWith("/39/res/bgm01.mp3"));
        assertTrue(playing("mSoundPlayer").endsWith("/39/res/voice01.mp3"));

        long fetched = bg.lastModified();
        // The file is backdated by a minute and then the viewer is reopened. Its time stays as
        // set, which shows the existing file is not fetched a second time.
        bg.setLastModified(fetched - 60_000);
        host.back();
        open(-1);
        assertEquals(fetched - 60_000, bg.lastModified());
    }

    @Test
    public void aChapterThatDoesNotParseClosesTheViewer() {
        reader.book();
        // Chapter 999 with an empty chapter list is expected not to parse, and the viewer then
        // finishes itself.
        android.content.Intent i = new android.content.Intent(app, ViewerActivity.class)
                .putExtra(app.getString(R.string.extra_bookid), "39")
                .putExtra(app.getString(R.string.extra_chapterid), "999")
                .putExtra(app.getString(R.string.extra_endding), "Y")
                .putParcelableArrayListExtra(app.getString(R.string.extra_chapter_list), new java.util.ArrayList<>());
        viewer = (ViewerActivity) host.launch(i);
        host.await(viewer::isFinishing);
    }

    @Test
    public void pagesPlayWithNamesHeartsVibrationAndProgressIsKept() {
        // With a nickname stored, the player's line on the next page is expected to show it as the
        // speaker.
        UPreferences.setString(app, app.getString(R.string.pref_user_nickname), "민수");
        open(-1);
        assertEquals(R.drawable.num_0, gaugeDigit(0));

        tap();
        assertEquals("민수", text(R.id.tv_name));
        assertEquals("응, 너는?", text(R.id.tv_msg));
        // This page's hearts vibrate for 300 ms and move the gauge from 0 to 2.
        assertEquals(300, vibrated());
        assertEquals(R.drawable.num_2, gaugeDigit(0));

        // a tap while the line is typed shows it whole; the next tap goes on
        host.click(R.id.lay_viewer);
        host.run(60);
        // The touch hint stays hidden while the line is still being typed.
        assertFalse(visible(R.id.iv_touch));
        host.click(R.id.lay_viewer);
        host.run(60);
        assertTrue(visible(R.id.iv_touch));
        assertEquals("오늘 저녁에 같이 공원까지 걸을래?", text(R.id.tv_msg));
        assertEquals(R.drawable.num_3, gaugeDigit(0));

        host.back();
        // Leaving saves page 2, chapter 101 and a gauge of 3. Each is stored under its preference
        // name with the book id 39 appended.
        assertEquals(2, UPreferences.getInt(app, app.getString(R.string.pref_book_page) + "39"));
        assertEquals("101", UPreferences.getString(app, app.getString(R.string.pref_book_chapter) + "39"));
        assertEquals(3, UPreferences.getInt(app, app.getString(R.string.pref_book_gauge) + "39"));
        open(-1);
        // Reopening resumes on the saved page rather than at the chapter start.
        assertEquals("오늘 저녁에 같이 공원까지 걸을래?", text(R.id.tv_msg));
    }

    @Test
    public void aChapterReadToItsEndReplaysFromItsStartWithoutHearts() {
        // A chapter saved at page 6, its end, is replayed from its first page when row 0 is
        // opened. After two taps the gauge still reads 40 (ones 0, tens 4), so replayed pages add
        // no hearts.
        save("101", 6);
        UPreferences.setInt(app, app.getString(R.string.pref_book_gauge) + "39", 40);
        open(0);
        assertEquals("오랜만이야. 잘 지냈어?", text(R.id.tv_msg));
        tap();
        tap();
        assertEquals(R.drawable.num_0, gaugeDigit(0));
        assertEquals(R.drawable.num_4, gaugeDigit(1));
    }

    @Test
    public void twoChoicesGoSideBySideAndABigGainIsShown() {
        save("101", 2);
        open(-1);
        tap();
        // With two choices the question uses the horizontal layout and hides the vertical one.
        assertTrue(visible(R.id.lay_choice_horizontal));
        assertFalse(visible(R.id.lay_choice_vertical));
        assertEquals("좋아, 같이 가자.", ((TextView) viewer.findViewById(R.id.bt_choice_horizontal_0)).getText().toString());
        assertEquals("미안, 오늘은 바빠.", ((TextView) viewer.findViewById(R.id.bt_choice_horizontal_1)).getText().toString());
        viewer.findViewById(R.id.bt_choice_horizontal_0).performClick();
        host.process();
        // The gain is shown as +5 right after the click, before the reply.
        assertEquals("+5", text(R.id.tv_point));
        host.run(2500);
        assertEquals("정말? 기뻐!", text(R.id.tv_msg));
        // the question page's own heart, then the choice's five
        assertEquals(R.drawable.num_6, gaugeDigit(0));
        tap();
        assertEquals("바람이 조금 차가워졌다.", text(R.id.tv_msg));
    }

    @Test
    public void typeTwoAsksAgainUntilItsChoiceAndALossVibrates() {
        // Chapter 102 from page 0 opens on a type-2 question with three vertical choices. The
        // fourth vertical button stays hidden.
        save("102", 0);
        open(1);
        assertEquals("어떤 꽃이 좋아?", text(R.id.tv_msg));
        tap();
        assertTrue(visible(R.id.lay_choice_vertical));
        assertFalse(visible(R.id.bt_choice_vertical_3));
        choose(0, true);
        // A wrong pick gives its reply and then the same question again.
        assertEquals("음, 다른 건?", text(R.id.tv_msg));
        tap();
        assertEquals("어떤 꽃이 좋아?", text(R.id.tv_msg));
        tap();
        viewer.findViewById(R.id.bt_choice_vertical_2).performClick();
        host.process();
        // Losing 4 points vibrates for 500 ms, longer than the 300 ms of a gain.
        assertEquals("-4", text(R.id.tv_point));
        assertEquals(500, vibrated());
        host.run(2500);
        tap();
        tap();
        choose(1, true);
        assertEquals("나도 튤립 좋아해!", text(R.id.tv_msg));
        tap();
        assertEquals("그럼 퀴즈! 내가 제일 좋아하는 계절은?", text(R.id.tv_msg));

        // type 3: the right choice, twice
        tap();
        // The picks run 0, 1, 0 and the question moves on after the second right pick. So a wrong
        // pick in between does not reset the count of right picks.
        choose(0, false);
        tap();
        assertEquals("그럼 퀴즈! 내가 제일 좋아하는 계절은?", text(R.id.tv_msg));
        tap();
        choose(1, false);
        tap();
        assertEquals("그럼 퀴즈! 내가 제일 좋아하는 계절은?", text(R.id.tv_msg));
        tap();
        choose(0, false);
        tap();
        assertEquals("오늘 즐거웠어.", text(R.id.tv_msg));
    }

    @Test
    public void typeFourShowsRepliesForItsTaps() {
        save("103", 0);
        open(2);
        tap();
        assertEquals("좋아하는 음식은?", text(R.id.tv_msg));
        tap();
        tap();
        // Inside the type-4 event the taps show its replies; the fourth tap leaves the event.
        assertTrue(text(R.id.tv_msg).startsWith("좋아하는"));
        tap();
        assertEquals("전화가 울린다.", text(R.id.tv_msg));
    }

    @Test
    public void chapterEndOffersTheNextChapterAndTheLastShowsTheEnding() {
        save("101", 6);
        open(-1);
        // At the end of a chapter that has a next one, the viewer asks whether to go on.
        assertEquals("이번 화가 끝났습니다. 다음 화를 보시겠습니까?",
                Reader.dialogText());
        host.dialogClick(R.id.udialog_lay_no);
        settle();
        // After this dialog click, chapter 102 opens at its first page and becomes the saved
        // chapter.
        assertEquals("어떤 꽃이 좋아?", text(R.id.tv_msg));
        assertEquals("102", UPreferences.getString(app, app.getString(R.string.pref_book_chapter) + "39"));
        host.back();

        save("103", 2);
        open(-1);
        // Chapter 103 is the last, so its end shows the completion message instead.
        assertEquals("이야기가 완결되었습니다.",
                Reader.dialogText());
        host.dialogClick(R.id.udialog_lay_ok);
        // The ok button sends a store-page intent out of the app, read here as the last entry of
        // host.outside. The viewer then finishes.
        assertEquals("market://details?id=com.brivirio.secretlove", host.outside.get(host.outside.size() - 1).getDataString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void skipStartsTheNextChapterAtItsFirstPage() {
        save("102", 1);
        open(-1);
        assertEquals("그럼 퀴즈! 내가 제일 좋아하는 계절은?", text(R.id.tv_msg));
        host.clickText("다음 화");
        settle();
        assertEquals("나 궁금한 거 있어.", text(R.id.tv_msg));
        // Skipping resets the saved page to 0, and the skip controls are hidden in the new
        // chapter.
        assertEquals(0, UPreferences.getInt(app, app.getString(R.string.pref_book_page) + "39"));
        assertFalse(visible(R.id.iv_skip) || host.shows("다음 화"));
    }

    @Test
    public void withAutoNextTheNextChapterLoadsWithoutAsking() {
        // With auto-next on, the end of chapter 101 opens chapter 102 with no dialog.
        UPreferences.setBoolean(app, app.getString(R.string.pref_option_auto), true);
        save("101", 6);
        open(-1);
        settle();
        assertEquals("어떤 꽃이 좋아?", text(R.id.tv_msg));
    }

    @Test
    public void textLogListsEveryLineAndMarksTheCurrentPage() {
        save("101", 2);
        open(-1);
        host.clickText("글보기");
        assertTrue(visible(R.id.lay_text_list));
        ListView log = viewer.findViewById(R.id.lv_text);
        // The log holds one row per page of chapter 101, seven in all. Question and message pages
        // get a bracketed label in front of the speaker.
        assertEquals(7, log.getAdapter().getCount());
        assertEquals("[지우]오랜만이야. 잘 지냈어?", log.getAdapter().getItem(0));
        assertEquals("【질문】 [지우]오늘 저녁에 같이 공원까지 걸을래?", log.getAdapter().getItem(2));
        assertEquals("【문자】 [지우]이따 문자할게.", log.getAdapter().getItem(4));
        // The current page's row, index 2 after saving page 2, is drawn in 0xFFFFEA6B, and the
        // other rows are white.
        assertEquals(0xFFFFEA6B, ((TextView) log.getAdapter().getView(2, null, log)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) log.getAdapter().getView(1, null, log)).getCurrentTextColor());
        host.clickText("닫기");
        assertFalse(visible(R.id.lay_text_list));

        host.clickText("글보기");
        // Back closes an open log first instead of leaving the viewer.
        host.back();
        assertFalse(visible(R.id.lay_text_list));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void optionsAreShownAsSavedSavedOnCloseAndUsed() {
        save("101", 0);
        open(-1);
        host.clickText("옵션");
        OptionActivity options = host.top(OptionActivity.class);
        // With nothing saved, the options screen shows vibration on and auto-next off.
        assertTrue(((RadioButton) options.findViewById(R.id.rb_vib_on)).isChecked());
        assertTrue(((RadioButton) options.findViewById(R.id.rb_auto_off)).isChecked());
        options.findViewById(R.id.rb_vib_off).performClick();
        options.findViewById(R.id.rb_auto_on).performClick();
        host.clickText("닫기");
        // Background music plays again once the options screen closes.
        assertTrue(((UMediaPlayer) ReflectionHelpers.getField(viewer, "mBgmPlayer")).isPlaying());
        assertFalse(UPreferences.getBoolean(app, app.getString(R.string.pref_option_vib), true));
        assertTrue(UPreferences.getBoolean(app, app.getString(R.string.pref_option_auto), false));

        tap();
        assertEquals("응, 너는?", text(R.id.tv_msg));
        // With vibration off, the next page's heart gain no longer vibrates.
        assertEquals(0, vibrated());
    }
}
