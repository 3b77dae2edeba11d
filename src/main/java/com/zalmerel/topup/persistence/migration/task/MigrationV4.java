/*
 * Adds the Paid column to ETOPUPS as INTEGER, taking the column name from ETopupsDao so it matches
 * the DAO mapping.
 */
package com.zalmerel.topup.persistence.migration.task;

import android.database.sqlite.SQLiteException;

import com.zalmerel.topup.persistence.entities.ETopupsDao;
import com.zalmerel.topup.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV4  implements DbOpenHelper.Migration {

    @Override
    public Integer getVersion() {
        return 4;
    }

    @Override
    public void runMigration(Database db) {
        try {
            // SQLite rejects adding a column that already exists, and the catch absorbs that, so a
            // rerun leaves the table unchanged.
            db.execSQL("ALTER TABLE ETOPUPS ADD COLUMN '" + ETopupsDao.Properties.Paid.columnName + "' " + "INTEGER;");
        }catch (SQLiteException ignored){}
    }
}
