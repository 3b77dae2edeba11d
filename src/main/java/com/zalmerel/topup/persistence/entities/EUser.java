/*
 * Holds one EUSER row, with login, token and status fields as plain getters and setters. It also
 * has two to-many relations, tags and children, loaded on first access through the DaoSession set
 * by __setDaoSession. Each relation getter queries its target DAO by this user's id and keeps the
 * resulting list for all later calls. A detached entity, one with no session, throws DaoException
 * from either getter.
 */
package com.zalmerel.topup.persistence.entities;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import com.zalmerel.topup.persistence.impl.IUser;

/**
 * Entity mapped to table "EUSER".
 * A user that logged in on this device; session marks the current one.
 */
public class EUser implements IUser {

    private String id;
    private String passwordNauta;
    private String userNauta;
    private Long credit;
    private Boolean session;
    private String roles;
    private String username;
    private String fullName;
    private String emailToken;
    private Boolean enable;
    private Long userStatus;
    private Boolean sterile;
    private Long countChildren;
    private String token;
    private String tokenType;
    private Long expires_in;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until getTags first runs; after that the cached list is returned.
     */
    private List<ETag> tags;
    /**
     * Null until getChildren first runs; after that it holds the list read for this user's id.
     */
    private List<EChildren> children;

    public EUser() {
    }

    /**
     * Takes every column as given; tags and children are not passed here and stay unloaded.
     */
    public EUser(String id, String passwordNauta, String userNauta, Long credit, Boolean session, String roles, String username, String fullName, String emailToken, Boolean enable, Long userStatus, Boolean sterile, Long countChildren, String token, String tokenType, Long expires_in) {
        this.id = id;
        this.passwordNauta = passwordNauta;
        this.userNauta = userNauta;
        this.credit = credit;
        this.session = session;
        this.roles = roles;
        this.username = username;
        this.fullName = fullName;
        this.emailToken = emailToken;
        this.enable = enable;
        this.userStatus = userStatus;
        this.sterile = sterile;
        this.countChildren = countChildren;
        this.token = token;
        this.tokenType = tokenType;
        this.expires_in = expires_in;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Must be set before getTags or getChildren is called, because both throw DaoException
        // while this is null.
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPasswordNauta() {
        return passwordNauta;
    }

    public void setPasswordNauta(String passwordNauta) {
        this.passwordNauta = passwordNauta;
    }

    public String getUserNauta() {
        return userNauta;
    }

    public void setUserNauta(String userNauta) {
        this.userNauta = userNauta;
    }

    public Long getCredit() {
        return credit;
    }

    public void setCredit(Long credit) {
        this.credit = credit;
    }

    public Boolean getSession() {
        return session;
    }

    public void setSession(Boolean session) {
        this.session = session;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmailToken() {
        return emailToken;
    }

    public void setEmailToken(String emailToken) {
        this.emailToken = emailToken;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Long getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Long userStatus) {
        this.userStatus = userStatus;
    }

    public Boolean getSterile() {
        return sterile;
    }

    public void setSterile(Boolean sterile) {
        this.sterile = sterile;
    }

    public Long getCountChildren() {
        return countChildren;
    }

    public void setCountChildren(Long countChildren) {
        this.countChildren = countChildren;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(Long expires_in) {
        this.expires_in = expires_in;
    }

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<ETag> getTags() {
        // Only the first access runs a query. Because tags is never reset here, tags added to the
        // table later are not seen through this list.
        if (tags == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ETagDao targetDao = daoSession.getETagDao();
            // Lists the ETAG rows whose USER_ID equals this user's id; a null id is passed through
            // as the query parameter.
            List<ETag> tagsNew = targetDao._queryEUser_Tags(id);
            synchronized (this) {
                // Checked again under the lock. If two threads load at once, the list stored first
                // is kept and the other thread's query result is dropped, so all callers get the
                // same list.
                if (tags == null) {
                    tags = tagsNew;
                }
            }
        }
        return tags;
    }

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<EChildren> getChildren() {
        if (children == null) {
            // The session is copied to a local variable so the null check and the DAO lookup use
            // the same reference.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EChildrenDao targetDao = daoSession.getEChildrenDao();
            // Asks the children DAO for the rows of this user's id.
            List<EChildren> childrenNew = targetDao._queryEUser_Children(id);
            synchronized (this) {
                // Same second check as in getTags, so only one list is kept even when two threads
                // load together.
                if (children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

}
