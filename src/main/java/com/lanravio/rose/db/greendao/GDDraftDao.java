/*
 * Maps GDDraft objects to the DRAFT table for greenDAO, with static create and drop steps and
 * hooks that copy fields to statement slots and back from cursor columns. The column order is id,
 * owner, key, content in the Properties indexes, the CREATE statement, bindValues and both
 * readEntity methods, and all of them must change together. Every column is a nullable TEXT except
 * the auto-increment _id.
 */
package com.lanravio.rose.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DRAFT.
*/
public class GDDraftDao extends AbstractDao<GDDraft, Long> {

    public static final String TABLENAME = "DRAFT";

    /**
     * Properties of entity GDDraft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwerId = new Property(1, String.class, "owerId", false, "OWER_ID");
        /**
         * No unique constraint is declared on KEY, so the table itself does not stop two drafts
         * with the same owner and key.
         */
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
    };


    public GDDraftDao(DaoConfig config) {
        super(config);
    }
    
    public GDDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeated create into a no-op rather than an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DRAFT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OWER_ID' TEXT," + // 1: owerId
                "'KEY' TEXT," + // 2: key
                "'CONTENT' TEXT);"); // 3: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DRAFT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDDraft entity) {
        // Null fields skip their bind, so without this clear a value bound for an earlier entity
        // would stay in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the slot NULL, so the insert gets a fresh AUTOINCREMENT id.
            stmt.bindLong(1, id);
        }

        String owerId = entity.getOwerId();
        if (owerId != null) {
            stmt.bindString(2, owerId);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }

        String content = entity.getContent();
        if (content != null) {
            // Example: a new Draft with only key set binds slot 3, while slots 1, 2 and 4 stay
            // NULL and the row gets a new id.
            stmt.bindString(4, content);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id at offset and returns null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GDDraft readEntity(Cursor cursor, int offset) {
        GDDraft entity = new GDDraft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // owerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDDraft entity, int offset) {
        // Refreshes an existing entity in place, with the same offsets as the readEntity that
        // constructs a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDDraft entity, long rowId) {
        // Stores the row id SQLite assigned, so the same entity can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GDDraft entity) {
        if(entity != null) {
            // A null entity yields null rather than an exception.
            return entity.getId();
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
