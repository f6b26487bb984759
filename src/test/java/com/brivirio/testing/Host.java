package com.brivirio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.activity.AgreementActivity;
import com.brivirio.activity.BookDetailActivity;
import com.brivirio.single_free.sheusurp.MainActivity;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.db.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Does what the device would do for the app, and no more: starts MainActivity from the launcher
 * intent, builds each of the app's activities that the app starts, pauses and resumes them, hands
 * results back to the activity that asked for them, and keeps intents meant for other apps. Storage
 * reads as mounted and every sound has a length. The person's part (taps, permission answers) is
 * done by the caller, through the app's own views.
 */
public class Host {

    /** One activity the host runs. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry parent;
        Intent intent;
        int requestCode;
        boolean resumed = true;
        boolean destroyed;
    }

    public final List<Intent> outside = new ArrayList<>();
    public final String deviceId = "dev-" + UUID.randomUUID();
    private final List<Entry> entries = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    public Host() {
        StubServer.ensureStarted();
        // AsyncTask's serial queue outlives a test; a task cut off by the end of the last test
        // would hold up this one's. A fresh queue runs tasks one at a time all the same.
        AsyncTask.setDefaultExecutor(Executors.newSingleThreadExecutor());
        // Each test is a new process: the app's process-wide values start over.
        UDefine.AGREEMENT_ACTIVITY = false;
        UDefine.GALLERY_DATA.clear();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    /** The launcher's start. */
    public MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) launch(launch, null, -1);
    }

    /**
     * From the launcher's start to the book screen of a new device, as a person answers: Next,
     * Allow, all terms, OK. Returns once the book's info and chapters have arrived.
     */
    public BookDetailActivity openBook() {
        start();
        clickText("다음");
        answerPermissions(true);
        await(() -> top() instanceof AgreementActivity);
        clickText("전체 동의");
        clickText("확인");
        await(() -> top() instanceof BookDetailActivity);
        final BookDetailActivity book = (BookDetailActivity) top();
        await(() -> ((ListView) book.findViewById(R.id.lv_chapter)).getAdapter() != null
                && book.findViewById(R.id.pb_loading_data).getVisibility() == View.GONE);
        return book;
    }

    /** Starts one of the app's activities as another app or the system would. */
    public Activity launch(Intent intent) {
        return launch(intent, null, -1);
    }

    private Activity launch(Intent intent, Entry parent, int requestCode) {
        Entry e = new Entry();
        e.parent = parent;
        e.intent = intent;
        e.requestCode = requestCode;
        if (parent != null && parent.resumed && !parent.destroyed) {
            parent.controller.pause();
            parent.resumed = false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            e.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        entries.add(e);
        e.controller.setup();
        if (parent != null && !parent.destroyed && !parent.controller.get().isFinishing())
            parent.controller.stop();
        process();
        return e.controller.get();
    }

    /** Every activity the host has run, in the order the app started them. */
    public List<Activity> started() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : entries) list.add(e.controller.get());
        return list;
    }

    /** The activity on top, the one the person sees. */
    public Activity top() {
        for (int i = entries.size() - 1; i >= 0; i--)
            if (!entries.get(i).destroyed) return entries.get(i).controller.get();
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        if (!cls.isInstance(a)) throw new AssertionError("on top: " + (a == null ? "nothing" : a.getClass().getSimpleName()));
        return (T) a;
    }

    /** Runs what is due on the main thread, then starts and finishes activities as asked. */
    public void process() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            ShadowActivity.IntentForResult started;
            while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
                changed = true;
                Intent i = started.intent;
                if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(i, entryOf(top), started.requestCode);
                } else {
                    outside.add(i);
                }
            }
            for (Entry e : new ArrayList<>(entries)) {
                if (!e.destroyed && e.controller.get().isFinishing()) {
                    changed = true;
                    finishEntry(e);
                }
            }
        }
    }

    private Entry entryOf(Activity a) {
        for (Entry e : entries)
            if (e.controller.get() == a) return e;
        return null;
    }

    private void finishEntry(Entry e) {
        Activity child = e.controller.get();
        if (e.resumed) e.controller.pause();
        e.controller.stop().destroy();
        e.destroyed = true;
        e.resumed = false;
        Entry parent = e.parent;
        if (parent == null || parent.destroyed) return;
        if (e.requestCode >= 0) {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(parent.controller.get(), e.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        if (top() == parent.controller.get() && !parent.resumed && !parent.controller.get().isFinishing()) {
            parent.controller.restart().resume();
            parent.resumed = true;
        }
    }

    /** Lets the main thread's clock move on by ms, as time passes on a device. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            process();
        }
    }

    /**
     * Waits for work off the main thread (requests, downloads) to report back; the main thread's
     * clock moves on with real time meanwhile.
     */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            process();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; on top: " + top());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap on a view of the top activity. */
    public void click(int id) {
        View v = top().findViewById(id);
        if (v == null || !v.isShown()) throw new AssertionError("no view " + id + " shown on " + top());
        tap(v);
    }

    /** A tap on the view of the top activity that shows this text. */
    public void clickText(String text) {
        View v = find(top().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + top());
        tap(v);
    }

    /** A finger put down and lifted at the view's centre: it reaches whatever lies on top there. */
    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        process();
    }

    /** Whether the top activity shows this text. */
    public boolean shows(String text) {
        return find(top().getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown() && v.getWidth() > 0) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The system's permission prompt, answered by the person. */
    public void answerPermissions(boolean allow) {
        Activity a = top();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null) throw new AssertionError("no permission request from " + a);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        process();
    }

    /** A tap on a button of the dialog on screen. */
    public void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        process();
    }

    /**
     * The back key. An activity of the app that does not handle it itself is finished through its
     * own finish(), as the platform does (Robolectric's shadow would skip an overriding finish).
     */
    public void back() {
        Activity a = top();
        boolean handles = false;
        for (Class<?> c = a.getClass(); c.getName().startsWith("com.brivirio."); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onBackPressed");
                handles = true;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        if (handles) a.onBackPressed();
        else a.finish();
        process();
    }
}
