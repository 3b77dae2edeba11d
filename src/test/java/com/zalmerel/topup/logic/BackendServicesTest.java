package com.zalmerel.topup.logic;

import android.content.Intent;

import com.zalmerel.topup.AppTest;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.service.OfferService;
import com.zalmerel.topup.persistence.domain.SendTopup;
import com.zalmerel.topup.persistence.domain.TransferCredit;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopupByTagTemp;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.view.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import backend.BackendStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ApplicationController's REST services against the backend stand-in (issue 4). */
public class BackendServicesTest extends AppTest {

    private BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in as LoginActivity does and gives the Authorization value the screens build. */
    private String login(String user, String password) {
        Outcome login = await(o -> controller().loginService(o::set, user, password));
        assertTrue(String.valueOf(login.result), login.success);
        app().reloadSession();
        IUser session = app().getSession();
        return Utils.createToken(session.getToken(), session.getTokenType());
    }

    private static SendTopup topup(long offerId, double publicPrice, String... recipients) {
        SendTopup send = new SendTopup();
        send.OperatorID = 161L;
        send.ProductID = offerId;
        send.ProductValue = publicPrice;
        send.Recipients = Arrays.asList(recipients);
        return send;
    }

    @Test
    public void wrongPasswordIsRefusedAndOpensNoSession() {
        Outcome login = await(o -> controller().loginService(o::set,
                BackendStore.RESELLER_EMAIL, "not-" + BackendStore.RESELLER_PASSWORD));

        assertFalse(login.success);
        // 500 is the app's "server refused" branch: the stand-in's error_description was read.
        assertEquals(500, login.result.get("code"));
        assertTrue(controller().sessionOpened().isEmpty());
        assertEquals("", Utils.getSessionId(app()));
    }

    @Test
    public void sendChargesOnlyTheValidRecipientAndTagsBoth() {
        String token = login(BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD);
        ETag tag = new ETag();
        tag.setName("Vecinos");
        controller().addTag(tag);

        // Offer 2 "Recarga 20": public 20, retail 18; "12345" is not a valid Cubacel number.
        Outcome sent = await(o -> controller().sendTopupsService(o::set, token,
                topup(2, 20.0, "5352345678", "12345"), BackendStore.RESELLER_EMAIL, tag));

        assertTrue(String.valueOf(sent.result), sent.success);
        // The body is the toast text as it is, accents and all.
        assertEquals("Recargas enviadas: 1 de 2 exitosas. Crédito: 982", sent.result.get("message"));
        BackendStore store = server.store();
        assertEquals(982, store.user(BackendStore.RESELLER_EMAIL).credit);
        List<BackendStore.Topup> made = store.topups();
        assertEquals(2, made.size());
        assertEquals(BackendStore.TOPUP_SUCCESS, made.get(0).status);
        assertEquals(BackendStore.TOPUP_INVALID_DESTINATION, made.get(1).status);
        for (String phone : Arrays.asList("5352345678", "12345")) {
            ETopupByTagTemp byTag = controller().getTopupByTagTemp(phone);
            assertEquals(tag.getId(), byTag.getTagId());
            assertEquals("Vecinos", byTag.getTagName());
        }
    }

    @Test
    public void myTopupsOfALocalDayLandInTheStoreWithTheirInstant() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A device at UTC-5: the local day 2024-02-29 runs to 2024-03-01T04:59:59 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            // The offers seeded on first start, as OfferService does it.
            Robolectric.buildIntentService(OfferService.class, new Intent()).handleIntent();
            String token = login(BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD);
            BackendStore store = server.store();
            Instant sent = Instant.parse("2024-03-01T03:30:00Z");
            store.setClock(Clock.fixed(sent, ZoneOffset.UTC));
            store.sendTopups(store.user(BackendStore.RESELLER_EMAIL), 1L, 161L, 10.0,
                    Collections.singletonList("5352345678"));
            store.sendTopups(store.user(BackendStore.CHILD_EMAIL), 1L, 161L, 10.0,
                    Collections.singletonList("5353456789"));

            // The range as RechargeActivity.OnSyncRecharge builds it: local day bounds, in UTC.
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String from = utc.format(local.parse("2024-02-29T00:00:00"));
            String to = utc.format(local.parse("2024-02-29T23:59:59"));
            Outcome mine = await(o -> controller().myTopupsService(o::set, token, from, to,
                    BackendStore.RESELLER_EMAIL));

            assertTrue(String.valueOf(mine.result), mine.success);
            assertEquals(1, mine.result.get("count"));
            List<ETopups> stored = controller().getTopupsByRange(local.parse("2024-02-29T00:00:00"),
                    local.parse("2024-02-29T23:59:59"), null);
            assertEquals(1, stored.size());
            ETopups topup = stored.get(0);
            assertEquals("5352345678", topup.getDestination());
            assertEquals(Long.valueOf(BackendStore.TOPUP_SUCCESS), topup.getStatus());
            assertEquals(BackendStore.RESELLER_EMAIL, topup.getUserName());
            assertEquals(new Date(sent.toEpochMilli()), topup.getCreated());
            assertEquals("Recarga 10", topup.getOffer().getNameUnique());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void transferLargerThanTheCreditIsRefusedAndMovesNothing() {
        String token = login(BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD);
        TransferCredit transfer = new TransferCredit();
        transfer.DestinationUserId = BackendStore.CHILD_ID;
        transfer.Credit = (double) (BackendStore.RESELLER_CREDIT + 1);

        Outcome outcome = await(o -> controller().transferCreditService(o::set, token, transfer));

        assertFalse(outcome.success);
        assertEquals(500, outcome.result.get("code"));
        BackendStore store = server.store();
        assertEquals(BackendStore.RESELLER_CREDIT, store.user(BackendStore.RESELLER_EMAIL).credit);
        assertEquals(BackendStore.CHILD_CREDIT, store.user(BackendStore.CHILD_ID).credit);
    }
}
