/*
 * Drives the app from launch through BackStack. It seeds ApplicationData with one shop under a
 * category and opens the shop list over the launched screen. It then taps the first row's chat
 * button, fills the guest form and submits it. ChatWindowActivity is held back, so its intent is
 * recorded in BackStack.others instead of being built, and the shop mail is read from that intent.
 * The test then checks the login state, the buyer name in ApplicationData, and the stub server's
 * buyer record, whose password field must hold the mobile number typed.
 */
package com.zalvito.buyer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvito.buyer.ApplicationData;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.ChatWindowActivity;
import com.zalvito.buyer.activities.GuestUserSignUpActivity;
import com.zalvito.buyer.activities.MyShopsListActivity;
import com.zalvito.buyer.controller.LoginController;
import com.zalvito.buyer.datamodels.SellerDetails;

import com.zalvito.buyer.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/** A guest signs up from a shop's chat button, and the shop's chat then opens. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignUpTest {
    @After
    public void settle() {
        AppHost.settle();
    }


    @Test
    public void theGuestFormOpensTheShopChatAfterSignUp() {
        // With the chat screen held back, finishing the guest form leaves the shop list on top and
        // the chat intent as the last entry of others.
        BackStack app = BackStack.launch().holdBack(ChatWindowActivity.class);
        // The shopping screen's part: the shops it loaded for the chosen category, then the list.
        ArrayList<SellerDetails> shops = new ArrayList<>();
        // The one shop's email is the value the chat intent's ShopEmail extra must carry;
        // current_category picks the key under which the list is stored.
        shops.add(new Gson().fromJson("{\"shopName\":\"Fresh Mart\",\"shopEmail\":\"freshmart@example.com\"}", SellerDetails.class));
        ApplicationData.current_category = "Grocery";
        ApplicationData.INSTANCE.getAvailableShopsByLocation().put("Grocery", shops);
        app.top().startActivity(new Intent(app.top(), MyShopsListActivity.class));
        app.settle();

        ListView list = app.top(MyShopsListActivity.class).findViewById(R.id.ms_sellers_list);
        // With a null convertView, getView builds a fresh row for position 0, the only shop, so
        // its chat button can be tapped without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ms_shop_chat).performClick();
        // The tap started an activity, and settle builds it on top; top(GuestUserSignUpActivity)
        // fails the test if anything else came up.
        app.settle();
        app.top(GuestUserSignUpActivity.class);
        app.type(R.id.guest_user_name, "Joy Dsouza");
        app.type(R.id.guest_user_mobile, "9000000031");
        app.type(R.id.guest_user_email, "joy@example.com");
        app.click(R.id.guest_user_start_conversation);

        // Once the form finishes, BackStack pops it and resumes the shop list beneath.
        app.top(MyShopsListActivity.class);
        Intent chat = app.others.get(app.others.size() - 1);
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("freshmart@example.com", chat.getStringExtra("ShopEmail"));
        assertTrue(new LoginController(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        assertEquals("Joy Dsouza", ApplicationData.INSTANCE.getBuyerName());
        JsonObject buyer = StubServer.store().find("buyers", "buyerEmailID", "joy@example.com");
        assertEquals("9000000031", buyer.get("password").getAsString());
    }
}
