/*
 * Robolectric tests of the ad behaviour. They check banner placement and interstitial frequency,
 * the per-run interstitial cap, the fallback to the next banner server, the order in which servers
 * are handed out, and the saving of the server list fetched at start. Before each test, the static
 * counters of ActivityAdsBase are reset, so every test behaves as a fresh run. The
 * network-dependent tests alter the shadow connectivity or start a local ad service on the port
 * given by the system property ads.server.url.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.prilevik.encadena.constants.AdsConstants;
import com.prilevik.encadena.utils.AdsServerRemote;
import com.prilevik.encadena.utils.AdsServerSelector;
import com.prilevik.encadena.utils.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import adsservice.AdsService;

public class AdsTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void newRun() {
		set(ActivityAdsBase.class, null, "activityRemainingCount", AdsConstants.ADS_INTERSTICIAL_ACTIVITY_FREQUENCY);
		set(ActivityAdsBase.class, null, "interstitialAdCount", 0);
	}

	/**
	 * Looks only at direct children of the layout the activity set as content, so nested views are
	 * not counted as banners.
	 */
	static List<AdView> banners(Activity activity) {
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<AdView> banners = new ArrayList<AdView>();
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof AdView)
				banners.add((AdView) root.getChildAt(i));
		return banners;
	}

	static int interstitialsShown() {
		// The counter is static, so reading it through a new instance gives the value shared by
		// every screen.
		return (Integer) get(new ActivityAdsBase(), "interstitialAdCount");
	}

	@Test
	public void everyScreenHasABannerAtTheBottom() {
		MainActivity main = launch();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// The menu, the info screen and a running game each must show one visible banner centred
		// at the bottom.
		for (Activity activity : new Activity[] { main, info, openGame(1) }) {
			AdView banner = banners(activity).get(0);
			int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
			assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
			assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
			assertEquals(View.VISIBLE, banner.getVisibility());
		}
	}

	@Test
	public void theThirdResumeShowsAnInterstitial() {
		MainActivity main = launch();
		main.findViewById(com.prilevik.virus2.R.id.main_imageButton_play).performClick();
		next(main, ModesActivity.class);
		assertEquals(0, interstitialsShown());

		main.findViewById(com.prilevik.virus2.R.id.main_imageButton_info).performClick();
		InfoActivity info = next(main, InfoActivity.class);
		assertEquals(1, interstitialsShown());
		// The interstitial does not replace the banner.
		assertEquals(1, banners(info).size());
	}

	@Test
	public void anInterstitialLoadedAfterThePauseIsNotShown() {
		set(ActivityAdsBase.class, null, "activityRemainingCount", 1);
		ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).create().start();
		info.resume().pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, interstitialsShown());

		// The next resume asks again.
		info.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void interstitialsAreCappedPerRun() {
		ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
		// 45 pause and resume cycles would allow 15 interstitials at one per three resumes, but
		// the count must stop at the cap of 3.
		for (int i = 0; i < 5 * AdsConstants.ADS_INTERSTICIAL_ACTIVITY_FREQUENCY * AdsConstants.ADS_INTERSTICIAL_MAX_COUNT; i++)
		{
			info.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AdsConstants.ADS_INTERSTICIAL_MAX_COUNT, interstitialsShown());
	}

	@Test
	public void aFailedBannerTriesTheNextServer() {
		final ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo connected = network.getActiveNetworkInfo();
		// Without a network the first banner request fails.
		shadowOf(network).setActiveNetworkInfo(null);

		// The failed banner leaves the screen; server 3 has no banner.
		Preferences.saveConfigValue(context, "DefaultAdsServers", "B#4#3|I#4");
		assertEquals(0, banners(launch()).size());
		// The network is back when the next server's banner loads: it alone shows.
		Preferences.saveConfigValue(context, "DefaultAdsServers", "B#4#4|I#4");
		// Posting to the main looper makes the network return only after the launch's first
		// failure has been handled, so only the second server's request succeeds.
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(network).setActiveNetworkInfo(connected));
		assertEquals(1, banners(launch()).size());
	}

	@Test
	public void theSelectorHandsOutServersInOrderUntilNoneIsLeft() {
		// With one banner list of two servers and one interstitial server, the positions run 4, 3,
		// then 0 when past the end.
		Preferences.saveConfigValue(context, "DefaultAdsServers", "B#4#3|I#5");

		assertEquals(4, new AdsServerSelector(context).getBannerServer());
		assertEquals(3, new AdsServerSelector(context).getNextBannerServer());
		assertEquals(0, new AdsServerSelector(context).getNextBannerServer());
		assertEquals(5, new AdsServerSelector(context).getIntersticialServer());
		assertEquals(0, new AdsServerSelector(context).getNextIntersticialServer());
		// Asking for the first server starts over.
		assertEquals(4, new AdsServerSelector(context).getBannerServer());
	}

	@Test
	public void theStartSavesTheListOfTheAdService() throws Exception {
		// The local service answers every request with this list and records the country it was
		// asked for.
		AdsService service = AdsService.start(URI.create(System.getProperty("ads.server.url")).getPort(), "B#4|I#4#3");
		try {
			setting("UserCountry", "ES");
			refreshAtStart();
			assertEquals("ES", service.getLastCountry());
			assertEquals("B#4|I#4#3", Preferences.getDefaultAdsServers(context));
		} finally {
			service.stop();
		}
	}

	@Test
	public void withTheAdServiceDownTheFallbackListStays() throws Exception {
		// No service is started, so the request fails and the list saved before the run stays.
		refreshAtStart();
		assertEquals("B#4#3|I#4#3", Preferences.getDefaultAdsServers(context));
	}

	private static void refreshAtStart() throws InterruptedException {
		// Without clearing the flag, MainActivity would skip the request altogether.
		AdsServerRemote.isAdsServersUpdated = false;
		launch();
		// The check polls for up to 200 times 50 ms, 10 seconds, for the background thread to
		// finish.
		for (int i = 0; i < 200 && !AdsServerRemote.isAdsServersUpdated; i++)
			Thread.sleep(50);
		assertTrue(AdsServerRemote.isAdsServersUpdated);
	}
}
