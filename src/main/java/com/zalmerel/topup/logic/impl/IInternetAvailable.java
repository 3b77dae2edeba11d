/*
 * The two outcomes of IConnectivityController.isInternetAvailable: reachable or not.
 */
package com.zalmerel.topup.logic.impl;

public interface IInternetAvailable {
    void onInternetAvailable();
    void onNotAvailable();
}
