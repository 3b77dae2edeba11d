/*
 * Two hooks with no arguments: a general refresh and a separate mail refresh.
 */
package com.zalmerel.topup.logic.impl;

public interface IRefresh {
    void refresh();
    void refreshMail();
}
