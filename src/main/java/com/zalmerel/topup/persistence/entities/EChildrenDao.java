/*
 * Maps EChildren objects to rows of the ECHILDREN table for greenDAO. createTable and dropTable
 * manage the schema, bindValues copies fields into insert and update statements, and readEntity
 * and readKey copy cursor columns back. Column positions are fixed by the Properties ordinals, so
 * the SQL, the binding indexes and the cursor offsets must all change together. The DAO also
 * injects its session into each attached entity and serves the lazy children list of an EUser
 * through a cached, thread-local query.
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
 * DAO for table "ECHILDREN".
*/
public class EChildrenDao extends AbstractDao<EChildren, String> {

    /**
     * Table name as created by createTable; the quoted name in its SQL must match.
     */
    public static final String TABLENAME = "ECHILDREN";

    /**
     * Properties of entity EChildren.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's cursor offset and one less than its bind index.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Column compared in the query behind EUser's children list.
         */
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Credit = new Property(2, Long.class, "credit", false, "CREDIT");
        public final static Property PhoneNumber = new Property(3, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property FullName = new Property(4, String.class, "fullName", false, "FULL_NAME");
        public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property Ci = new Property(7, String.class, "ci", false, "CI");
        public final static Property UserStatus = new Property(8, Long.class, "userStatus", false, "USER_STATUS");
        public final static Property SecretToken = new Property(9, String.class, "secretToken", false, "SECRET_TOKEN");
        /**
         * Boolean columns are stored as INTEGER 0 or 1.
         */
        public final static Property Enable = new Property(10, Boolean.class, "enable", false, "ENABLE");
        public final static Property Sterile = new Property(11, Boolean.class, "sterile", false, "STERILE");
        public final static Property Linage = new Property(12, String.class, "linage", false, "LINAGE");
        public final static Property UserName = new Property(13, String.class, "userName", false, "USER_NAME");
        public final static Property CountTopup = new Property(14, Long.class, "countTopup", false, "COUNT_TOPUP");
        public final static Property CountSuccessTopup = new Property(15, Long.class, "countSuccessTopup", false, "COUNT_SUCCESS_TOPUP");
        /**
         * Last column, ordinal 16; the table holds 17 columns in all.
         */
        public final static Property Email = new Property(16, String.class, "email", false, "EMAIL");
    }

    /**
     * Null when built with the single-argument constructor; attachEntity then hands entities a
     * null session, and their getUser throws.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and reused, with only its parameter changed per call.
     */
    private Query<EChildren> eUser_ChildrenQuery;

    public EChildrenDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it to each entity it attaches.
     */
    public EChildrenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, creating it again
        // is an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, which readEntity uses as cursor
        // offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"ECHILDREN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"CREDIT\" INTEGER," + // 2: credit
                "\"PHONE_NUMBER\" TEXT," + // 3: phoneNumber
                "\"FULL_NAME\" TEXT," + // 4: fullName
                "\"NICK_NAME\" TEXT," + // 5: nickName
                "\"ADDRESS\" TEXT," + // 6: address
                "\"CI\" TEXT," + // 7: ci
                "\"USER_STATUS\" INTEGER," + // 8: userStatus
                "\"SECRET_TOKEN\" TEXT," + // 9: secretToken
                "\"ENABLE\" INTEGER," + // 10: enable
                "\"STERILE\" INTEGER," + // 11: sterile
                "\"LINAGE\" TEXT," + // 12: linage
                "\"USER_NAME\" TEXT," + // 13: userName
                "\"COUNT_TOPUP\" INTEGER," + // 14: countTopup
                "\"COUNT_SUCCESS_TOPUP\" INTEGER," + // 15: countSuccessTopup
                "\"EMAIL\" TEXT);"); // 16: email
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every row; with ifExists false, a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECHILDREN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EChildren entity) {
        // Statements are reused between entities, so bindings are cleared first. A null field is
        // then left unbound and written as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id is left unbound, so insert sends NULL to the NOT NULL primary key.
        if (id != null) {
            // Bind indexes start at 1, so ordinal 0 (id) binds to 1 and ordinal 16 (email) binds
            // to 17.
            stmt.bindString(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Long credit = entity.getCredit();
        if (credit != null) {
            stmt.bindLong(3, credit);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(4, phoneNumber);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(5, fullName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String ci = entity.getCi();
        if (ci != null) {
            stmt.bindString(8, ci);
        }
 
        Long userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindLong(9, userStatus);
        }
 
        String secretToken = entity.getSecretToken();
        if (secretToken != null) {
            stmt.bindString(10, secretToken);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            // true binds 1 and false binds 0, matching the getShort(...) != 0 read in readEntity.
            stmt.bindLong(11, enable ? 1L: 0L);
        }
 
        Boolean sterile = entity.getSterile();
        if (sterile != null) {
            stmt.bindLong(12, sterile ? 1L: 0L);
        }
 
        String linage = entity.getLinage();
        if (linage != null) {
            stmt.bindString(13, linage);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(14, userName);
        }
 
        Long countTopup = entity.getCountTopup();
        if (countTopup != null) {
            stmt.bindLong(15, countTopup);
        }
 
        Long countSuccessTopup = entity.getCountSuccessTopup();
        if (countSuccessTopup != null) {
            stmt.bindLong(16, countSuccessTopup);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(17, email);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EChildren entity) {
        // Same bindings as the DatabaseStatement version, for a raw SQLiteStatement; both must
        // change together with the columns.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Long credit = entity.getCredit();
        if (credit != null) {
            stmt.bindLong(3, credit);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(4, phoneNumber);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(5, fullName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String ci = entity.getCi();
        if (ci != null) {
            stmt.bindString(8, ci);
        }
 
        Long userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindLong(9, userStatus);
        }
 
        String secretToken = entity.getSecretToken();
        if (secretToken != null) {
            stmt.bindString(10, secretToken);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(11, enable ? 1L: 0L);
        }
 
        Boolean sterile = entity.getSterile();
        if (sterile != null) {
            stmt.bindLong(12, sterile ? 1L: 0L);
        }
 
        String linage = entity.getLinage();
        if (linage != null) {
            stmt.bindString(13, linage);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(14, userName);
        }
 
        Long countTopup = entity.getCountTopup();
        if (countTopup != null) {
            stmt.bindLong(15, countTopup);
        }
 
        Long countSuccessTopup = entity.getCountSuccessTopup();
        if (countSuccessTopup != null) {
            stmt.bindLong(16, countSuccessTopup);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(17, email);
        }
    }

    @Override
    protected final void attachEntity(EChildren entity) {
        super.attachEntity(entity);
        // Gives the entity the session that getUser needs to load its EUser.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block; a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EChildren readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 17 columns start in the row. For a plain query it is 0, so
        // email is column 16; if another entity's 17 columns come first, it is 17 and email is
        // column 33.
        EChildren entity = new EChildren( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // credit
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phoneNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fullName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ci
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // userStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // secretToken
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // enable
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // sterile
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // linage
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userName
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // countTopup
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // countSuccessTopup
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // email
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EChildren entity, int offset) {
        // Refills an existing object in place, column by column, with the same offsets and null
        // rules as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCredit(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPhoneNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFullName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserStatus(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSecretToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero value reads as true, so 1 gives true and 0 gives false.
        entity.setEnable(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setSterile(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLinage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCountTopup(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setCountSuccessTopup(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setEmail(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    @Override
    protected final String updateKeyAfterInsert(EChildren entity, long rowId) {
        // The key is the String id set by the caller. The SQLite rowId is not used because the
        // primary key is TEXT, not a generated number.
        return entity.getId();
    }
    
    @Override
    public String getKey(EChildren entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EChildren entity) {
        // Entities without an id count as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Loaded entities may be changed and written back with update.
        return true;
    }
    
    /** Internal query to resolve the "children" to-many relationship of EUser. */
    public List<EChildren> _queryEUser_Children(String userId) {
        // The lock lets only one thread build and store the cached query.
        synchronized (this) {
            if (eUser_ChildrenQuery == null) {
                QueryBuilder<EChildren> queryBuilder = queryBuilder();
                // null is a placeholder for the one parameter; each call fills it in with
                // setParameter(0, userId).
                queryBuilder.where(Properties.UserId.eq(null));
                eUser_ChildrenQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot disturb
        // a query another thread is running.
        Query<EChildren> query = eUser_ChildrenQuery.forCurrentThread();
        query.setParameter(0, userId);
        // Example: userId "u1" lists every ECHILDREN row whose USER_ID is "u1", or an empty list
        // if there are none.
        return query.list();
    }

}
