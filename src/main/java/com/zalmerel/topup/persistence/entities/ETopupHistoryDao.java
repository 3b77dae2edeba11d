/*
 * Maps ETopupHistory to the ETOPUP_HISTORY table, whose key is an auto-incremented integer _id.
 * SQLite assigns that id on insert and the DAO writes it back into the entity. The column order in
 * createTable, the Properties ordinals, bind indexes 1 to 5 and cursor offsets 0 to 4 all follow
 * id, offerId, userName, destination, created, so a change to one must be made in all. Dates cross
 * the boundary as long millisecond values.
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
 * DAO for table "ETOPUP_HISTORY".
*/
public class ETopupHistoryDao extends AbstractDao<ETopupHistory, Long> {

    public static final String TABLENAME = "ETOPUP_HISTORY";

    /**
     * Properties of entity ETopupHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column is named _id rather than ID, so raw SQL against this table must use that
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OfferId = new Property(1, Long.class, "offerId", false, "OFFER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Destination = new Property(3, String.class, "destination", false, "DESTINATION");
        /**
         * Declared as a Date but stored in an INTEGER column; the bind and read steps do the
         * conversion.
         */
        public final static Property Created = new Property(4, Date.class, "created", false, "CREATED");
    }

    public ETopupHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public ETopupHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ETOPUP_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OFFER_ID\" INTEGER," + // 1: offerId
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"DESTINATION\" TEXT," + // 3: destination
                "\"CREATED\" INTEGER);"); // 4: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ETOPUP_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ETopupHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite picks the next id on insert; an id that is set
        // is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long offerId = entity.getOfferId();
        if (offerId != null) {
            stmt.bindLong(2, offerId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(4, destination);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Stores milliseconds since the epoch, so a Date 1500 ms after the epoch is written as
            // 1500.
            stmt.bindLong(5, created.getTime());
        }
    }

    /**
     * Makes the same bindings through Android's SQLiteStatement; the two overloads must stay in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ETopupHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long offerId = entity.getOfferId();
        if (offerId != null) {
            stmt.bindLong(2, offerId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(4, destination);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(5, created.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is numeric here, so it is read with getLong rather than getString.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ETopupHistory readEntity(Cursor cursor, int offset) {
        // A NULL CREATED column gives a null Date, and any other value is wrapped in a new Date,
        // so the entity never shares a Date object with the cursor.
        ETopupHistory entity = new ETopupHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // offerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // destination
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // created
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ETopupHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOfferId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDestination(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreated(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ETopupHistory entity, long rowId) {
        // Copies the row id SQLite assigned. After inserting an entity with a null id, the entity
        // holds that id, for example 7, so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ETopupHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ETopupHistory entity) {
        // False for an entity that has not been inserted yet and whose id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
