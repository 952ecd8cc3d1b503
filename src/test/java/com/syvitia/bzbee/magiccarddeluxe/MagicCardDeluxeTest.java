/*
 * Checks the game activity's lifecycle effects under Robolectric: what it starts, stores, logs and
 * sets on launch, what a second launch keeps, what pause and destroy do, how activity results are
 * routed and how the network type is read. The stub SDKs record their calls as log lines, which
 * Game.log reads back by tag. Preferences and broadcast intents are read straight from the
 * Robolectric application, so within one test a later launch sees what an earlier one left.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.ShortcutUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MagicCardDeluxeTest
{
    private static SharedPreferences preferences()
    {
        // The same preferences file the app writes through PreferencesMgr; the device id and first
        // login time are read from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesMgr.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static int shortcutRequests()
    {
        // Counts shortcut install broadcasts over the whole test, so a second launch that
        // broadcast again would push the count above one.
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (ShortcutUtil.ACTION_INSTALL_SHORTCUT.equals(intent.getAction())) count++;
        return count;
    }

    @Test
    public void start() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();

        // The activity starts PushService twice: first with the dump directory and upload URL,
        // then with no extras, and the test checks them in that order.
        Intent withDump = shadowOf(activity).getNextStartedService();
        assertEquals(PushService.class.getName(), withDump.getComponent().getClassName());
        String dumpDir = withDump.getStringExtra(PushService.DUMP_FILE_DIR);
        assertTrue(new File(dumpDir).isDirectory());
        // The directory handed to the service must exist already and be the same path that
        // HandlerMisc reports.
        assertEquals(dumpDir, HandlerMisc.getDumpFilePath());
        assertTrue(withDump.getExtras().containsKey(PushService.DUMP_FILE_URL));
        Intent again = shadowOf(activity).getNextStartedService();
        assertEquals(PushService.class.getName(), again.getComponent().getClassName());
        assertNull(again.getExtras());

        String deviceId = preferences().getString(Initializer.KEY_DEVICE_ID, null);
        // The Initializer log must contain both the stored device id and the version string 1.0.
        assertTrue(Game.log(Initializer.TAG).containsAll(Arrays.asList(deviceId, "1.0")));
        assertTrue(preferences().getLong("first_login_time", 0) > 0);
        assertEquals(1, shortcutRequests());
        // A first launch reports run-before false and then a Launch event whose data and currency
        // are empty, which the stub's format shows as the double space.
        assertEquals(Arrays.asList("connect run before false", "event Launch  "), Game.log("AdXConnect"));
        assertEquals(Arrays.asList("connect YOUR_TAPJOY_APP_ID"), Game.log("TapjoyConnect"));
        // Keep-screen-on and sensor landscape are both set by the time the activity has started.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void secondStartKeepsDeviceIdAndFirstRunFlags() throws Exception
    {
        Game.start();
        String deviceId = preferences().getString(Initializer.KEY_DEVICE_ID, null);
        long firstLogin = preferences().getLong("first_login_time", 0);

        // The second launch sees the first one's preferences: the device id and first login time
        // must stay unchanged, and no further shortcut is broadcast.
        MagicCardDeluxe activity = Game.start().get();

        assertEquals(deviceId, preferences().getString(Initializer.KEY_DEVICE_ID, null));
        assertEquals(firstLogin, preferences().getLong("first_login_time", 0));
        assertEquals(1, shortcutRequests());
        List<String> adx = Game.log("AdXConnect");
        // Each launch adds a connect line and then an event line, so the second launch's connect
        // line is second to last and must report true.
        assertEquals("connect run before true", adx.get(adx.size() - 2));
    }

    @Test
    public void resumeAndPause() throws Exception
    {
        ActivityController<MagicCardDeluxe> app = Game.start();
        // Both calls are logged by the time Game.start returns.
        assertEquals(Arrays.asList("initialize YOUR_METAPS_APP_ID"), Game.log("metaps"));
        assertEquals(Arrays.asList("activateApp"), Game.log("AppEventsLogger"));

        app.pause();

        // Pause appends deactivateApp after the earlier activateApp.
        assertEquals(Arrays.asList("activateApp", "deactivateApp"), Game.log("AppEventsLogger"));
    }

    @Test
    public void destroyCancelsDialogsThenTerminatesBilling() throws Exception
    {
        ActivityController<MagicCardDeluxe> app = Game.start();
        // Message 10089, with a URL and a title, opens a dialog that the destroy must close.
        Game.send(10089, "http://notice.example/", "Notice");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        app.pause().stop().destroy();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Destroy leaves the dialog closed and logs exactly one billing terminate.
        assertEquals(Arrays.asList("terminate"), Game.log(HandlerBilling.TAG));
    }

    @Test
    public void activityResultsGoToAccountFor1001Only() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();

        // A request code other than the account's recovery code must not reach HandlerAccount.
        activity.onActivityResult(1002, Activity.RESULT_OK, null);
        assertTrue(Game.log(HandlerAccount.TAG).isEmpty());

        activity.onActivityResult(HandlerAccount.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, Activity.RESULT_OK, null);
        // The account handler logs the raw result code, and RESULT_OK is -1.
        assertEquals(Arrays.asList("account recovery result -1"), Game.log(HandlerAccount.TAG));
    }

    @Test
    public void networkTypeOfTheActiveNetwork() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The result is the active network's type, here TYPE_WIFI.
        assertEquals(ConnectivityManager.TYPE_WIFI, MagicCardDeluxe.getNetworkType());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the method returns 0 instead of failing.
        assertEquals(0, MagicCardDeluxe.getNetworkType());
    }
}
