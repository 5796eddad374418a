package com.welnolix.onetwothreenumbers;

import android.os.Bundle;
import android.view.WindowManager;

import com.appjolt.sdk.Appjolt;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import org.apache.cordova.CordovaActivity;

public class OneTwoThreeNumbers extends CordovaActivity
{
	private static final String AdMob_Mediation_Id = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Stays null unless loadAdMob runs, so each lifecycle callback checks it before use.
	 */
	private AdView adView;
	private Tracker tracker = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hide status bar - full screen:
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		super.init();

		super.loadUrl(launchUrl);

		loadAnalytics();

		loadAppJolt();

		loadAdMob();
	}

	public Tracker getTracker() { return tracker; }

	private void loadAnalytics()
	{
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		// R resolves to this package's R, whose xml class holds the tracker config; the ads R has
		// no xml class.
		tracker = analytics.newTracker(R.xml.analytics);
	}

	private void loadAdMob()
	{
		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.FULL_BANNER);
		adView.setAdUnitId(AdMob_Mediation_Id);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	} 

	private void loadAppJolt()
	{
		// Track how your app is installed.
		if (Appjolt.isGooglePlayInstall(this))
		{

		}

		// Initialize the Appjolt SDK
		Appjolt.init(this);
	}

	/**
	 * tracker is set only by loadAnalytics in onCreate, so calling this earlier throws a
	 * NullPointerException; onStart and onStop always run after onCreate.
	 */
	public void sendScreen()
	{
		// Set screen name.
		tracker.setScreenName("123NumbersScreen");

		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStart()
	{
		super.onStart();

		sendScreen();

	}

	@Override
	public void onStop()
	{
		super.onStop();

		sendScreen();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Resume Google's adView.
		if (adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onPause()
	{
		// Pause Google's adView.
		if (adView != null)
		{
			// The ad is paused before the activity and resumed after it, mirroring lifecycle
			// order.
			adView.pause();
		}

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Destroy Google's adView.
		if (adView != null)
		{
			adView.destroy();
		}

		super.onDestroy();
	}
}
