/*
 * Stand-in for com.instamojo.android.network.Request of the Instamojo Android SDK, which no
 * registry here serves. Only the order creation the app calls: it posts the order to the gateway
 * at https://api.instamojo.com/v2/gateway/orders/ (Authorization: Bearer <access token>, form
 * fields name, email, phone, amount, description, currency, transaction_id, redirect_url,
 * webhook) and reads {"order": {"id": ...}} from the reply.
 */
package com.instamojo.android.network;

import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

    public static final String ORDER_CREATE_URL = "https://api.instamojo.com/v2/gateway/orders/";

    private final Order order;
    private final OrderRequestCallBack callBack;

    public Request(Order order, OrderRequestCallBack callBack) {
        this.order = order;
        this.callBack = callBack;
    }

    /**
     * Creates the order on a background thread; the callback is called on that thread with the
     * order (its id set) or with an error from Errors.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    createOrder();
                } catch (Exception e) {
                    error = e;
                }
                callBack.onFinish(order, error);
            }
        }, "instamojo-order-request").start();
    }

    private void createOrder() throws Exception {
        String body = "name=" + encode(order.getBuyerName())
                + "&email=" + encode(order.getBuyerEmail())
                + "&phone=" + encode(order.getBuyerPhone())
                + "&amount=" + encode(order.getAmount())
                + "&description=" + encode(order.getDescription())
                + "&currency=" + encode(order.getCurrency())
                + "&transaction_id=" + encode(order.getTransactionID())
                + "&redirect_url=" + encode(order.getRedirectionUrl())
                + "&webhook=" + encode(order.getWebhook());

        int code;
        String reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ORDER_CREATE_URL).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Authorization", "Bearer " + order.getAuthToken());
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                reply = in == null ? "" : read(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new Errors.ConnectionError(e.getMessage());
        }

        if (code == 200 || code == 201) {
            try {
                order.setId(new JSONObject(reply).getJSONObject("order").getString("id"));
            } catch (JSONException e) {
                throw new Errors.ServerError("Unreadable order reply: " + reply);
            }
        } else if (code == 401) {
            throw new Errors.AuthenticationError(reply);
        } else if (code == 400) {
            Errors.ValidationError validationError = new Errors.ValidationError(reply);
            try {
                // The reply names each refused field.
                JSONObject fields = new JSONObject(reply);
                validationError.setValidTransactionID(!fields.has("transaction_id"));
                validationError.setValidRedirectURL(!fields.has("redirect_url"));
                validationError.setValidWebhook(!fields.has("webhook"));
            } catch (JSONException ignored) {
            }
            throw validationError;
        } else if (code >= 500) {
            throw new Errors.ServerError("HTTP " + code + ": " + reply);
        } else {
            throw new Exception("HTTP " + code + ": " + reply);
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
