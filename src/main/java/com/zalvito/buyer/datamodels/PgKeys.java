package com.zalvito.buyer.datamodels;

/**
 * Payment gateway keys of a seller, filled from the "pgKeys" object of the seller record. Both
 * are null when absent, and the payment screen refuses to start when either is empty.
 */
public class PgKeys {

    private String clientId;

    private String clientSecret;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
