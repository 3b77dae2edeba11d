/*
 * Stores ETopupByTagTemp rows in the ETOPUP_BY_TAG_TEMP table, with a text primary key and three
 * text columns for tag id, tag name and destination. The Properties ordinals, the createTable
 * column order, bind indexes 1 to 4 and cursor offsets 0 to 3 all follow one order and must change
 * together. Unlike the tag DAO, this DAO keeps no session and hands nothing extra to the entities
 * it loads.
 */
package com.zalmerel.topup.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ETOPUP_BY_TAG_TEMP".
*/
public class ETopupByTagTempDao extends AbstractDao<ETopupByTagTemp, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "ETOPUP_BY_TAG_TEMP";

    /**
     * Properties of entity ETopupByTagTemp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * createTable gives TAG_ID no REFERENCES clause, so SQLite does not check its value
         * against any other table.
         */
        public final static Property TagId = new Property(1, String.class, "tagId", false, "TAG_ID");
        public final static Property TagName = new Property(2, String.class, "tagName", false, "TAG_NAME");
        public final static Property Destination = new Property(3, String.class, "destination", false, "DESTINATION");
    }

    public ETopupByTagTempDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class, and entities of this type are given none.
     */
    public ETopupByTagTempDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint yields a plain CREATE TABLE, which fails if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ETOPUP_BY_TAG_TEMP\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TAG_ID\" TEXT," + // 1: tagId
                "\"TAG_NAME\" TEXT," + // 2: tagName
                "\"DESTINATION\" TEXT);"); // 3: destination
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ETOPUP_BY_TAG_TEMP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ETopupByTagTemp entity) {
        // Clears all four slots first, so a null field is written as SQL NULL rather than a value
        // left over from an earlier bind.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindString(2, tagId);
        }
 
        String tagName = entity.getTagName();
        if (tagName != null) {
            stmt.bindString(3, tagName);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(4, destination);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ETopupByTagTemp entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        // Bind indexes are 1-based while Properties ordinals start at 0, so the id, with ordinal
        // 0, goes to slot 1.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindString(2, tagId);
        }
 
        String tagName = entity.getTagName();
        if (tagName != null) {
            stmt.bindString(3, tagName);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(4, destination);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ETopupByTagTemp readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and NULL columns become null fields. The
        // four-argument constructor keeps a null id rather than drawing a new UUID.
        ETopupByTagTemp entity = new ETopupByTagTemp( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tagId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tagName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // destination
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ETopupByTagTemp entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTagId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTagName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDestination(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ETopupByTagTemp entity, long rowId) {
        // The key is the entity's own text id, and the SQLite row id plays no part.
        return entity.getId();
    }
    
    @Override
    public String getKey(ETopupByTagTemp entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ETopupByTagTemp entity) {
        // Entities made with the no-argument constructor already carry a UUID, so this returns
        // true even before their first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
