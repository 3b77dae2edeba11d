/*
 * The account user: Nauta credentials, credit, roles, session and status flags, and an access
 * token with type and expiry. It also carries the user's ETag and EChildren lists and a separate
 * children counter.
 */
package com.zalmerel.topup.persistence.impl;

import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.persistence.entities.ETag;

import java.util.List;

public interface IUser {
    String getId();
    String getPasswordNauta();
    String getUserNauta();
    Long getCredit();
    Boolean getSession();
    String getRoles();
    String getUsername();
    String getFullName();
    String getEmailToken();
    Boolean getEnable();
    Long getUserStatus();
    Boolean getSterile();
    Long getCountChildren();
    String getToken();
    String getTokenType();
    Long getExpires_in();
    List<ETag> getTags();
    List<EChildren> getChildren();
}
