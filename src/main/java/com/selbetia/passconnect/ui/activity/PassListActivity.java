/*
 * Base screen that lists the user's consumer passes of a single type that subclasses supply.
 * Unauthenticated users are sent to login from onCreate and the screen finishes in onStart.
 * Otherwise, passes already held by mainApp are shown at once, and a listener registered only
 * between onResume and onPause redraws the list when new pass data loads. Wallet builds group
 * passes into headed sections by agency or account; other builds show a flat filtered list.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.ui.adapter.ConsumerPassArrayAdapter;
import com.selbetia.passconnect.ui.adapter.SeparatedListAdapter;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PassListActivity extends SideNavActivity {

	private ConsumerPassArrayAdapter passAdapter;
	private SeparatedListAdapter separatedAdapter;

	private MainApp.OnConsumerPassesLoadedListener passesLoadedListener;

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// First, verify that we're logged in. If not, re-direct to login.
		if ( !PassMarketConsumerAPI.isAuthenticated() ) {
			// The layout, adapters and listener are set up only on the logged-in branch.
			redirectToLogin( this.getClass() );
		} else {
			setContentView( R.layout.pass_list_activity );

			final ListView list = ( ListView ) findViewById( R.id.list );
			final View footerView = createFooterView( list );
			// The footer is added as non-selectable, before the adapter is set.
			list.addFooterView( footerView, null, false );

			passAdapter = new ConsumerPassArrayAdapter( this );
			list.setAdapter( passAdapter );

			// separatedAdapter is non-null only in wallet builds, and showPasses uses that to
			// choose between grouped and flat display.
			if ( BuildConfig.appType == AppType.WALLET ) {
				separatedAdapter = new SeparatedListAdapter( this, passAdapter );
				list.setAdapter( separatedAdapter );
			} else {
				list.setAdapter( passAdapter );
			}

			// If passes are already available, load them up.
			final PMConsumerPass[] passes = mainApp.getPasses();
			if ( passes != null ) {
				showPasses( passes );
			}

			// Make note of any mainApp pass data changes and apply changes
			passesLoadedListener = new MainApp.OnConsumerPassesLoadedListener() {

				@Override
				public void onPassesUnavailable() {
					// do nothing
				}

				@Override
				public void onPassesLoaded( PMConsumerPass[] passes ) {
					showPasses( passes );
				}
			};
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// First, verify that we're logged in. If not, kill this activity.
		if ( !PassMarketConsumerAPI.isAuthenticated() ) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Add our passes listener
		mainApp.addPassesListener( passesLoadedListener );
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Remove our passes listener
		mainApp.removePassesListener( passesLoadedListener );
	}

	/**
	 * Create the footer view shown below the pass list
	 */
	protected abstract View createFooterView( final ListView listView );

	/**
	 * Returns the pass type shown in this list
	 */
	protected abstract PMTypes.PassType getPassType();

	/**
	 * Show the given passes of this list's pass type
	 */
	private void showPasses( final PMConsumerPass[] passes ) {

		// The subclass hook returns the pass type to show; passes of any other type are left out
		// of both display modes.
		PMTypes.PassType appPassType = getPassType();

		if ( separatedAdapter != null ) {
			// Change notifications are suspended while sections are rebuilt, and a single
			// notifyDataSetChanged follows at the end.
			separatedAdapter.setNotifyOnChange( false );
			separatedAdapter.clearSections();

			List<PMConsumerPass> tempList = new LinkedList<>( Arrays.asList( passes ) );
			// Each pass taken from the front of the working list starts a section, and every later
			// pass of the same type and group is moved into it, so each pass lands in exactly one
			// section. For passes A1 (account X), B (account Y) and A2 (account X), the result is
			// section X with A1 and A2, then section Y with B.
			while ( tempList.size() > 0 ) {
				PMConsumerPass pass = tempList.get( 0 );
				tempList.remove( 0 );

				if ( pass.getPassTemplateType() == appPassType ) {
					List<PMConsumerPass> newList = new ArrayList<>();
					newList.add( pass );
					Iterator<PMConsumerPass> tempListIt = tempList.iterator();
					while ( tempListIt.hasNext() ) {
						PMConsumerPass pass2 = tempListIt.next();
						if ( pass2.getPassTemplateType() == appPassType ) {
							if ( isSameGroup( pass, pass2 ) ) {
								newList.add( pass2 );
								tempListIt.remove();
							}
						}
					}

					// The header is titled by agency name for agency passes and by account name
					// otherwise, using the first pass of the section.
					String title = isAgencyPass( pass ) ? pass.getAgencyName() : pass.getAccountName();
					SeparatedListAdapter.Header header = new SeparatedListAdapter.Header( title,
							getResources().getDrawable( R.drawable.account_default ),
							pass.getBrandImageUrl() );
					separatedAdapter.addSection( header, newList.toArray() );
				}
			}
			separatedAdapter.notifyDataSetChanged();
		} else {
			passAdapter.setNotifyOnChange( false );
			passAdapter.clear();

			for ( PMConsumerPass pass : passes ) {
				if ( pass.getPassTemplateType() == appPassType ) {
					passAdapter.add( pass );
				}
			}

			passAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Two passes group together only if both are agency passes with equal non-null agency ids, or
	 * both are non-agency passes with equal non-null account ids. A null id never matches, so such
	 * a pass gets a section of its own.
	 */
	private boolean isSameGroup( final PMConsumerPass pass1, final PMConsumerPass pass2 ) {
		boolean result = true;

		if ( isAgencyPass( pass1 ) ) {
			if ( isAgencyPass( pass2 ) ) {
				if ( (pass1.getAgencyId() == null) || (pass2.getAgencyId() == null)
						|| !pass1.getAgencyId().equals( pass2.getAgencyId() ) ) {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			if ( isAgencyPass( pass2 ) ) {
				result = false;
			} else {
				if ( (pass1.getAccountId() == null) || (pass2.getAccountId() == null)
						|| !pass1.getAccountId().equals( pass2.getAccountId() ) ) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * A pass counts as an agency pass when it has a non-null template type and parent template id,
	 * and its template id equals that parent id.
	 */
	private boolean isAgencyPass( final PMConsumerPass pass ) {
		boolean result = false;

		if ( (pass.getPassTemplateType() != null) && (pass.getParentPassTemplateId() != null)
				&& pass.getPassTemplateId().equals( pass.getParentPassTemplateId() ) ) {
			result = true;
		}

		return result;
	}
}
