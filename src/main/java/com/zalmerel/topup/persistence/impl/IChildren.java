/*
 * Read-only view of a child account: balance, contact details, status flags and top-up counters,
 * plus the owning EUser from getUser next to the raw getUserId key.
 */
package com.zalmerel.topup.persistence.impl;

import com.zalmerel.topup.persistence.entities.EUser;

public interface IChildren {
    String getId();
    String getUserId();
    Long getCredit();
    String getPhoneNumber();
    String getFullName();
    String getNickName();
    String getAddress();
    String getCi();
    Long getUserStatus();
    String getSecretToken();
    Boolean getEnable();
    Boolean getSterile();
    String getLinage();
    String getUserName();
    Long getCountTopup();
    Long getCountSuccessTopup();
    String getEmail();
    EUser getUser();
}
