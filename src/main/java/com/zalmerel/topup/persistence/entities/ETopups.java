/*
 * Holds one ETOPUPS row and lazily resolves its offer and tag relations through the DaoSession
 * given by __setDaoSession; without a session the relation getters throw DaoException. Each
 * relation keeps the loaded object plus the key it was loaded for. The getter reloads whenever the
 * foreign key field no longer matches that key. The relation setters change the object, the
 * foreign key and the cached key together under the entity lock, so no reload follows.
 */
package com.zalmerel.topup.persistence.entities;

import java.util.Date;
import java.util.UUID;

import org.greenrobot.greendao.DaoException;

import com.zalmerel.topup.persistence.impl.ITopups;

/**
 * Entity mapped to table "ETOPUPS".
 * A topup sent or read from mail. Its offer and tag are loaded through the session.
 */
public class ETopups implements ITopups {

    private String id;
    private Long storeId;
    private Date created;
    private String destination;
    private Long status;
    private String statusMessage;
    private String transationId;
    private Double retailPrice;
    private String linage;
    private Double publicPrice;
    private String userName;
    private Long offerId;
    private String tagId;
    private Boolean paid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EOffer offer;
    /**
     * The key the cached offer was loaded for. It is transient, so it is not kept when the entity
     * is serialized, and it stays null until the first resolve.
     */
    private transient Long offer__resolvedKey;

    private ETag tag;
    private transient String tag__resolvedKey;

    /** Gives the new entity a random UUID as id; callers insert it without setting one. */
    public ETopups() {
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Takes every column value as given, including a null id, and draws no UUID; the relations
     * stay unresolved until their getters run.
     */
    public ETopups(String id, Long storeId, Date created, String destination, Long status, String statusMessage, String transationId, Double retailPrice, String linage, Double publicPrice, String userName, Long offerId, String tagId, Boolean paid) {
        this.id = id;
        this.storeId = storeId;
        this.created = created;
        this.destination = destination;
        this.status = status;
        this.statusMessage = statusMessage;
        this.transationId = transationId;
        this.retailPrice = retailPrice;
        this.linage = linage;
        this.publicPrice = publicPrice;
        this.userName = userName;
        this.offerId = offerId;
        this.tagId = tagId;
        this.paid = paid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // getOffer and getTag use this session to reach the offer and tag DAOs.
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getTransationId() {
        return transationId;
    }

    public void setTransationId(String transationId) {
        this.transationId = transationId;
    }

    public Double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public String getLinage() {
        return linage;
    }

    public void setLinage(String linage) {
        this.linage = linage;
    }

    public Double getPublicPrice() {
        return publicPrice;
    }

    public void setPublicPrice(Double publicPrice) {
        this.publicPrice = publicPrice;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public Boolean getPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    /** To-one relationship, resolved on first access. */
    public EOffer getOffer() {
        Long __key = this.offerId;
        // Reloads when nothing has been resolved yet or offerId has changed since the last load.
        // For example, after setOfferId(5) following a load for 3, the next call loads offer 5.
        if (offer__resolvedKey == null || !offer__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Thrown when no session was set, as for an entity made with new whose session was
                // never set.
                throw new DaoException("Entity is detached from DAO context");
            }
            EOfferDao targetDao = daoSession.getEOfferDao();
            // The load runs outside the lock, and only the result and its key are stored under it,
            // so the two fields always change together.
            EOffer offerNew = targetDao.load(__key);
            synchronized (this) {
                offer = offerNew;
                offer__resolvedKey = __key;
            }
        }
        return offer;
    }

    /** Sets the relation and its foreign key offerId; null clears both. */
    public void setOffer(EOffer offer) {
        synchronized (this) {
            this.offer = offer;
            // offerId follows the given offer's id, and the cached key is set to match, so
            // getOffer returns this object without a load.
            offerId = offer == null ? null : offer.getId();
            offer__resolvedKey = offerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ETag getTag() {
        String __key = this.tagId;
        // Same check as getOffer, compared with String.equals, so a tagId changed through setTagId
        // forces a load by the new id.
        if (tag__resolvedKey == null || !tag__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ETagDao targetDao = daoSession.getETagDao();
            ETag tagNew = targetDao.load(__key);
            synchronized (this) {
                tag = tagNew;
                tag__resolvedKey = __key;
            }
        }
        return tag;
    }

    /** Sets the relation and its foreign key tagId; null clears both. */
    public void setTag(ETag tag) {
        synchronized (this) {
            this.tag = tag;
            // Keeps tagId and the cached key equal to the new tag's id, so getTag returns this tag
            // until tagId changes.
            tagId = tag == null ? null : tag.getId();
            tag__resolvedKey = tagId;
        }
    }

}
