/*
 * Callback for a long click that passes the clicked item as a plain Object.
 */
package com.zalmerel.topup.view.impl;

public interface IOnLongClick {
    void onLongClick(Object object);
}
