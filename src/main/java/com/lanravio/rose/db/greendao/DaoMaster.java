/*
 * Builds the database schema from the generated table DAOs and hands out DaoSession objects over
 * one open database. createAllTables and dropAllTables call each DAO's static create or drop step,
 * and the constructor registers the same classes so sessions get their configs. OpenHelper creates
 * every table on first open. DevOpenHelper handles any version change by dropping all tables and
 * recreating them, so stored rows are lost.
 */
package com.lanravio.rose.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanravio.rose.Constants;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version Constants.DB_VERSION): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed both to SQLiteOpenHelper and to the base DaoMaster, so raising
     * Constants.DB_VERSION is what triggers onUpgrade.
     */
    public static final int SCHEMA_VERSION = Constants.DB_VERSION;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The order matches the registration list in the constructor, and a new entity needs a
        // line in all three places.
        GDRecentMessageDao.createTable(db, ifNotExists);
        GDAtMessageDao.createTable(db, ifNotExists);
        GDUserAddressDao.createTable(db, ifNotExists);
        GDPostDao.createTable(db, ifNotExists);
        GDDraftDao.createTable(db, ifNotExists);
        GDChannelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GDRecentMessageDao.dropTable(db, ifExists);
        GDAtMessageDao.dropTable(db, ifExists);
        GDUserAddressDao.dropTable(db, ifExists);
        GDPostDao.dropTable(db, ifExists);
        GDDraftDao.dropTable(db, ifExists);
        GDChannelDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because a brand-new database file has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so the drop still passes if a table listed now did not exist in the
            // old schema; onCreate then rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GDRecentMessageDao.class);
        registerDaoClass(GDAtMessageDao.class);
        registerDaoClass(GDUserAddressDao.class);
        registerDaoClass(GDPostDao.class);
        registerDaoClass(GDDraftDao.class);
        registerDaoClass(GDChannelDao.class);
    }

    public DaoSession newSession() {
        // The no-argument form uses a session-wide identity scope, unlike DaoFactory, which asks
        // for IdentityScopeType.None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
