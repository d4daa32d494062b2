/*
 * Turns a failed API call's PMError into user-facing behaviour on an Activity. General shows a
 * single-button alert whose title and message come from the error or from defaults fixed at
 * construction. Retry intercepts connection errors to offer retry or cancel through two abstract
 * callbacks and passes everything else to General. Authorization intercepts HTTP 401 and 403
 * responses to log out and restart at the login screen, and passes everything else to General.
 * Callers pick a subclass and call handleError with the error of a failed request.
 */
package com.selbetia.passconnect.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.constants.PMTypes.ErrorType;
import com.selbetia.passconnect.ui.activity.LoginActivity;
import com.smoothiefactory.passconnect.R;

public abstract class ErrorHandler
{
	/**
	 * Called with the error of a failed request; each subclass decides whether to show a dialog or
	 * navigate away.
	 */
	public abstract void handleError(final PMError error);
	
	public static abstract class Retry extends General
	{
		public Retry(Activity activity)
		{
			super(activity);
		}
		
		@Override
		public void handleError(final PMError error)
		{
			// Only connection errors get the retry dialog; an error that carries an HTTP response
			// falls through to the plain General dialog.
			if (error.getHttpResponse().connectionError())
			{
				new AlertDialog.Builder(activity)
						.setTitle(R.string.error_connection_title)
						.setMessage(R.string.error_connection_message_retry)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onRetry();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onCancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								// Qualified with Retry.this because the listener's own
								// onCancel(DialogInterface) hides the outer no-argument method
								// inside this anonymous class.
								Retry.this.onCancel();
							}
						})
						.show();
			}
			else super.handleError(error);
		}
		
		protected abstract void onRetry();
		
		protected abstract void onCancel();
	}
	
	public static class General extends ErrorHandler
	{
		protected final Activity activity;
		
		private final String title;
		
		private final String message;
		
		/**
		 * Falls back to the connection-error title and message string resources as defaults.
		 */
		public General(final Activity settings)
		{
			this(settings, R.string.error_connection_title, R.string.error_connection_message);
		}
		
		public General(final Activity settings, int errorTitleResId, int errorMessageResId)
		{
			this(settings, settings.getString(errorTitleResId), settings.getString(errorMessageResId));
		}
		
		public General(final Activity settings, String errorTitle, String errorMessage)
		{
			activity = settings;
			message = errorMessage;
			title = errorTitle;
		}
		
		@Override
		public void handleError(final PMError error)
		{
			new AlertDialog.Builder(activity).setTitle(buildTitle(error)).setMessage(buildMessage(error)).setPositiveButton(android.R.string.ok, null).show();
		}
		
		protected String buildMessage(final PMError error)
		{
			final ErrorType errorCode = error.getErrorCode();

			// Rate-limit errors always get the fixed rate-limit text; otherwise the server's own
			// message wins over the default given at construction.
			if (errorCode == ErrorType.RATE_LIMIT_EXCEEDED)
				return activity.getString(R.string.login_error_rate_limit_message);
			else if (error.getMessage() != null)
				return error.getMessage();

			return message;
		}
		
		protected String buildTitle(final PMError error)
		{
			final ErrorType errorCode = error.getErrorCode();

			if (errorCode == ErrorType.RATE_LIMIT_EXCEEDED)
				return activity.getString(R.string.login_error_rate_limit_title);

			return title;
		}
	}
	
	public static class Authorization extends General
	{
		public Authorization(Activity settings)
		{
			super(settings);
		}
		
		@Override
		public void handleError(final PMError error)
		{
			final boolean requestUnauthorized;
			final boolean requestForbidden;
			
			// Maps the raw status code to the enum so it can be compared with UNAUTHORIZED and
			// FORBIDDEN.
			final HttpStatusCode statusCode = HttpStatusCode.getByStatusCode(error.getHttpResponse().getStatusCode());
			
			requestUnauthorized = statusCode == HttpStatusCode.UNAUTHORIZED;
			requestForbidden = statusCode == HttpStatusCode.FORBIDDEN;
			
			if (requestUnauthorized || requestForbidden)
			{
				// Session state is cleared before the login screen opens, and this activity is
				// finished so it is not left on the back stack behind the login screen.
				MainApp.getInstance().logOut();

				final Intent loginIntent = new Intent(activity, LoginActivity.class);
				loginIntent.putExtra("activity_component_name", new ComponentName(activity, activity.getClass()));
				activity.startActivity(loginIntent);
				activity.finish();
			}
			else
			{
				super.handleError(error);
			}
		}
	}
}
