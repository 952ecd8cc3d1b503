/*
 * Exercises PushService's local notices and its dump upload. The game activity sends its push task
 * and its push settings to the service as intent extras. The tests take these from the
 * started-service queue, edit them and hand them to services they build and start themselves. The
 * service's timer posts its checks to the main looper, so tick waits for that post, runs the
 * looper and reads the notices back from the shadow NotificationManager by id. restart imitates
 * Android restarting a killed service with a null intent, so task and settings must come back from
 * what the service saved.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest
{
    /**
     * Notification ids under which the tests read the energy and secret shop notices.
     */
    private static final int ENERGY = 10001;
    private static final int SECRET_SHOP = 10002;
    /**
     * Minutes by which UTC is ahead of local standard time, ignoring daylight saving: for UTC+8
     * the raw offset is 28800000 ms, and -28800000 / 60000 gives -480.
     */
    private static final int TIME_ZONE = -TimeZone.getDefault().getRawOffset() / 60000;
    /**
     * Every service that startService built, in order, so stopServices can destroy them all and
     * restart can take the newest.
     */
    private final List<PushService> services = new ArrayList<PushService>();

    @After
    public void stopServices()
    {
        // Each service built in the test gets its onDestroy before the next test runs.
        for (PushService service : services) service.onDestroy();
    }

    /** Android's start of the service with this intent; the UI thread does not run yet. */
    private void startService(Intent intent)
    {
        // buildService only creates the object; onCreate and onStartCommand are then called by
        // hand in Android's order, with start id 1.
        PushService service = Robolectric.buildService(PushService.class, intent).get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        services.add(service);
    }

    /** The service stopped and started again by Android, with no intent. */
    private void restart()
    {
        // Only the newest service is destroyed and replaced, and the null intent leaves it only
        // what the service saved to rebuild from.
        services.remove(services.size() - 1).onDestroy();
        startService(null);
    }

    /** Waits for the service timer's first tick, then runs the notification checks that it posted. */
    private static void tick() throws InterruptedException
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Polls up to 100 times at 50 ms, about 5 s, until the timer thread has queued work on the
        // main looper, then pauses 100 ms before running everything queued.
        for (int i = 0; i < 100 && looper.isIdle(); i++) Thread.sleep(50);
        Thread.sleep(100);
        looper.idle();
    }

    private static Context app()
    {
        return RuntimeEnvironment.getApplication();
    }

    private static void topTask(String packageName)
    {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, "Top");
        // Makes the given package the top activity of the only running task, which the service
        // reads to tell whether the game is in front.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    private static NotificationManager notifications()
    {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(int id)
    {
        return shadowOf(notifications()).getNotification(id);
    }

    private static Intent lastStartedService(String extra)
    {
        Intent last = null;
        // Drains the whole started-service queue and keeps the last intent that has the extra, so
        // older starts from Game.start or earlier sends are skipped.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (intent.hasExtra(extra)) last = intent;
        return last;
    }

    /** The game's push task (energy of 100, 5 each 300 s) through the app, its sync moved back. */
    private static Intent pushTask(int energy, int[] refreshTimes, long syncSecondsAgo)
    {
        // Message 10090 carries current energy, max 100, 300 s per recovery, 5 per recovery, the
        // energy and shop texts, the time zone in minutes, the count of refresh times and then the
        // times.
        Game.send(10090, energy, 100, 300, 5, "體力已滿", "Shop refreshed", TIME_ZONE, refreshTimes.length, refreshTimes);
        Intent intent = lastStartedService(PushService.PUSH_SERVICE_TASK);
        PushServiceTask task = PushServiceTask.fromJsonString(intent.getStringExtra(PushService.PUSH_SERVICE_TASK));
        // Moves the sync time back in milliseconds, so the service sees that many seconds of
        // recovery already passed.
        task.mLastSynDate -= syncSecondsAgo * 1000;
        return intent.putExtra(PushService.PUSH_SERVICE_TASK, task.toJsonString());
    }

    private static void pushSetting(int id, boolean enable, PushService service)
    {
        Game.send(10091, id, enable);
        // Delivers the setting intent to the given service with start id 2, as a second start.
        service.onStartCommand(lastStartedService(PushService.PUSH_SERVICE_SETTING), 0, 2);
    }

    /** Seconds since midnight, some seconds ago. */
    private static int refreshTime(int secondsAgo)
    {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.SECOND, -secondsAgo);
        // Seconds since local midnight; near midnight this wraps to a late time on the day before.
        return time.get(Calendar.HOUR_OF_DAY) * 3600 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
    }

    @Test
    public void pushTaskThenEnergyNoticeOnceRefilled() throws Exception
    {
        Game.start();
        topTask("other.app");
        long before = System.currentTimeMillis();

        Intent intent = pushTask(37, new int[] {3600, 7200}, 0);

        PushServiceTask task = PushServiceTask.fromJsonString(intent.getStringExtra(PushService.PUSH_SERVICE_TASK));
        // The task records the sync time at the moment of sending and keeps every field as sent.
        assertTrue(task.mLastSynDate >= before && task.mLastSynDate <= System.currentTimeMillis());
        assertEquals(Arrays.asList(37, 100, 300, 5, "體力已滿", "Shop refreshed", TIME_ZONE, 2),
                Arrays.asList(task.mLastSynEnergy, task.mMaxEnergy, task.mRecoverTimeInSecond, task.mRecoverEnergyEachTime,
                        task.mMsgEnergy, task.mMsgSecretShop, task.mTimeZoneInMinute, task.mCountRefreshTime));
        assertArrayEquals(new int[] {3600, 7200}, task.mRefreshTime);

        // From 37 energy, 63 more are needed at 5 per 300 s, which is 13 steps or 3900 s, so 3890
        // s ago gives no notice and 3900 s does.
        startService(pushTask(37, new int[0], 3890));
        tick();
        assertNull(notification(ENERGY));

        startService(pushTask(37, new int[0], 3900));
        tick();
        Notification notice = notification(ENERGY);
        // The title is the app name from resources, and the text is the energy message.
        assertEquals(app().getString(com.velneza.android.deckheroes.R.string.app_name), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("體力已滿", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void energyNoticeAtMostOnceADayOnceFull() throws Exception
    {
        Game.start();
        // An empty task list, as newer platforms give: the game is not on top.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
        startService(pushTask(37, new int[0], 4000));
        tick();
        assertNotNull(notification(ENERGY));
        // Clears the posted notice, so a repeat after the restart would show up as a new one.
        notifications().cancelAll();

        restart();
        tick();
        // The restarted service knows a notice already went out today and stays quiet.
        assertNull(notification(ENERGY));

        SharedPreferences preferences = app().getSharedPreferences("ServicePreference", Context.MODE_PRIVATE);
        long last = preferences.getLong(PushService.KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, 0);
        // Moving the saved last-notice time back a whole day in the service's own preferences lets
        // the next restart post again.
        preferences.edit().putLong(PushService.KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, last - PushService.WHOLE_DAY_IN_MILLISECOND).commit();
        restart();
        tick();
        assertNotNull(notification(ENERGY));
    }

    @Test
    public void noEnergyNoticeWhileGameOnTopOrSettingOffAcrossRestarts() throws Exception
    {
        MagicCardDeluxe activity = Game.start().get();
        topTask(activity.getPackageName());
        startService(pushTask(37, new int[0], 4000));
        tick();
        // While the game's own package is on top, no energy notice is posted even though energy is
        // full.
        assertNull(notification(ENERGY));

        topTask("other.app");
        // Turns the energy notice off through message 10091 and the first service; the restart
        // then shows that the setting outlives the service.
        pushSetting(ENERGY, false, services.get(0));
        restart();
        tick();
        assertNull(notification(ENERGY));

        pushSetting(ENERGY, true, services.get(0));
        restart();
        tick();
        assertNotNull(notification(ENERGY));
    }

    @Test
    public void secretShopNoticeOncePerSlotWithinTwoMinutes() throws Exception
    {
        Game.start();
        topTask("other.app");
        startService(pushTask(100, new int[] {refreshTime(180)}, 0));
        tick();
        // The slot refreshed 180 s ago lies outside the two-minute window, so no shop notice is
        // posted.
        assertNull(notification(SECRET_SHOP));

        startService(pushTask(100, new int[] {refreshTime(180), refreshTime(30)}, 0));
        tick();
        // The slot refreshed 30 s ago is inside the window and posts the shop text.
        assertEquals("Shop refreshed", notification(SECRET_SHOP).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notifications().cancelAll();

        restart();
        tick();
        // After the restart, the same 30 s-old slot is not announced a second time.
        assertNull(notification(SECRET_SHOP));
    }

    @Test
    public void dumpFilesUploadedAndTakenOnesDeleted() throws Exception
    {
        Game.start();
        // The dump directory comes from the service start that carries DUMP_FILE_DIR.
        Intent intent = lastStartedService(PushService.DUMP_FILE_DIR);
        File dir = new File(intent.getStringExtra(PushService.DUMP_FILE_DIR));
        for (String name : new String[] {"taken.dmp", "refused.dmp", "notes.txt"})
        {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(("dump of " + name).getBytes());
            out.close();
        }
        final List<String> uploads = new CopyOnWriteArrayList<String>();
        // A local server on a free port takes the uploads; its handler runs on server threads,
        // hence the thread-safe list.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dump", exchange -> {
            // Takes the file name from the filename part of the Content-Disposition header.
            String name = exchange.getRequestHeaders().getFirst("Content-Disposition").replaceAll(".*filename=\"(.*)\"", "$1");
            InputStream body = exchange.getRequestBody();
            uploads.add(exchange.getRequestMethod() + " " + name + ": " + new String(body.readAllBytes()));
            // Answers 200 only for taken.dmp and 500 for every other file, with no body.
            exchange.sendResponseHeaders(name.equals("taken.dmp") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        try
        {
            startService(intent.putExtra(PushService.DUMP_FILE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/dump"));
            // Waits up to about 5 s for two uploads, then 100 ms more, so an extra upload or a
            // late deletion would still be seen.
            for (int i = 0; i < 100 && uploads.size() < 2; i++) Thread.sleep(50);
            Thread.sleep(100);

            // Both .dmp files are POSTed with their contents, notes.txt is never sent, and only
            // the file answered 200 is deleted.
            assertTrue(uploads.containsAll(Arrays.asList("POST taken.dmp: dump of taken.dmp", "POST refused.dmp: dump of refused.dmp")));
            assertEquals(2, uploads.size());
            assertFalse(new File(dir, "taken.dmp").exists());
            assertTrue(new File(dir, "refused.dmp").exists());
            assertTrue(new File(dir, "notes.txt").exists());
        }
        finally
        {
            server.stop(0);
        }
    }
}
