/*
 * A user-owned tag with a retail price held as text and the ETopups filed under it.
 */
package com.zalmerel.topup.persistence.impl;

import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.entities.EUser;

import java.util.List;

public interface ITag {
    String getId();
    String getUserId();
    String getName();
    String getRetailPrice();
    EUser getUser();
    List<ETopups> getTopups();
}
