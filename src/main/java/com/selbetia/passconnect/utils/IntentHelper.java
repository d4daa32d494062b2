/*
 * Builds pass-server URLs for downloading or creating a pass and routes them to the screen that
 * should handle them. openPass and openTemplate build a URL and hand it to openPassUrl.
 * openPassUrl tags the URL with the stored consumer id and then chooses a target by app type and
 * login state. The target is the wallet list in the wallet build, the login screen when no user is
 * signed in, or the separately installed passconnect app, with its store page as the fallback when
 * that app is absent.
 */
package com.selbetia.passconnect.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.ui.activity.LoginActivity;
import com.selbetia.passconnect.ui.activity.WalletListActivity;

public final class IntentHelper
{
	private IntentHelper() {}
	
	public static String getDownloadUrl(final String passId)
	{
		return PassMarketConsumerAPI.getServer().getSiteUrl() + "/pass/download/" + passId + "/pass.pkpass";
	}
	
	public static String getCreateUrl(final String templateId)
	{
		return getCreateUrlWithPassId(templateId, null);
	}
	
	public static String getCreateUrlWithPassId(final String templateId, final String existingPassId)
	{
		String url = PassMarketConsumerAPI.getServer().getSiteUrl() + "/pass/create/" + templateId;
		
		// Ids made only of zeros and dashes, such as 00000000-0000-0000-0000-000000000000, count
		// as no id, so no passId parameter is added.
		if (!TextUtils.isEmpty(existingPassId) && existingPassId.replaceAll("[0\\-]", "").length() > 0)
		{
			url += "?passId=" + existingPassId;
		}
		
		return url;
	}
	
	/**
	 * Triggers the user to do a chained download, or login-then-download, for the specified pass.
	 */
	public static void openPass(final Context context, final PMConsumerPass pass)
	{
		openPassUrl(context, getDownloadUrl(pass.getPassId()));
	}
	
	/**
	 * Triggers the user to do a chained search (if applicable), login (if necessary), and create (if necessary), for the specified pass.
	 */
	public static void openTemplate(final Context context, final PMSearchPassTemplate template)
	{
		openPassUrl(context, getCreateUrl(template.getPassTemplateId()));
	}

	public static void openPassUrl(final Context context, final String passUrl)
	{
		Uri passUri = addConsumerId(context, Uri.parse(passUrl));

		// In the wallet build the URI with the consumer id goes straight to the wallet list,
		// flagged as coming from a scan.
		if (BuildConfig.appType == AppType.WALLET)
		{
			final Intent intent = new Intent(context, WalletListActivity.class);
			intent.setData(passUri);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("triggered_by_scan", true);
			context.startActivity(intent);
		}
		else if (!PassMarketConsumerAPI.isAuthenticated())
		{
			final Intent intent = new Intent(context, LoginActivity.class);
			// The login screen receives the URL as given, without the consumer id added above.
			intent.putExtra("pass_download_url", passUrl);
			context.startActivity(intent);
		}
		else
		{
			try
			{
				String mainActivity = "MainActivity";

				// Looks up the installed passconnect package to pick its entry activity:
				// WalletActivity if any declared activity name ends with it, otherwise
				// MainActivity under the ui package.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.selbetia.passconnect", PackageManager.GET_ACTIVITIES);
				ActivityInfo[] activities = packageInfo.activities;
				for (ActivityInfo activity : activities)
				{
					if (activity.name.endsWith("WalletActivity"))
					{
						mainActivity = "WalletActivity";
						break;
					}
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.selbetia.passconnect", "com.selbetia.passconnect.ui." + mainActivity);
				intent.setData(passUri);
				context.startActivity(intent);
			}
			catch (PackageManager.NameNotFoundException nameNotFoundException)
			{
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.selbetia.passconnect"));
				context.startActivity(intent);
			}
		}
	}

	public static Uri addConsumerId(final Context context, final Uri uri)
	{
		return addConsumerId(context, uri, null);
	}

	public static Uri addConsumerId(final Context context, final Uri uri, String consumerId)
	{
		// An explicit id that is empty or only zeros and dashes is replaced with the stored
		// consumer_id preference; if that is also missing or all zeros and dashes, the URI is
		// returned unchanged.
		if (TextUtils.isEmpty(consumerId) || consumerId.replaceAll("[0\\-]", "").length() == 0)
		{
			final SharedPreferences preferences = MainApp.getInstance().getPreferences();
			consumerId = preferences.getString("consumer_id", null);
		}

		if (!TextUtils.isEmpty(consumerId) && consumerId.replaceAll("[0\\-]", "").length() > 0)
		{
			String query = uri.getEncodedQuery();
			if (query != null)
			{
				// Removes any existing consumerId parameter before appending the current one, so
				// the URI carries it once; e.g. a=1&consumerId=5&b=2 becomes a=1&b=2, and
				// a=1&consumerId=5 becomes a=1&, then a=1 once the trailing ampersand is trimmed.
				query = query.replaceAll("(^|[\\?&])consumerId=.*?(&|$)", "$1");
				query = query.replaceFirst("&$", "");
			}
			return uri.buildUpon().encodedQuery(query).appendQueryParameter("consumerId", consumerId).build();
		}

		return uri;
	}
}
