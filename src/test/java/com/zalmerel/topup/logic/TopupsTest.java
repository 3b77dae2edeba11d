/*
 * Tests the controller's recharge bookkeeping. A server sync must replace a local recharge that is
 * still processing instead of adding a second row. The repeat-recharge check must count only
 * history from the last twenty-four hours.
 */
package com.zalmerel.topup.logic;

import com.zalmerel.topup.persistence.domain.TopupMail;
import com.zalmerel.topup.persistence.entities.ETopupHistory;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.view.common.Utils;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TopupsTest extends ResellerTest {

    @Test
    public void syncReplacesTheRowStillProcessing() {
        IUser ana = login();
        // The mail robot's answer left the recharge "processing".
        TopupMail mail = new TopupMail();
        mail.destination = "5352222222";
        mail.status = Utils.TOPUPS_STATUS_600;
        mail.offerName = "Recarga 20";
        mail.receivedDate = new Date(System.currentTimeMillis() - 120000);
        // The mail result is handed to the controller as a recharge two minutes old, for the same
        // number the server send uses next.
        controller().upTopups(Collections.singletonList(mail), ana);

        send(ana, 2, 20.0, null, "5352222222");
        syncToday(ana);

        controller().cacheClear();
        List<ETopups> rows = controller().detachAll().getETopupsDao().loadAll();
        // A single row carrying the server's status 0 and store id shows that the synced recharge
        // took the processing row's place.
        assertEquals(1, rows.size());
        assertEquals(Long.valueOf(Utils.TOPUPS_STATUS_0), rows.get(0).getStatus());
        assertEquals(Long.valueOf(server.store().topups().get(0).id), rows.get(0).getStoreId());
    }

    @Test
    public void repeatCheckLooksBackTwentyFourHours() {
        Date now = new Date();
        // 23 hours back is 82,800,000 ms and falls inside the window, while 25 hours back,
        // 90,000,000 ms, falls outside it.
        history("52222222", new Date(now.getTime() - 23 * 3600000L));
        history("53333333", new Date(now.getTime() - 25 * 3600000L));

        assertTrue(controller().isRechargeCurrentDate("52222222D", now));
        assertFalse(controller().isRechargeCurrentDate("53333333", now));
    }

    /**
     * Inserts a history row for offer 2 with the given creation time.
     */
    private void history(String destination, Date created) {
        ETopupHistory row = new ETopupHistory();
        row.setDestination(destination);
        row.setCreated(created);
        row.setUserName("ana@example.com");
        row.setOfferId(2L);
        controller().addTopupHistory(row);
    }
}
