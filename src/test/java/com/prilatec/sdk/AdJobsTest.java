/*
 * Runs the SDK's banner, close-ad and interstitial flows under Robolectric against an in-process
 * AdServer that reads each zone's ads from stubs/ads.tsv and records every request URI. setUp
 * routes HTTPS through the server's proxy and trusts its certificate. Listener callbacks are
 * appended to heard in order. Answers arrive asynchronously, so tests poll with await, which idles
 * the main looper between checks.
 */
package com.prilatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyInterstitialAd;
import com.google.android.gms.ads.AdView;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;

// The jobs of ../shared/JOBS.md, as an app runs them, against the stand-in ad server (stubs/ads.tsv).
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
	private AdServer server;
	private Activity activity;
	/**
	 * JUnit builds a new test instance per test, so this list starts empty in each test.
	 */
	private final List<String> heard = new ArrayList<>();
	private final OptimaAdListener listener = new OptimaAdListener() {
		public void onSuccesAd() { heard.add("success"); }
		public void onFailedAd() { heard.add("failed"); }
		public void onCloseAd() { heard.add("close"); }
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free proxy port, which port() reads back.
		server = new AdServer(0, Path.of("stubs/ads.tsv"));
		// With these properties, HTTPS connections are tunnelled through the server's CONNECT
		// proxy whatever host they name, and the socket factory trusts the certificate made for
		// both serving hosts.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(server.ssl.getSocketFactory());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	// Runs the main looper until the condition holds, for at most five seconds.
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms give the five-second limit; idling the looper runs posted callbacks
		// such as the networks' load answers.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	private boolean served(String part) {
		// Streaming a synchronized list needs its lock, because server threads may add requests
		// meanwhile.
		synchronized (server.requests) {
			return server.requests.stream().anyMatch(r -> r.contains(part));
		}
	}

	private BaseAdView loadBanner(AdEntry entry) {
		BaseAdView banner = new BaseAdView(activity);
		// The banner is attached before loading because the Cauly view only asks for its ad once
		// it is attached to a window.
		activity.setContentView(banner);
		banner.setAdInfo(entry, activity);
		banner.load();
		return banner;
	}

	private <T extends View> T banner(String zone, Class<T> type) throws InterruptedException {
		BaseAdView banner = loadBanner(new AdEntry(zone));
		// Fails the test if, within five seconds, the last child never becomes a view of the
		// expected type.
		assertTrue(await(() -> banner.getChildCount() > 0 && type.isInstance(banner.getChildAt(banner.getChildCount() - 1))));
		return type.cast(banner.getChildAt(banner.getChildCount() - 1));
	}

	private BaseCloseAd loadCloseAd(String zone, boolean show) {
		BaseCloseAd closeAd = new BaseCloseAd(activity);
		// Per closeAdAsksBeforeFinishing, "Quit" labels the positive button and "Leaving?" is the
		// dialog title.
		closeAd.setAdInfo(new AdEntry(zone), activity, "Quit", "Stay", "Leaving?");
		// With show false the ad only loads into getView(); with show true it goes into an
		// ask-before-quit dialog.
		closeAd.load(show);
		return closeAd;
	}

	private void loadInterstitial(String zone) {
		BaseInterstitial interstitial = new BaseInterstitial(activity);
		interstitial.setAdInfo(new AdEntry(zone), activity);
		interstitial.setOptimaAdListener(listener);
		interstitial.load();
	}

	private static View firstChild(Dialog dialog, int id) {
		return ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
	}

	@Test
	public void bannerShowsTheAdOfEachNetwork() throws Exception {
		// Each network view shows the adcode served for its zone as text: the Google unit, the
		// Cauly app code, the LGUDMPAdView slot.
		assertEquals("ca-app-pub-0000/banner", banner("google", AdView.class).getText().toString());
		assertEquals("CAULY-APP", banner("cauly", CaulyAdView.class).getText().toString());
		assertEquals("slot-620", banner("lgu", LGUDMPAdView.class).getText().toString());
		assertEquals("<a href=\"http://shop.example/\">Shop</a>",
				shadowOf(banner("html", CustomWebView.class)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void failedNetworkFallsBackToTheNextAd() throws Exception {
		// The zone's first ad fails, so the SDK asks again with adtype 793 listed in ad_fillrate,
		// each type followed by a comma, and the server skips to the HTML ad.
		assertEquals("<b>House ad</b>", shadowOf(banner("fallback", CustomWebView.class)).getLastLoadDataWithBaseURL().data);
		assertTrue(served("zoneid=fallback&ad_fillrate=793,"));

		BaseCloseAd closeAd = loadCloseAd("fallback", false);
		// adtype 726 is the HTML ad; waiting for it means the served answer has reached the entry.
		assertTrue(await(() -> "726".equals(closeAd.adinfo.getAdtype())));
		assertTrue(closeAd.getView() instanceof CustomWebView);
	}

	@Test
	public void htmlAdLinkOpensInTheBrowser() throws Exception {
		BaseCloseAd closeAd = loadCloseAd("html", false);
		assertTrue(await(() -> "726".equals(closeAd.adinfo.getAdtype())));
		for (WebView web : new WebView[] { banner("html", CustomWebView.class), (WebView) closeAd.getView() }) {
			// true means the WebView does not load the link itself; the link must instead start an
			// ACTION_VIEW intent for that URL.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/"));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://shop.example/", intent.getDataString());
		}
	}

	@Test
	public void interstitialTellsTheAppOfFailureSuccessAndClose() throws Exception {
		loadInterstitial("inter");
		assertTrue(await(() -> heard.contains("success")));
		// The failing first ad must be reported before the Cauly ad succeeds, with no other
		// callbacks in between.
		assertEquals(List.of("failed", "success"), heard);
		assertEquals("CAULY-APP", ((TextView) firstChild(ShadowDialog.getLatestDialog(), android.R.id.content)).getText().toString());
		// Dismissing the full-screen dialog fires the network's close callback, which must reach
		// the app as onCloseAd.
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(await(() -> heard.contains("close")));

		loadInterstitial("google");
		assertTrue(await(() -> firstChild(ShadowDialog.getLatestDialog(), android.R.id.content) instanceof AdView));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void closeAdAsksBeforeFinishing() throws Exception {
		BaseCloseAd closeAd = loadCloseAd("html", true);
		// With show true the ad sits in the dialog, so getView() stays null until the user
		// answers.
		assertNull(closeAd.getView());
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leaving?", shadowOf(stay).getTitle().toString());
		assertTrue(firstChild(stay, android.R.id.custom) instanceof CustomWebView);
		// The negative button means stay: the dialog closes, the activity keeps running and the ad
		// becomes available through getView().
		stay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(stay.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(closeAd.getView() instanceof CustomWebView);

		loadCloseAd("html", true);
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != stay));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAdShowsNothing() throws Exception {
		BaseAdView banner = loadBanner(new AdEntry("nozone"));
		assertTrue(await(() -> served("zoneid=nozone")));
		// After a noad answer, the server is switched to return non-JSON and then stopped, so a
		// parse failure and a failed request are each tried too; none of the three loads may add a
		// view.
		server.server.removeContext("/");
		server.server.createContext("/", exchange -> {
			byte[] body = "<html>busy</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		banner.load();
		// Spends the full five seconds running the looper so any late answer is applied before the
		// child count is checked.
		await(() -> false);
		server.stop();
		banner.load();
		await(() -> false);
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void servedAdIsLoggedNotTheAppsOwnEntry() throws Exception {
		AdEntry own = new AdEntry("html");
		own.setLogurl("https://sdk.serving-host.example/log?own");
		loadBanner(own);
		// The log request must use the logUrl of the served ad (bannerid 3), not the url the app
		// put on its own entry.
		assertTrue(await(() -> served("/log?bannerid=3")));
		assertFalse(served("/log?own"));
	}

	@Test
	public void freeCaulyInterstitialIsNoSuccessAndAsksForTheNextAd() throws Exception {
		BaseInterstitial interstitial = new BaseInterstitial(activity);
		interstitial.setAdInfo(new AdEntry("cauly"), activity);
		interstitial.setOptimaAdListener(listener);
		// A non-chargeable Cauly ad delivered straight to the SDK's listener must not count as
		// success; instead the next ad is requested with adtype 534 excluded.
		interstitial.caulyListner.onReceiveInterstitialAd(new CaulyInterstitialAd(), false);
		assertTrue(await(() -> served("zoneid=cauly&ad_fillrate=534,")));
		assertEquals(List.of(), heard);
	}

	@Test
	public void googleCloseAdShowsTheServedAdCode() throws Exception {
		loadCloseAd("google", true);
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AdView ad = (AdView) firstChild(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.custom);
		assertEquals("ca-app-pub-0000/banner", ad.getText().toString());
	}

	@Test
	public void lguInterstitialTellsTheAppOfSuccessAndClose() throws Exception {
		loadInterstitial("lgu");
		assertTrue(await(() -> heard.contains("success")));
		assertEquals("slot-620", ((TextView) firstChild(ShadowDialog.getLatestDialog(), android.R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(await(() -> heard.contains("close")));
	}
}
