/*
 * Maps EUser objects to rows of the EUSER SQLite table and back for greenDAO's AbstractDao, keyed
 * by the String id. createTable and dropTable manage the table itself. The two bindValues methods
 * write an entity's sixteen fields into statement parameters 1 to 16, and the two readEntity
 * methods read them back from cursor columns offset + 0 to offset + 15, both in the order of the
 * Properties ordinals. Booleans are stored as INTEGER 1 or 0, and null fields stay SQL NULL. When
 * the DAO is built with a DaoSession, attachEntity hands that session to each entity.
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
 * DAO for table "EUSER".
*/
public class EUserDao extends AbstractDao<EUser, String> {

    /**
     * createTable and dropTable spell "EUSER" out literally rather than using this constant, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "EUSER";

    /**
     * Properties of entity EUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal: readEntity reads it at offset + ordinal and
         * bindValues binds it at ordinal + 1. For example, Credit has ordinal 3, so it is read at
         * offset + 3 and bound to parameter 4. The true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property PasswordNauta = new Property(1, String.class, "passwordNauta", false, "PASSWORD_NAUTA");
        public final static Property UserNauta = new Property(2, String.class, "userNauta", false, "USER_NAUTA");
        /**
         * Long properties map to INTEGER columns, so a value larger than Java's long range cannot
         * be stored.
         */
        public final static Property Credit = new Property(3, Long.class, "credit", false, "CREDIT");
        /**
         * Boolean properties share INTEGER storage with the Long ones; readEntity decodes them as
         * "non-zero is true", so a stored 2 also reads back as true.
         */
        public final static Property Session = new Property(4, Boolean.class, "session", false, "SESSION");
        public final static Property Roles = new Property(5, String.class, "roles", false, "ROLES");
        public final static Property Username = new Property(6, String.class, "username", false, "USERNAME");
        public final static Property FullName = new Property(7, String.class, "fullName", false, "FULL_NAME");
        public final static Property EmailToken = new Property(8, String.class, "emailToken", false, "EMAIL_TOKEN");
        public final static Property Enable = new Property(9, Boolean.class, "enable", false, "ENABLE");
        public final static Property UserStatus = new Property(10, Long.class, "userStatus", false, "USER_STATUS");
        public final static Property Sterile = new Property(11, Boolean.class, "sterile", false, "STERILE");
        public final static Property CountChildren = new Property(12, Long.class, "countChildren", false, "COUNT_CHILDREN");
        public final static Property Token = new Property(13, String.class, "token", false, "TOKEN");
        public final static Property TokenType = new Property(14, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static Property Expires_in = new Property(15, Long.class, "expires_in", false, "EXPIRES_IN");
    }

    /**
     * Passed to every entity in attachEntity. It stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * Without a session, attachEntity gives each entity a null session.
     */
    public EUserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is also kept in this class's own field, because attachEntity reads it from
     * there.
     */
    public EUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set to true, the statement becomes CREATE TABLE IF NOT EXISTS "EUSER"
        // and does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must follow the Properties ordinals and the bind indexes. ID is TEXT
        // PRIMARY KEY NOT NULL, so SQLite rejects a row whose id is left unbound (NULL).
        db.execSQL("CREATE TABLE " + constraint + "\"EUSER\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PASSWORD_NAUTA\" TEXT," + // 1: passwordNauta
                "\"USER_NAUTA\" TEXT," + // 2: userNauta
                "\"CREDIT\" INTEGER," + // 3: credit
                "\"SESSION\" INTEGER," + // 4: session
                "\"ROLES\" TEXT," + // 5: roles
                "\"USERNAME\" TEXT," + // 6: username
                "\"FULL_NAME\" TEXT," + // 7: fullName
                "\"EMAIL_TOKEN\" TEXT," + // 8: emailToken
                "\"ENABLE\" INTEGER," + // 9: enable
                "\"USER_STATUS\" INTEGER," + // 10: userStatus
                "\"STERILE\" INTEGER," + // 11: sterile
                "\"COUNT_CHILDREN\" INTEGER," + // 12: countChildren
                "\"TOKEN\" TEXT," + // 13: token
                "\"TOKEN_TYPE\" TEXT," + // 14: tokenType
                "\"EXPIRES_IN\" INTEGER);"); // 15: expires_in
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EUser entity) {
        // The statement is reused from row to row and null fields are skipped below rather than
        // bound. Resetting every parameter to NULL first stops a null field from keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // Statement parameters are 1-based, so each field is bound at its ordinal plus one; id has
        // ordinal 0 and goes to parameter 1.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String passwordNauta = entity.getPasswordNauta();
        if (passwordNauta != null) {
            stmt.bindString(2, passwordNauta);
        }
 
        String userNauta = entity.getUserNauta();
        if (userNauta != null) {
            stmt.bindString(3, userNauta);
        }
 
        Long credit = entity.getCredit();
        if (credit != null) {
            stmt.bindLong(4, credit);
        }
 
        // true is stored as 1L and false as 0L; a null Boolean stays NULL, which readEntity turns
        // back into null rather than false.
        Boolean session = entity.getSession();
        if (session != null) {
            stmt.bindLong(5, session ? 1L: 0L);
        }
 
        String roles = entity.getRoles();
        if (roles != null) {
            stmt.bindString(6, roles);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(8, fullName);
        }
 
        String emailToken = entity.getEmailToken();
        if (emailToken != null) {
            stmt.bindString(9, emailToken);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(10, enable ? 1L: 0L);
        }
 
        Long userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindLong(11, userStatus);
        }
 
        Boolean sterile = entity.getSterile();
        if (sterile != null) {
            stmt.bindLong(12, sterile ? 1L: 0L);
        }
 
        Long countChildren = entity.getCountChildren();
        if (countChildren != null) {
            stmt.bindLong(13, countChildren);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(14, token);
        }
 
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(15, tokenType);
        }
 
        // Parameter 16 is the last one and matches EXPIRES_IN, ordinal 15.
        Long expires_in = entity.getExpires_in();
        if (expires_in != null) {
            stmt.bindLong(16, expires_in);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EUser entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String passwordNauta = entity.getPasswordNauta();
        if (passwordNauta != null) {
            stmt.bindString(2, passwordNauta);
        }
 
        String userNauta = entity.getUserNauta();
        if (userNauta != null) {
            stmt.bindString(3, userNauta);
        }
 
        Long credit = entity.getCredit();
        if (credit != null) {
            stmt.bindLong(4, credit);
        }
 
        Boolean session = entity.getSession();
        if (session != null) {
            stmt.bindLong(5, session ? 1L: 0L);
        }
 
        String roles = entity.getRoles();
        if (roles != null) {
            stmt.bindString(6, roles);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(8, fullName);
        }
 
        String emailToken = entity.getEmailToken();
        if (emailToken != null) {
            stmt.bindString(9, emailToken);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(10, enable ? 1L: 0L);
        }
 
        Long userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindLong(11, userStatus);
        }
 
        Boolean sterile = entity.getSterile();
        if (sterile != null) {
            stmt.bindLong(12, sterile ? 1L: 0L);
        }
 
        Long countChildren = entity.getCountChildren();
        if (countChildren != null) {
            stmt.bindLong(13, countChildren);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(14, token);
        }
 
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(15, tokenType);
        }
 
        Long expires_in = entity.getExpires_in();
        if (expires_in != null) {
            stmt.bindLong(16, expires_in);
        }
    }

    @Override
    protected final void attachEntity(EUser entity) {
        super.attachEntity(entity);
        // Gives the entity the session kept at construction; with the one-argument constructor
        // this is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row. A NULL id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EUser readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same reader works
        // when EUSER columns follow other columns. With offset 0 credit is column 3; with offset 5
        // it is column 8. Boolean columns are read with getShort and compared with 0.
        EUser entity = new EUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // passwordNauta
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userNauta
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // credit
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // session
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // roles
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // username
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fullName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // emailToken
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // enable
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // userStatus
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // sterile
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // countChildren
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // token
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tokenType
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // expires_in
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EUser entity, int offset) {
        // Fills an existing entity in place with the same column layout as the constructor form.
        // Every field is overwritten, and NULL columns set the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPasswordNauta(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserNauta(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCredit(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSession(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setRoles(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFullName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmailToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEnable(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setUserStatus(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSterile(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setCountChildren(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setToken(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTokenType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExpires_in(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    @Override
    protected final String updateKeyAfterInsert(EUser entity, long rowId) {
        // The key is the entity's own String id, so the SQLite rowId from the insert is ignored
        // and nothing is written back into the entity.
        return entity.getId();
    }
    
    @Override
    public String getKey(EUser entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EUser entity) {
        // Unlike getKey, this has no null check and needs a non-null entity. A null id counts as
        // having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on EUSER rows.
        return true;
    }
    
}
