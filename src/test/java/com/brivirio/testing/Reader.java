package com.brivirio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.activity.BookDetailActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.single_free.sheusurp.R;
import com.fentevia.util.UPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A person reading the story: opens chapters from the book screen and taps through them. */
public class Reader {

    public final Host host;
    public final Context app = RuntimeEnvironment.getApplication();
    public BookDetailActivity book;
    public ViewerActivity viewer;

    public Reader(Host host) {
        this.host = host;
    }

    public BookDetailActivity book() {
        if (book == null) book = host.openBook();
        return book;
    }

    /** Sets the saved reading position, as reading up to there would have. */
    public void save(String chapter, int page) {
        book();
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "39", chapter);
        UPreferences.setInt(app, app.getString(R.string.pref_book_page) + "39", page);
    }

    /** The book screen's PLAY (row -1), or a pick in its chapter list; returns once a line is typed out. */
    public ViewerActivity open(int chapterRow) {
        book();
        if (chapterRow < 0) book.getWindow().getDecorView().findViewWithTag("PLAY").performClick();
        else shadowOf((ListView) book.findViewById(R.id.lv_chapter)).performItemClick(chapterRow);
        host.process();
        viewer = host.top(ViewerActivity.class);
        settle();
        return viewer;
    }

    /** Waits for the chapter to arrive, then lets its title and first line play. */
    public void settle() {
        host.await(() -> !visible(R.id.pb_loading));
        host.run(3000);
    }

    /** A tap on the story; the next line is then typed out. */
    public void tap() {
        host.click(R.id.lay_viewer);
        host.run(2500);
    }

    public String text(int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    public boolean visible(int id) {
        return viewer.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the dialog on screen. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_content_text)).getText().toString();
    }
}
