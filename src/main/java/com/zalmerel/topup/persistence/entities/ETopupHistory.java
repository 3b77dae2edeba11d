/*
 * Holds one ETOPUP_HISTORY row, which ETopupHistoryDao reads and writes through its getters and
 * setters.
 */
package com.zalmerel.topup.persistence.entities;

import java.util.Date;

import com.zalmerel.topup.persistence.impl.ITopupHistory;

/**
 * Entity mapped to table "ETOPUP_HISTORY".
 * A topup sent from this device: who sent which offer to which destination, and when.
 */
public class ETopupHistory implements ITopupHistory {

    /**
     * Null until the row is inserted, when the DAO copies the SQLite row id into it.
     */
    private Long id;
    private Long offerId;
    private String userName;
    private String destination;
    /**
     * The DAO stores this as milliseconds since the epoch and rebuilds it as a new Date on load.
     */
    private Date created;

    public ETopupHistory() {
    }

    /**
     * Used by the DAO when reading a cursor row; any field may be null where its column was NULL.
     */
    public ETopupHistory(Long id, Long offerId, String userName, String destination, Date created) {
        this.id = id;
        this.offerId = offerId;
        this.userName = userName;
        this.destination = destination;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

}
