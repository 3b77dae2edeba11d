/*
 * Maps ESummary objects to rows of ESUMMARY for greenDAO's AbstractDao, using a text primary key
 * instead of a rowid. createTable and dropTable manage the schema. The two bindValues methods
 * write seven fields into slots 1 to 7, and readKey and the two readEntity methods read them back
 * from a cursor at a given offset. Dates are stored as epoch milliseconds and null fields as SQL
 * NULL. Column order, Properties ordinals, bind indexes and cursor offsets line up and must change
 * together.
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
 * DAO for table "ESUMMARY".
*/
public class ESummaryDao extends AbstractDao<ESummary, String> {

    public static final String TABLENAME = "ESUMMARY";

    /**
     * Properties of entity ESummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is "ID", not "_id", and holds a String, so it is not the SQLite rowid.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property FullName = new Property(1, String.class, "fullName", false, "FULL_NAME");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property CountTopups = new Property(3, Long.class, "countTopups", false, "COUNT_TOPUPS");
        public final static Property StartDate = new Property(4, Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, Date.class, "endDate", false, "END_DATE");
        public final static Property TopupsByOffers = new Property(6, String.class, "topupsByOffers", false, "TOPUPS_BY_OFFERS");
    }

    public ESummaryDao(DaoConfig config) {
        super(config);
    }
    
    public ESummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects an insert without an id instead of
        // generating a key.
        db.execSQL("CREATE TABLE " + constraint + "\"ESUMMARY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"FULL_NAME\" TEXT," + // 1: fullName
                "\"EMAIL\" TEXT," + // 2: email
                "\"COUNT_TOPUPS\" INTEGER," + // 3: countTopups
                "\"START_DATE\" INTEGER," + // 4: startDate
                "\"END_DATE\" INTEGER," + // 5: endDate
                "\"TOPUPS_BY_OFFERS\" TEXT);"); // 6: topupsByOffers
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ESUMMARY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ESummary entity) {
        // Clearing matters because null fields are skipped below. They must go in as NULL rather
        // than keep a reused statement's earlier values.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        Long countTopups = entity.getCountTopups();
        if (countTopups != null) {
            stmt.bindLong(4, countTopups);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Stored as epoch milliseconds, e.g. a getTime() of 1500 writes 1500 to START_DATE.
            stmt.bindLong(5, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }
 
        String topupsByOffers = entity.getTopupsByOffers();
        if (topupsByOffers != null) {
            // The JSON text is stored exactly as given; nothing here parses or checks it.
            stmt.bindString(7, topupsByOffers);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ESummary entity) {
        // Same mapping as the DatabaseStatement overload, here for a raw Android SQLiteStatement;
        // keep both in step when a column changes.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        Long countTopups = entity.getCountTopups();
        if (countTopups != null) {
            stmt.bindLong(4, countTopups);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(5, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }
 
        String topupsByOffers = entity.getTopupsByOffers();
        if (topupsByOffers != null) {
            stmt.bindString(7, topupsByOffers);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from this entity's first column; offset is the index where its
        // columns begin in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ESummary readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, so a missing COUNT_TOPUPS reads as null rather than 0,
        // and a missing date as null rather than the epoch.
        ESummary entity = new ESummary( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fullName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // countTopups
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // topupsByOffers
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ESummary entity, int offset) {
        // Overwrites all seven fields of an existing instance, using null for NULL columns, so no
        // stale value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFullName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountTopups(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStartDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setTopupsByOffers(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ESummary entity, long rowId) {
        // The rowid SQLite returns is ignored because the key is the text id, and the caller's id
        // is returned unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(ESummary entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ESummary entity) {
        // Needs a non-null entity, unlike getKey; an entity whose id is null counts as having no
        // key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares that summaries can be refreshed in place through the
        // three-argument readEntity.
        return true;
    }
    
}
