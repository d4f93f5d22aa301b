/*
 * Maps GDRecentMessage onto the SQLite table RECENT_MESSAGE through greenDAO's AbstractDao, keyed
 * by the Long column _id. createTable and dropTable manage the schema, bindValues writes an entity
 * into a prepared statement, and the two readEntity methods build or refill an entity from a
 * cursor row. All of them depend on one column order, the ordinal in Properties: ordinal n is
 * statement parameter n+1 and cursor column offset+n. Adding a column means changing Properties,
 * the CREATE statement, bindValues and both readEntity methods together.
 */
package com.lanravio.rose.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table RECENT_MESSAGE.
*/
public class GDRecentMessageDao extends AbstractDao<GDRecentMessage, Long> {

    /**
     * createTable and dropTable repeat this name as a literal instead of using the constant, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "RECENT_MESSAGE";

    /**
     * Properties of entity GDRecentMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal fixes the cursor and bind position used below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwerId = new Property(1, String.class, "owerId", false, "OWER_ID");
        public final static Property ParticipantId = new Property(2, String.class, "participantId", false, "PARTICIPANT_ID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Gender = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property Body = new Property(6, String.class, "body", false, "BODY");
        public final static Property UnReadCount = new Property(7, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property MsgType = new Property(8, int.class, "msgType", false, "MSG_TYPE");
        public final static Property ContentType = new Property(9, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Direction = new Property(10, int.class, "direction", false, "DIRECTION");
        public final static Property SendTime = new Property(11, long.class, "sendTime", false, "SEND_TIME");
        public final static Property Extra = new Property(12, String.class, "extra", false, "EXTRA");
    };


    public GDRecentMessageDao(DaoConfig config) {
        super(config);
    }
    
    public GDRecentMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS
        // 'RECENT_MESSAGE'", so a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields become INTEGER NOT NULL and String fields nullable TEXT; because _id is
        // INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns it when the bound id is NULL.
        db.execSQL("CREATE TABLE " + constraint + "'RECENT_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OWER_ID' TEXT," + // 1: owerId
                "'PARTICIPANT_ID' TEXT," + // 2: participantId
                "'NICKNAME' TEXT," + // 3: nickname
                "'AVATAR' TEXT," + // 4: avatar
                "'GENDER' INTEGER NOT NULL," + // 5: gender
                "'BODY' TEXT," + // 6: body
                "'UN_READ_COUNT' INTEGER NOT NULL," + // 7: unReadCount
                "'MSG_TYPE' INTEGER NOT NULL," + // 8: msgType
                "'CONTENT_TYPE' INTEGER NOT NULL," + // 9: contentType
                "'DIRECTION' INTEGER NOT NULL," + // 10: direction
                "'SEND_TIME' INTEGER NOT NULL," + // 11: sendTime
                "'EXTRA' TEXT);"); // 12: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECENT_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDRecentMessage entity) {
        // Null fields below are skipped instead of bound. Clearing first makes those parameters
        // NULL rather than leaving the value bound for the previous entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next key; a non-null id is
        // written as given.
        if (id != null) {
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

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        // The primitive fields are bound unconditionally because they cannot be null, which
        // matches their NOT NULL columns; gender has ordinal 5, so it is parameter 6.
        stmt.bindLong(6, entity.getGender());

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(7, body);
        }
        stmt.bindLong(8, entity.getUnReadCount());
        stmt.bindLong(9, entity.getMsgType());
        stmt.bindLong(10, entity.getContentType());
        stmt.bindLong(11, entity.getDirection());
        // sendTime has ordinal 11, so it is parameter 12, and extra, at ordinal 12, is parameter
        // 13.
        stmt.bindLong(12, entity.getSendTime());

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(13, extra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start past other columns in a joined cursor; the
        // key is always column offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GDRecentMessage readEntity(Cursor cursor, int offset) {
        // Only the nullable TEXT and key columns are checked with isNull; the NOT NULL integer
        // columns are read directly. With offset 0, body is column 6 and sendTime column 11.
        GDRecentMessage entity = new GDRecentMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // owerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // participantId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.getInt(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // body
            cursor.getInt(offset + 7), // unReadCount
            cursor.getInt(offset + 8), // msgType
            cursor.getInt(offset + 9), // contentType
            cursor.getInt(offset + 10), // direction
            cursor.getLong(offset + 11), // sendTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // extra
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDRecentMessage entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the
        // constructor-based readEntity above; the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParticipantId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.getInt(offset + 5));
        entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUnReadCount(cursor.getInt(offset + 7));
        entity.setMsgType(cursor.getInt(offset + 8));
        entity.setContentType(cursor.getInt(offset + 9));
        entity.setDirection(cursor.getInt(offset + 10));
        entity.setSendTime(cursor.getLong(offset + 11));
        entity.setExtra(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDRecentMessage entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, SQLite makes it the rowid, so the row id returned by
        // the insert is the key and the entity's id is valid right after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GDRecentMessage entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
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
