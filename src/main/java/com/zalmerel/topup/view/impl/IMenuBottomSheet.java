/*
 * Callback that reports a clicked item by its integer position.
 */
package com.zalmerel.topup.view.impl;

public interface IMenuBottomSheet{
    void onClickListener(Integer position);
}
