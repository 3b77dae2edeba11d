/*
 * Holds one ECHILDREN row as plain fields, which EChildrenDao reads and writes in column order,
 * plus a lazily loaded EUser found through userId. The DAO injects its session when it attaches
 * the entity. getUser needs that session, caches the loaded user against the key it was loaded
 * for, and reloads when userId changes.
 */
package com.zalmerel.topup.persistence.entities;

import org.greenrobot.greendao.DaoException;

import com.zalmerel.topup.persistence.impl.IChildren;

/**
 * Entity mapped to table "ECHILDREN".
 * A child account of a user. userId is the father's id.
 */
public class EChildren implements IChildren {

    /**
     * Primary key; EChildrenDao uses it as the row key and never generates it, so it must be set
     * before insert.
     */
    private String id;
    /**
     * Key of the parent EUser row, followed by getUser.
     */
    private String userId;
    private Long credit;
    private String phoneNumber;
    private String fullName;
    private String nickName;
    private String address;
    private String ci;
    private Long userStatus;
    private String secretToken;
    /**
     * Stored as 0 or 1 in the table; null stays null.
     */
    private Boolean enable;
    private Boolean sterile;
    private String linage;
    private String userName;
    private Long countTopup;
    private Long countSuccessTopup;
    private String email;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getUser; valid only while user__resolvedKey equals userId.
     */
    private EUser user;
    /**
     * The userId the cached user was loaded for; null means nothing is cached yet.
     */
    private transient String user__resolvedKey;

    public EChildren() {
    }

    /**
     * Arguments follow the column order used by EChildrenDao.readEntity, id first and email last.
     */
    public EChildren(String id, String userId, Long credit, String phoneNumber, String fullName, String nickName, String address, String ci, Long userStatus, String secretToken, Boolean enable, Boolean sterile, String linage, String userName, Long countTopup, Long countSuccessTopup, String email) {
        this.id = id;
        this.userId = userId;
        this.credit = credit;
        this.phoneNumber = phoneNumber;
        this.fullName = fullName;
        this.nickName = nickName;
        this.address = address;
        this.ci = ci;
        this.userStatus = userStatus;
        this.secretToken = secretToken;
        this.enable = enable;
        this.sterile = sterile;
        this.linage = linage;
        this.userName = userName;
        this.countTopup = countTopup;
        this.countSuccessTopup = countSuccessTopup;
        this.email = email;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Without this, getUser throws because the entity has no session to load from.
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

    public Long getCredit() {
        return credit;
    }

    public void setCredit(Long credit) {
        this.credit = credit;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public Long getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Long userStatus) {
        this.userStatus = userStatus;
    }

    public String getSecretToken() {
        return secretToken;
    }

    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getSterile() {
        return sterile;
    }

    public void setSterile(Boolean sterile) {
        this.sterile = sterile;
    }

    public String getLinage() {
        return linage;
    }

    public void setLinage(String linage) {
        this.linage = linage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getCountTopup() {
        return countTopup;
    }

    public void setCountTopup(Long countTopup) {
        this.countTopup = countTopup;
    }

    public Long getCountSuccessTopup() {
        return countSuccessTopup;
    }

    public void setCountSuccessTopup(Long countSuccessTopup) {
        this.countSuccessTopup = countSuccessTopup;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** To-one relationship, resolved on first access. */
    public EUser getUser() {
        // The key is read once so the check, the load and the cache all use the same value.
        String __key = this.userId;
        // Example: after a load for userId "a", setUserId("b") makes the keys differ and the next
        // call loads again. With a null userId, the check holds on every call.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EUserDao targetDao = daoSession.getEUserDao();
            // The load runs outside the lock; two threads may both load, and the last one to enter
            // the block wins.
            EUser userNew = targetDao.load(__key);
            // The object and its key are set together under the lock, so they change as a pair.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

}
