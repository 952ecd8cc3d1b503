/*
 * Robolectric tests that drive HandlerMisc through Game: each starts the activity, sends raw
 * message bytes by id, then checks started intents, log lines, preferences, HTTP requests or
 * messages queued back for the game. The referral tests run a local HttpServer and point the JVM's
 * HTTP proxy at it, so the app's GET of the collect URL arrives there whatever its host. They poll
 * because that request completes off the test thread.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.AdX.tag.AdXConnect;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgNotEmailTool;
import com.syvitia.bzbee.magiccarddeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HandlerMiscTest
{
    @Test
    public void restartRelaunchesTheApp() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();

        // Message 10086 has no fields; the app is expected to start MagicCardDeluxe again with
        // FLAG_ACTIVITY_CLEAR_TOP.
        Game.send(10086);

        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagicCardDeluxe.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void updateRequestOpensTheUrlThenEndsTheProcess() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();

        Game.send(10017, "http://update.example/game");

        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://update.example/game", update.getDataString());
        assertTrue((update.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void showViewOutsideTheWebDialog() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();
        // Role info comes first so that the metaps offer wall below sees igg-7; clearing drops any
        // intents started up to this point.
        Game.send(10029, "igg-7", "key");
        shadowOf(activity).clearNextStartedActivities();

        Game.send(10023, "market://details?id=game", "", false);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // market: URLs are expected to go to the package com.android.vending.
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=game", market.getDataString());

        Game.send(10023, "http://site.example/", "", true);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // A mailto URL is expected to give ACTION_SENDTO rather than ACTION_VIEW.
        Game.send(10023, "mailto:help@game.example", "", false);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        Game.send(10023, "native://tapjoy", "", false);
        // The first TapjoyConnect line is written before these messages, so subList(1, 2) skips
        // it.
        assertEquals(Arrays.asList("offers YOUR_TAPJOY_CURRENCY_ID"), Game.log("TapjoyConnect").subList(1, 2));

        Game.send(10023, "native://metaps", "", false);
        assertTrue(Game.log("metaps").contains("offer wall igg-7 scenario"));

        // The empty URL must write nothing under showView, since get(0) is expected to be the
        // market failure; checkActivities(true) then makes startActivity throw when no activity
        // resolves the intent.
        Game.send(10023, "", "", false);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Game.send(10023, "market://details?id=game", "", false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Game.log("showView").get(0).startsWith("open market failed"));
    }

    @Test
    public void loginDaySendsSignupOnlyOnTheFirstLogin() throws Exception
    {
        Game.start();
        // Lines written during start are counted so that only those from these two messages are
        // compared.
        int before = Game.log("AdXConnect").size();

        Game.send(10026, true, 1);
        Game.send(10026, false, 3);

        List<String> adx = Game.log("AdXConnect");
        // For example, (true, 1) gives "event signup ..." and "event Day1Login  ", and (false, 3)
        // gives only "event Day3Login  ", three lines in all; the two trailing spaces belong to
        // the expected text.
        assertEquals(3, adx.size() - before);
        assertTrue(adx.get(before).startsWith("event signup "));
        assertEquals(Arrays.asList("event Day1Login  ", "event Day3Login  "), adx.subList(before + 1, adx.size()));
    }

    /** An install referral, and a collect server on this machine reached through the JVM's HTTP proxy setting. */
    private static List<String> collectServer(MagicCardDeluxe activity, final int status) throws Exception
    {
        // The referral ends up URL-encoded in the channel parameter: "utm_source=ads&x=1" becomes
        // utm_source%3Dads%26x%3D1.
        AdXConnect.setReferral(activity, "utm_source=ads&x=1");
        final List<String> requests = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port; the server listens only on 127.0.0.1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Each request gets the given status and the two-byte body "ok", matching the declared
            // length of 2.
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        // Only http.proxyHost is cleared afterwards; without a host the JVM ignores the port
        // setting.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return requests;
    }

    private static void await(List<String> requests, int count) throws InterruptedException
    {
        // The loop polls up to 100 times at 50 ms, about 5 s, then asserts the exact count, so
        // extra requests fail the check too.
        for (int i = 0; i < 100 && requests.size() < count; i++) Thread.sleep(50);
        assertEquals(count, requests.size());
    }

    @Test
    public void roleInfoRegistersTellsBillingAndSendsTheReferralOnce() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();
        List<String> requests = collectServer(activity, 200);
        try
        {
            Game.send(10029, "igg-42", "pay-key");

            assertEquals("igg-42", HandlerMisc.getInstance().getCurrentIggId());
            assertEquals(Arrays.asList("register YOUR_GCM_SENDER_ID"), Game.log("GCMRegistrar"));
            // 1051 is the same game id that HandlerMisc.getGameId returns in
            // callsFromTheNativeGame.
            assertEquals(Arrays.asList("updateIggPayment 1051 igg-42 pay-key"), Game.log(HandlerBilling.TAG));
            await(requests, 1);
            assertEquals("http://collect.example/adlog.php?g_id=1051&userid=igg-42&channel=utm_source%3Dads%26x%3D1", requests.get(0));
            // The loop waits for adx_submit_channel, which is set after the successful GET, so
            // that the repeated role info below finds it set.
            for (int i = 0; i < 100 && !PreferencesMgr.getInstance().getBoolean("adx_submit_channel", false); i++) Thread.sleep(50);

            Game.send(10029, "igg-42", "pay-key");
            // The fixed wait gives a second request time to arrive before the count of 1 is
            // asserted.
            Thread.sleep(300);
            assertEquals(1, requests.size());
        }
        finally
        {
            System.clearProperty("http.proxyHost");
        }
    }

    @Test
    public void referralRetriedWhileTheGetFails() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();
        // With status 500 the flag never gets set, so each role info message sends the GET again.
        List<String> requests = collectServer(activity, 500);
        try
        {
            Game.send(10029, "igg-42", "pay-key");
            await(requests, 1);
            Thread.sleep(300);

            Game.send(10029, "igg-42", "pay-key");
            await(requests, 2);
            assertFalse(PreferencesMgr.getInstance().getBoolean("adx_submit_channel", false));
        }
        finally
        {
            System.clearProperty("http.proxyHost");
        }
    }

    @Test
    public void sendEmailWithAndWithoutAMailApp() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();

        Game.send(10038, "mailto:help@game.example", "Subject", "Text");
        // With no mail app known, the app answers with MsgNotEmailTool's id and starts nothing.
        RawDataInputStream answer = Game.received();
        assertEquals(MsgNotEmailTool.MSG_ID, answer.readInt());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Mail";
        // From here an activity resolves ACTION_SEND with type message/rfc822, so a mail app
        // counts as present.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);

        Game.send(10038, "", "Subject", "Text");
        // Even with a mail app present, an empty URL starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Game.send(10038, "mailto:help@game.example", "Subject", "Text");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto:help@game.example", email.getDataString());
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));
        // A started email sends no answer back to the game.
        assertNull(Game.received());
    }

    @Test
    public void tapjoyUserIdAndActionComplete() throws Exception
    {
        Game.start();

        Game.send(10035, "user-1");
        Game.send(10120, "action-9");

        // As above, index 0 is the line written at start and is skipped.
        assertEquals(Arrays.asList("user id user-1", "action complete action-9"), Game.log("TapjoyConnect").subList(1, 3));
    }

    @Test
    public void callsFromTheNativeGame() throws Exception
    {
        Game.start();

        assertEquals("1051", HandlerMisc.getGameId());
        assertEquals("r4321", HandlerMisc.getSvnVersion());
        // The expected value is the GAME_DUMP_FILE_URL environment variable of the test run.
        assertEquals(System.getenv("GAME_DUMP_FILE_URL"), HandlerMisc.getDumpFileURL());
        assertEquals("android", HandlerMisc.getDevicePlatform());
        assertEquals(Initializer.getInstance().getDumpFilePath(), HandlerMisc.getDumpFilePath());
        assertEquals("1.0", HandlerMisc.getInstance().GetVersionName());
    }

    @Test
    public void unregisteredMessageIsPassedOver() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();

        Game.send(12345, "ignored");

        // Only the MsgMgr log line appears: no intent is started and nothing is queued for the
        // game.
        assertEquals(Arrays.asList("no handler for message 12345"), Game.log("MsgMgr"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(Game.received());
    }
}
