/*
 * Drives the game's share message through the activity and the Session stub, and checks when a
 * login screen starts, when a feed dialog shows and what answer goes back. Each test starts a
 * fresh activity with no active session and sends shares through Game.send. It then plays back the
 * login result or the dialog's completion by hand and reads the reply with Game.received. Feeds
 * are seen through the WebDialog log tag and the latest shadow dialog.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformShareResponse;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HandlerPlatformShareTest
{
    private static MagicCardDeluxe start() throws Exception
    {
        // Clears the stub's static session so that every test begins logged out and its first
        // share has to ask for a login.
        Session.setActiveSession(null);
        return Game.start().get();
    }

    private static void share(int platform, String link)
    {
        // Message 10100 takes the platform, name, caption, description, link and picture; in these
        // tests only platform 1 reaches the feed, while 2 and 5 get no answer.
        Game.send(10100, platform, "Name", "Caption", "Description", link, "http://game.example/p.png");
    }

    private static void assertAnswer(int code, String message)
    {
        // The reply is the response id, then a result code (0 for a post, 1 for an error here),
        // then a message string.
        RawDataInputStream answer = Game.received();
        assertEquals(MsgLocPlatformShareResponse.MSG_ID, answer.readInt());
        assertEquals(code, answer.readInt());
        assertEquals(message, answer.readString());
    }

    private static WebDialog feedShown(String link)
    {
        List<String> feeds = Game.log(WebDialog.TAG);
        // Only the newest feed log entry is checked, and the trailing newline stops a longer link
        // from matching.
        assertTrue(feeds.get(feeds.size() - 1).contains("link: " + link + "\n"));
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void shareWaitsForTheLoginThenPosts() throws Exception
    {
        MagicCardDeluxe activity = start();

        // Two shares while the login is still pending: one login screen is expected, and after it
        // a feed for the latest link only.
        share(1, "http://game.example/first");
        share(1, "http://game.example/latest");

        // The login starts for a result with the publish_stream permission and SUPPRESS_SSO
        // behaviour, which the stub copies into the intent's extras.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, login.requestCode);
        assertEquals(Session.LOGIN_ACTIVITY, login.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("publish_stream"), login.intent.getStringArrayListExtra("permissions"));
        assertEquals("SUPPRESS_SSO", login.intent.getStringExtra("login_behavior"));
        assertTrue(Game.log(WebDialog.TAG).isEmpty());

        // Request code 64206 with RESULT_OK opens the stub session, and the pending share then
        // shows its feed.
        activity.onActivityResult(64206, Activity.RESULT_OK, null);

        Bundle posted = new Bundle();
        posted.putString("post_id", "post-1");
        feedShown("http://game.example/latest").complete(posted, null);
        assertAnswer(0, "");
        // A single feed entry shows that the first pending share was dropped rather than queued.
        assertEquals(1, Game.log(WebDialog.TAG).size());
    }

    @Test
    public void openSessionSharesAtOnce() throws Exception
    {
        MagicCardDeluxe activity = start();
        share(1, "http://game.example/login");
        activity.onActivityResult(64206, Activity.RESULT_OK, null);
        // Drops the first share's login intent, so the later check for no started activity sees
        // only what the open session starts.
        shadowOf(activity).clearNextStartedActivities();

        share(1, "http://game.example/failed");
        feedShown("http://game.example/failed").complete(null, new FacebookException("network"));
        // An error that is not a cancel answers code 1 with "unknown error".
        assertAnswer(1, "unknown error");

        share(1, "http://game.example/cancelled");
        feedShown("http://game.example/cancelled").complete(null, new FacebookOperationCanceledException("cancel"));
        share(5, "http://game.example/twitter");
        share(2, "http://game.example/google");
        // The cancel sends no reply, and platforms 5 and 2 neither reply nor start anything; the
        // three feeds are the login, failed and cancelled shares.
        assertNull(Game.received());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, Game.log(WebDialog.TAG).size());
    }

    @Test
    public void failedLoginShowsNoFeed() throws Exception
    {
        MagicCardDeluxe activity = start();

        share(1, "http://game.example/waiting");
        // RESULT_CANCELED closes the stub session as CLOSED_LOGIN_FAILED, so the waiting share
        // must show no feed and send no reply.
        activity.onActivityResult(64206, Activity.RESULT_CANCELED, null);

        assertFalse(Session.getActiveSession() != null && Session.getActiveSession().isOpened());
        assertTrue(Game.log(WebDialog.TAG).isEmpty());
        assertNull(Game.received());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception
    {
        MagicCardDeluxe activity = start();

        // The text in message 10110 must become the first item of the primary clip.
        Game.send(10110, "code ABC-123");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
