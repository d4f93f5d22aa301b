/*
 * Holds one data-access object for each of six entity types over a single SQLite database and
 * hands them out through getters. The constructor takes each DAO's config from the shared map and
 * works on a clone of it. It sets up that clone's identity scope with the given type, builds the
 * DAO on the clone and this session, then registers the DAO under its entity class. clear()
 * empties the six identity scopes that the DAOs share with these configs.
 */
package com.lanravio.rose.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the configs from the map; each DAO is built on one of these, so
     * clear() reaches the same identity scopes the DAOs use.
     */
    private final DaoConfig gDRecentMessageDaoConfig;
    private final DaoConfig gDAtMessageDaoConfig;
    private final DaoConfig gDUserAddressDaoConfig;
    private final DaoConfig gDPostDaoConfig;
    private final DaoConfig gDDraftDaoConfig;
    private final DaoConfig gDChannelDaoConfig;

    private final GDRecentMessageDao gDRecentMessageDao;
    private final GDAtMessageDao gDAtMessageDao;
    private final GDUserAddressDao gDUserAddressDao;
    private final GDPostDao gDPostDao;
    private final GDDraftDao gDDraftDao;
    private final GDChannelDao gDChannelDao;

    /**
     * The map must hold an entry for each of the six DAO classes; a missing one makes get return
     * null and the clone call fails. Every config is set up before any DAO is built because each
     * DAO constructor takes its finished config.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        gDRecentMessageDaoConfig = daoConfigMap.get(GDRecentMessageDao.class).clone();
        gDRecentMessageDaoConfig.initIdentityScope(type);

        gDAtMessageDaoConfig = daoConfigMap.get(GDAtMessageDao.class).clone();
        gDAtMessageDaoConfig.initIdentityScope(type);

        gDUserAddressDaoConfig = daoConfigMap.get(GDUserAddressDao.class).clone();
        gDUserAddressDaoConfig.initIdentityScope(type);

        gDPostDaoConfig = daoConfigMap.get(GDPostDao.class).clone();
        gDPostDaoConfig.initIdentityScope(type);

        gDDraftDaoConfig = daoConfigMap.get(GDDraftDao.class).clone();
        gDDraftDaoConfig.initIdentityScope(type);

        gDChannelDaoConfig = daoConfigMap.get(GDChannelDao.class).clone();
        gDChannelDaoConfig.initIdentityScope(type);

        gDRecentMessageDao = new GDRecentMessageDao(gDRecentMessageDaoConfig, this);
        gDAtMessageDao = new GDAtMessageDao(gDAtMessageDaoConfig, this);
        gDUserAddressDao = new GDUserAddressDao(gDUserAddressDaoConfig, this);
        gDPostDao = new GDPostDao(gDPostDaoConfig, this);
        gDDraftDao = new GDDraftDao(gDDraftDaoConfig, this);
        gDChannelDao = new GDChannelDao(gDChannelDaoConfig, this);

        // Registering by entity class lets the session's generic methods find the right DAO from
        // an entity object.
        registerDao(GDRecentMessage.class, gDRecentMessageDao);
        registerDao(GDAtMessage.class, gDAtMessageDao);
        registerDao(GDUserAddress.class, gDUserAddressDao);
        registerDao(GDPost.class, gDPostDao);
        registerDao(GDDraft.class, gDDraftDao);
        registerDao(GDChannel.class, gDChannelDao);
    }

    /**
     * Only the in-memory identity scopes are emptied; rows in the database are left as they are.
     */
    public void clear() {
        gDRecentMessageDaoConfig.getIdentityScope().clear();
        gDAtMessageDaoConfig.getIdentityScope().clear();
        gDUserAddressDaoConfig.getIdentityScope().clear();
        gDPostDaoConfig.getIdentityScope().clear();
        gDDraftDaoConfig.getIdentityScope().clear();
        gDChannelDaoConfig.getIdentityScope().clear();
    }

    public GDRecentMessageDao getGDRecentMessageDao() {
        return gDRecentMessageDao;
    }

    public GDAtMessageDao getGDAtMessageDao() {
        return gDAtMessageDao;
    }

    public GDUserAddressDao getGDUserAddressDao() {
        return gDUserAddressDao;
    }

    public GDPostDao getGDPostDao() {
        return gDPostDao;
    }

    public GDDraftDao getGDDraftDao() {
        return gDDraftDao;
    }

    public GDChannelDao getGDChannelDao() {
        return gDChannelDao;
    }

}
