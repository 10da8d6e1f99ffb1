/*
 * Stand-in for com.instamojo.android.callbacks.OrderRequestCallBack of the Instamojo Android SDK,
 * which no registry here serves.
 */
package com.instamojo.android.callbacks;

import com.instamojo.android.models.Order;

/**
 * Told when an order creation request ends: error is null on success, else one of the
 * Errors classes.
 */
public interface OrderRequestCallBack {

    void onFinish(Order order, Exception error);
}
