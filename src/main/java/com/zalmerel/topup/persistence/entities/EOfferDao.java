/*
 * Maps EOffer objects to rows of the EOFFER table for greenDAO's AbstractDao, and hands each
 * attached offer the session its topups relation needs. createTable and dropTable manage the
 * schema. The two bindValues methods write ten fields into slots 1 to 10, and readKey and the two
 * readEntity methods read them back from a cursor starting at a given offset. Column order,
 * Properties ordinals, bind indexes and cursor offsets line up and must change together. Booleans
 * are stored as 1 or 0, prices as REAL, and null fields as SQL NULL.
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
 * DAO for table "EOFFER".
*/
public class EOfferDao extends AbstractDao<EOffer, Long> {

    public static final String TABLENAME = "EOFFER";

    /**
     * Properties of entity EOffer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in "_id", matching bind slot 1 and cursor offset+0.
         * Later ordinals follow the same shift, e.g. Promotions at 9 is slot 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property NameUnique = new Property(2, String.class, "nameUnique", false, "NAME_UNIQUE");
        public final static Property ValidationRegex = new Property(3, String.class, "validationRegex", false, "VALIDATION_REGEX");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Active = new Property(5, Boolean.class, "active", false, "ACTIVE");
        public final static Property PublicPrice = new Property(6, Double.class, "publicPrice", false, "PUBLIC_PRICE");
        public final static Property DefaultRetailPrice = new Property(7, Double.class, "defaultRetailPrice", false, "DEFAULT_RETAIL_PRICE");
        public final static Property Selected = new Property(8, Boolean.class, "selected", false, "SELECTED");
        public final static Property Promotions = new Property(9, String.class, "promotions", false, "PROMOTIONS");
    }

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, so attachEntity gives offers a null session and their getTopups throws DaoException.
     */
    private DaoSession daoSession;

    public EOfferDao(DaoConfig config) {
        super(config);
    }
    
    public EOfferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has EOFFER does nothing
        // instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY, so it doubles as the SQLite rowid, and
        // updateKeyAfterInsert copies the value SQLite assigns back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"EOFFER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_UNIQUE\" TEXT," + // 2: nameUnique
                "\"VALIDATION_REGEX\" TEXT," + // 3: validationRegex
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"ACTIVE\" INTEGER," + // 5: active
                "\"PUBLIC_PRICE\" REAL," + // 6: publicPrice
                "\"DEFAULT_RETAIL_PRICE\" REAL," + // 7: defaultRetailPrice
                "\"SELECTED\" INTEGER," + // 8: selected
                "\"PROMOTIONS\" TEXT);"); // 9: promotions
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EOFFER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EOffer entity) {
        // Clearing is needed because null fields are skipped below. Without it, a reused statement
        // would carry over the previous offer's values instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nameUnique = entity.getNameUnique();
        if (nameUnique != null) {
            stmt.bindString(3, nameUnique);
        }
 
        String validationRegex = entity.getValidationRegex();
        if (validationRegex != null) {
            stmt.bindString(4, validationRegex);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Stored as 1 for true and 0 for false in the INTEGER column.
            stmt.bindLong(6, active ? 1L: 0L);
        }
 
        Double publicPrice = entity.getPublicPrice();
        if (publicPrice != null) {
            // Prices bind as doubles into REAL columns, so a value like 10.5 keeps its fractional
            // part.
            stmt.bindDouble(7, publicPrice);
        }
 
        Double defaultRetailPrice = entity.getDefaultRetailPrice();
        if (defaultRetailPrice != null) {
            stmt.bindDouble(8, defaultRetailPrice);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(9, selected ? 1L: 0L);
        }
 
        String promotions = entity.getPromotions();
        if (promotions != null) {
            stmt.bindString(10, promotions);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EOffer entity) {
        // Same mapping as the DatabaseStatement overload, here for a raw Android SQLiteStatement;
        // keep both in step when a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nameUnique = entity.getNameUnique();
        if (nameUnique != null) {
            stmt.bindString(3, nameUnique);
        }
 
        String validationRegex = entity.getValidationRegex();
        if (validationRegex != null) {
            stmt.bindString(4, validationRegex);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(6, active ? 1L: 0L);
        }
 
        Double publicPrice = entity.getPublicPrice();
        if (publicPrice != null) {
            stmt.bindDouble(7, publicPrice);
        }
 
        Double defaultRetailPrice = entity.getDefaultRetailPrice();
        if (defaultRetailPrice != null) {
            stmt.bindDouble(8, defaultRetailPrice);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(9, selected ? 1L: 0L);
        }
 
        String promotions = entity.getPromotions();
        if (promotions != null) {
            stmt.bindString(10, promotions);
        }
    }

    @Override
    protected final void attachEntity(EOffer entity) {
        // The base attach runs first. Then the offer receives this DAO's session, which getTopups
        // needs to query its topups.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor, so a joined query can put
        // other columns before them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EOffer readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so NULL stays null instead of becoming 0, false or
        // 0.0. A non-zero ACTIVE or SELECTED reads as true.
        EOffer entity = new EOffer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nameUnique
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // validationRegex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // active
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // publicPrice
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // defaultRetailPrice
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // selected
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // promotions
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EOffer entity, int offset) {
        // Overwrites all ten fields of an existing instance, setting null where the column is
        // NULL, so a refresh leaves no stale values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameUnique(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValidationRegex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPublicPrice(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setDefaultRetailPrice(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setSelected(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setPromotions(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EOffer entity, long rowId) {
        // The rowid of the new row becomes the offer's id. For example, if SQLite returns 42 after
        // inserting an offer with a null id, getId() then gives 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EOffer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EOffer entity) {
        // Reads entity.getId() directly, so unlike getKey it needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares that offers can be refreshed in place through the three-argument
        // readEntity.
        return true;
    }
    
}
