package com.zalmerel.topup.persistence.entities;

import java.util.List;
import java.util.UUID;

import org.greenrobot.greendao.DaoException;

import com.zalmerel.topup.persistence.impl.ITag;

/**
 * Entity mapped to table "ETAG".
 * A tag of a user's numbers. retailPrice holds the tag's prices per offer as a JSON array.
 */
public class ETag implements ITag {

    private String id;
    private String userId;
    private String name;
    private String retailPrice;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EUser user;
    private transient String user__resolvedKey;

    private List<ETopups> topups;

    /** Gives the new entity a random UUID as id; callers insert it without setting one. */
    public ETag() {
        this.id = UUID.randomUUID().toString();
    }

    public ETag(String id, String userId, String name, String retailPrice) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.retailPrice = retailPrice;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(String retailPrice) {
        this.retailPrice = retailPrice;
    }

    /** To-one relationship, resolved on first access. */
    public EUser getUser() {
        String __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EUserDao targetDao = daoSession.getEUserDao();
            EUser userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<ETopups> getTopups() {
        if (topups == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ETopupsDao targetDao = daoSession.getETopupsDao();
            List<ETopups> topupsNew = targetDao._queryETag_Topups(id);
            synchronized (this) {
                if (topups == null) {
                    topups = topupsNew;
                }
            }
        }
        return topups;
    }

}
