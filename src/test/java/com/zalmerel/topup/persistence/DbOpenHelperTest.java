/*
 * Checks that DbOpenHelper upgrades a schema-version 3 file to version 4 without losing rows. The
 * test builds the old ETOPUPS table by hand, inserts one row, then opens the file through the
 * helper and reads and writes the result with greenDAO.
 */
package com.zalmerel.topup.persistence;

import android.database.sqlite.SQLiteDatabase;

import com.zalmerel.topup.AppTest;
import com.zalmerel.topup.persistence.entities.DaoMaster;
import com.zalmerel.topup.persistence.entities.DaoSession;
import com.zalmerel.topup.persistence.entities.ETopupHistory;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.migration.DbOpenHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DbOpenHelperTest extends AppTest {

    @Test
    public void upgradesAVersion3DatabaseKeepingItsRows() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v3.db");
        SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This version 3 table has no PAID column, so saving paid later shows that the upgrade
        // added it.
        v3.execSQL("CREATE TABLE \"ETOPUPS\" (\"ID\" TEXT PRIMARY KEY NOT NULL ,\"STORE_ID\" INTEGER,"
                + "\"CREATED\" INTEGER,\"DESTINATION\" TEXT,\"STATUS\" INTEGER,\"STATUS_MESSAGE\" TEXT,"
                + "\"TRANSATION_ID\" TEXT,\"RETAIL_PRICE\" REAL,\"LINAGE\" TEXT,\"PUBLIC_PRICE\" REAL,"
                + "\"USER_NAME\" TEXT,\"OFFER_ID\" INTEGER,\"TAG_ID\" TEXT)");
        v3.execSQL("INSERT INTO ETOPUPS (ID, DESTINATION, STATUS) VALUES ('t1', '52222222', 0)");
        v3.setVersion(3);
        v3.close();

        // Opening for writing is what moves the file from version 3, the version set on it, to
        // version 4.
        SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication(), file.getPath(), null).getWritableDatabase();
        assertEquals(4, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();
        ETopups kept = session.getETopupsDao().load("t1");
        assertEquals("52222222", kept.getDestination());
        kept.setPaid(true);
        session.getETopupsDao().update(kept);
        // Inserting into the history table checks that the table exists after the upgrade.
        session.getETopupHistoryDao().insert(new ETopupHistory());

        // Clearing the session's identity scope makes the next load read the row from the database
        // instead of returning the cached object.
        session.clear();
        assertTrue(session.getETopupsDao().load("t1").getPaid());
        assertEquals(1, session.getETopupHistoryDao().count());
    }
}
