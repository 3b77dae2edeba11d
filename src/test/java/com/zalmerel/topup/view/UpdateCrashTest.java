/*
 * Follows an update offered by `server` from Main's background check to ApkActivity, through its
 * download with DownloadManager and the signature check before the installer. It also covers the
 * crash screen that CustomActivityOnCrash shows. openUpdate runs the check and opens the update
 * from the settings label. completeDownload then acts as DownloadManager, copying the file from
 * the requested URL and broadcasting completion, and downloaded names the file ApkActivity checks.
 * The crash test clears the JVM-wide handler and swaps process killing for ProcessStays so it can
 * read what the error screen's buttons do.
 */
package com.zalmerel.topup.view;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.zalmerel.topup.R;
import com.zalmerel.topup.security.trycatch.CustomErrorActivity;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.activity.SplashActivity;
import com.zalmerel.topup.view.activity.other.ApkActivity;
import com.zalmerel.topup.view.common.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update found by Main's check, from the settings label to the installer; the crash screen. */
public class UpdateCrashTest extends ScreenTest {

    /** Main's update check runs against the stand-in; the user opens the update from the settings label. */
    private ApkActivity openUpdate() {
        MainActivity main = openApp();
        runServices();
        // runServices runs the check. The wait ends once SERVER_SETTING holds a value, and only
        // after that is the label expected to show the offered version.
        await(() -> !Preferences.getStringPreference(application(), "SERVER_SETTING", "").isEmpty());
        drawer(main, R.id.nav_settings);
        View settings = sheet(main, "AppSettingBottomSheet");
        assertTrue(texts(settings).contains("Nueva versión disponible: " + server.apkVersion));
        click(settings, R.id.btnApkSetting);
        return next(ApkActivity.class);
    }

    /** DownloadManager fetches the requested file to its destination and announces it complete. */
    private void completeDownload(ApkActivity apk) throws Exception {
        DownloadManager manager = (DownloadManager) apk.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first one queued, which matches the EXTRA_DOWNLOAD_ID of 0 sent below.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // Fetches the file from the request's URL into its destination, replacing any earlier
        // copy, since one test completes a download twice.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast so that a query on the id reads success.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        apk.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
    }

    private File downloaded(ApkActivity apk) {
        // This is the destination ApkActivity uses: topup_download.apk in the app's external
        // Downloads directory.
        return new File(apk.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "topup_download.apk");
    }

    @Test
    public void updateShowsFeaturesDownloadsAndRefusesAPackageNotSignedAsTheApp() throws Exception {
        ApkActivity apk = openUpdate();
        String screen = texts(root(apk));
        // The installed 2.0.33 is compared with the offered 2.0.34. The feature notes stay hidden
        // until the info row is tapped.
        assertTrue(screen, screen.contains("Versión instalada: 2.0.33"));
        assertTrue(screen.contains("Nueva versión: 2.0.34"));
        assertFalse(screen.contains("resumen de recargas por oferta"));
        click(root(apk), R.id.rlyInfo);
        assertTrue(texts(root(apk)).contains("Versión 2.0.34: resumen de recargas por oferta"));

        // Accepting disables the button and changes its label while `server` counts exactly one
        // download.
        click(root(apk), R.id.btnAceptar);
        Button download = apk.findViewById(R.id.btnAceptar);
        assertEquals("Descargando…", download.getText().toString());
        assertFalse(download.isEnabled());
        await(() -> server.store().apkDownloads() == 1);

        // The stand-in serves a plain zip: no package, no signature.
        completeDownload(apk);
        // The file is kept, but the install is refused with a toast and the screen stays open.
        assertTrue(downloaded(apk).exists());
        assertEquals("¡Ups! Inténtelo de nuevo.", toast());
        assertFalse(apk.isFinishing());
    }

    @Test
    public void aNewerVersionWithFewerPartsOrASuffixIsOffered() {
        // 2.1-beta has fewer parts than the installed version and a suffix, yet it is still
        // offered as newer and the accept button shows.
        server.apkVersion = "2.1-beta";
        ApkActivity apk = openUpdate();
        assertTrue(texts(root(apk)).contains("Nueva versión: 2.1-beta"));
        assertEquals(View.VISIBLE, apk.findViewById(R.id.btnAceptar).getVisibility());
    }

    @Test
    public void onlyAPackageSignedWithTheInstalledKeyGoesToTheInstaller() throws Exception {
        ApkActivity apk = openUpdate();
        click(root(apk), R.id.btnAceptar);
        Signature key = new Signature("0a0b0c0d");
        // The installed app gets one signature and the archive another, so the first completed
        // download is refused with the toast.
        shadowOf(apk.getPackageManager()).getInternalMutablePackageInfo(apk.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = apk.getPackageName();
        archive.signatures = new Signature[]{new Signature("01020304")};
        shadowOf(apk.getPackageManager()).setPackageArchiveInfo(downloaded(apk).getAbsolutePath(), archive);

        completeDownload(apk);
        assertEquals("¡Ups! Inténtelo de nuevo.", toast());

        // Once the archive carries the installed signature, the second completion goes to the
        // installer.
        archive.signatures = new Signature[]{key};
        completeDownload(apk);
        Intent install = shadowOf(apk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's provider rather than a file path, and
        // ApkActivity finishes.
        assertTrue(install.getDataString(), install.getDataString().startsWith("content://com.zalmerel.topup/"));
        assertTrue(apk.isFinishing());
    }

    @Test
    public void downloadWithTheBackendDownLeavesTheAppRunning() {
        ApkActivity apk = openUpdate();
        // With `server` stopped, the test waits for an ApkActivity log that starts with Counter.
        // The screen must stay open with its downloading label.
        server.stop();
        click(root(apk), R.id.btnAceptar);
        await(() -> org.robolectric.shadows.ShadowLog.getLogsForTag(ApkActivity.class.getName()).stream()
                .anyMatch(log -> log.msg.startsWith("Counter")));
        assertFalse(apk.isFinishing());
        assertEquals("Descargando…", ((Button) apk.findViewById(R.id.btnAceptar)).getText().toString());
    }

    @Test
    public void rechazarLeavesTheUpdateForLater() {
        ApkActivity apk = openUpdate();
        // Rechazar asks for confirmation. Accepting stores PENDING_UPDATE_APK and closes the
        // screen.
        click(root(apk), R.id.btnRechazar);
        assertTrue(texts(dialog()).contains("Podrá actualizar más tarde desde Configuración."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preference("PENDING_UPDATE_APK"));
        assertTrue(apk.isFinishing());
    }

    /** The crash screen's buttons end the process; here the test goes on to read what they left. */
    @Implements(value = CustomActivityOnCrash.class, isInAndroidSdk = false)
    public static class ProcessStays {
        /**
         * The body is empty. This shadow only takes effect because the test's Config instruments
         * the library's package.
         */
        @Implementation
        protected static void killCurrentProcess() {
        }
    }

    private CustomErrorActivity errorScreen(Intent intent) {
        // Builds a fresh error screen from the crash's intent so each button is tried on a screen
        // of its own.
        return Robolectric.buildActivity(CustomErrorActivity.class, intent).setup().get();
    }

    @Test
    @Config(instrumentedPackages = "cat.ereza.customactivityoncrash", shadows = ProcessStays.class)
    public void crashShowsTheErrorScreenWhichLogsAndOffersRestartCloseAndSend() throws Exception {
        // The handler is JVM-wide and bound to the application that installed it first; a new
        // process would install it for its own, from its provider, when the app starts.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // startProviders installs the library's handler for this application. The handler is then
        // called directly with a test exception, as though the thread had thrown it.
        startProviders();
        openApp();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Fallo de prueba"));

        // The crash starts CustomErrorActivity, and its intent is kept to rebuild the screen for
        // the close and send buttons.
        CustomErrorActivity error = next(CustomErrorActivity.class);
        Intent crash = error.getIntent();
        assertTrue(texts(root(error)).contains("IllegalStateException: Fallo de prueba"));
        idleFor(200);
        // After the wait, exactly one file exists in the Logs directory, and it holds the
        // exception.
        File[] logs = error.getExternalFilesDir("Logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: Fallo de prueba"));

        // Reiniciar finishes the screen and starts Splash.
        clickText(root(error), "Reiniciar");
        assertTrue(error.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());

        error = errorScreen(crash);
        click(root(error), R.id.closeButton);
        assertTrue(error.isFinishing());

        error = errorScreen(crash);
        idleFor(200); // the log is written
        // Send starts a SENDTO with the subject and the log attached, then finishes the screen.
        click(root(error), R.id.sendButton);
        Intent mail = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("soporte@zalmerel.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Reporte de error de Topup", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new String(Files.readAllBytes(new File(attached.getPath()).toPath()), StandardCharsets.UTF_8).contains("Fallo de prueba"));
        assertTrue(error.isFinishing());
    }
}
