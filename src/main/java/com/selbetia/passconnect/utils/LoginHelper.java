/*
 * Wraps consumer login so that a successful login also stores the consumer id and fetches the
 * consumer's passes into MainApp. In the loyalty build it also makes sure a loyalty pass exists
 * before the caller hears of success. LoginListener sits between the API and the caller's
 * listener, forwarding start, cancel and failure directly. Its onCompleted instead begins a chain
 * of further requests, first the pass list and then possibly pass creation and account favoriting,
 * whose end reports the consumer to the caller. The caller's listener may be null, and every
 * forward checks for it.
 */
package com.selbetia.passconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.PassMarketConsumerAPI.Server;
import com.selbetia.passconnect.api.constants.PMTypes.PassType;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.api.request.ConsumerLoginExternalRequest;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.ui.activity.SearchActivity;
import com.smoothiefactory.passconnect.R;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginHelper
{
	private static abstract class BaseListener<Model> implements PMConnectionListener<Model>
	{

	}

	/**
	 * Returns the API connection so the caller can start or cancel it; the caller's onCompleted is
	 * deferred until the follow-up requests finish.
	 */
	public static PMConnection<PMConsumer> logIn(final Context context, final ConsumerLoginRequest request, final PMConnectionListener<PMConsumer> listener)
	{
		return PassMarketConsumerAPI.logIn(request, new LoginListener(context, listener));
	}

	public static PMConnection<PMConsumer> logInExternal(final Context context, final ConsumerLoginExternalRequest request, final PMConnectionListener<PMConsumer> listener)
	{
		return PassMarketConsumerAPI.logInExternal(request, new LoginListener(context, listener));
	}

	static class LoginListener implements PMConnectionListener<PMConsumer>
	{
		final PMConnectionListener<PMConsumer> listener;
		private final Context context;

		public LoginListener(final Context context, final PMConnectionListener<PMConsumer> listener)
		{
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onStarted(PMConnection<PMConsumer> connection)
		{
			if (listener != null) listener.onStarted(connection);
		}

		@Override
		public void onCanceled()
		{
			if (listener != null) listener.onCanceled();
		}

		@Override
		public void onFailed(PMError error)
		{
			if (listener != null) listener.onFailed(error);
		}

		@Override
		public void onCompleted(final PMConsumer consumer)
		{
			// Completion of the login itself is not forwarded here; the caller's onCompleted runs
			// at the end of fetchPasses or ensureLoyaltyPass.
			storeConsumer(consumer);
		}

		public void storeConsumer(final PMConsumer consumer)
		{
			// The consumer id is saved under consumer_id and set as the crash-reporting username
			// before passes are fetched.
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			pref.edit().putString("consumer_id", consumer.getConsumerId()).apply();

			Crittercism.setUsername(consumer.getConsumerId());

			fetchPasses(consumer);
		}

		private void fetchPasses(final PMConsumer consumer)
		{
			// Passes are fetched for the app's agency; this inner onStarted is not forwarded,
			// since the caller already got onStarted for the login connection.
			final PMConnection<PMConsumerPass[]> connection = PassMarketConsumerAPI.getPasses(MainApp.getInstance().getAgencyId(), new PMConnectionListener<PMConsumerPass[]>()
			{
				@Override
				public void onStarted(PMConnection<PMConsumerPass[]> connection)
				{

				}

				@Override
				public void onCanceled()
				{
					if (listener != null) listener.onCanceled();
				}

				@Override
				public void onFailed(PMError error)
				{
					if (listener != null) listener.onFailed(error);
				}

				@Override
				public void onCompleted(PMConsumerPass[] passes)
				{
					onPassesLoaded(passes);
				}

				public void onPassesLoaded(final PMConsumerPass[] passes)
				{
					// The pass list is stored in MainApp first because ensureLoyaltyPass scans
					// MainApp's passes rather than the array received here.
					MainApp.getInstance().setPasses(passes);

					if (BuildConfig.appType == AppType.LOYALTY)
					{
						ensureLoyaltyPass(consumer);
					}
					else
					{
						if (listener != null) listener.onCompleted(consumer);
					}
				}
			});

			connection.start();
		}

		final void ensureLoyaltyPass(final PMConsumer consumer)
		{
			// If any existing pass is of loyalty type, the login is complete and no pass is
			// created.
			for (final PMConsumerPass pass : MainApp.getInstance().getPasses())
			{
				if (pass.getPassTemplateType() == PassType.LOYALTY)
				{
					if (listener != null) listener.onCompleted(consumer);

					return;
				}
			}

			// The default template id comes from a production or stage string resource, depending
			// on the configured server. A loyalty template on the account last opened in search
			// overrides it, and if that account has several, the last one in its list wins.
			String loyaltyTemplateId = PassMarketConsumerAPI.getServer() == Server.PRODUCTION ? context.getString(R.string.loyalty_default_template_id_production) : context.getString(R.string.loyalty_default_template_id_stage);

			if (SearchActivity.getLastOpenedAccount() != null)
			{
				for (final PMSearchPassTemplate template : SearchActivity.getLastOpenedAccount().getTemplates())
				{
					if (template.getPassTemplateType() == PassType.LOYALTY)
						loyaltyTemplateId = template.getPassTemplateId();
				}
			}

			// Counts outstanding follow-up requests, namely pass creation and favoriting the last
			// opened account. Each success decrements it, and the success that brings it to zero
			// reports completion.
			final AtomicInteger pendingCount = new AtomicInteger(2);

			final PMConnection<PMConsumerPass> createPassConn = PassMarketConsumerAPI.createPass(loyaltyTemplateId, new PMConnectionListener<PMConsumerPass>()
			{
				@Override
				public void onStarted(PMConnection<PMConsumerPass> connection)
				{

				}

				@Override
				public void onCanceled()
				{
					if (listener != null) listener.onCanceled();
				}

				@Override
				public void onFailed(PMError error)
				{
					// A failed loyalty pass creation logs the consumer out again, so the login as
					// a whole counts as failed.
					MainApp.getInstance().logOut();

					if (listener != null) listener.onFailed(error);
				}

				@Override
				public void onCompleted(PMConsumerPass result)
				{
					onPassCreated(result);
				}

				public void onPassCreated(final PMConsumerPass pass)
				{
					final Gson gson = new Gson();
					// The created pass is kept as JSON under loyalty_pass in the app preferences
					// and handed to MainApp.updatePass.
					MainApp.getInstance().getPreferences().edit().putString("loyalty_pass", gson.toJson(pass)).apply();
					MainApp.getInstance().updatePass(pass);

					if (pendingCount.decrementAndGet() == 0 && listener != null)
					{
						listener.onCompleted(consumer);
					}
				}
			});

			createPassConn.start();

			if (SearchActivity.getLastOpenedAccount() != null)
			{
				final PMConnection<Void> favoriteAccountConn = PassMarketConsumerAPI.favoriteAccount(SearchActivity.getLastOpenedAccount().getAccountId(), new PMConnectionListener<Void>()
				{
					@Override
					public void onStarted(PMConnection<Void> connection)
					{

					}

					@Override
					public void onCanceled()
					{
						if (listener != null) listener.onCanceled();
					}

					@Override
					public void onFailed(PMError error)
					{
						// Cached favorites are cleared on failure as well as on success.
						MainApp.getInstance().setFavorites((String[]) null);

						if (listener != null) listener.onFailed(error);
					}

					@Override
					public void onCompleted(Void result)
					{
						onFavorited(result);
					}

					public void onFavorited(final Void result)
					{
						MainApp.getInstance().setFavorites((String[]) null);

						if (pendingCount.decrementAndGet() == 0 && listener != null)
						{
							listener.onCompleted(consumer);
						}
					}
				});

				favoriteAccountConn.start();
			}
			else
			{
				// With no account to favorite, only pass creation remains to be awaited, so the
				// counter drops from 2 to 1 here.
				pendingCount.decrementAndGet();
			}
		}
	}
}
