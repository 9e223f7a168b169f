/*
 * Robolectric tests drive the intro screen the way a user would, starting it from a launcher
 * intent before each test. Buttons are pressed through tap, which clicks and then drains the main
 * looper, so that posted page changes and finish calls have run before any assertion. One test
 * walks all four slides in order, checking titles, rounded images and colours, then presses skip.
 * The other checks that done on the last slide and back on a middle slide both close the screen.
 */
package de.torsatec.sendtobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced before every test by startFromLauncher, and also in the middle of a test when that
     * method is called directly to get a fresh instance.
     */
    private MainActivity activity;

    @Before
    public void startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its pager, slides and
        // views exist before any test touches them.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Click effects may be posted to the main looper, so without idling here the current item
        // or isFinishing could still hold their old values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFourRoundedSlidesInOrderAndSkipCloses() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each slide index must equal the pager position, so every tap on next has to move
            // forward exactly one page.
            assertEquals(i, activity.getPager().getCurrentItem());
            View slide = activity.getSlides().get(i).getView();
            titles.add(((TextView) slide.findViewById(R.id.title)).getText().toString());
            assertTrue(((ImageView) slide.findViewById(R.id.image)).getDrawable() instanceof RoundedBitmapDrawable);
            assertEquals(ContextCompat.getColor(activity, R.color.stb_background),
                    ((ColorDrawable) slide.findViewById(R.id.main).getBackground()).getColor());
            assertEquals(ContextCompat.getColor(activity, R.color.stb_title_color),
                    ((TextView) slide.findViewById(R.id.description)).getCurrentTextColor());
            // Next is tapped only three times, because index 3 is the last slide.
            if (i < 3) {
                tap(R.id.next);
            }
        }
        assertEquals(Arrays.asList("Welcome to Send to Browser", "Links open in your browser",
                "Other text is searched", "Autoredirect"), titles);

        tap(R.id.skip);
        assertTrue(activity.isFinishing());
        // Skip also vibrates; the shadow records a length of 30 milliseconds.
        assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void doneOnLastSlideAndBackClose() {
        // Jumps straight to the last slide without pressing next, so done is checked on its own.
        activity.getPager().setCurrentItem(3);
        tap(R.id.done);
        assertTrue(activity.isFinishing());

        // Rebinds the field to a new activity; back on the second slide closes it rather than
        // stepping back to the first.
        startFromLauncher();
        tap(R.id.next);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
