package com.zalmerel.topup.view;

import android.Manifest;
import android.app.Activity;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.SplashActivity;
import com.zalmerel.topup.view.activity.other.InfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendStore;
import backend.NautaMail;

/**
 * Starts the app as Android does (its content providers, then the launcher activity), with the
 * stand-ins up, and prints each screen it reaches:
 * Splash, the storage permission, Info, Main, then Main after logging in with the seeded user.
 * Not part of the suite: README's start command runs it (-Dtest=AppLauncher).
 */
public class AppLauncher extends ScreenTest {

    private NautaMail mail;

    @Before
    public void startMail() throws Exception {
        mail = NautaMail.start(server.store());
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println(texts(root(activity)));
    }

    @Test
    public void start() throws Exception {
        startProviders();
        print(Robolectric.buildActivity(SplashActivity.class).setup().get());
        System.out.println("(the user grants the storage permission)");
        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runServices();
        idleFor(1000);
        InfoActivity info = next(InfoActivity.class);
        print(info);
        System.out.println("(the user taps Continuar)");
        info.findViewById(R.id.btnContinue).performClick();
        MainActivity main = next(MainActivity.class);
        idleFor(200);
        print(main);
        System.out.println("(the user logs in as " + BackendStore.RESELLER_EMAIL + ")");
        print(logIn(main, BackendStore.RESELLER_EMAIL, BackendStore.RESELLER_PASSWORD));
    }
}
