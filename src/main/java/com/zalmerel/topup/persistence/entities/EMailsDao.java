/*
 * Maps EMails objects to rows of the EMAILS table for greenDAO's AbstractDao, which calls the
 * methods here. createTable and dropTable build and remove the schema. The two bindValues methods
 * write an entity's five fields into statement slots 1 to 5. readKey and the two readEntity
 * methods read those fields back from a cursor, starting at a given column offset. The column
 * order in createTable, the Properties ordinals, the bind indexes and the cursor offsets all line
 * up, so a change to one means changing all four. A null field is written as SQL NULL and comes
 * back as null.
 */
package com.zalmerel.topup.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EMAILS".
*/
public class EMailsDao extends AbstractDao<EMails, Long> {

    public static final String TABLENAME = "EMAILS";

    /**
     * Properties of entity EMails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in column "_id", so it lines up with bind slot 1
         * and cursor offset+0. Each later ordinal follows the same shift, e.g. Ready at 4 is slot
         * 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(2, String.class, "body", false, "BODY");
        public final static Property Date = new Property(3, Date.class, "date", false, "DATE");
        public final static Property Ready = new Property(4, Boolean.class, "ready", false, "READY");
    }

    public EMailsDao(DaoConfig config) {
        super(config);
    }
    
    public EMailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has EMAILS does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid. An insert with
        // a null id gets a number from SQLite, and an explicit id becomes the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"EMAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"BODY\" TEXT," + // 2: body
                "\"DATE\" INTEGER," + // 3: date
                "\"READY\" INTEGER);"); // 4: ready
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMAILS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EMails entity) {
        // Clearing first matters because a null field is skipped below. It must reach the table as
        // NULL rather than keep a value bound for an earlier entity when the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(3, body);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds, e.g. a Date whose getTime() is 1500 is
            // written as 1500 in DATE.
            stmt.bindLong(4, date.getTime());
        }
 
        Boolean ready = entity.getReady();
        if (ready != null) {
            // Booleans go into the INTEGER column as 1 for true and 0 for false.
            stmt.bindLong(5, ready ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EMails entity) {
        // Same mapping as the DatabaseStatement overload, here for a raw Android SQLiteStatement;
        // keep both in step when a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(3, body);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
 
        Boolean ready = entity.getReady();
        if (ready != null) {
            stmt.bindLong(5, ready ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so a joined query can put
        // other columns in front of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EMails readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so a NULL column becomes a null field rather than 0
        // or false. Any non-zero READY reads as true, so 1 and 0 round-trip to true and false.
        EMails entity = new EMails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // body
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // ready
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EMails entity, int offset) {
        // Overwrites every field of an existing instance, setting null where the column is NULL,
        // so no stale value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBody(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setReady(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EMails entity, long rowId) {
        // The rowid SQLite returns becomes the entity's id. For example, if an insert with a null
        // id returns 42, getId() then gives 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EMails entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EMails entity) {
        // Reads entity.getId() directly, so unlike getKey it needs a non-null entity; a null id
        // counts as no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares that entities can be refreshed in place through the
        // three-argument readEntity.
        return true;
    }
    
}
