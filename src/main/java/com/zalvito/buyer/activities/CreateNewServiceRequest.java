package com.zalvito.buyer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.MultiLineEditTextBox;
import com.zalvito.buyer.views.NonScrollGridView;

/**
 * Form for a new service request: a message and attached images.
 */
public class CreateNewServiceRequest extends AppCompatActivity {

    LinearLayout create_new_service_request_layout;
    LinearLayout create_request_item_layout;
    ImageView create_request_image;
    MarqueeTextView create_request_title;
    MarqueeTextView create_request_description;
    MultiLineEditTextBox create_request_message_input;
    NonScrollGridView create_request_images_grid;
    AppCompatButton create_request_cancel;
    AppCompatButton create_request_submit;
}
