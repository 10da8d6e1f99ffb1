package com.zalvito.buyer.interfaces;

/**
 * Receives the result of work that finishes later, such as a reverse geocode or a category change.
 * The result's type depends on the caller, so receivers check it with instanceof.
 */
public interface IResultAsyncCallback {

    void onSuccess(Object result);
}
