package com.zalvito.buyer.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalvito.buyer.R;

/**
 * Base of the app's fragments. A fragment that inflates R.layout.container_fragment hosts child
 * fragments in its container_framelayout: replaceFragment shows one there (so the child's
 * getParentFragment() is this fragment) and popFragment goes back one step.
 */
public class BaseContainerFragment extends Fragment {

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container_framelayout, fragment);
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * @return true if a child fragment was taken off the back stack, false if there was none.
     */
    public boolean popFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
