package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;

/**
 * Order summary screen shown before an order is confirmed.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    public static boolean isDeliveryToHome;

    TextView order_preview_seller_address;
    TextView order_summary_seller_address_val;
    AppCompatButton order_summary_confirm_btn;
    CardView order_preview_items_list_layout;
    CardView order_preview_manual_desc_layout;
    CardView order_preview_item_image_layout;
    NonScrollListView order_preview_items_list;
    TextView order_preview_list_header;
    TextView order_preview_desc_header;
    TextView order_preview_list_image_header;
    TextView order_preview_manual_dec_txt;
    NonScrollGridView c_o_images_grid;
    ScrollView order_contents_scroll_view;
    EditText o_s_promo_code_edit_text;
    AppCompatButton o_s_verity_promo_code_btn;
    LinearLayout o_s_promo_code_layout;
    TextView o_s_promo_code_result_txt;
}
