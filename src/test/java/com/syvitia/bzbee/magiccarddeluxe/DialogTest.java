/*
 * Robolectric tests that each start the app through Game, hand it one view message, and check
 * through shown which dialog class is latest, that it shows, and its loaded URL, title text and
 * title visibility. The last test takes the script object from the notice dialog's WebView, calls
 * closeWeb, and checks that both dialogs hid and that a later notice message shows the same dialog
 * instance again.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velneza.android.deckheroes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
    /** The dialog that the message showed, after checking that it loads the URL under the title. */
    private static Dialog shown(Class<?> type, String url, String title)
    {
        // Only the most recently shown dialog is checked, so each call must follow its own message
        // directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(type, dialog.getClass());
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.web)).getLastLoadedUrl());
        TextView titleView = dialog.findViewById(R.id.title);
        assertEquals(title, titleView.getText().toString());
        // An empty title must leave the row GONE, any other title VISIBLE.
        assertEquals(title.isEmpty() ? View.GONE : View.VISIBLE, titleView.getVisibility());
        return dialog;
    }

    @Test
    public void showViewOpensTheWebDialog() throws Exception
    {
        Game.start();
        // With the external flag false, this http URL stays inside the web dialog.
        Game.send(10023, "http://game.example/event", "Event", false);
        shown(DialogWebView.class, "http://game.example/event", "Event");
    }

    @Test
    public void noticeView() throws Exception
    {
        Game.start();
        Game.send(10089, "http://game.example/notice", "Notice");
        shown(DialogNoticeView.class, "http://game.example/notice", "Notice");
    }

    @Test
    public void activityView() throws Exception
    {
        Game.start();
        Game.send(10092, "http://game.example/activity");
        // Message 10092 carries no title, so the row is expected empty and hidden.
        shown(DialogBrowserView.class, "http://game.example/activity", "");
    }

    @Test
    public void pageScriptHidesTheShownDialogsWhichShowAgainOnTheNextMessage() throws Exception
    {
        Game.start();
        Game.send(10023, "http://game.example/event", "Event", false);
        Dialog web = shown(DialogWebView.class, "http://game.example/event", "Event");
        Game.send(10089, "http://game.example/notice", "Notice");
        Dialog notice = shown(DialogNoticeView.class, "http://game.example/notice", "Notice");

        // The script object comes from the notice dialog, yet closeWeb is expected to hide the
        // earlier web dialog too.
        JsObject page = (JsObject) shadowOf((WebView) notice.findViewById(R.id.web)).getJavascriptInterface(DialogWebView.JS_INTERFACE);
        page.closeWeb();
        // The effects of closeWeb only appear after the main looper has been idled, so the checks
        // come after this line.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(web.isShowing());
        assertFalse(notice.isShowing());
        Game.send(10089, "http://game.example/notice2", "Notice 2");
        // assertSame shows that the notice dialog is kept and reused rather than built anew.
        assertSame(notice, shown(DialogNoticeView.class, "http://game.example/notice2", "Notice 2"));
        assertFalse(web.isShowing());
    }
}
