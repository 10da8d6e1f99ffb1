/*
 * Checks that ApplicationData keeps buyer details in the app's SharedPreferences under the
 * DetailsKeys names, and that its home and alternate address checks read back what is stored
 * there. setUp hands the singleton the application context and opens the same named preference
 * file, so each test can read what the singleton wrote or write what it will read.
 */
package com.zalvito.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvito.buyer.datamodels.BuyerDetails;
import com.zalvito.buyer.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The context has to be set before any other call on the singleton. The test then opens
        // the preference file by the same name, so the singleton's writes show up in prefs.
        ApplicationData.INSTANCE.setApplicationContext(context);
        prefs = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void setBuyerDetailsKeepsTheAlternateAddressApartFromTheHomeAddress() {
        // The details are parsed by Gson from JSON keys, so each value lands in whichever
        // BuyerDetails field carries that serialized name.
        BuyerDetails details = new Gson().fromJson("{\"buyerName\":\"Asha\",\"buyerMobileNuber\":\"9000000001\","
                + "\"buyerAddress\":\"12 MG Road\",\"buyerAptDetails\":\"Flat 4\","
                + "\"buyerAddressAlt\":\"5 Station Road\",\"buyerAptDetailsAlt\":\"Office 2\","
                + "\"buyerMobileNumberAlt\":\"9000000002\"}", BuyerDetails.class);

        ApplicationData.INSTANCE.setBuyerDetails(details);

        // The home address and the alternate address are stored under different keys, so neither
        // one overwrites the other.
        assertEquals("12 MG Road", prefs.getString(Constants.DetailsKeys.BUYER_ADDRESS, ""));
        assertEquals("5 Station Road", prefs.getString(Constants.DetailsKeys.BUYER_ADDRESS_ALT, ""));
        assertTrue(ApplicationData.INSTANCE.isHomeAddressAvailable());
        assertTrue(ApplicationData.INSTANCE.isAlternateAddressAvailable());
    }

    @Test
    public void addressesNeedEveryFieldButTheAlternateNeedsNoName() {
        // The values are written with commit, which finishes before it returns. No name is
        // written, yet every other field of both addresses is present.
        prefs.edit().putString(Constants.DetailsKeys.BUYER_ADDRESS, "12 MG Road")
                .putString(Constants.DetailsKeys.BUYER_APT_DETAILS, "Flat 4")
                .putString(Constants.DetailsKeys.BUYER_NUMBER, "9000000001")
                .putString(Constants.DetailsKeys.BUYER_ADDRESS_ALT, "5 Station Road")
                .putString(Constants.DetailsKeys.BUYER_APT_DETAILS_ALT, "Office 2")
                .putString(Constants.DetailsKeys.BUYER_NUMBER_ALT, "9000000002").commit();

        // The home check fails even though its address, apartment and number are all set, while
        // the alternate check passes on the same preferences.
        assertFalse(ApplicationData.INSTANCE.isHomeAddressAvailable());
        assertTrue(ApplicationData.INSTANCE.isAlternateAddressAvailable());
    }
}
