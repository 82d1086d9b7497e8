/*
 * Exercises check-in by QR code under Robolectric against backend.Server on port 8089. scan draws
 * a string as a real QR image and hands ZXing's decoded result to the scanner activity, and
 * waitForStatus then waits on the scanner's status text. The first test follows one registration
 * from check-in through the reminder alarm and its notification into the check-in tab, and out
 * again. The second covers a code that names no space and a request made while the server is down.
 * The third checks the quick settings tile and its switch-off at logout. Results are read from
 * FileLocalStorage and the shadow AlarmManager.
 */
package com.velsazo.mijnstucommapp.controller.screens.check_in;

import static com.velsazo.mijnstucommapp.ScreenTestSupport.closeStartUpDialogs;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.findText;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.logInAsStudent;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitFor;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitForNextActivity;
import static com.velsazo.mijnstucommapp.ScreenTestSupport.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velsazo.mijnstucommapp.controller.screens.check_in.qr_code_scanner.QRCodeScannerActivity;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginActivity;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage;
import com.velsazo.mijnstucommapp.services.CheckInQuickSettingsTileService;
import com.velsazo.rocwestbrabant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;

/**
 * Check-in by QR code: the scanner from the dashboard, the reminder it arms, and the check-in tab in More.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    /**
     * Reassigned inside the second test after a restart, so tearDown always stops a running
     * instance.
     */
    private Server server;

    @Before
    public void startServer() {
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The camera plays a frame: a QR code of the text, read back by ZXing. */
    private static void scan(QRCodeScannerActivity scanner, String text) throws Exception {
        // The code is encoded into a 200 by 200 matrix, and the same size is used for the pixel
        // array and the luminance source.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // Pixels are laid out row by row: index i is x = i % 200 and y = i / 200, so i = 401 is x
        // 1, y 2. Set modules become opaque black and all others opaque white.
        for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        BinaryBitmap frame = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        // decode throws if no code can be read; the result goes to the scanner with no source
        // image attached.
        scanner.barcodeResult(new BarcodeResult(new QRCodeReader().decode(frame), null));
    }

    private static void waitForStatus(QRCodeScannerActivity scanner, String text) throws InterruptedException {
        // The scanner writes its messages to the status view of the DecoratedBarcodeView.
        TextView status = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getStatusView();
        waitFor(() -> text.equals(status.getText().toString()));
    }

    /** Whether the check-in tab shows the space among the registrations. */
    private static boolean lists(MainActivity main, String space) {
        View list = main.findViewById(R.id.registrationList);
        // The list is null while the check-in tab is not shown, and then false is returned instead
        // of throwing, so waitFor keeps polling.
        return list != null && findText(list, space) != null;
    }

    private static QRCodeScannerActivity openScanner(MainActivity main, int buttonId) throws InterruptedException {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(buttonId).performClick();
        // The scanner is built from the very intent that was started, so whatever that intent
        // carries reaches it.
        Intent intent = waitForNextActivity(main);
        assertEquals(QRCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scanFromTheDashboardChecksInTheReminderOpensTheCheckInTabAndScanningAgainChecksOut() throws Exception {
        MainActivity main = logInAsStudent();
        // A first start shows What's new and the start-up dialogs over the dashboard; the user closes them first.
        closeStartUpDialogs(main);
        QRCodeScannerActivity scanner = openScanner(main, R.id.checkInButton);
        // Checks in at space 1 on the local server.
        scan(scanner, "http://localhost:8089/spaces/1");
        waitForStatus(scanner, "Ingecheckt bij Studieplein B0.01");
        // Stored under the id the server gave it, with the reminder an hour (the space's frequency) from now.
        assertEquals(1, FileLocalStorage.getInstance().getSpaceRegistrations().size());
        assertTrue(FileLocalStorage.getInstance().getSpaceRegistrations().get(0).getId() > 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 3600_000 ms is one hour; the 1000 ms margin allows for time passing between arming the
        // alarm and this check.
        assertEquals(SystemClock.elapsedRealtime() + 3600_000, alarm.triggerAtTime, 1000);

        // Firing the alarm sends its PendingIntent, which posts the reminder.
        alarms().fireAlarm(alarm);
        waitIdle(5);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("check_in_reminder", reminder.getChannelId());
        assertEquals("Vergeet niet in te checken bij Studieplein B0.01", reminder.extras.getString(Notification.EXTRA_TEXT));
        // Re-armed for the next hour, as the same alarm that checking out cancels.
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        // The fired and the re-armed alarm are compared by the flags of their PendingIntents.
        assertEquals(shadowOf(alarm.operation).getFlags(), shadowOf(next.operation).getFlags());

        // The tap opens the main screen at the check-in tab (in More), which lists both registrations from the server.
        Intent[] stack = shadowOf(reminder.contentIntent).getSavedIntents();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, stack[stack.length - 1]).setup().get();
        // Registrations load from the server, so the test polls until both spaces are listed.
        waitFor(() -> lists(opened, "Studieplein B0.01") && lists(opened, "Bibliotheek"));

        // (The start-up dialogs show over it, as on any start of the main screen.) The same code again checks out.
        closeStartUpDialogs(opened);
        scanner = openScanner(opened, R.id.scanButton);
        // Another host with the same /spaces/1 path is treated as the same space, and because it
        // is already checked in, this scan checks out.
        scan(scanner, "https://rooms.example/spaces/1");
        waitForStatus(scanner, "Uitgecheckt bij Studieplein B0.01");
        assertTrue(FileLocalStorage.getInstance().getSpaceRegistrations().isEmpty());
        // Checking out leaves no alarm scheduled at all.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void aCodeOfNoSpaceAndARefusedRequestSaySoAndScanAgain() throws Exception {
        logInAsStudent();
        waitIdle(20);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        // Plain text that is not a space address is rejected before any request is made.
        scan(scanner, "Welkom bij de open dag");
        waitForStatus(scanner, "Deze QR-code hoort niet bij een ruimte");
        // With the server down, the check-in request fails.
        server.stop();
        scan(scanner, "https://rooms.example/spaces/1");
        waitForStatus(scanner, "Inchecken is niet gelukt, probeer het opnieuw");
        // Restarted so that tearDown stops a running server. The checks below show that the failed
        // attempt stored nothing and armed no alarm.
        server = Server.start(8089);
        assertTrue(FileLocalStorage.getInstance().getSpaceRegistrations().isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void theTileIsOnForALoggedInStudentAndOpensTheScannerInANewTask() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName tile = new ComponentName(app, CheckInQuickSettingsTileService.class);
        MainActivity main = logInAsStudent();
        // Logging in has already enabled the tile's service component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(tile));
        closeStartUpDialogs(main);
        CheckInQuickSettingsTileService service = Robolectric.buildService(CheckInQuickSettingsTileService.class).create().get();
        service.onTileAdded();
        service.onStartListening();
        // STATE_INACTIVE shows the tile as available but not switched on.
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        assertEquals("Inchecken met een QR-code", service.getQsTile().getContentDescription().toString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        service.onClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The flag is required because the start comes from a service, not from an activity.
        assertTrue((scanner.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Logged out from More, the next screen (login) turns the tile off.
        main.findViewById(R.id.More).performClick();
        waitIdle(10);
        main.findViewById(R.id.logoutRow).performClick();
        waitIdle(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen is built from the intent that logging out started.
        Robolectric.buildActivity(LoginActivity.class, waitForNextActivity(main)).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(tile));
    }
}
