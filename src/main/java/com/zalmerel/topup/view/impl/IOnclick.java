/*
 * Callback for a click that passes the clicked item as a plain Object.
 */
package com.zalmerel.topup.view.impl;

public interface IOnclick {
    void onClick(Object object);
}
