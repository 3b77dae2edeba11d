package com.zalmerel.topup.persistence.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalmerel.topup.persistence.entities.DaoMaster;
import com.zalmerel.topup.persistence.migration.task.MigrationV3;
import com.zalmerel.topup.persistence.migration.task.MigrationV4;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Open helper of the app database. A new database gets every table from DaoMaster; an older one is
 * brought up to date by the migration tasks, so no table or row is dropped.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    /** One schema change, run when the database is upgraded past its version. */
    public interface Migration {
        Integer getVersion();

        void runMigration(Database db);
    }

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Runs, in version order, each migration above oldVersion and at most newVersion. The upgrade
     * runs inside SQLiteOpenHelper's transaction.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        for (Migration migration : getMigrations()) {
            int version = migration.getVersion();
            if (version > oldVersion && version <= newVersion) {
                migration.runMigration(db);
            }
        }
    }

    /** All migrations sorted by version; the sort is stable, so equal versions keep this order. */
    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV3());
        migrations.add(new MigrationV4());
        Collections.sort(migrations, (a, b) -> a.getVersion().compareTo(b.getVersion()));
        return migrations;
    }
}
