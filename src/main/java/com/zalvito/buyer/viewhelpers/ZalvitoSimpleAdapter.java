/*
 * Serves rows of maps to an autocomplete box and narrows them as the user types. The rows given to
 * the constructor remain the full set. The filter builds a new list of matching rows, and
 * publishResults makes that the shown list, which getCount, getItem and getView read. The base
 * SimpleAdapter still binds views from the full list, so getView and getDropDownView look up each
 * shown row's place in it. A value bound to an ImageView is loaded from its URL as a round
 * picture.
 */
package com.zalvito.buyer.viewhelpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvito.buyer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SimpleAdapter for the autocomplete search boxes. Each row is a map; the "from" keys fill the
 * "to" views, and a key bound to an ImageView holds a picture URL (shown round). Typing keeps the
 * rows where any shown value contains the typed text, ignoring case; a picked row puts its first
 * shown value into the box.
 */
public class ZalvitoSimpleAdapter extends SimpleAdapter {

    /**
     * Kept for Glide in setViewImage.
     */
    private final Context context;
    /**
     * The same list that is handed to the base class; the filter reads it but does not change it.
     */
    private final List<? extends Map<String, ?>> allRows;
    /**
     * Keys whose values are shown; the filter searches these, and the first one's value is the
     * text a picked row puts into the box.
     */
    private final String[] from;
    /**
     * A copy of the full list at first, then the latest filter result.
     */
    private List<Map<String, ?>> shownRows;
    /**
     * Made on the first getFilter call and reused after that.
     */
    private Filter filter;

    public ZalvitoSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.allRows = data;
        this.from = from;
        this.shownRows = new ArrayList<Map<String, ?>>(data);
    }

    @Override
    public int getCount() {
        return shownRows.size();
    }

    @Override
    public Object getItem(int position) {
        return shownRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so a row's id changes when the filter changes
        // that list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class binds from the full list, so the shown row's index in that list is passed
        // on. indexOf compares maps by content, so two equal rows both bind at the first one's
        // index, which shows the same values.
        return super.getView(allRows.indexOf(shownRows.get(position)), convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same index mapping for the drop-down rows.
        return super.getDropDownView(allRows.indexOf(shownRows.get(position)), convertView, parent);
    }

    @Override
    public void setViewImage(ImageView imageView, String url) {
        // The profile drawable shows while the image loads and when loading fails; the image is
        // center-cropped, then cut to a circle, and both the download and the result go into the
        // disk cache.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions
                        .centerCropTransform()
                        .placeholder(R.drawable.svg_user_profile_purple)
                        .error(R.drawable.svg_user_profile_purple)
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new RowFilter();
        }
        return filter;
    }

    private class RowFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Map<String, ?>> matches = new ArrayList<>();
            // Trimmed and lower-cased in the device locale, as the values are in matches; null or
            // blank text keeps every row. Example: "  Ann " becomes "ann", which matches a row
            // whose value is "Joanna".
            String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            for (Map<String, ?> row : allRows) {
                // Matching rows keep their order from the full list.
                if (typed.isEmpty() || matches(row, typed)) {
                    matches.add(row);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        private boolean matches(Map<String, ?> row, String typed) {
            // One from key whose value contains the text is enough. Missing or null values are
            // skipped, and other values are compared by their toString, so a number 120 matches
            // "12".
            for (String key : from) {
                Object value = row.get(key);
                if (value != null && value.toString().toLowerCase(Locale.getDefault()).contains(typed)) {
                    return true;
                }
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; a count of 0 invalidates the adapter instead of refreshing
            // it.
            shownRows = (List<Map<String, ?>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A picked row gives the value under the first from key, or an empty string when that
            // value is null; with no from keys, the default conversion of the row is used.
            if (resultValue instanceof Map && from.length > 0) {
                Object value = ((Map<?, ?>) resultValue).get(from[0]);
                return value == null ? "" : value.toString();
            }
            return super.convertResultToString(resultValue);
        }
    }
}
