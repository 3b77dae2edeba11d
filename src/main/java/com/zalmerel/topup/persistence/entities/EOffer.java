/*
 * Holds one catalogue offer's fields and, once attached to a session, lazily loads the ETopups
 * that belong to it. EOfferDao fills the fields from a row and passes its session through
 * __setDaoSession. getTopups then uses that session to query ETopupsDao with this offer's id and
 * caches the list it gets back.
 */
package com.zalmerel.topup.persistence.entities;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import com.zalmerel.topup.persistence.impl.IOffer;

/**
 * Entity mapped to table "EOFFER".
 * An offer of the catalogue. The id is the server's offer id, set by the caller.
 */
public class EOffer implements IOffer {

    private Long id;
    private String name;
    private String nameUnique;
    private String validationRegex;
    private String description;
    private Boolean active;
    private Double publicPrice;
    private Double defaultRetailPrice;
    private Boolean selected;
    private String promotions;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Stays null until the first getTopups call. Once set it is never reloaded, so topups inserted
     * later don't show up on this instance.
     */
    private List<ETopups> topups;

    public EOffer() {
    }

    /**
     * Argument order follows the EOFFER column order that EOfferDao.readEntity reads, so a new
     * field goes in the same position in both.
     */
    public EOffer(Long id, String name, String nameUnique, String validationRegex, String description, Boolean active, Double publicPrice, Double defaultRetailPrice, Boolean selected, String promotions) {
        this.id = id;
        this.name = name;
        this.nameUnique = nameUnique;
        this.validationRegex = validationRegex;
        this.description = description;
        this.active = active;
        this.publicPrice = publicPrice;
        this.defaultRetailPrice = defaultRetailPrice;
        this.selected = selected;
        this.promotions = promotions;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // EOfferDao.attachEntity calls this with its own session; until it is called, getTopups
        // throws.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameUnique() {
        return nameUnique;
    }

    public void setNameUnique(String nameUnique) {
        this.nameUnique = nameUnique;
    }

    public String getValidationRegex() {
        return validationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Double getPublicPrice() {
        return publicPrice;
    }

    public void setPublicPrice(Double publicPrice) {
        this.publicPrice = publicPrice;
    }

    public Double getDefaultRetailPrice() {
        return defaultRetailPrice;
    }

    public void setDefaultRetailPrice(Double defaultRetailPrice) {
        this.defaultRetailPrice = defaultRetailPrice;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getPromotions() {
        return promotions;
    }

    public void setPromotions(String promotions) {
        this.promotions = promotions;
    }

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<ETopups> getTopups() {
        if (topups == null) {
            final DaoSession daoSession = this.daoSession;
            // An offer built with new and never attached has no session. The relation can't be
            // resolved, so the call fails instead of returning an empty list.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ETopupsDao targetDao = daoSession.getETopupsDao();
            // The query runs outside the lock, so two threads may both query. The re-check below
            // keeps whichever list was stored first and drops the other.
            List<ETopups> topupsNew = targetDao._queryEOffer_Topups(id);
            synchronized (this) {
                if (topups == null) {
                    topups = topupsNew;
                }
            }
        }
        // Every later call returns this same cached list.
        return topups;
    }

}
