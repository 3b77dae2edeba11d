/*
 * Receives an untyped Object result when a download finishes.
 */
package com.zalmerel.topup.logic.impl;

public interface IDownload {
    void onFinish(Object o);
}
