/*
 * Generic callback: a typed result on success, an Exception on failure.
 */
package com.zalmerel.topup.logic.impl;

public interface IResultReceiverCallBack<T> {
    void onSuccess(T result);
    void onError(Exception ex);
}
