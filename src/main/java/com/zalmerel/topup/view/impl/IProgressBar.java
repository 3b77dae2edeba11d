/*
 * Operations for a progress view: title and subtitle from text or a string resource id, plus a
 * background tint.
 */
package com.zalmerel.topup.view.impl;

public interface IProgressBar {
    void setProgressTitle(String aTitle);
    void setProgressSubTitle(String aSubTitle);

    void setProgressTitle(Integer aStringResourceId);
    void setProgressSubTitle(Integer aStringResourceId);

    void setBackgroundProgressTint(int aColor);
}
