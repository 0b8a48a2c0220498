package com.jalnerex.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.dravetec.first.MainActivity;
import com.jalnerex.sdk.Billing;
import com.umeng.analytics.AnalyticsConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChannelToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The trailer at the end of the package file gives billing and analytics their IDs. */
	@Test
	public void trailerGivesTheIds() throws Exception {
		assertStarted(initWithTrailer("cp9_game7_ch3"), "game7", "ch3", "cp9_game7_ch3");
	}

	/** A trailer without all three IDs keeps the default IDs. */
	@Test
	public void shortTrailerKeepsTheDefaultIds() throws Exception {
		assertStarted(initWithTrailer("cp9_game7"), "YOUR_APP_ID", "1000", "YOUR_CP_ID_YOUR_APP_ID_1000");
	}

	/** The package file under Robolectric has no trailer, so the default IDs are used. */
	@Test
	public void noTrailerKeepsTheDefaultIds() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertStarted(activity, "YOUR_APP_ID", "1000", "YOUR_CP_ID_YOUR_APP_ID_1000");
	}

	/** A second resume doesn't init again; after onDestroy the next start does. */
	@Test
	public void initsOncePerRun() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		String order = Billing.getInstance().orderID;

		first.pause().resume();
		assertEquals(order, Billing.getInstance().orderID);

		first.pause().stop().destroy();
		assertFalse(first.get().getSharedPreferences("init", 0).getBoolean("init", true));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNotEquals(order, Billing.getInstance().orderID);
	}

	/** Resume and pause open and close the Umeng session while its server can't be reached. */
	@Test
	public void analyticsSessionFollowsResumeAndPause() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences umeng = controller.get().getSharedPreferences("umeng_general_config", 0);
		awaitTime(umeng, "a_start_time");
		assertTrue(umeng.getString("session_id", "").length() > 0);

		controller.pause();
		awaitTime(umeng, "a_end_time");
	}

	/** Starts the app, then inits the channel with a package file that ends in the given trailer. */
	private MainActivity initWithTrailer(String trailer) throws Exception {
		File apk = tmp.newFile("app.apk");
		byte[] content = trailer.getBytes(StandardCharsets.UTF_8);
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[300]);
			out.write(content);
			out.write(new byte[] { (byte) content.length, 0 });
			out.write("!JXd!".getBytes(StandardCharsets.UTF_8));
		}
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		ChannelTools.init(new ContextWrapper(activity) {
			@Override
			public String getPackageCodePath() {
				return apk.getPath();
			}
		});
		return activity;
	}

	private static void assertStarted(MainActivity activity, String gameID, String channelID, String analyticsChannel) {
		Billing billing = Billing.getInstance();
		assertEquals(gameID, billing.gameID);
		assertEquals(channelID, billing.channelID);
		assertTrue(billing.started);
		assertEquals(analyticsChannel, AnalyticsConfig.getChannel(activity));
	}

	/** Umeng records on a worker thread of its own. */
	private static void awaitTime(SharedPreferences prefs, String key) throws InterruptedException {
		for (int i = 0; i < 100 && prefs.getLong(key, 0) == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(key, prefs.getLong(key, 0) > 0);
	}
}
