/*
 * Wires the order preview screen's views into fields of OrderPreviewActivity, and later clears
 * them. The constructor looks up each view by resource id under a root view and stores it, typed,
 * in the matching activity field. unbind() then nulls those same fields and drops the activity
 * reference. The binding object's only state is target: it is set at construction and set to null
 * on the first unbind, so unbind can succeed only once. Views must already be in the hierarchy
 * when the constructor runs, because every lookup is required.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;
import com.zalvito.buyer.views.MarqueeTextView;
import com.zalvito.buyer.views.NonScrollGridView;
import com.zalvito.buyer.views.NonScrollListView;
import com.zalvito.buyer.views.TriStateOrderButton;

public class OrderPreviewActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields receive the views. It is non-null from construction until unbind,
   * and its null value is what marks the bindings as cleared.
   */
  private OrderPreviewActivity target;

  /**
   * Binds an activity to its own window. The decor view is the root of the whole window, so each
   * id is searched in the content set on the activity. That content must already be set, or the
   * required lookups below fail.
   */
  @UiThread
  public OrderPreviewActivity_ViewBinding(OrderPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes the root explicitly, so the same lookups can run against any view tree that contains
   * these ids. Each findRequiredViewAsType call searches source for the id and casts the result to
   * the given class. If the view is absent or of another type, it throws rather than storing null,
   * and the quoted text names the field in that error. A failure part way through leaves the
   * earlier fields already assigned.
   */
  @UiThread
  public OrderPreviewActivity_ViewBinding(OrderPreviewActivity target, View source) {
    this.target = target;

    // The field name and the id differ here: this field takes the view with id
    // order_summary_seller_address_lbl. OrderSummaryActivity's binding uses that same id for its
    // own field of the same name.
    target.order_preview_seller_address = Utils.findRequiredViewAsType(source, R.id.order_summary_seller_address_lbl, "field 'order_preview_seller_address'", TextView.class);
    target.order_preview_items_list_layout = Utils.findRequiredViewAsType(source, R.id.order_preview_items_list_layout, "field 'order_preview_items_list_layout'", CardView.class);
    target.order_preview_manual_desc_layout = Utils.findRequiredViewAsType(source, R.id.order_preview_manual_desc_layout, "field 'order_preview_manual_desc_layout'", CardView.class);
    target.order_preview_item_image_layout = Utils.findRequiredViewAsType(source, R.id.order_preview_item_image_layout, "field 'order_preview_item_image_layout'", CardView.class);
    target.order_contents_scroll_view = Utils.findRequiredViewAsType(source, R.id.order_contents_scroll_view, "field 'order_contents_scroll_view'", ScrollView.class);
    target.o_p_delivery_details_layout = Utils.findRequiredViewAsType(source, R.id.o_p_delivery_details_layout, "field 'o_p_delivery_details_layout'", CardView.class);
    target.o_p_delivery_details_header = Utils.findRequiredViewAsType(source, R.id.o_p_delivery_details_header, "field 'o_p_delivery_details_header'", TextView.class);
    target.desc_header = Utils.findRequiredViewAsType(source, R.id.order_preview_desc_header, "field 'desc_header'", TextView.class);
    target.manual_dec_txt = Utils.findRequiredViewAsType(source, R.id.order_preview_manual_dec_txt, "field 'manual_dec_txt'", TextView.class);
    target.list_header = Utils.findRequiredViewAsType(source, R.id.order_preview_list_header, "field 'list_header'", TextView.class);
    // preivew_dialog_shop_address is filled from order_summary_seller_address_val rather than from
    // an id matching its name, so a change to that layout id must be mirrored in this line.
    target.preivew_dialog_shop_address = Utils.findRequiredViewAsType(source, R.id.order_summary_seller_address_val, "field 'preivew_dialog_shop_address'", TextView.class);
    target.list_image_header = Utils.findRequiredViewAsType(source, R.id.order_preview_list_image_header, "field 'list_image_header'", TextView.class);
    // selectedItemsList and imagesGrid (below) are bound by ids unlike their names. The class
    // passed decides the cast, so the layout must declare a NonScrollListView or a
    // NonScrollGridView at these ids.
    target.selectedItemsList = Utils.findRequiredViewAsType(source, R.id.order_preview_items_list, "field 'selectedItemsList'", NonScrollListView.class);
    target.op_shop_name_txt = Utils.findRequiredViewAsType(source, R.id.op_shop_name_txt, "field 'op_shop_name_txt'", MarqueeTextView.class);
    target.op_order_status_btn = Utils.findRequiredViewAsType(source, R.id.op_order_status_btn, "field 'op_order_status_btn'", TriStateOrderButton.class);
    target.order_preview_call_shop_del = Utils.findRequiredViewAsType(source, R.id.order_preview_call_shop_del, "field 'order_preview_call_shop_del'", AppCompatImageView.class);
    target.order_preview_chat = Utils.findRequiredViewAsType(source, R.id.order_preview_chat, "field 'order_preview_chat'", AppCompatImageView.class);
    target.imagesGrid = Utils.findRequiredViewAsType(source, R.id.c_o_images_grid, "field 'imagesGrid'", NonScrollGridView.class);
    target.order_preview_add_review = Utils.findRequiredViewAsType(source, R.id.order_preview_add_review, "field 'order_preview_add_review'", AppCompatImageView.class);
    target.o_p_amounts_table_layout = Utils.findRequiredViewAsType(source, R.id.o_p_amounts_table_layout, "field 'o_p_amounts_table_layout'", TableLayout.class);
    // The amounts table and its individual rows are bound separately, so the activity holds direct
    // handles on single TableRow objects as well as on the whole table.
    target.o_p_current_balance_row = Utils.findRequiredViewAsType(source, R.id.o_p_current_balance_row, "field 'o_p_current_balance_row'", TableRow.class);
    target.o_p_returned_amount_row = Utils.findRequiredViewAsType(source, R.id.o_p_returned_amount_row, "field 'o_p_returned_amount_row'", TableRow.class);
    target.o_p_current_balance_txt = Utils.findRequiredViewAsType(source, R.id.o_p_current_balance_txt, "field 'o_p_current_balance_txt'", TextView.class);
    target.o_p_order_amount_txt = Utils.findRequiredViewAsType(source, R.id.o_p_order_amount_txt, "field 'o_p_order_amount_txt'", TextView.class);
    target.o_p_amount_to_be_paid = Utils.findRequiredViewAsType(source, R.id.o_p_amount_to_be_paid, "field 'o_p_amount_to_be_paid'", TextView.class);
    target.o_p_amount_paid_lbl = Utils.findRequiredViewAsType(source, R.id.o_p_amount_paid_lbl, "field 'o_p_amount_paid_lbl'", TextView.class);
    target.o_p_freight_details = Utils.findRequiredViewAsType(source, R.id.o_p_freight_details, "field 'o_p_freight_details'", TextView.class);
    target.o_p_returned_amount = Utils.findRequiredViewAsType(source, R.id.o_p_returned_amount, "field 'o_p_returned_amount'", TextView.class);
    target.o_p_digital_payment_row = Utils.findRequiredViewAsType(source, R.id.o_p_digital_payment_row, "field 'o_p_digital_payment_row'", TableRow.class);
    target.o_p_pay_now_image = Utils.findRequiredViewAsType(source, R.id.o_p_pay_now_image, "field 'o_p_pay_now_image'", ImageView.class);
    target.chat_unread_count = Utils.findRequiredViewAsType(source, R.id.order_preview_chat_unread_count, "field 'chat_unread_count'", TextView.class);
    target.chat_messages_card = Utils.findRequiredViewAsType(source, R.id.chat_messages_card, "field 'chat_messages_card'", CardView.class);
    target.chat_messages_layout = Utils.findRequiredViewAsType(source, R.id.chat_messages_layout, "field 'chat_messages_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPreviewActivity target = this.target;
    // A second call finds target already null and throws, so unbind works once per binding object.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the guard above holds on any later call, while the
    // local copy is still used to reach the activity.
    this.target = null;

    target.order_preview_seller_address = null;
    target.order_preview_items_list_layout = null;
    target.order_preview_manual_desc_layout = null;
    target.order_preview_item_image_layout = null;
    target.order_contents_scroll_view = null;
    target.o_p_delivery_details_layout = null;
    target.o_p_delivery_details_header = null;
    target.desc_header = null;
    target.manual_dec_txt = null;
    target.list_header = null;
    target.preivew_dialog_shop_address = null;
    target.list_image_header = null;
    target.selectedItemsList = null;
    target.op_shop_name_txt = null;
    target.op_order_status_btn = null;
    target.order_preview_call_shop_del = null;
    target.order_preview_chat = null;
    target.imagesGrid = null;
    target.order_preview_add_review = null;
    target.o_p_amounts_table_layout = null;
    target.o_p_current_balance_row = null;
    target.o_p_returned_amount_row = null;
    target.o_p_current_balance_txt = null;
    target.o_p_order_amount_txt = null;
    target.o_p_amount_to_be_paid = null;
    target.o_p_amount_paid_lbl = null;
    target.o_p_freight_details = null;
    target.o_p_returned_amount = null;
    target.o_p_digital_payment_row = null;
    target.o_p_pay_now_image = null;
    target.chat_unread_count = null;
    target.chat_messages_card = null;
    target.chat_messages_layout = null;
  }
}
