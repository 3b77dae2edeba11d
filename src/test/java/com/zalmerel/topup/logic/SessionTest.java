package com.zalmerel.topup.logic;

import com.zalmerel.topup.AppTest;
import com.zalmerel.topup.persistence.impl.IUser;
import com.zalmerel.topup.view.common.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SessionTest extends AppTest {

    @Test
    public void loginIsStoredAsTheSessionAndClosedAgain() {
        Outcome login = await(o -> controller().loginService(o::set, BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD));
        assertTrue(login.success);

        String id = Utils.getSessionId(RuntimeEnvironment.getApplication());
        assertEquals(BackendStore.RESELLER_ID, id);
        controller().cacheClear();
        IUser user = controller().getSession(id);
        assertEquals(BackendStore.RESELLER_EMAIL, user.getUsername());
        assertEquals(Long.valueOf(BackendStore.RESELLER_CREDIT), user.getCredit());
        assertEquals(1, controller().sessionOpened().size());
        // The stored token authorizes the next calls.
        server.store().authenticate(Utils.createToken(user.getToken(), user.getTokenType()));

        assertTrue(controller().closedSession(id));
        assertEquals("", Utils.getSessionId(RuntimeEnvironment.getApplication()));
        assertTrue(controller().sessionOpened().isEmpty());
    }
}
