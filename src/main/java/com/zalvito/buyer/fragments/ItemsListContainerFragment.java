/*
 * A container fragment that inflates a bare container layout and, once its activity exists, places
 * a new ItemsListFragment inside it.
 */
package com.zalvito.buyer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvito.buyer.R;

public class ItemsListContainerFragment extends BaseContainerFragment {

    private boolean listLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.container_fragment, null);

        return v;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // listLoaded stops the list fragment from being added again when onActivityCreated runs
        // another time on this same instance.
        if (!listLoaded) {
            listLoaded = true;
            showItemsList();
        }
    }


    private void showItemsList() {
        replaceFragment(new ItemsListFragment(), false);
    }


}
