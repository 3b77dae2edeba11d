/*
 * Builds one DAO for each of nine entity tables over a single database, giving each DAO its own
 * copy of the shared configuration with an identity scope of the requested type. The constructor
 * clones and scopes every config, then constructs each DAO with its config and this session, then
 * registers each DAO under its entity class so the base session can route calls by class. The
 * getters hand out the fixed DAO instances, and clear() empties every identity scope at once.
 */
package com.zalmerel.topup.persistence.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the configs. The same objects are passed to the DAO
     * constructors, which is how clear() reaches each DAO's identity scope.
     */
    private final DaoConfig eChildrenDaoConfig;
    private final DaoConfig eTopupHistoryDaoConfig;
    private final DaoConfig eSummaryDaoConfig;
    private final DaoConfig eUserDaoConfig;
    private final DaoConfig eOfferDaoConfig;
    private final DaoConfig eTopupsDaoConfig;
    private final DaoConfig eMailsDaoConfig;
    private final DaoConfig eTagDaoConfig;
    private final DaoConfig eTopupByTagTempDaoConfig;

    /**
     * There is one DAO per entity, created once in the constructor and returned unchanged by the
     * getters.
     */
    private final EChildrenDao eChildrenDao;
    private final ETopupHistoryDao eTopupHistoryDao;
    private final ESummaryDao eSummaryDao;
    private final EUserDao eUserDao;
    private final EOfferDao eOfferDao;
    private final ETopupsDao eTopupsDao;
    private final EMailsDao eMailsDao;
    private final ETagDao eTagDao;
    private final ETopupByTagTempDao eTopupByTagTempDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so initIdentityScope does not alter the entry
        // held in the shared map. A DAO class missing from the map makes get return null, and the
        // clone call then throws NullPointerException.
        eChildrenDaoConfig = daoConfigMap.get(EChildrenDao.class).clone();
        eChildrenDaoConfig.initIdentityScope(type);

        eTopupHistoryDaoConfig = daoConfigMap.get(ETopupHistoryDao.class).clone();
        eTopupHistoryDaoConfig.initIdentityScope(type);

        eSummaryDaoConfig = daoConfigMap.get(ESummaryDao.class).clone();
        eSummaryDaoConfig.initIdentityScope(type);

        eUserDaoConfig = daoConfigMap.get(EUserDao.class).clone();
        eUserDaoConfig.initIdentityScope(type);

        eOfferDaoConfig = daoConfigMap.get(EOfferDao.class).clone();
        eOfferDaoConfig.initIdentityScope(type);

        eTopupsDaoConfig = daoConfigMap.get(ETopupsDao.class).clone();
        eTopupsDaoConfig.initIdentityScope(type);

        eMailsDaoConfig = daoConfigMap.get(EMailsDao.class).clone();
        eMailsDaoConfig.initIdentityScope(type);

        eTagDaoConfig = daoConfigMap.get(ETagDao.class).clone();
        eTagDaoConfig.initIdentityScope(type);

        eTopupByTagTempDaoConfig = daoConfigMap.get(ETopupByTagTempDao.class).clone();
        eTopupByTagTempDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is scoped, since each constructor receives
        // its config and this session.
        eChildrenDao = new EChildrenDao(eChildrenDaoConfig, this);
        eTopupHistoryDao = new ETopupHistoryDao(eTopupHistoryDaoConfig, this);
        eSummaryDao = new ESummaryDao(eSummaryDaoConfig, this);
        eUserDao = new EUserDao(eUserDaoConfig, this);
        eOfferDao = new EOfferDao(eOfferDaoConfig, this);
        eTopupsDao = new ETopupsDao(eTopupsDaoConfig, this);
        eMailsDao = new EMailsDao(eMailsDaoConfig, this);
        eTagDao = new ETagDao(eTagDaoConfig, this);
        eTopupByTagTempDao = new ETopupByTagTempDao(eTopupByTagTempDaoConfig, this);

        // Registration keys each DAO by its entity class, so class-based calls on the base session
        // find the right DAO.
        registerDao(EChildren.class, eChildrenDao);
        registerDao(ETopupHistory.class, eTopupHistoryDao);
        registerDao(ESummary.class, eSummaryDao);
        registerDao(EUser.class, eUserDao);
        registerDao(EOffer.class, eOfferDao);
        registerDao(ETopups.class, eTopupsDao);
        registerDao(EMails.class, eMailsDao);
        registerDao(ETag.class, eTagDao);
        registerDao(ETopupByTagTemp.class, eTopupByTagTempDao);
    }
    
    /**
     * Empties the identity scope of each DAO, so entities loaded afterwards are read into new
     * objects instead of coming back as previously cached instances.
     */
    public void clear() {
        eChildrenDaoConfig.clearIdentityScope();
        eTopupHistoryDaoConfig.clearIdentityScope();
        eSummaryDaoConfig.clearIdentityScope();
        eUserDaoConfig.clearIdentityScope();
        eOfferDaoConfig.clearIdentityScope();
        eTopupsDaoConfig.clearIdentityScope();
        eMailsDaoConfig.clearIdentityScope();
        eTagDaoConfig.clearIdentityScope();
        eTopupByTagTempDaoConfig.clearIdentityScope();
    }

    public EChildrenDao getEChildrenDao() {
        return eChildrenDao;
    }

    public ETopupHistoryDao getETopupHistoryDao() {
        return eTopupHistoryDao;
    }

    public ESummaryDao getESummaryDao() {
        return eSummaryDao;
    }

    public EUserDao getEUserDao() {
        return eUserDao;
    }

    public EOfferDao getEOfferDao() {
        return eOfferDao;
    }

    public ETopupsDao getETopupsDao() {
        return eTopupsDao;
    }

    public EMailsDao getEMailsDao() {
        return eMailsDao;
    }

    public ETagDao getETagDao() {
        return eTagDao;
    }

    public ETopupByTagTempDao getETopupByTagTempDao() {
        return eTopupByTagTempDao;
    }

}
