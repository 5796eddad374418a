/*
 * Robolectric tests run the OneTwoThreeNumbers activity through its lifecycle and check its window
 * flags, the page it loads, the analytics hits it records and the banner ad it sets up. Before
 * each test, every permission the manifest requests is granted. The analytics hits are written to
 * a SQLite store by a worker thread, so that test polls the store with waitForScreenViews, which
 * idles the main looper and counts matching rows through countScreenViews.
 */
package com.welnolix.onetwothreenumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** GoogleAnalytics keeps the first context it saw for the whole process, so its test runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OneTwoThreeNumbersTest
{
	private static final String TRACKING_ID = "UA-00000000-1";

	/** As an install does, grant the permissions that the manifest asks for. */
	@Before
	public void grantManifestPermissions() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Without this grant, code that checks permissions would take its denied path in every
		// test.
		shadowOf(app).grantPermissions(requested);
	}

	@Test
	public void startsFullScreenAndLoadsTheLaunchPage()
	{
		ActivityController<OneTwoThreeNumbers> controller = Robolectric.buildActivity(OneTwoThreeNumbers.class).setup();
		OneTwoThreeNumbers activity = controller.get();

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Both flags are checked because FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView webView = (WebView) content.getChildAt(0);
		assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());

		// The init stub logs under this tag, so a non-empty log shows that setup called init.
		assertFalse(ShadowLog.getLogsForTag("Appjolt").isEmpty());

		controller.pause().stop().destroy();
	}

	@Test
	public void analyticsSendsAScreenViewAtStartAndAtStop() throws Exception
	{
		ActivityController<OneTwoThreeNumbers> controller = Robolectric.buildActivity(OneTwoThreeNumbers.class).setup();
		OneTwoThreeNumbers activity = controller.get();
		// "&tid" is the tracker's key for the tracking ID, which the hit check below also matches.
		assertEquals(TRACKING_ID, activity.getTracker().get("&tid"));

		File store = activity.getDatabasePath("google_analytics_v4.db");
		assertEquals(1, waitForScreenViews(store, 1));

		controller.pause().stop();
		// The count is cumulative: the hit from start stays in the store, so the hit from stop
		// brings it to 2, not 1.
		assertEquals(2, waitForScreenViews(store, 2));
	}

	@Test
	public void loadsAFullBannerAndFollowsTheLifecycle()
	{
		ActivityController<OneTwoThreeNumbers> controller = Robolectric.buildActivity(OneTwoThreeNumbers.class).setup();
		// The field is read by name through reflection, so renaming it in the activity breaks this
		// test.
		AdView adView = ReflectionHelpers.getField(controller.get(), "adView");

		assertEquals(AdSize.FULL_BANNER, adView.getAdSize());
		assertEquals("ca-app-pub-0000000000000000/0000000000", adView.getAdUnitId());
		assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());

		// Pausing and resuming twice makes the banner follow more than one pause-resume cycle
		// before it is destroyed.
		controller.pause().resume().pause().stop().destroy();
	}

	/** GA's worker thread writes the hit store: poll it, for a few seconds at most. */
	private static int waitForScreenViews(File store, int expected) throws InterruptedException
	{
		int found = 0;
		// The loop makes at most 100 polls of 100 ms, about 10 seconds, and stops early once
		// enough hits are found.
		for (int i = 0; i < 100 && found < expected; i++)
		{
			// Tasks posted to the main looper run only when the test idles it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			found = countScreenViews(store);
		}
		return found;
	}

	private static int countScreenViews(File store)
	{
		int found = 0;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor hits = db.rawQuery("SELECT hit_string FROM hits2", null))
		{
			while (hits.moveToNext())
			{
				String hit = hits.getString(0);
				// All three parts must match, so hits from another screen, another tracker or
				// another hit type are not counted.
				if (hit.contains("t=screenview") && hit.contains("cd=123NumbersScreen") && hit.contains("tid=" + TRACKING_ID))
				{
					found++;
				}
			}
		}
		catch (RuntimeException storeNotYetWritten)
		{
			// Opening the store or querying it fails until the worker has created the file and
			// table, and that counts as zero so that polling goes on.
			return 0;
		}
		return found;
	}
}
