/*
 * Robolectric tests of the gallery and photo viewer. An SMS photo is dragged with one finger and
 * pinched with two through synthetic MotionEvents, and its image matrix is compared with the
 * fitted one; a missing photo must bring a toast. The gallery steps through items placed in
 * UDefine.GALLERY_DATA, each backed by a PNG written into book 39's resource folder. It saves the
 * chosen background only when the screen is left.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirio.data.GalleryData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.brivirio.util.UDefine;
import com.fentevia.util.UPreferences;
import com.fentevia.view.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the viewer for one SMS photo by file name; run(100) gives it time to start loading.
     */
    private GalleryViewActivity openSmsPhoto(String name) {
        GalleryViewActivity photo = (GalleryViewActivity) host.launch(new Intent(app, GalleryViewActivity.class)
                .putExtra(app.getString(R.string.extra_sms_url), name));
        host.run(100);
        return photo;
    }

    /**
     * One pointer at (x, y), with its down time and event time both set to now.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Two fingers span apart on a line through the view's centre. */
    private static MotionEvent fingers(int action, View v, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit span/2 either side of the centre, so they are exactly span apart;
            // with width 1080 and span 200 they sit at x 440 and 640.
            coords[i].x = v.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = v.getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers from a touchscreen source, as ScaleGestureDetector needs for a pinch.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void pinch(View v, float from, float to) {
        // Pointer index 1 packed into the action bits, marking the second finger's down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down where pointer 0 will be in the two-finger events.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, (v.getWidth() - from) / 2, v.getHeight() / 2f));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, v, from));
        // Ten steps from span from to span to, so the scale arrives in parts as it does in a real
        // pinch.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, v, from + (to - from) * i / 10));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, v, to));
        // The last finger lifts where pointer 0 ended.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, (v.getWidth() - to) / 2, v.getHeight() / 2f));
    }

    /**
     * Copies the image matrix into 9 values, indexed by constants such as MSCALE_X and MTRANS_X.
     */
    private static float[] matrix(ImageView image) {
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void smsPhotoMovesUnderTheFingerAndZoomsFromItsFitTo4x() {
        GalleryViewActivity photo = openSmsPhoto("photo01.jpg");
        ZoomImageView image = photo.findViewById(R.id.iv_cter);
        host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        float[] fit = matrix(image);

        // A one-finger drag of +30, -20 must move the image by exactly that.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 80));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 80));
        float[] m = matrix(image);
        assertEquals(fit[Matrix.MTRANS_X] + 30f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(fit[Matrix.MTRANS_Y] - 20f, m[Matrix.MTRANS_Y], 0.01f);

        // Spreading from 200 to 2000 asks for 10x, but the scale stops at 4 times the fit.
        pinch(image, 200, 2000);
        assertEquals(4 * fit[Matrix.MSCALE_X], matrix(image)[Matrix.MSCALE_X], 0.01f);
        pinch(image, 2000, 200);
        // Pinching back clamps at the fit, where fitImage restores the exact fitted, centred
        // matrix and so undoes the earlier drag as well.
        assertArrayEquals(fit, matrix(image), 0.01f);
    }

    @Test
    public void aPhotoThatDoesNotLoadSaysSo() {
        openSmsPhoto("missing.jpg");
        host.await(() -> "사진을 불러오지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Writes a blank 60x80 PNG for book 39 and returns a gallery item that names it.
     */
    private GalleryData item(String title, String file) throws IOException {
        File dir = new File(UDefine.RES_PATH(app, "39"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryData g = new GalleryData();
        g.strBookID = "39";
        g.strTitle = title;
        g.strModelUrl = file;
        return g;
    }

    @Test
    public void galleryStepsThroughItsItemsAndKeepsTheChosenBackground() throws IOException {
        UDefine.GALLERY_DATA.add(item("첫 만남", "g1.png"));
        UDefine.GALLERY_DATA.add(item("봄날", "g2.png"));
        GalleryViewActivity gallery = (GalleryViewActivity) host.launch(new Intent(app, GalleryViewActivity.class)
                .putExtra(app.getString(R.string.extra_gallery_index), 0));
        TextView title = gallery.findViewById(R.id.tv_title);
        assertEquals("첫 만남", title.getText().toString());
        // At the first item only the right arrow shows, and at the last only the left.
        assertEquals(View.GONE, gallery.findViewById(R.id.lay_left).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lay_right).getVisibility());
        ImageView image = gallery.findViewById(R.id.iv_cter);
        // A width of 60 shows the item's own PNG was loaded.
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        host.click(R.id.lay_right);
        assertEquals("봄날", title.getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lay_left).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.lay_right).getVisibility());
        host.click(R.id.lay_left);
        assertEquals("첫 만남", title.getText().toString());

        // Choosing background 3 saves nothing until back leaves the screen.
        host.click(R.id.iv_choice_3);
        assertNotEquals("3", UPreferences.getString(app, app.getString(R.string.pref_gallery_bg)));
        host.back();
        assertEquals("3", UPreferences.getString(app, app.getString(R.string.pref_gallery_bg)));
    }
}
