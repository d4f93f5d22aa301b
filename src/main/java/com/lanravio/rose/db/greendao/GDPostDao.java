/*
 * Maps GDPost objects to the POST table for greenDAO, keyed by the post's own String id rather
 * than an auto-increment number. Static steps create and drop the table. bindValues writes the
 * seventeen fields into statement slots 1 to 17, and the two readEntity methods read them back
 * from cursor offsets 0 to 16. The four int flags are NOT NULL columns, bound and read without
 * null checks, while every String column, the key included, is written only when non-null. The
 * Properties indexes, the CREATE column order, the bind slots and the cursor offsets must stay in
 * the same order.
 */
package com.lanravio.rose.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table POST.
*/
public class GDPostDao extends AbstractDao<GDPost, String> {

    public static final String TABLENAME = "POST";

    /**
     * Properties of entity GDPost.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Post_id is the primary key property (fourth argument true), so lookups by key use this
         * String column.
         */
        public final static Property Post_id = new Property(0, String.class, "post_id", true, "POST_ID");
        public final static Property Post_title = new Property(1, String.class, "post_title", false, "POST_TITLE");
        public final static Property Post_content = new Property(2, String.class, "post_content", false, "POST_CONTENT");
        /**
         * These four use int.class, matching the primitive fields and the NOT NULL columns in
         * createTable.
         */
        public final static Property Post_top = new Property(3, int.class, "post_top", false, "POST_TOP");
        public final static Property Post_essence = new Property(4, int.class, "post_essence", false, "POST_ESSENCE");
        public final static Property Post_hot = new Property(5, int.class, "post_hot", false, "POST_HOT");
        public final static Property Post_pic = new Property(6, int.class, "post_pic", false, "POST_PIC");
        public final static Property Post_img_b = new Property(7, String.class, "post_img_b", false, "POST_IMG_B");
        public final static Property Post_img_s = new Property(8, String.class, "post_img_s", false, "POST_IMG_S");
        public final static Property User_id = new Property(9, String.class, "user_id", false, "USER_ID");
        public final static Property Nick_name = new Property(10, String.class, "nick_name", false, "NICK_NAME");
        public final static Property User_img = new Property(11, String.class, "user_img", false, "USER_IMG");
        public final static Property Bb_years = new Property(12, String.class, "bb_years", false, "BB_YEARS");
        public final static Property Post_time = new Property(13, String.class, "post_time", false, "POST_TIME");
        public final static Property Area = new Property(14, String.class, "area", false, "AREA");
        public final static Property Reply_counts = new Property(15, String.class, "reply_counts", false, "REPLY_COUNTS");
        public final static Property Share_url = new Property(16, String.class, "share_url", false, "SHARE_URL");
    };


    public GDPostDao(DaoConfig config) {
        super(config);
    }
    
    public GDPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, a no-op on an
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POST_ID is TEXT PRIMARY KEY NOT NULL, so inserting a post without an id fails, and a
        // repeated id conflicts with the stored row.
        db.execSQL("CREATE TABLE " + constraint + "'POST' (" + //
                "'POST_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: post_id
                "'POST_TITLE' TEXT," + // 1: post_title
                "'POST_CONTENT' TEXT," + // 2: post_content
                "'POST_TOP' INTEGER NOT NULL," + // 3: post_top
                "'POST_ESSENCE' INTEGER NOT NULL," + // 4: post_essence
                "'POST_HOT' INTEGER NOT NULL," + // 5: post_hot
                "'POST_PIC' INTEGER NOT NULL," + // 6: post_pic
                "'POST_IMG_B' TEXT," + // 7: post_img_b
                "'POST_IMG_S' TEXT," + // 8: post_img_s
                "'USER_ID' TEXT," + // 9: user_id
                "'NICK_NAME' TEXT," + // 10: nick_name
                "'USER_IMG' TEXT," + // 11: user_img
                "'BB_YEARS' TEXT," + // 12: bb_years
                "'POST_TIME' TEXT," + // 13: post_time
                "'AREA' TEXT," + // 14: area
                "'REPLY_COUNTS' TEXT," + // 15: reply_counts
                "'SHARE_URL' TEXT);"); // 16: share_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true makes dropping a missing table a no-op rather than an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDPost entity) {
        // The statement may still carry values from the previous entity, and clearing them means a
        // null field below ends up NULL instead of an old value.
        stmt.clearBindings();

        String post_id = entity.getPost_id();
        if (post_id != null) {
            // A null post_id leaves slot 1 unbound, which the NOT NULL key column then rejects on
            // insert.
            stmt.bindString(1, post_id);
        }

        String post_title = entity.getPost_title();
        if (post_title != null) {
            stmt.bindString(2, post_title);
        }

        String post_content = entity.getPost_content();
        if (post_content != null) {
            stmt.bindString(3, post_content);
        }
        // Slots 4 to 7 always get a value because the int fields have no null state, so an unset
        // flag is stored as 0.
        stmt.bindLong(4, entity.getPost_top());
        stmt.bindLong(5, entity.getPost_essence());
        stmt.bindLong(6, entity.getPost_hot());
        stmt.bindLong(7, entity.getPost_pic());

        // From here to slot 17 each String follows the same null-skip rule, one slot past its
        // Properties index; for example Post_img_b has index 7 and binds to slot 8.
        String post_img_b = entity.getPost_img_b();
        if (post_img_b != null) {
            stmt.bindString(8, post_img_b);
        }

        String post_img_s = entity.getPost_img_s();
        if (post_img_s != null) {
            stmt.bindString(9, post_img_s);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(10, user_id);
        }

        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(11, nick_name);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(12, user_img);
        }

        String bb_years = entity.getBb_years();
        if (bb_years != null) {
            stmt.bindString(13, bb_years);
        }

        String post_time = entity.getPost_time();
        if (post_time != null) {
            stmt.bindString(14, post_time);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(15, area);
        }

        String reply_counts = entity.getReply_counts();
        if (reply_counts != null) {
            stmt.bindString(16, reply_counts);
        }

        String share_url = entity.getShare_url();
        if (share_url != null) {
            // share_url, index 16, takes the last slot, 17, so a new column would need slot 18
            // here and offset 17 in both readers.
            stmt.bindString(17, share_url);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the String at the first offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GDPost readEntity(Cursor cursor, int offset) {
        // Reads the columns in Properties order, starting at offset, so the post's columns can
        // begin partway into the cursor.
        GDPost entity = new GDPost( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // post_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // post_title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // post_content
            cursor.getInt(offset + 3), // post_top
            cursor.getInt(offset + 4), // post_essence
            cursor.getInt(offset + 5), // post_hot
            cursor.getInt(offset + 6), // post_pic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // post_img_b
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // post_img_s
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nick_name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_img
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // bb_years
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // post_time
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // area
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // reply_counts
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // share_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDPost entity, int offset) {
        // Every field of the existing entity is overwritten, so a reused object ends with the
        // cursor row's values, nulls included.
        entity.setPost_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPost_title(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPost_content(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The int columns are read with getInt and no isNull check, matching their NOT NULL
        // declaration.
        entity.setPost_top(cursor.getInt(offset + 3));
        entity.setPost_essence(cursor.getInt(offset + 4));
        entity.setPost_hot(cursor.getInt(offset + 5));
        entity.setPost_pic(cursor.getInt(offset + 6));
        entity.setPost_img_b(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPost_img_s(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUser_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNick_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_img(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBb_years(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPost_time(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setArea(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReply_counts(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShare_url(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GDPost entity, long rowId) {
        // No row id is copied back: the key is the caller-supplied post_id, which the entity
        // already holds, so rowId is ignored.
        return entity.getPost_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(GDPost entity) {
        if(entity != null) {
            // Returns post_id, the same value updateKeyAfterInsert uses as the key, or null for a
            // null entity.
            return entity.getPost_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO issue UPDATE statements keyed by post_id for this entity.
        return true;
    }
    
}
