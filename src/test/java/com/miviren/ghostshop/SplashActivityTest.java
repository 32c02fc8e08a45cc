/*
 * Runs SplashActivity against a local HttpServer that answers /Settings with whatever JSON is in
 * settings at that moment, counting each request in asked. Each test builds an answer with
 * settings(...), starts the splash with splash(...) and lets Launch.awaitAnswer drive the looper.
 * It then checks which screen or dialog came up, and how that screen renders the extras. The
 * server is started before every test and stopped after it.
 */
package com.miviren.ghostshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** What SplashActivity opens for each answer of a settings server on api_url's port. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private HttpServer server;
    /**
     * Read by the handler at request time, so it must be set before the splash asks.
     */
    private String settings;
    /**
     * Atomic because the server's handler runs on the server's own thread while the test reads the
     * count.
     */
    private final AtomicInteger asked = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // HttpServer matches contexts by path prefix, so every path under /Settings gets the same
        // answer, whatever the method or query.
        server.createContext("/Settings", exchange -> {
            asked.incrementAndGet();
            byte[] body = settings.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the string length; the two
            // differ for any non-ASCII character.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges. noAnswer... calls it mid-test
        // to make the settings server unreachable.
        server.stop(0);
    }

    private static JSONObject settings(Object version, Object maintenance, Object hashtags) throws Exception {
        return new JSONObject().put("version", version).put("update_url", "http://127.0.0.1/app.apk")
                .put("update_type", "1").put("is_maintenance", maintenance)
                .put("is_hastag_enabled", hashtags).put("notice", "Duyuru");
    }

    private SplashActivity splash(JSONObject answer) {
        // Must come before the build, because setup() runs the splash through onResume and the
        // request follows after its 2 s delay.
        settings = answer.toString();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void splashPopsInAndAsksAfterTwoSeconds() throws Exception {
        SplashActivity splash = splash(settings("1.0", "false", "false"));
        // assertSame checks that the splash's own animation object is the one running on the logo;
        // fillAfter keeps the logo at its end state afterwards.
        assertSame(splash.anim_logo, splash.logo_holder.getAnimation());
        assertTrue(splash.anim_logo.getFillAfter());
        // By 200 ms of looper time the text animation has been set and the checking status is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(splash.anim_txt, splash.text_holder.getAnimation());
        assertEquals(View.VISIBLE, splash.progressBar.getVisibility());
        assertEquals(text(R.string.checking), splash.checkUpdate.getText().toString());

        // 300 ms pass in real time, but the looper clock doesn't move, so the 2 s ask hasn't fired
        // yet.
        Thread.sleep(300);
        assertEquals(0, asked.get());
        // awaitAnswer advances the 2 s, after which exactly one request arrives.
        Launch.awaitAnswer(splash, 5000);
        assertEquals(1, asked.get());
    }

    @Test
    public void leavingWithinTwoSecondsAsksNothing() throws Exception {
        settings = settings("1.0", "false", "false").toString();
        // pause, stop and destroy run before any looper time passes; the test then expects neither
        // a screen nor a request.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        assertNull(Launch.awaitAnswer(splash, 1000));
        assertEquals(0, asked.get());
    }

    @Test
    public void hashtagsComeFirstAndKeepTheSplash() throws Exception {
        // Both maintenance and hashtags are "true", and the hashtag screen is the one that opens.
        SplashActivity splash = splash(settings("1.0", "true", "true"));
        Intent next = Launch.awaitAnswer(splash, 5000);
        assertEquals(HashtagActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        String shown = Robolectric.buildActivity(HashtagActivity.class, next).setup().get().txtHashtags.getText().toString();
        assertTrue(shown.startsWith("1- En Popüler Instagram Tagları:"));
        // No raw <p> remains, so the HTML was rendered, not shown as source.
        assertFalse(shown.contains("<p>"));
    }

    @Test
    public void maintenanceComesBeforeTheVersionAndClosesTheSplash() throws Exception {
        // A JSON boolean reads as "true" too.
        SplashActivity splash = splash(settings("1.0", true, "false"));
        Intent next = Launch.awaitAnswer(splash, 5000);
        assertEquals(ExtrasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("maintenance", next.getStringExtra("type"));
        assertTrue(splash.isFinishing());

        ExtrasActivity extras = Robolectric.buildActivity(ExtrasActivity.class, next).setup().get();
        assertEquals(text(R.string.maintenance), extras.txtExtras.getText().toString());
        // Outside the update case the button keeps the layout's GONE.
        assertEquals(View.GONE, extras.btnUpdate.getVisibility());
    }

    @Test
    public void currentVersionShowsTheNoticeAndClosesTheSplash() throws Exception {
        // Only the exact text "true" sets a flag.
        SplashActivity splash = splash(settings("1.0", "True", "yes"));
        // With a matching version and neither flag set, MainActivity opens and shows the answer's
        // notice.
        Intent next = Launch.awaitAnswer(splash, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Duyuru", Robolectric.buildActivity(MainActivity.class, next).setup().get().txtNotice.getText().toString());
    }

    @Test
    public void otherVersionAsksForAnUpdateThatOpensTheBrowser() throws Exception {
        // The version is a JSON number here, not the string "1.0", and the splash treats it as a
        // different version.
        SplashActivity splash = splash(settings(1.0, "false", "false"));
        Intent next = Launch.awaitAnswer(splash, 5000);
        assertEquals(ExtrasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("update", next.getStringExtra("type"));
        assertEquals("1", next.getStringExtra("update_type"));
        // The splash stays behind the update screen with its spinner and status text hidden.
        assertFalse(splash.isFinishing());
        assertEquals(View.GONE, splash.progressBar.getVisibility());
        assertEquals(View.GONE, splash.checkUpdate.getVisibility());

        ExtrasActivity extras = Robolectric.buildActivity(ExtrasActivity.class, next).setup().get();
        assertEquals(text(R.string.update_needed), extras.txtExtras.getText().toString());
        extras.btnUpdate.performClick();
        // Robolectric records the started browser intent instead of opening anything.
        Intent browser = shadowOf(extras).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/app.apk", browser.getDataString());
    }

    @Test
    public void noAnswerShowsADialogWhoseTryAgainAsksAgain() throws Exception {
        // With nothing listening on the port, the request fails and an error dialog comes up
        // instead of a screen.
        server.stop(0);
        SplashActivity splash = splash(settings("1.0", "false", "false"));
        assertNull(Launch.awaitAnswer(splash, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(text(R.string.error_network), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so only its buttons can close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(text(R.string.close_app), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, splash.progressBar.getVisibility());

        // A new server on the same port is started before the retry; the field now holds it, so
        // @After stops this one.
        startServer();
        // The negative button is the retry: it dismisses the dialog, shows the spinner and status
        // again, and asks once more.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, splash.progressBar.getVisibility());
        assertEquals(View.VISIBLE, splash.checkUpdate.getVisibility());
        Intent next = Launch.awaitAnswer(splash, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMissingKeyOpensNothing() throws Exception {
        // Without notice the answer is fetched once, yet neither a screen nor a dialog follows,
        // and the spinner stays visible.
        JSONObject answer = settings("1.0", "false", "false");
        answer.remove("notice");
        SplashActivity splash = splash(answer);
        assertNull(Launch.awaitAnswer(splash, 2000));
        assertEquals(1, asked.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.progressBar.getVisibility());
    }
}
