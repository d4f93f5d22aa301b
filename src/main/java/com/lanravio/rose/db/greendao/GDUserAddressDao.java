/*
 * Maps GDUserAddress onto the SQLite table USER_ADDRESS, keyed by the text column USER_ID_ID
 * instead of a generated row id. Properties, createTable, bindValues and the readEntity methods
 * share one column order, with ordinal n as parameter n+1 and cursor column offset+n. The key is
 * text and not AUTOINCREMENT, so the caller must set userId_id before inserting, and
 * updateKeyAfterInsert does not use the SQLite row id. Apart from the key, every column is
 * nullable TEXT, so each bind and read is guarded by a null check.
 */
package com.lanravio.rose.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_ADDRESS.
*/
public class GDUserAddressDao extends AbstractDao<GDUserAddress, String> {

    /**
     * createTable and dropTable repeat this name as a literal, so a rename must change all three.
     */
    public static final String TABLENAME = "USER_ADDRESS";

    /**
     * Properties of entity GDUserAddress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, flagged as primary key; its column USER_ID_ID holds the combined user and
         * address id.
         */
        public final static Property UserId_id = new Property(0, String.class, "userId_id", true, "USER_ID_ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Id = new Property(2, String.class, "id", false, "ID");
        public final static Property Linkman = new Property(3, String.class, "linkman", false, "LINKMAN");
        public final static Property Phone_number = new Property(4, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Area = new Property(5, String.class, "area", false, "AREA");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
    };


    public GDUserAddressDao(DaoConfig config) {
        super(config);
    }
    
    public GDUserAddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is TEXT PRIMARY KEY NOT NULL: a null key is rejected, and under a plain insert a
        // repeated key conflicts with the existing row.
        db.execSQL("CREATE TABLE " + constraint + "'USER_ADDRESS' (" + //
                "'USER_ID_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: userId_id
                "'USER_ID' TEXT," + // 1: userId
                "'ID' TEXT," + // 2: id
                "'LINKMAN' TEXT," + // 3: linkman
                "'PHONE_NUMBER' TEXT," + // 4: phone_number
                "'AREA' TEXT," + // 5: area
                "'ADDRESS' TEXT);"); // 6: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ADDRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDUserAddress entity) {
        // Null fields are skipped below, so clearing first makes them NULL instead of keeping
        // values from the previous entity on a reused statement.
        stmt.clearBindings();

        String userId_id = entity.getUserId_id();
        // If userId_id is null, parameter 1 stays NULL and the NOT NULL key column rejects the
        // row.
        if (userId_id != null) {
            stmt.bindString(1, userId_id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }

        String linkman = entity.getLinkman();
        if (linkman != null) {
            stmt.bindString(4, linkman);
        }

        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(5, phone_number);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(6, area);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key at column offset+0; the offset lets the entity's columns sit past
        // others in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GDUserAddress readEntity(Cursor cursor, int offset) {
        // Values follow the constructor's parameter order, which is the column order; swapping any
        // two would still compile because all seven are Strings.
        GDUserAddress entity = new GDUserAddress( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // linkman
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone_number
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // area
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // address
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDUserAddress entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor-based readEntity;
        // the two must change together.
        entity.setUserId_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLinkman(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone_number(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArea(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GDUserAddress entity, long rowId) {
        // rowId is not used: the key is the text the caller already set on the entity, so the
        // insert leaves the entity unchanged.
        return entity.getUserId_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(GDUserAddress entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getUserId_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
