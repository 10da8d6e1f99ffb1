package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;

import com.zalvito.buyer.datamodels.SellerDetails;
import com.zalvito.buyer.datamodels.SellerItem;
import com.zalvito.buyer.interfaces.IResultAsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order placing screen for one seller. Hosts the items list, message and images steps, which
 * read and write the static state below.
 */
public class PlaceOrderActivity extends AppCompatActivity {

    public static String currentFragment;
    public static String actionFromDetails;
    public static boolean isFromDetails;
    public static SellerDetails currentSeller;
    public static String selectedCategory;
    public static ArrayList<SellerItem> sellerItemsTempList;
    public static HashMap<String, ArrayList<SellerItem>> itemsByCategoryMap;

    public void setCategoryChangedListener(IResultAsyncCallback categoryChangedListener) {
    }

    public void updateQuickSummary() {
    }
}
