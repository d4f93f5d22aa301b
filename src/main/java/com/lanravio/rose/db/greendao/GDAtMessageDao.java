/*
 * Maps GDAtMessage objects to the AT_MESSAGE table for greenDAO. Static steps create and drop the
 * table, and the overridden hooks move values between an entity and a statement or cursor by fixed
 * column positions. The Property indexes, the column order in createTable, the bind slots (index +
 * 1) and the cursor offsets must all agree, so adding or reordering a column means changing each
 * of them. The key is the auto-increment _id, which is set on the entity after insert.
 */
package com.lanravio.rose.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table AT_MESSAGE.
*/
public class GDAtMessageDao extends AbstractDao<GDAtMessage, Long> {

    public static final String TABLENAME = "AT_MESSAGE";

    /**
     * Properties of entity GDAtMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwerId = new Property(1, String.class, "owerId", false, "OWER_ID");
        public final static Property ParticipantId = new Property(2, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property MessageId = new Property(3, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
        /**
         * SendTime uses long.class, matching the NOT NULL column and the primitive field.
         */
        public final static Property SendTime = new Property(5, long.class, "sendTime", false, "SEND_TIME");
    };


    public GDAtMessageDao(DaoConfig config) {
        super(config);
    }
    
    public GDAtMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'AT_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OWER_ID' TEXT," + // 1: owerId
                "'PARTICIPANT_ID' TEXT," + // 2: participantId
                "'MESSAGE_ID' TEXT," + // 3: messageId
                "'BODY' TEXT," + // 4: body
                "'SEND_TIME' INTEGER NOT NULL);"); // 5: sendTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AT_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAtMessage entity) {
        // A null field below skips its bind, and its slot ends up NULL only because every earlier
        // binding was cleared here.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When the id is null the bind is skipped, so SQLite assigns the next AUTOINCREMENT
            // value on insert.
            stmt.bindLong(1, id);
        }

        String owerId = entity.getOwerId();
        if (owerId != null) {
            stmt.bindString(2, owerId);
        }

        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(3, participantId);
        }

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(4, messageId);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(5, body);
        }
        // sendTime is always bound, since its column is NOT NULL and the primitive field has no
        // null state.
        stmt.bindLong(6, entity.getSendTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start at any column of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GDAtMessage readEntity(Cursor cursor, int offset) {
        // The isNull checks turn SQL NULL into Java null rather than whatever getLong or getString
        // returns for NULL.
        GDAtMessage entity = new GDAtMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // owerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // participantId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // messageId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // body
            cursor.getLong(offset + 5) // sendTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAtMessage entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the readEntity that
        // constructs a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParticipantId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // SEND_TIME is NOT NULL, so it is read without an isNull check.
        entity.setSendTime(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDAtMessage entity, long rowId) {
        // The row id the database assigned is copied onto the entity, so a later update or delete
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GDAtMessage entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO run UPDATE statements for this entity.
        return true;
    }
    
}
