/*
 * One top-up: destination, status code and message, transaction id and paid flag, carrying both
 * the raw offer and tag ids and the resolved EOffer and ETag.
 */
package com.zalmerel.topup.persistence.impl;

import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.entities.ETag;

import java.util.Date;

public interface ITopups {

    String getId();
    String getDestination();
    Long getStatus();
    String getStatusMessage();
    Date getCreated();
    String getTransationId();
    String getTagId();
    String getUserName();
    Boolean getPaid();
    Long getOfferId();
    EOffer getOffer();
    ETag getTag();
}
