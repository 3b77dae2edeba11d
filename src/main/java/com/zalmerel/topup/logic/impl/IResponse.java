/*
 * String callback that delivers either a reply body or an error message.
 */
package com.zalmerel.topup.logic.impl;

public interface IResponse {
    void onResponse(String response);
    void onError(String messageError);
}
