/*
 * Schema step that creates the ETopupHistory table through its greenDAO DAO, passing true so the
 * statement is CREATE TABLE IF NOT EXISTS. Any SQLiteException is swallowed, so the step does not
 * abort the upgrade.
 */
package com.zalmerel.topup.persistence.migration.task;

import android.database.sqlite.SQLiteException;

import com.zalmerel.topup.persistence.entities.ETopupHistoryDao;
import com.zalmerel.topup.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV3 implements DbOpenHelper.Migration {
    @Override
    public Integer getVersion() {
        return 4;
    }

    @Override
    public void runMigration(Database db) {
        try {
            ETopupHistoryDao.createTable(db,true);
        }catch (SQLiteException ignored){}
    }
}
