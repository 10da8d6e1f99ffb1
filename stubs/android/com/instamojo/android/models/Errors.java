/*
 * Stand-in for com.instamojo.android.models.Errors of the Instamojo Android SDK, which no registry
 * here serves: the errors an order creation request can end with.
 */
package com.instamojo.android.models;

public class Errors {

    /** The gateway could not be reached. */
    public static class ConnectionError extends Exception {
        public ConnectionError(String message) {
            super(message);
        }
    }

    /** The gateway failed (HTTP 5xx) or sent a reply that could not be read. */
    public static class ServerError extends Exception {
        public ServerError(String message) {
            super(message);
        }
    }

    /** The gateway refused the access token (HTTP 401). */
    public static class AuthenticationError extends Exception {
        public AuthenticationError(String message) {
            super(message);
        }
    }

    /**
     * The gateway refused some order fields (HTTP 400). Each isValid... method tells whether
     * that field was accepted; the message holds the gateway's reply.
     */
    public static class ValidationError extends Exception {
        private boolean validTransactionID = true;
        private boolean validRedirectURL = true;
        private boolean validWebhook = true;

        public ValidationError(String message) {
            super(message);
        }

        public boolean isValidTransactionID() {
            return validTransactionID;
        }

        public void setValidTransactionID(boolean validTransactionID) {
            this.validTransactionID = validTransactionID;
        }

        public boolean isValidRedirectURL() {
            return validRedirectURL;
        }

        public void setValidRedirectURL(boolean validRedirectURL) {
            this.validRedirectURL = validRedirectURL;
        }

        public boolean isValidWebhook() {
            return validWebhook;
        }

        public void setValidWebhook(boolean validWebhook) {
            this.validWebhook = validWebhook;
        }
    }
}
