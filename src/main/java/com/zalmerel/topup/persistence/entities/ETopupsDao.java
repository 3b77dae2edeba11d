/*
 * Maps ETopups objects to rows of the ETOPUPS table and back, keyed by a text ID that the caller
 * supplies. Writing goes through bindValues, which binds each non-null field to its column
 * position. Reading goes through readEntity, which builds or refills an entity from cursor columns
 * starting at an offset. Two cached queries return the rows for a given offer ID or tag ID. The
 * deep-loading methods join the offer and tag tables in one SELECT and split each row by column
 * offsets, relying on the DaoSession passed at construction to reach the other DAOs.
 */
package com.zalmerel.topup.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "ETOPUPS".
*/
public class ETopupsDao extends AbstractDao<ETopups, String> {

    /**
     * Must match the table name used in createTable, dropTable and the deep SELECT.
     */
    public static final String TABLENAME = "ETOPUPS";

    /**
     * Properties of entity ETopups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's zero-based position in createTable, so readEntity reads
         * at offset + ordinal and bindValues binds at ordinal + 1. Only Id is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property StoreId = new Property(1, Long.class, "storeId", false, "STORE_ID");
        public final static Property Created = new Property(2, Date.class, "created", false, "CREATED");
        public final static Property Destination = new Property(3, String.class, "destination", false, "DESTINATION");
        public final static Property Status = new Property(4, Long.class, "status", false, "STATUS");
        public final static Property StatusMessage = new Property(5, String.class, "statusMessage", false, "STATUS_MESSAGE");
        public final static Property TransationId = new Property(6, String.class, "transationId", false, "TRANSATION_ID");
        public final static Property RetailPrice = new Property(7, Double.class, "retailPrice", false, "RETAIL_PRICE");
        public final static Property Linage = new Property(8, String.class, "linage", false, "LINAGE");
        public final static Property PublicPrice = new Property(9, Double.class, "publicPrice", false, "PUBLIC_PRICE");
        public final static Property UserName = new Property(10, String.class, "userName", false, "USER_NAME");
        public final static Property OfferId = new Property(11, Long.class, "offerId", false, "OFFER_ID");
        public final static Property TagId = new Property(12, String.class, "tagId", false, "TAG_ID");
        public final static Property Paid = new Property(13, Boolean.class, "paid", false, "PAID");
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity and all deep loading read
     * it, so those paths need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and then reused across calls, under the lock in the query methods.
     */
    private Query<ETopups> eOffer_TopupsQuery;
    private Query<ETopups> eTag_TopupsQuery;

    public ETopupsDao(DaoConfig config) {
        super(config);
    }
    
    public ETopupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates go into an INTEGER column as milliseconds, and paid goes in as 0 or 1. ID is TEXT
        // NOT NULL, so it must be set before an insert.
        db.execSQL("CREATE TABLE " + constraint + "\"ETOPUPS\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"STORE_ID\" INTEGER," + // 1: storeId
                "\"CREATED\" INTEGER," + // 2: created
                "\"DESTINATION\" TEXT," + // 3: destination
                "\"STATUS\" INTEGER," + // 4: status
                "\"STATUS_MESSAGE\" TEXT," + // 5: statusMessage
                "\"TRANSATION_ID\" TEXT," + // 6: transationId
                "\"RETAIL_PRICE\" REAL," + // 7: retailPrice
                "\"LINAGE\" TEXT," + // 8: linage
                "\"PUBLIC_PRICE\" REAL," + // 9: publicPrice
                "\"USER_NAME\" TEXT," + // 10: userName
                "\"OFFER_ID\" INTEGER," + // 11: offerId
                "\"TAG_ID\" TEXT," + // 12: tagId
                "\"PAID\" INTEGER);"); // 13: paid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ETOPUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ETopups entity) {
        // Statements are reused across entities, so clearing first sets every parameter back to
        // NULL. Without it, a null field would keep the previous entity's value, because null
        // fields are skipped below.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long storeId = entity.getStoreId();
        if (storeId != null) {
            stmt.bindLong(2, storeId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Stored as epoch milliseconds; for example, a Date 1000 ms after the epoch is bound
            // as 1000.
            stmt.bindLong(3, created.getTime());
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(4, destination);
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String statusMessage = entity.getStatusMessage();
        if (statusMessage != null) {
            stmt.bindString(6, statusMessage);
        }
 
        String transationId = entity.getTransationId();
        if (transationId != null) {
            stmt.bindString(7, transationId);
        }
 
        Double retailPrice = entity.getRetailPrice();
        if (retailPrice != null) {
            stmt.bindDouble(8, retailPrice);
        }
 
        String linage = entity.getLinage();
        if (linage != null) {
            stmt.bindString(9, linage);
        }
 
        Double publicPrice = entity.getPublicPrice();
        if (publicPrice != null) {
            stmt.bindDouble(10, publicPrice);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(11, userName);
        }
 
        Long offerId = entity.getOfferId();
        if (offerId != null) {
            stmt.bindLong(12, offerId);
        }
 
        String tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindString(13, tagId);
        }
 
        Boolean paid = entity.getPaid();
        if (paid != null) {
            // true is stored as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(14, paid ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, column for column, for the plain Android
     * statement type; both must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ETopups entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long storeId = entity.getStoreId();
        if (storeId != null) {
            stmt.bindLong(2, storeId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(4, destination);
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String statusMessage = entity.getStatusMessage();
        if (statusMessage != null) {
            stmt.bindString(6, statusMessage);
        }
 
        String transationId = entity.getTransationId();
        if (transationId != null) {
            stmt.bindString(7, transationId);
        }
 
        Double retailPrice = entity.getRetailPrice();
        if (retailPrice != null) {
            stmt.bindDouble(8, retailPrice);
        }
 
        String linage = entity.getLinage();
        if (linage != null) {
            stmt.bindString(9, linage);
        }
 
        Double publicPrice = entity.getPublicPrice();
        if (publicPrice != null) {
            stmt.bindDouble(10, publicPrice);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(11, userName);
        }
 
        Long offerId = entity.getOfferId();
        if (offerId != null) {
            stmt.bindLong(12, offerId);
        }
 
        String tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindString(13, tagId);
        }
 
        Boolean paid = entity.getPaid();
        if (paid != null) {
            stmt.bindLong(14, paid ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(ETopups entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO attaches a reference to the session, through which it can
        // reach the other DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID at column offset + 0; a NULL cell gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ETopups readEntity(Cursor cursor, int offset) {
        // Column offset + n holds property n. The offset is non-zero when this entity's columns
        // sit after others in a wider row. For example, at offset 0 a row whose PAID cell is 1
        // gives paid true, and a NULL CREATED cell gives a null date.
        ETopups entity = new ETopups( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // storeId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // destination
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // statusMessage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // transationId
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // retailPrice
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // linage
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // publicPrice
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userName
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // offerId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tagId
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // paid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ETopups entity, int offset) {
        // Refills an existing instance from the same column layout, overwriting every field,
        // including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStoreId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDestination(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatusMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransationId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRetailPrice(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLinage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPublicPrice(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setUserName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOfferId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setTagId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPaid(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(ETopups entity, long rowId) {
        // The key is the text ID the caller set, so the row id returned by the insert is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(ETopups entity) {
        // Returns null for a null entity or for an entity whose ID is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ETopups entity) {
        // True once an ID has been assigned, since the database never produces this key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated through this DAO.
        return true;
    }
    
    /** Internal query to resolve the "topups" to-many relationship of EOffer. */
    public List<ETopups> _queryEOffer_Topups(Long offerId) {
        // Locking only the lazy build keeps two threads from creating the query at the same time.
        // The built query is then shared.
        synchronized (this) {
            if (eOffer_TopupsQuery == null) {
                QueryBuilder<ETopups> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OfferId.eq(null));
                eOffer_TopupsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting parameter 0 to
        // offerId does not disturb a call running on another thread. The result is every row whose
        // OFFER_ID equals offerId.
        Query<ETopups> query = eOffer_TopupsQuery.forCurrentThread();
        query.setParameter(0, offerId);
        return query.list();
    }

    /** Internal query to resolve the "topups" to-many relationship of ETag. */
    public List<ETopups> _queryETag_Topups(String tagId) {
        synchronized (this) {
            if (eTag_TopupsQuery == null) {
                QueryBuilder<ETopups> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TagId.eq(null));
                eTag_TopupsQuery = queryBuilder.build();
            }
        }
        // Same per-thread pattern as the offer query; this returns every row whose TAG_ID equals
        // tagId.
        Query<ETopups> query = eTag_TopupsQuery.forCurrentThread();
        query.setParameter(0, tagId);
        return query.list();
    }

    /**
     * Holds the text of the joined SELECT, built once by getSelectDeep and reused after that.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are appended in order: this table (T), then the offer (T0), then the tag
            // (T1). loadCurrentDeep depends on that order to find each entity's columns.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEOfferDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getETagDao().getAllColumns());
            builder.append(" FROM ETOPUPS T");
            // LEFT JOINs keep top-ups whose offer or tag has no matching row; the columns for the
            // missing row come back NULL.
            builder.append(" LEFT JOIN EOFFER T0 ON T.\"OFFER_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN ETAG T1 ON T.\"TAG_ID\"=T1.\"ID\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ETopups loadCurrentDeep(Cursor cursor, boolean lock) {
        ETopups entity = loadCurrent(cursor, 0, lock);
        // Offer columns start right after this table's 14 columns. Tag columns start after the
        // offer's columns, at 14 plus the EOffer column count.
        int offset = getAllColumns().length;

        EOffer offer = loadCurrentOther(daoSession.getEOfferDao(), cursor, offset);
        entity.setOffer(offer);
        offset += daoSession.getEOfferDao().getAllColumns().length;

        ETag tag = loadCurrentOther(daoSession.getETagDao(), cursor, offset);
        entity.setTag(tag);

        return entity;    
    }

    public ETopups loadDeep(Long key) {
        // Deep loading by key requires exactly one primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's primary key column, giving a WHERE clause on T."ID" with
        // one bound argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound in its string form against the TEXT ID column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws with the row count. The finally
            // block closes the cursor in every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because no identity-scope lock is held here, unlike in the list
            // loader.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ETopups objects. */
    public List<ETopups> loadAllDeepFromCursor(Cursor cursor) {
        // If the cursor has no rows, this returns an empty list without touching the identity
        // scope. The cursor is left open for the caller to close.
        int count = cursor.getCount();
        List<ETopups> list = new ArrayList<ETopups>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop and sized for count entries. Each
                // row is then loaded with lock false, and the finally block releases the lock even
                // when a row throws.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ETopups> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ETopups> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the SELECT's trailing space, so it must begin
        // with its own keyword, such as WHERE. selectionArg fills its ? markers in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

}
