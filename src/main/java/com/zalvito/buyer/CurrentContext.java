/*
 * Keeps static selections shared between screens: the current seller, chosen items, a manual
 * description, image paths and the current activity name. It also records and checks when a piece
 * of data was last loaded, storing a millisecond timestamp in the shared preference file under a
 * caller-chosen tag.
 */
package com.zalvito.buyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentContext {
    public static SellerDetails currentSeller;
    public static HashMap<String,SellerItem> selectedItems = new HashMap<>();
    public static String manual_desc = "";
    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static String CURRENT_ACTIVITY = "";
    /**
     * Stores the current time in milliseconds under time_tag and overwrites any earlier value.
     */
    public static void dataLoadTime(Activity activity,String time_tag){
        SharedPreferences preferences = activity.getSharedPreferences(Constants.PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(time_tag,System.currentTimeMillis());
        editor.apply();
    }
    /**
     * Returns true only once more than one hour has passed since the last load. A tag never stored
     * reads as 0 and gives false. For example, a load at 1,000,000 ms checked at 4,700,000 ms
     * gives a gap of 3,700,000, which exceeds 3,600,000, so the result is true.
     */
    public static boolean isTimedOut(Activity activity,String time_tag) {
        SharedPreferences preferences = activity.getSharedPreferences(Constants.PREF_NAME,Context.MODE_PRIVATE);
        Long last_loaded_time = preferences.getLong(time_tag,0);

        if (last_loaded_time == 0)
            return false;

        Long current_time = Long.valueOf(System.currentTimeMillis());
        Long diff = current_time - last_loaded_time;
        if (diff > (1 * 1000 * 60 * 60))
            return true;
        else
            return false;
    }
}
