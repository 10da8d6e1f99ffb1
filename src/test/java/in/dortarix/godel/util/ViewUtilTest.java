/*
 * Checks ViewUtil under Robolectric. It covers the theme's primary, primary dark and accent colors
 * in that order, dp-to-pixel rounding and the screen size on a fixed 360 by 640 dp hdpi screen,
 * and setting a view's background.
 */
package in.dortarix.godel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.zalvito.buyer.R;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    public void getThemeColorsReadsPrimaryPrimaryDarkAndAccentOfTheTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The theme must be set before the colors are read, because they are expected to match
        // AppTheme's primary, primary_dark and accent resources.
        activity.setTheme(R.style.AppTheme);

        int[] colors = ViewUtil.getThemeColors(activity);

        assertArrayEquals(new int[] {
                activity.getResources().getColor(R.color.primary),
                activity.getResources().getColor(R.color.primary_dark),
                activity.getResources().getColor(R.color.accent)}, colors);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void dpToPxRoundsAndScreenSizeIsHeightThenWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // hdpi gives a density of 1.5, so 10 dp is 15 px; 3 dp is 4.5 px and is expected as 5, so
        // the result is rounded rather than truncated.
        assertEquals(15, ViewUtil.dpToPx(activity, 10));
        assertEquals(5, ViewUtil.dpToPx(activity, 3));
        // 360 by 640 dp times 1.5 is 540 by 960 px, and the array gives the height first.
        assertArrayEquals(new int[] {960, 540}, ViewUtil.getScreenSize(activity));
        // A null activity gives null instead of throwing.
        assertNull(ViewUtil.getScreenSize(null));
    }

    @Test
    public void setBackgroundCompatSetsTheDrawable() {
        View view = new View(Robolectric.buildActivity(Activity.class).get());
        ColorDrawable drawable = new ColorDrawable(Color.RED);

        ViewUtil.setBackgroundCompat(view, drawable);

        assertSame(drawable, view.getBackground());
    }
}
