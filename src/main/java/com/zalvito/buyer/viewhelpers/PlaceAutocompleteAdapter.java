/*
 * Feeds place suggestions from the Places client into an autocomplete drop-down. On typing, the
 * Filter asks the client for predictions for the text and waits for the reply on its worker
 * thread. publishResults then swaps the predictions into resultList on the UI thread, and
 * getCount, getItem and getView all read that list. Each row shows a prediction's primary text
 * over its secondary text, and picking a row puts its full text into the box.
 */
package com.zalvito.buyer.viewhelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the text typed into an AutoCompleteTextView, from the Places client's
 * autocomplete predictions. Each row shows the place's name and, below it, the rest of its address.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    /**
     * Passed to getPrimaryText and getSecondaryText, which apply it to the parts of the text that
     * match the query, so the typed letters show in bold.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private final PlacesClient placesClient;
    /**
     * One token for the adapter's whole life, sent with every query.
     */
    private final AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();
    /**
     * Replaced whole by publishResults; it starts empty, so no rows show before the first filter
     * run.
     */
    private List<AutocompletePrediction> resultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, PlacesClient placesClient) {
        // This layout holds the two text views text1 and text2 that getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.placesClient = placesClient;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class first fills text1 from the item's toString; both lines are then set from
        // the prediction, so a recycled row shows the current item's text.
        View row = super.getView(position, convertView, parent);
        // Reads resultList, so position must be below the count of the last published result.
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(STYLE_BOLD));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the blocking wait does not hold up the
                // UI.
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> predictions = new ArrayList<>();
                // A null constraint, or any failure of the request (including a wait longer than
                // 60 seconds), leaves the empty list, and the result count is 0.
                if (constraint != null) {
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setQuery(constraint.toString())
                            .setSessionToken(sessionToken)
                            .build();
                    try {
                        predictions = Tasks.await(placesClient.findAutocompletePredictions(request), 60, TimeUnit.SECONDS)
                                .getAutocompletePredictions();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; with no results the adapter is invalidated, otherwise the
                // shown rows are refreshed.
                resultList = (List<AutocompletePrediction>) results.values;
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text put into the box when a row is picked: the prediction's full text
                // with no style applied.
                if (resultValue instanceof AutocompletePrediction)
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                return super.convertResultToString(resultValue);
            }
        };
    }
}
