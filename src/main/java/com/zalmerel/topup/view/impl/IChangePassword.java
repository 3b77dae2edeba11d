/*
 * Callback that receives the current, new and confirmation passwords from a form.
 */
package com.zalmerel.topup.view.impl;

public interface IChangePassword {
    void OnChangePassword(String currentPassword, String newPassword, String confirmNewPassword);
}
