/*
 * Holds one account's topup summary over a date range, keyed by a string id. ESummaryDao stores
 * each field in its own ESUMMARY column and rebuilds the object through the seven-argument
 * constructor.
 */
package com.zalmerel.topup.persistence.entities;

import java.util.Date;

import com.zalmerel.topup.persistence.impl.ISummary;

/**
 * Entity mapped to table "ESUMMARY".
 * Topup counts of one account between two dates. topupsByOffers holds a JSON array.
 */
public class ESummary implements ISummary {

    /**
     * Primary key of ESUMMARY, which is declared NOT NULL, so it must be set before insert;
     * nothing here generates it.
     */
    private String id;
    private String fullName;
    private String email;
    private Long countTopups;
    /**
     * ESummaryDao saves this as epoch milliseconds and reads it back as a new Date of that value;
     * endDate is handled the same way.
     */
    private Date startDate;
    private Date endDate;
    private String topupsByOffers;

    public ESummary() {
    }

    /**
     * Argument order matches the column order that ESummaryDao.readEntity reads, so a new field
     * goes in the same position in both.
     */
    public ESummary(String id, String fullName, String email, Long countTopups, Date startDate, Date endDate, String topupsByOffers) {
        this.id = id;
        this.fullName = fullName;
        this.email = email;
        this.countTopups = countTopups;
        this.startDate = startDate;
        this.endDate = endDate;
        this.topupsByOffers = topupsByOffers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getCountTopups() {
        return countTopups;
    }

    public void setCountTopups(Long countTopups) {
        this.countTopups = countTopups;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getTopupsByOffers() {
        return topupsByOffers;
    }

    public void setTopupsByOffers(String topupsByOffers) {
        this.topupsByOffers = topupsByOffers;
    }

}
