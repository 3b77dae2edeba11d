package com.zalmerel.topup.persistence.entities;

import java.util.Date;

import com.zalmerel.topup.persistence.impl.IMails;

/**
 * Entity mapped to table "EMAILS".
 * A mail kept from the Nauta inbox; ready is its read flag. The id is the mail's date in epoch
 * seconds, set by the caller.
 */
public class EMails implements IMails {

    private Long id;
    private String title;
    private String body;
    private Date date;
    private Boolean ready;

    public EMails() {
    }

    public EMails(Long id, String title, String body, Date date, Boolean ready) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.date = date;
        this.ready = ready;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getReady() {
        return ready;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

}
