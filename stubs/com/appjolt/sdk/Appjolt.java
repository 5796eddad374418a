// Stand-in for the Appjolt SDK, which no package registry serves: only the two members that
// OneTwoThreeNumbers calls. It reads the installer from the package manager and logs the init.
package com.appjolt.sdk;

import android.content.Context;
import android.util.Log;

public class Appjolt
{
	private static final String TAG = "Appjolt";

	public static boolean isGooglePlayInstall(Context context)
	{
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return "com.android.vending".equals(installer);
	}

	public static void init(Context context)
	{
		Log.i(TAG, "Appjolt SDK initialised for " + context.getPackageName());
	}
}
