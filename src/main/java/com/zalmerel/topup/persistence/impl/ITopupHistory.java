/*
 * One history entry: offer id, user name, destination and creation date.
 */
package com.zalmerel.topup.persistence.impl;

import java.util.Date;

public interface ITopupHistory {

    Long getId();
    Long getOfferId();
    String getUserName();
    String getDestination();
    Date getCreated();
}
