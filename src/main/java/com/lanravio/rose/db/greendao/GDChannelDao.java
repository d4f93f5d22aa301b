/*
 * Maps GDChannel objects to rows of the CHANNEL table, keyed by the text channel_id. Each
 * property's ordinal is also its column position in the CREATE TABLE statement and its cursor
 * offset in readEntity. Plus one, it is the parameter index in bindValues, so adding or reordering
 * a column means changing all three together. The static methods create and drop the table, and
 * the overridden methods let the base class bind, read and key entities.
 */
package com.lanravio.rose.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GDChannelDao extends AbstractDao<GDChannel, String> {

    public static final String TABLENAME = "CHANNEL";

    /**
     * Properties of entity GDChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark this as the primary key; the last argument is the
         * column name used in SQL.
         */
        public final static Property Channel_id = new Property(0, String.class, "channel_id", true,
                "CHANNEL_ID");
        public final static Property Channel_icon = new Property(1, String.class, "channel_icon",
                false, "CHANNEL_ICON");
        public final static Property User_id = new Property(2, String.class, "user_id", false,
                "USER_ID");
        public final static Property Post_counts = new Property(3, String.class, "post_counts",
                false, "POST_COUNTS");
        public final static Property Reply_counts = new Property(4, String.class, "reply_counts",
                false, "REPLY_COUNTS");
        public final static Property Channel_summary = new Property(5, String.class, "channel_summary",
                false, "CHANNEL_SUMMARY");
        public final static Property Channel_title = new Property(6, String.class, "channel_title",
                false, "CHANNEL_TITLE");
    }

    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form.
     */
    public GDChannelDao(DaoConfig config) {
        super(config);
    }

    public GDChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'CHANNEL', so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CHANNEL' (" + //
                "'CHANNEL_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: channel_id
                "'CHANNEL_ICON' TEXT," + // 1: channel_icon
                "'USER_ID' TEXT," + // 2: user_id
                "'POST_COUNTS' TEXT," + // 3: post_counts
                "'REPLY_COUNTS' TEXT," + // 4: reply_counts
                "'CHANNEL_SUMMARY' TEXT," + // 5: channel_summary
                "'CHANNEL_TITLE' TEXT);"); // 6: channel_title
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHANNEL'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDChannel entity) {
        // The statement is reused between entities and null fields are skipped below, so without
        // clearing, a value left from the previous entity would be written in place of NULL.
        stmt.clearBindings();

        String channel_id = entity.getChannel_id();
        if (channel_id != null) {
            // SQL parameters count from 1, so each index is the property ordinal plus one; a null
            // channel_id stays unbound and the NOT NULL key rejects the row.
            stmt.bindString(1, channel_id);
        }

        String channel_icon = entity.getChannel_icon();
        if (channel_icon != null) {
            stmt.bindString(2, channel_icon);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String post_counts = entity.getPost_counts();
        if (post_counts != null) {
            stmt.bindString(4, post_counts);
        }

        String reply_counts = entity.getReply_counts();
        if (reply_counts != null) {
            stmt.bindString(5, reply_counts);
        }

        String channel_summary = entity.getChannel_summary();
        if (channel_summary != null) {
            stmt.bindString(6, channel_summary);
        }

        String channel_title = entity.getChannel_title();
        if (channel_title != null) {
            stmt.bindString(7, channel_title);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's data starts in the cursor; with offset 0 the
        // key is read from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public GDChannel readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds the nth constructor parameter, so cursor order and constructor
        // order must agree; SQL NULL becomes Java null.
        GDChannel entity = new GDChannel( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // channel_id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // channel_icon
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // post_counts
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reply_counts
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // channel_summary
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // channel_title
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GDChannel entity, int offset) {
        // Overwrites every field of an existing object in place instead of building a new one.
        entity.setChannel_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChannel_icon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPost_counts(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReply_counts(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChannel_summary(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChannel_title(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(GDChannel entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId is not used.
        return entity.getChannel_id();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(GDChannel entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getChannel_id();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
