/*
 * Drives the own-ads code through Robolectric and checks what it leaves behind. Each test gets a
 * fresh JDK HttpServer on a free loopback port. The server records every request path and query in
 * a queue and answers with images, the op campaign and stats replies. Setup points AdUtils and
 * DefaultConfig at this server. The tests then read the request queue, preferences, notifications
 * and alarms, waiting where work happens on background threads.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.report.DefaultEventReporter;
import com.calvolio.ad.util.AdUtils;
import com.calvolio.ad.util.DefaultConfig;
import com.calvolio.ad.util.PackageUtils;
import com.calvolio.ad.view.PluginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The own ads as Android starts them: PluginActivity from an Intent, AdPluginReceiver from its
 * broadcasts. A local HTTP listener stands for the stats, xmedia and image servers; the creative
 * images, whose host is fixed in the code, reach it as an HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {

    /**
     * The advertised app in every test; its last dotted part names the creative files, such as
     * img_hoops.png.
     */
    private static final String HOOPS = "com.other.hoops";
    /**
     * Durations in milliseconds for the alarm and click-age arithmetic; DAY is 86,400,000.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long DAY = 24 * 60 * MINUTE;

    private HttpServer server;
    private String local;
    /**
     * The server's handler thread fills this and the test thread reads it, so a blocking
     * concurrent queue is used.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * volatile because the server thread reads what the test thread sets; while it is null, /op
     * answers 404.
     */
    private volatile String opCampaign;
    private Application app;
    private Activity host;

    @Before
    public void startServersAndTheAdSdk() throws Exception {
        // A 4x4 PNG, served for every path that ends in .png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 takes any free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Records the path plus the raw query, such as /stats?channel=google&event=show&...,
            // in the form the assertions compare against.
            requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            // The reply depends on the path: .png gets the image, /op the campaign once it is set,
            // /stats the text ok. Anything else, including /op before a campaign exists, gets 404
            // with no body.
            byte[] body = path.endsWith(".png") ? png.toByteArray()
                    : path.equals("/op") && opCampaign != null ? opCampaign.getBytes("UTF-8")
                    : path.equals("/stats") ? "ok".getBytes("UTF-8") : null;
            // Length -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        local = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sends plain HTTP through the local server as a proxy, so a request to the creative's
        // fixed host arrives here with its path intact.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());

        app = RuntimeEnvironment.getApplication();
        // A bare activity, because DefaultConfig.init takes an Activity.
        host = Robolectric.buildActivity(Activity.class).create().get();
        // Sets AdSdk.AppHolder.app before configure, because the background code reads it later.
        AdUtils.init(app);
        configure(local + "/stats");
        // Static state outlives a single test, so it is reset here.
        OpAdapter.showListener = null;
    }

    @After
    public void stopServers() {
        // Removes the proxy so that later tests do not route through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void configure(String statsUrl) {
        // The market, xmedia, stats and upgrade URLs, in that order; only the stats URL changes
        // between tests.
        DefaultConfig.init(host, "market://details?id=", local + "/op", statsUrl, local + "/upgrade");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 200 times, 25 ms apart, which is about five seconds, and runs pending
        // main-looper tasks each round so that posts from background threads get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    private String nextRequest() throws InterruptedException {
        // Gives null when no request arrives within five seconds.
        return requests.poll(5, TimeUnit.SECONDS);
    }

    private ActivityController<PluginActivity> showAd(int duration, int backKey) {
        // Extras that PluginActivity reads; the tests below show duration 3 closing the screen
        // after three seconds and back key 1 letting back close it.
        Intent intent = new Intent(app, PluginActivity.class)
                .putExtra("content.id", HOOPS)
                .putExtra("view.style", 2)
                .putExtra("view.duration", duration)
                .putExtra("view.back.key", backKey);
        // setup runs create, start, postCreate, resume and visible, so the show is already counted
        // when it returns.
        return Robolectric.buildActivity(PluginActivity.class, intent).setup();
    }

    private static String report(String event, String contentId) {
        // The expected stats request: the channel comes from the manifest meta-data, and the
        // package is the app's own.
        return "/stats?channel=google&event=" + event + "&content_id=" + contentId
                + "&package=com.peldera.basketball.tournament";
    }

    /**
     * Delivers a broadcast to the receiver that the manifest resolves it to, in a process where
     * the ad SDK has not started. (Robolectric's own delivery matches manifest receivers by
     * action alone, so a broadcast with data, such as PACKAGE_ADDED, would reach none.)
     */
    private void broadcast(Intent intent) throws Exception {
        // With the instance cleared, the receiver has to reach its configuration through the saved
        // preferences.
        AdUtils.sInstance = null;
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must take the intent, so a missing or duplicate filter
        // fails here.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
    }

    // ---------------------------------------------------------------- the interstitial screen

    @Test
    public void interstitialShowsCountsReportsAndOpensTheStoreOnClick() throws Exception {
        PluginActivity activity = showAd(0, 0).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // The show count lives under the Base64 form of id_s, whereas the click count checked
        // below uses the plain key.
        assertEquals(1, prefs.getInt(AdUtils.encode(HOOPS + "_s"), 0));
        // The content frame's first child is the controller's frame; its child 0 is the creative
        // and child 1 the close button, in the order getView adds them.
        ViewGroup view = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView creative = (ImageView) view.getChildAt(0);
        // The bitmap comes from a background download, so the test waits until it is set.
        await(() -> creative.getDrawable() != null);
        // The show report and the image request can arrive in either order, so both are read and
        // then checked in any order.
        List<String> seen = List.of(nextRequest(), nextRequest());
        assertTrue(seen.contains(report("show", HOOPS)));
        assertTrue(seen.contains("/d2/img_hoops.png"));

        long before = System.currentTimeMillis();
        creative.performClick();
        // Clicks are counted under the raw key id_c.
        assertEquals(1, prefs.getInt(HOOPS + "_c", 0));
        // The click time is kept per package in interstitial_clik, and the install check reads it
        // later.
        assertTrue(app.getSharedPreferences("interstitial_clik", Context.MODE_PRIVATE).getLong(HOOPS, 0) >= before);
        // The store link is the market prefix given to configure plus the id.
        assertEquals("market://details?id=" + HOOPS, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(report("click", HOOPS), nextRequest());

        Button close = (Button) view.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerFinishesTheScreenAndPauseTellsTheShowListener() {
        ActivityController<PluginActivity> controller = showAd(3, 0);
        // idleFor moves the main looper's fake clock forward; two seconds in, the three-second
        // timer has not fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(controller.get().isFinishing());
        // One more second reaches three, and the timer finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(controller.get().isFinishing());

        int[] finished = {0};
        // Captures the result that the screen passes to OpAdapter.showListener.
        OpAdapter.showListener = result -> finished[0] = result;
        controller = showAd(0, 0);
        // Pausing finishes the screen and reports result 1.
        controller.pause();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, finished[0]);
    }

    @Test
    public void backKeyFollowsItsMode() {
        // Back-key mode 0 swallows back.
        PluginActivity swallowing = showAd(0, 0).get();
        // Both down and up are sent, since back handling may act on either event.
        swallowing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        swallowing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(swallowing.isFinishing());

        // Back-key mode 1 lets back close the screen.
        PluginActivity closing = showAd(0, 1).get();
        closing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(closing.isFinishing());
    }

    @Test
    public void orientationChangeSwapsTheCreative() throws Exception {
        ActivityController<PluginActivity> controller = showAd(0, 0);
        // The portrait creative is loaded first, under the default orientation.
        await(() -> requests.contains("/d2/img_hoops.png"));

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        PluginActivity shown = controller.get();
        // Robolectric keeps the activity only when its manifest entry handles the change itself;
        // otherwise it recreates it, and assertSame would fail.
        controller.configurationChange(landscape);
        assertSame(shown, controller.get());
        // The landscape file name adds _l, following the rules checked in
        // CreativeAndStoreLinkTest.
        assertTrue(requests.contains("/d2/img_hoops_l.png"));
    }

    // ---------------------------------------------------------------- the receiver

    @Test
    public void pushWaitsOutTheIntervalThenPushesAndSchedulesTheNext() throws Exception {
        // The shadow exposes the scheduled alarms for inspection.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Last opened 25 hours ago with a 3-day interval, so the push is not yet due.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("latest.open", now - DAY - 60 * MINUTE).putInt("push.interval", 3).commit();

        broadcast(new Intent("com.cosplay.PUSH_ACTION"));
        // No notification while the interval is still running.
        assertEquals(0, shadowOf(notifications).size());
        long due = alarms.getNextScheduledAlarm().triggerAtTime;
        // Passes only if the 25 elapsed hours count as one whole day, leaving 2 of the 3 days: due
        // is now + 2 * DAY, within one minute.
        assertTrue(Math.abs(due - (now + 2 * DAY)) < MINUTE);

        // With no last-open time and the default interval, the push is due at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("latest.open").remove("push.interval").commit();
        broadcast(new Intent("com.cosplay.PUSH_ACTION"));
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        // The title is the app label, and tapping the notification opens the launcher activity.
        assertEquals("Basketball Tournament", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("com.peldera.basketball.tournament.GameActivity",
                shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
        // Pushing also re-arms the PUSH_ACTION alarm one default day ahead.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals("com.cosplay.PUSH_ACTION", shadowOf(next.operation).getSavedIntent().getAction());
        assertTrue(Math.abs(next.triggerAtTime - (now + DAY)) < MINUTE);
    }

    @Test
    public void opPushNotifiesTheFirstAppNotInstalledOrNothingWithoutACampaign() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No campaign yet: /op answers 404, fetch fails and nothing is posted.
        broadcast(new Intent("com.cosplay.OP_PUSH_ACTION"));
        assertEquals("/op", nextRequest());
        // Gives the background thread time to finish, since there is no condition to await.
        Thread.sleep(200);
        assertEquals(0, shadowOf(notifications).size());

        opCampaign = "{\"apps\":[{\"id\":\"com.peldera.basketball.tournament\"},{\"id\":\"" + HOOPS + "\",\"market\":0}]}";
        broadcast(new Intent("com.cosplay.OP_PUSH_ACTION"));
        // The notification comes from OpPushHandler's thread, so the test waits for it.
        await(() -> shadowOf(notifications).size() == 1);
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        // The title is the package id, because OpPushHandler passes app.id.
        assertEquals(HOOPS, push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("market://details?id=" + HOOPS, shadowOf(push.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void installIsReportedOnlyWithinThirtyMinutesOfAClick() throws Exception {
        long now = System.currentTimeMillis();
        // One click 31 minutes old and one 10 minutes old; the third package has none.
        app.getSharedPreferences("interstitial_clik", Context.MODE_PRIVATE).edit()
                .putLong("com.late.app", now - 31 * MINUTE).putLong(HOOPS, now - 10 * MINUTE).commit();

        // Three installs: one never clicked, one with a stale click and one with a recent click.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.never.clicked")));
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.late.app")));
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + HOOPS)));

        // Only the recent click leads to an install report.
        String install = nextRequest();
        // The trailing & pins the exact content id, so a longer id with the same start would not
        // match.
        assertTrue(install, install.contains("event=install&content_id=" + HOOPS + "&"));
        // No further request within 300 ms: the other two installs sent nothing.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        // Even the never-clicked package is recorded in PackageUtils' file.
        assertTrue(app.getSharedPreferences(PackageUtils.PREFS, Context.MODE_PRIVATE).contains("com.never.clicked"));
    }

    @Test
    public void pendingReportsAreSentWhenTheNetworkIsBack() throws Exception {
        int closedPort;
        // Binds a socket and closes it again, leaving a loopback port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // The stats URL points at the closed port, so the send fails and the report is kept.
        configure("http://127.0.0.1:" + closedPort + "/stats");
        new DefaultEventReporter().report("google", "show", HOOPS, app.getPackageName());
        SharedPreferences pending = app.getSharedPreferences(DefaultEventReporter.PENDING_PREFS, Context.MODE_PRIVATE);
        // The failed report reaches the pending file in the background.
        await(() -> pending.getAll().size() == 1);

        // Restores the working stats URL before the retry.
        configure(local + "/stats");
        // A connectivity broadcast that reports no connection sends nothing.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));

        // A plain connectivity broadcast, without that extra, triggers the resend.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(report("show", HOOPS), nextRequest());
        // Reports that were sent are removed from the pending file.
        await(() -> pending.getAll().isEmpty());
    }
}
