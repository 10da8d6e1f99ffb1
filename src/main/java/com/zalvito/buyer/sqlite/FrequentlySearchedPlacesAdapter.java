/*
 * Backs a list of saved places whose rows show a name and an address, and narrows that list to
 * places whose address contains typed text. The adapter keeps three lists: allPlaces, the full set
 * the filter searches; places, which getCount, getItem and getView read; and ArrayAdapter's own
 * internal list, which publishResults refills to match places. PlaceFilter computes matches in
 * performFiltering, away from the UI thread, and swaps them in through publishResults on the UI
 * thread. addGooglePlace appends a place to both the shown list and the full set, so later
 * searches include it.
 */
package com.zalvito.buyer.sqlite;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvito.buyer.R;

import java.util.ArrayList;

public class FrequentlySearchedPlacesAdapter extends ArrayAdapter<GooglePlace> implements Filterable {

    private Activity activity;
    /**
     * The rows currently shown; after an empty query this is the same object as allPlaces.
     */
    private ArrayList<GooglePlace> places = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Full set searched by PlaceFilter; it changes only through the constructor and
     * addGooglePlace.
     */
    private ArrayList<GooglePlace> allPlaces = new ArrayList<>();
    private PlaceFilter filter;

    public FrequentlySearchedPlacesAdapter(Activity activity, ArrayList<GooglePlace> places) {
        // The superclass gets its own copy, so its clear and add calls in publishResults never
        // change places or allPlaces.
        super(activity, R.layout.frequently_seached_place, new ArrayList<GooglePlace>(places));
        this.activity = activity;
        this.places.addAll(places);
        this.allPlaces.addAll(this.places);
        // Creates the filter now, so it exists before the first search.
        getFilter();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    public ArrayList<GooglePlace> getGooglePlaces() {
        return places;
    }

    @Override
    public GooglePlace getItem(int i) {
        return places.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so after filtering the same id can mean a different place.
        return i;
    }

    /**
     * Holds the row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout layout;
        AppCompatTextView nameView;
        AppCompatTextView addressView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holderObj;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored in the tag for later reuse.
        if (convertView == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = inflater.inflate(R.layout.frequently_seached_place, null);
            holderObj = new ViewHolder();
            holderObj.layout = (LinearLayout) convertView.findViewById(R.id.searched_place_layout);
            holderObj.nameView = (AppCompatTextView) convertView.findViewById(R.id.searched_place_name);
            holderObj.addressView = (AppCompatTextView) convertView.findViewById(R.id.searched_place_address);
            convertView.setTag(holderObj);
        } else {
            holderObj = (ViewHolder) convertView.getTag();
        }

        GooglePlace place = places.get(position);
        holderObj.nameView.setText(place.getGooglePlaceName());
        holderObj.addressView.setText(place.getGooglePlaceAddress());

        // Setting this listener makes the inner layout take the click, so it is passed on to the
        // list to reach its OnItemClickListener with this row's position; parent must be a
        // ListView or the cast throws.
        holderObj.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, v.getId());
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaceFilter();
        }
        return filter;
    }

    /**
     * This adds to the shown list and to allPlaces, so the place is searched by the filter. After an
     * empty query, places is allPlaces itself, and the place is added only once.
     */
    public void addGooglePlace(GooglePlace place) {
        places.add(place);
        if (places != allPlaces) {
            allPlaces.add(place);
        }
        notifyDataSetChanged();
    }

    private class PlaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();

            // A null or empty query returns allPlaces itself rather than a copy.
            if(charSequence != null && charSequence.toString().length() > 0) {
                CharSequence filterString = charSequence.toString().toLowerCase();
                GooglePlace place;
                ArrayList<GooglePlace> filterList = new ArrayList<GooglePlace>();
                //Search inside all places of the adapter
                for (int i = 0, l = allPlaces.size(); i < l; i++) {
                    place = allPlaces.get(i);
                    //Place address must contain the filter string
                    if (place.getGooglePlaceAddress().toLowerCase().contains(filterString.toString())) {
                        filterList.add(place);
                    }
                }
                //Attach the filter results to the resulting object
                results.count = filterList.size();
                results.values = filterList;
            } else {
                synchronized (this) {
                    results.values = allPlaces;
                    results.count = allPlaces.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults filterResults) {
            // Runs on the UI thread; places now points at the result list, which for an empty
            // query is allPlaces.
            places = (ArrayList<GooglePlace>) filterResults.values;
            notifyDataSetChanged();
            // Rebuilds the superclass list so it holds the same places as the field read by
            // getCount and getView.
            clear();
            for(int i = 0, l = places.size(); i < l; i++) {
                add(places.get(i));
            }
            notifyDataSetInvalidated();
        }
    }
}
