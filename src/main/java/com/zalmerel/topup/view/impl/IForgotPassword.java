/*
 * Callback that receives a validated email address for password recovery.
 */
package com.zalmerel.topup.view.impl;

public interface IForgotPassword {
    void OnForgotPassword(String email);
}
