/*
 * Helpers for tests that act as the reseller: logging in through the controller, building the auth
 * token from the session, and sending or syncing recharges the way the screens do. Each helper
 * fails the test unless the service callback reports success.
 */
package com.zalmerel.topup.logic;

import com.zalmerel.topup.AppTest;
import com.zalmerel.topup.persistence.domain.SendTopup;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.view.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import backend.BackendStore;

import static org.junit.Assert.assertTrue;

/** Ana logged in, and the calls the screens make with her token. */
abstract class ResellerTest extends AppTest {

    protected IUser login() {
        // await blocks until the callback fills the outcome. The session is then read back by the
        // reseller's id.
        assertTrue(await(o -> controller().loginService(o::set, BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD)).success);
        return controller().getSession(BackendStore.RESELLER_ID);
    }

    protected static String token(IUser user) {
        return Utils.createToken(user.getToken(), user.getTokenType());
    }

    /** What SendRechargeBottomSheet sends: the offer at its public price to the numbers. */
    protected void send(IUser user, long offerId, double price, ETag tag, String... numbers) {
        SendTopup topup = new SendTopup();
        // The operator is fixed at 161. tag may be null for an untagged send.
        topup.OperatorID = 161L;
        topup.ProductID = offerId;
        topup.ProductValue = price;
        topup.Recipients = Arrays.asList(numbers);
        assertTrue(await(o -> controller().sendTopupsService(o::set, token(user), topup, user.getUsername(), tag)).success);
    }

    /** RechargeActivity's sync of today's recharges, the range sent in UTC. */
    protected void syncToday(IUser user) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The bounds Utils gives for now are printed in UTC with no zone suffix, so a local
        // 00:00:00 at UTC-5 goes out as 05:00:00.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = utc.format(Utils.startDate(new Date()));
        String end = utc.format(Utils.endDate(new Date()));
        assertTrue(await(o -> controller().myTopupsService(o::set, token(user), start, end, user.getUsername())).success);
    }
}
