/*
 * Maps ETag objects to the ETAG table through greenDAO. The Properties ordinals, the column order
 * in createTable, the 1-based bind indexes and the cursor offsets all follow the same order: id,
 * userId, name, retailPrice. A column that is added or moved must therefore change in all four
 * places together. The DAO built with a session hands that session to every entity it attaches,
 * and _queryEUser_Tags serves EUser.getTags by listing the tags whose USER_ID matches one user's
 * id through a single compiled query.
 */
package com.zalmerel.topup.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "ETAG".
*/
public class ETagDao extends AbstractDao<ETag, String> {

    public static final String TABLENAME = "ETAG";

    /**
     * Properties of entity ETag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is also cursor offset 0 and bind index 1; the true flag marks this text id as
         * the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property RetailPrice = new Property(3, String.class, "retailPrice", false, "RETAIL_PRICE");
    }

    /**
     * Null when the one-argument constructor was used, and attachEntity then passes null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by _queryEUser_Tags and shared by all threads; each caller works on its own
     * thread-local copy.
     */
    private Query<ETag> eUser_TagsQuery;

    public ETagDao(DaoConfig config) {
        super(config);
    }
    
    public ETagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "ETAG", which
        // does nothing when the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ETAG\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"RETAIL_PRICE\" TEXT);"); // 3: retailPrice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ETAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ETag entity) {
        // Resets every slot to NULL first, so a reused statement never keeps a value from the
        // previous entity when a field of this one is null.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String retailPrice = entity.getRetailPrice();
        if (retailPrice != null) {
            stmt.bindString(4, retailPrice);
        }
    }

    /**
     * This overload uses Android's SQLiteStatement and must bind the same slots as the
     * DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ETag entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String retailPrice = entity.getRetailPrice();
        if (retailPrice != null) {
            stmt.bindString(4, retailPrice);
        }
    }

    @Override
    protected final void attachEntity(ETag entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column. With an offset of 5, as when ETAG columns follow another
        // table's columns in a joined row, the id comes from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ETag readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus 0 to 3, so callers can pass cursors whose ETAG columns
        // start after other tables' columns; a SQL NULL becomes a Java null.
        ETag entity = new ETag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // retailPrice
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ETag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRetailPrice(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ETag entity, long rowId) {
        // The text id is the primary key, so the SQLite row id is ignored and the id the entity
        // already holds is returned.
        return entity.getId();
    }
    
    @Override
    public String getKey(ETag entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ETag entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tags" to-many relationship of EUser. */
    public List<ETag> _queryEUser_Tags(String userId) {
        // The lock covers only the lazy build, so two threads cannot both create the shared query;
        // the listing runs outside the lock.
        synchronized (this) {
            if (eUser_TagsQuery == null) {
                QueryBuilder<ETag> queryBuilder = queryBuilder();
                // The USER_ID condition becomes query parameter 0, which setParameter fills with
                // the caller's userId on each call.
                queryBuilder.where(Properties.UserId.eq(null));
                eUser_TagsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting parameter 0 here does not
        // change what another thread's call lists.
        Query<ETag> query = eUser_TagsQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

}
