package com.zalmerel.topup.view;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.LoginActivity;
import com.zalmerel.topup.view.activity.MainActivity;

import org.junit.Test;

import backend.BackendStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging in from Main's drawer, a wrong password, forgot and change password, logging out. */
public class LoginTest extends ScreenTest {

    @Test
    public void wrongPasswordIsRefusedThenLoginOpensMainWithTheSession() {
        MainActivity main = openApp();
        // A refused login gives null from logIn and must leave no session at all, not a partial
        // one.
        assertNull(logIn(main, BackendStore.RESELLER_EMAIL, "wrong"));
        assertNull(application().getSession());

        main = logIn(main, BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD);
        assertEquals(BackendStore.RESELLER_EMAIL, application().getSession().getUsername());
        String screen = texts(root(main));
        // Main shows the seeded credit with a "$" and the user's email after a successful login,
        // and the login item leaves the drawer.
        assertTrue(screen, screen.contains("$" + BackendStore.RESELLER_CREDIT));
        assertTrue(screen.contains(BackendStore.RESELLER_EMAIL));
        assertFalse(drawer(main).findItem(R.id.nav_login).isVisible());
        // The session is stored in the app's own database, not on shared storage.
        assertTrue(main.getDatabasePath("topup.db").exists());
        assertFalse(new java.io.File(main.getExternalFilesDir("databases"), "topup.db").exists());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        MainActivity main = openApp();
        drawer(main, R.id.nav_login);
        LoginActivity login = next(LoginActivity.class);
        click(root(login), R.id.forgotPassword);
        type(dialog(), R.id.editText, BackendStore.RESELLER_EMAIL);
        click(dialog(), R.id.btnOk);
        // The reset mail is sent asynchronously, so the test waits until the store's outbox has
        // something before checking that the first mail names the user.
        await(() -> !server.store().outbox().isEmpty());
        assertTrue(server.store().outbox().get(0).contains(BackendStore.RESELLER_EMAIL));
    }

    @Test
    public void changePasswordThenLogOut() {
        MainActivity main = logIn();
        drawer(main, R.id.nav_change_password);
        type(dialog(), R.id.editPassword, BackendStore.RESELLER_PASSWORD);
        type(dialog(), R.id.editNewPassword, "nueva123");
        type(dialog(), R.id.editConfirmNewPassword, "nueva123");
        click(dialog(), R.id.btnOk);
        // The new password counts as changed only once the backend's stored password equals it;
        // the dialog closing alone is not checked.
        await(() -> "nueva123".equals(server.store().user(BackendStore.RESELLER_EMAIL).password));

        drawer(main, R.id.nav_logout);
        // Logging out clears the session, brings the login item back and removes the email from
        // Main's screen.
        assertNull(application().getSession());
        assertTrue(drawer(main).findItem(R.id.nav_login).isVisible());
        assertFalse(texts(root(main)).contains(BackendStore.RESELLER_EMAIL));
    }
}
