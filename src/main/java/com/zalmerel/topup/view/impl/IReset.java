/*
 * Callback with no arguments, used to signal a reset.
 */
package com.zalmerel.topup.view.impl;

public interface IReset {
    void OnReset();
}
