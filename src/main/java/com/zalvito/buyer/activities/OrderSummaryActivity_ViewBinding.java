/*
 * Binds the order summary screen's views to fields of OrderSummaryActivity, including the confirm
 * button and the promo code entry, button, layout and result text. The constructor resolves each
 * id under a root view into a typed field. unbind() later nulls those fields and the activity
 * reference, and it succeeds only once per binding object.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;

public class OrderSummaryActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the views. It becomes null on unbind, which is how a repeat call is
   * detected.
   */
  private OrderSummaryActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content must already be set before
   * this runs.
   */
  @UiThread
  public OrderSummaryActivity_ViewBinding(OrderSummaryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of another class throws instead of leaving a
   * field null. Several ids are shared with the preview screen's binding
   * (order_preview_items_list, c_o_images_grid, order_contents_scroll_view and others), so each
   * layout bound here must contain every id below.
   */
  @UiThread
  public OrderSummaryActivity_ViewBinding(OrderSummaryActivity target, View source) {
    this.target = target;

    // The field order_preview_seller_address is filled from the id
    // order_summary_seller_address_lbl, and the value view beside it is filled from
    // order_summary_seller_address_val.
    target.order_preview_seller_address = Utils.findRequiredViewAsType(source, R.id.order_summary_seller_address_lbl, "field 'order_preview_seller_address'", TextView.class);
    target.order_summary_seller_address_val = Utils.findRequiredViewAsType(source, R.id.order_summary_seller_address_val, "field 'order_summary_seller_address_val'", TextView.class);
    target.order_summary_confirm_btn = Utils.findRequiredViewAsType(source, R.id.order_summary_confirm_btn, "field 'order_summary_confirm_btn'", AppCompatButton.class);
    target.order_preview_items_list_layout = Utils.findRequiredViewAsType(source, R.id.order_preview_items_list_layout, "field 'order_preview_items_list_layout'", CardView.class);
    target.order_preview_manual_desc_layout = Utils.findRequiredViewAsType(source, R.id.order_preview_manual_desc_layout, "field 'order_preview_manual_desc_layout'", CardView.class);
    target.order_preview_item_image_layout = Utils.findRequiredViewAsType(source, R.id.order_preview_item_image_layout, "field 'order_preview_item_image_layout'", CardView.class);
    target.order_preview_items_list = Utils.findRequiredViewAsType(source, R.id.order_preview_items_list, "field 'order_preview_items_list'", NonScrollListView.class);
    target.order_preview_list_header = Utils.findRequiredViewAsType(source, R.id.order_preview_list_header, "field 'order_preview_list_header'", TextView.class);
    target.order_preview_desc_header = Utils.findRequiredViewAsType(source, R.id.order_preview_desc_header, "field 'order_preview_desc_header'", TextView.class);
    target.order_preview_list_image_header = Utils.findRequiredViewAsType(source, R.id.order_preview_list_image_header, "field 'order_preview_list_image_header'", TextView.class);
    target.order_preview_manual_dec_txt = Utils.findRequiredViewAsType(source, R.id.order_preview_manual_dec_txt, "field 'order_preview_manual_dec_txt'", TextView.class);
    target.c_o_images_grid = Utils.findRequiredViewAsType(source, R.id.c_o_images_grid, "field 'c_o_images_grid'", NonScrollGridView.class);
    target.order_contents_scroll_view = Utils.findRequiredViewAsType(source, R.id.order_contents_scroll_view, "field 'order_contents_scroll_view'", ScrollView.class);
    // The four o_s_promo_code views are bound as a group, so the EditText, the button, the
    // container and the result text must all exist in the layout.
    target.o_s_promo_code_edit_text = Utils.findRequiredViewAsType(source, R.id.o_s_promo_code_edit_text, "field 'o_s_promo_code_edit_text'", EditText.class);
    target.o_s_verity_promo_code_btn = Utils.findRequiredViewAsType(source, R.id.o_s_verity_promo_code_btn, "field 'o_s_verity_promo_code_btn'", AppCompatButton.class);
    target.o_s_promo_code_layout = Utils.findRequiredViewAsType(source, R.id.o_s_promo_code_layout, "field 'o_s_promo_code_layout'", LinearLayout.class);
    target.o_s_promo_code_result_txt = Utils.findRequiredViewAsType(source, R.id.o_s_promo_code_result_txt, "field 'o_s_promo_code_result_txt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderSummaryActivity target = this.target;
    // Throws on the second call, since the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.order_preview_seller_address = null;
    target.order_summary_seller_address_val = null;
    target.order_summary_confirm_btn = null;
    target.order_preview_items_list_layout = null;
    target.order_preview_manual_desc_layout = null;
    target.order_preview_item_image_layout = null;
    target.order_preview_items_list = null;
    target.order_preview_list_header = null;
    target.order_preview_desc_header = null;
    target.order_preview_list_image_header = null;
    target.order_preview_manual_dec_txt = null;
    target.c_o_images_grid = null;
    target.order_contents_scroll_view = null;
    target.o_s_promo_code_edit_text = null;
    target.o_s_verity_promo_code_btn = null;
    target.o_s_promo_code_layout = null;
    target.o_s_promo_code_result_txt = null;
  }
}
