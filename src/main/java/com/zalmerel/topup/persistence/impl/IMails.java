/*
 * Read-only view of a mail record with title, body, date and ready flag.
 */
package com.zalmerel.topup.persistence.impl;

import java.util.Date;

public interface IMails {
    Long getId();
    String getTitle();
    String getBody();
    Date getDate();
    Boolean getReady();
}
