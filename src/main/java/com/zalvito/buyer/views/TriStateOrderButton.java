/*
 * Button that shows an order's status as a label and background, and passes an explicit flash
 * click to a listener method chosen by that status. setState stores the status and redraws through
 * updateViewForState, and performFlashClick reads the same field to pick the callback.
 */
package com.zalvito.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalvito.buyer.R;
import com.zalvito.buyer.utils.OrderStatusEnum;

public class TriStateOrderButton extends Button {
    OrderStatusEnum state;
    private FlashListener flashListener;

    /**
     * Inflation constructor. Setting ACCEPT_TO_DELIVER here means the view shows Yet To Accept
     * before any caller sets a status.
     */
    public TriStateOrderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(OrderStatusEnum.ACCEPT_TO_DELIVER);
    }

    /**
     * Does nothing without a listener. It does not check isEnabled, so CANCELLED and DECLINED
     * still reach their callbacks here, even though updateViewForState disables the button for
     * them.
     */
    public void performFlashClick() {
        if(flashListener == null) return;
        switch (state){
            case ACCEPT_TO_DELIVER:
                flashListener.onAcceptToDeliver();
                break;
            case ACCEPTED:
                flashListener.onAccepted();
                break;
            case DELIVERED:
                flashListener.onDelivered();
                break;
            case CANCELLED:
                flashListener.onCancelled();
                break;
            case DECLINED:
                flashListener.onDeclined();
                break;
            default:break;
        }
    }

    /**
     * The three progress states get their own drawables and stay enabled. CANCELLED and DECLINED
     * share the red drawable and disable the button.
     */
    private void updateViewForState(){
        switch (state){
            case ACCEPT_TO_DELIVER:
                setText("Yet To Accept");
                setBackgroundResource(R.drawable.tri_state_btn_state1);
                setEnabled(true);
                break;
            case ACCEPTED:
                setText("Accepted");
                setBackgroundResource(R.drawable.tri_state_btn_state2);
                setEnabled(true);
                break;
            case DELIVERED:
                setText("Delivered");
                setBackgroundResource(R.drawable.tri_state_btn_state3);
                setEnabled(true);
                break;
            case CANCELLED:
                setText("Cancelled");
                setBackgroundResource(R.drawable.ic_button_red);
                setEnabled(false);
                break;
            case DECLINED:
                setText("Declined");
                setBackgroundResource(R.drawable.ic_button_red);
                setEnabled(false);
                break;
            default:break;
        }
    }

    public OrderStatusEnum getState() {
        return state;
    }

    public void setState(OrderStatusEnum state) {
        // A null argument keeps the previous state and look. Any other value redraws at once.
        if(state == null) return;
        this.state = state;
        updateViewForState();
    }

    public FlashListener getFlashListener() {
        return flashListener;
    }

    public void setFlashListener(FlashListener flashListener) {
        this.flashListener = flashListener;
    }

    /**
     * Has one callback per status; performFlashClick calls exactly one of them.
     */
    public interface FlashListener {

        void onAcceptToDeliver();

        void onAccepted();

        void onDelivered();

        void onCancelled();

        void onDeclined();
    }

}
