/*
 * String error callback, paired with IStringResponseListener in makeMultipleRequest.
 */
package com.zalmerel.topup.logic.impl;

public interface IErrorListener {
    void onError(String response);
}
