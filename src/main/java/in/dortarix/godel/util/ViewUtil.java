/*
 * Small Android view helpers. They read the theme's primary, dark primary and accent colors,
 * convert dp to pixels, measure the default display, and set a background drawable through
 * whichever API the running SDK offers.
 */
package in.dortarix.godel.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import in.dortarix.godel.R;

public class ViewUtil {

    public static int[] getThemeColors(Context context) {
        // The order is fixed: colorPrimary, colorPrimaryDark, colorAccent. An attribute that
        // cannot be resolved yields 0.
        int colors[] = {getThemeColor(context, R.attr.colorPrimary),
                        getThemeColor(context, R.attr.colorPrimaryDark),
                        getThemeColor(context, R.attr.colorAccent)};
        return colors;
    }

    @ColorInt
    private static int getThemeColor(Context context, @AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[] { attrRes };
        TypedArray array = context.obtainStyledAttributes(typedValue.data, attribute);
        int color = array.getColor(0, 0);
        // The TypedArray must be recycled after use, so the color is copied into a local first.
        array.recycle();
        return color;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 15dp at density 1.5 gives 22.5, which rounds
        // to 23.
        return Math.round((float)dp * density);
    }

    public static int[] getScreenSize(Activity activity) {
        // Returns null for a null activity, otherwise two pixel sizes with height first and width
        // second.
        if (activity == null) return null;

        int screenSize[] = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // Display.getSize is used only above SDK 13. Older versions read getHeight and getWidth
        // directly.
        if (Build.VERSION.SDK_INT > 13) {
            display.getSize(point);
            screenSize[0] = point.y;
            screenSize[1] = point.x;

        } else {
            screenSize[0] = display.getHeight();
            screenSize[1] = display.getWidth();
        }
        return screenSize;
    }

    public static void setBackgroundCompat(View v, Drawable d) {
        // setBackground exists from SDK 16 on. Earlier versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            v.setBackground(d);
        else
            v.setBackgroundDrawable(d);
    }
}
