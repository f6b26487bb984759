/*
 * Starts MainActivity from the launcher intent, as the system would. It checks that the background
 * image has been decoded and that the activity goes on to start AuthorityActivity.
 */
package com.brivirio.single_free.sheusurp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brivirio.activity.AuthorityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartShowsBackgroundAndExplainsPermissions() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, so the layout and first start request exist
        // before the checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ImageView bg = main.findViewById(R.id.iv_background);
        BitmapDrawable drawable = (BitmapDrawable) bg.getDrawable();
        assertNotNull(drawable.getBitmap());
        // The background bitmap must already be decoded at 720 px wide.
        assertEquals(720, drawable.getBitmap().getWidth());
        // getNextStartedActivity returns the first intent MainActivity started, whose target must
        // be AuthorityActivity.
        assertEquals(AuthorityActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
