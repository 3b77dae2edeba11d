package com.zalmerel.topup.persistence.entities;

import java.util.UUID;

import com.zalmerel.topup.persistence.impl.ITopupByTagTemp;

/**
 * Entity mapped to table "ETOPUP_BY_TAG_TEMP".
 * Links a destination to a tag by the tag's id and name.
 */
public class ETopupByTagTemp implements ITopupByTagTemp {

    private String id;
    private String tagId;
    private String tagName;
    private String destination;

    /** Gives the new entity a random UUID as id; callers insert it without setting one. */
    public ETopupByTagTemp() {
        this.id = UUID.randomUUID().toString();
    }

    public ETopupByTagTemp(String id, String tagId, String tagName, String destination) {
        this.id = id;
        this.tagId = tagId;
        this.tagName = tagName;
        this.destination = destination;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

}
