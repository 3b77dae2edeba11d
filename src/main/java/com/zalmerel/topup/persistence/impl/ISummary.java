/*
 * Per-user summary: top-up count between start and end dates, with a text breakdown by offer.
 */
package com.zalmerel.topup.persistence.impl;

import java.util.Date;

public interface ISummary {

    String getId();
    String getFullName();
    String getEmail();
    Long getCountTopups();
    Date getStartDate();
    Date getEndDate();
    String getTopupsByOffers();
}
