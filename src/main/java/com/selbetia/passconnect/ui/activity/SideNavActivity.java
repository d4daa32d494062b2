/*
 * Base activity that builds a left-side navigation drawer when the layout has R.id.layout_drawer,
 * filled with screen, link and market entries chosen by BuildConfig.appType and boolean resources.
 * Tapping an entry stores it in pendingItem and closes the drawer. onDrawerClosed then starts it,
 * going through LoginActivity (request 207) when the entry needs a login, and onActivityResult
 * starts the pending entry after a successful login. Three MainApp listeners, created in
 * onPostCreate and attached only between onResume and onPause, update badge counts and the
 * latest-message preview. DrawerArrayAdapter draws entries with a view holder and leaves out
 * entries held in its hiddenItems list.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import android.annotation.SuppressLint;

/**
 * Without a drawer view in the subclass layout, only the listeners are set up and the drawer
 * fields stay null.
 */
public abstract class SideNavActivity extends BaseActivity {
	DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	DrawerArrayAdapter drawerAdapter;
	/**
	 * Entry chosen while the drawer was open, launched once the drawer finishes closing; cleared
	 * when the drawer opens again so a stale choice never fires on a later close.
	 */
	DrawerItem pendingItem;
	/**
	 * Kept so the listeners can update their badges; loyaltyItem and rewardsItem stay null when
	 * the build does not add them, and the listeners check for that.
	 */
	DrawerItem loyaltyItem;
	DrawerItem rewardsItem;
	DrawerItem favoritesItem;
	DrawerItem messagesItem;
	/**
	 * True while the drawer is at least partly on screen; onPrepareOptionsMenu hides every menu
	 * item while it is set.
	 */
	boolean drawerVisible;

	/**
	 * Short date pattern of the default locale with the year and one adjacent separator removed,
	 * e.g. "M/d/yy" becomes "M/d"; used for messages older than today.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(((SimpleDateFormat)SimpleDateFormat.getDateInstance(DateFormat.SHORT)).toPattern().replaceAll("\\W?[Yy]+\\W?", ""), Locale.getDefault());
	/**
	 * Used instead of dateFormat for messages created since the start of today.
	 */
	private static final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

	private MainApp.OnConsumerPassesLoadedListener passesListener;
	private MainApp.OnFavoritesLoadedListener favoritesListener;
	private MainApp.OnMessagesLoadedListener messagesListener;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		drawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
		// With no drawer in the layout the home icon is hidden and no drawer field is set, so
		// later code checks them for null.
		if (drawerLayout == null) {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// initialize nav drawer
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_closed) {
				@Override
				public void onDrawerOpened(View view) {
					super.onDrawerOpened(view);
					pendingItem = null;
				}

				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					if (pendingItem != null) {
						// Login-gated entries open LoginActivity first; pendingItem stays set so
						// onActivityResult can start the entry after a successful login.
						if (pendingItem.requiresLogin && !PassMarketConsumerAPI.isAuthenticated()) {
							final Intent intent = new Intent(SideNavActivity.this, LoginActivity.class);
							// request code for the login screen
							startActivityForResult(intent, 207);
						}
						else {
							SideNavActivity.this.startActivity(pendingItem.intent);
							// Screen entries replace this activity by default; finishOnOpen is
							// false for entries such as About and Tutorial, which return here.
							if (pendingItem.finishOnOpen)
								SideNavActivity.this.finish();
						}
					}
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					// The flag flips only when visibility really changes, so the menu is rebuilt
					// once per open or close and not on every slide frame.
					if (drawerVisible != drawerLayout.isDrawerVisible(drawerView)) {
						drawerVisible = !drawerVisible;
						invalidateOptionsMenu();
					}
				}
			};
			// The toggle gets the open, close and slide events that drive pendingItem and
			// drawerVisible above.
			drawerLayout.setDrawerListener(drawerToggle);
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			// Color 0 gives a fully transparent scrim, so content behind the open drawer is not
			// dimmed.
			drawerLayout.setScrimColor(0);

			// create and populate a list of drawer items based on the app type
			drawerAdapter = new DrawerArrayAdapter(this);
			// Created even when logged out but added only if authenticated; messagesListener later
			// puts it at the top or removes it as login state changes.
			messagesItem = new DrawerItem(this, R.drawable.menu_messages, getString(R.string.title_messages), MessagesActivity.class, true);
			if (PassMarketConsumerAPI.isAuthenticated())
				drawerAdapter.add(messagesItem);

			DrawerItem findItem = new DrawerItem(this, R.drawable.menu_find, getString(R.string.title_find), SearchActivity.class);
			findItem.requiresLogin = false;
			drawerAdapter.add(findItem);

			if (BuildConfig.appType == AppType.WALLET) {
				DrawerItem walletItem = new DrawerItem(this, R.drawable.menu_wallet, getString(R.string.title_wallet), WalletListActivity.class);
				walletItem.requiresLogin = false;
				drawerAdapter.add(walletItem);
			}

			if (BuildConfig.appType == AppType.LOYALTY) // app is set to loyalty so show loyalty activity
				drawerAdapter.add(new DrawerItem(this, R.drawable.menu_loyalty, getString(R.string.title_loyalty), LoyaltyActivity.class));
			else if (BuildConfig.appType == AppType.WALLET || getResources().getBoolean(R.bool.loyalty_enabled)) { // app is using list activities
				loyaltyItem = new DrawerItem(this, R.drawable.menu_loyalty, getString(R.string.title_loyalty), LoyaltyListActivity.class);
				drawerAdapter.add(loyaltyItem);
			}

			// show rewards unless the app is a coupon app without loyalty enabled
			if (BuildConfig.appType != AppType.COUPON || getResources().getBoolean(R.bool.loyalty_enabled)) {
				rewardsItem = new DrawerItem(this, R.drawable.menu_rewards, getString(R.string.title_rewards), RewardListActivity.class);
				drawerAdapter.add(rewardsItem);
			}

			// gift activity
			if (getResources().getBoolean(R.bool.gift_enabled))
				drawerAdapter.add(new DrawerItem(this, R.drawable.menu_gift, getString(R.string.title_gift_cards), GiftListActivity.class));

			// order ahead: the store picker lists only stores that take orders
			final DrawerItem orderAheadItem = new DrawerItem(this, R.drawable.menu_order_ahead, getString(R.string.title_order_ahead), OrderSelectStoreActivity.class);
			orderAheadItem.intent.putExtra("search_request", new SearchRequest().setOrderingEnabled(true));
			drawerAdapter.add(orderAheadItem);

			// always show favorites and profile
			favoritesItem = new DrawerItem(this, R.drawable.menu_favorites, getString(R.string.title_favorites), FavoritesActivity.class);
			drawerAdapter.add(favoritesItem);
			drawerAdapter.add(new DrawerItem(this, R.drawable.menu_profile, getString(R.string.title_profile), ProfileEditActivity.class));
			if (BuildConfig.appType == AppType.LOYALTY && getResources().getBoolean(R.bool.refer_enabled))
				drawerAdapter.add(new DrawerItem(this, R.drawable.menu_refer, getString(R.string.title_refer), ReferActivity.class));

			// add a drawer item for displaying the list of markets
			final String[] marketNames = getResources().getStringArray(R.array.market_area_names);
			if (marketNames.length > 0) {
				final Intent intent = new Intent(this, SearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("center_of_market", true);
				// The title is pluralised by the number of market names, e.g. the singular form
				// when there is one market.
				final DrawerItem marketsItem = new DrawerItem(R.drawable.menu_markets, getResources().getQuantityString(R.plurals.drawer_markets, marketNames.length), intent);
				marketsItem.requiresLogin = false;
				// SearchActivity may be the current screen: it takes this intent in onNewIntent and
				// must not be finished.
				marketsItem.finishOnOpen = false;
				drawerAdapter.add(marketsItem);
			}

			// create external link drawer items based on xml array values
			final String[] titles = getResources().getStringArray(R.array.nav_link_titles);
			final String[] urls = getResources().getStringArray(R.array.nav_link_urls);
			final String[] htmlFolders = getResources().getStringArray(R.array.nav_link_html_folders);

			final TypedArray infoArrays = getResources().obtainTypedArray(R.array.nav_link_information_collection);
			final TypedArray iconIds = getResources().obtainTypedArray(R.array.nav_link_icons);
			// titles drives the loop; urls, htmlFolders and iconIds are read at the same index, so
			// they must be at least as long as titles, while infoArrays may be shorter.
			for (int i = 0; i < titles.length; i++) {
				// An empty URL means bundled HTML content: AboutActivity shows the folder named at
				// the same index under that title.
				if (StringUtils.isEmpty(urls[i])) {
					final Intent intent = new Intent(this, AboutActivity.class);
					intent.putExtra("folder_name", htmlFolders[i]);
					intent.putExtra("title", titles[i]);
					// getResourceId returns 0 when no icon is set, and getView then hides the icon
					// view.
					final DrawerItem linkItem = new DrawerItem(iconIds.getResourceId(i, 0), titles[i], intent);
					drawerAdapter.add(linkItem);
				}
				else {
					final DrawerItem linkItem = new DrawerItem(iconIds.getResourceId(i, 0), titles[i], urls[i]);
					// Only links with an entry in the info collection array get subtitles;
					// openDrawerItem searches them for "emailAddress".
					if (i < infoArrays.length()) {
						final int infoArraysId = infoArrays.getResourceId(i, 0);
						final String[] infoArrayStrings = getResources().getStringArray(infoArraysId);
						linkItem.setSubtitles(infoArrayStrings);
					}
					drawerAdapter.add(linkItem);
				}
			}
			// TypedArrays must be recycled after use; the string arrays need no release.
			iconIds.recycle();
			infoArrays.recycle();

			// add the about activity, wallet does not use the about activity
			if (BuildConfig.appType != AppType.WALLET) {
				final DrawerItem aboutItem = new DrawerItem(this, R.drawable.menu_about, getString(R.string.title_about), AboutActivity.class);
				aboutItem.finishOnOpen = false;
				aboutItem.requiresLogin = false;
				drawerAdapter.add(aboutItem);
			}

			// add the tutorial activity
			final DrawerItem tutorialItem = new DrawerItem(this, R.drawable.menu_tutorial, getString(R.string.title_tutorial), TutorialActivity.class);
			tutorialItem.finishOnOpen = false;
			tutorialItem.requiresLogin = false;
			drawerAdapter.add(tutorialItem);

			// consume all touches on the drawer footer image
			final ImageView footerImage = (ImageView) findViewById(R.id.img_drawer_footer);
			// Returning true marks every touch on the footer image as handled, so it does not
			// reach the views beneath.
			footerImage.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// setup the drawer list view with the adapter and item click listener
			final ListView drawerList = (ListView) findViewById(R.id.list_drawer);
			drawerList.setAdapter(drawerAdapter);
			drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItemAtPosition goes through the adapter's getItem, which maps the visible
					// position past hidden entries.
					final DrawerItem item = (DrawerItem)parent.getItemAtPosition(position);
					openDrawerItem(item);
				}
			});

			// Matches the indicator to the drawer's current open or closed state; it runs here,
			// after instance state has been restored.
			drawerToggle.syncState();
		}

		passesListener = new MainApp.OnConsumerPassesLoadedListener() {
			@Override
			public void onPassesLoaded(PMConsumerPass[] passes) {
				// drawerAdapter is null when the layout has no drawer, so pass updates are
				// dropped.
				if (drawerAdapter != null) {
					// update the count of loyalty and rewards passes for the drawer
					int loyalties = 0;
					int rewards = 0;
					// Only loyalty and reward passes are counted, e.g. two loyalty passes and one
					// reward pass give badges 2 and 1; other types are ignored.
					for (PMConsumerPass pass : passes) {
						if (pass.getPassTemplateType() == PMTypes.PassType.LOYALTY)
							loyalties++;
						else if (pass.getPassTemplateType() == PMTypes.PassType.REWARD)
							rewards++;
					}
					if (loyaltyItem != null) // populate the count of loyalty passes
						loyaltyItem.setBadgeCount(loyalties);
					if (rewardsItem != null) // populate the count of rewards passes
						rewardsItem.setBadgeCount(rewards);
					drawerAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPassesUnavailable() {
				// Reporting an empty list clears both badges.
				onPassesLoaded(new PMConsumerPass[0]);
			}
		};

		favoritesListener = new MainApp.OnFavoritesLoadedListener() {
			@Override
			public void onFavoritesLoaded(String[] favorites) {
				// favoritesItem is only set when the drawer exists, which also means drawerAdapter
				// is non-null here.
				if (favoritesItem != null) {
					favoritesItem.setBadgeCount(favorites.length);
					drawerAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFavoritesUnavailable() {
				onFavoritesLoaded(new String[0]);
			}
		};

		messagesListener = new MainApp.OnMessagesLoadedListener() {
			@Override
			public void onMessagesLoaded(PMConsumerMessage[] messages) {
				// getPosition returns -1 when the entry is absent, as when the user was logged out
				// at creation; it is then inserted first.
				if (messagesItem != null) {
					// show the messages item if it is hidden
					if (drawerAdapter.getPosition(messagesItem) == -1)
						drawerAdapter.insert(messagesItem, 0);
					// update the count of unread messages for the drawer
					int unreadCount = 0;
					for (PMConsumerMessage message : messages) {
						// A message with no read time counts as unread.
						if (message.getReadDateTime() == null)
							unreadCount++;
					}
					messagesItem.setBadgeCount(unreadCount);

					// update the latest message in the drawer item
					if (messages.length > 0)
						messagesItem.setLatestMessage(messages[0]);
					else
						messagesItem.setLatestMessage((PMConsumerMessage) null);

					drawerAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onMessagesUnavailable() {
				if (messagesItem != null) {
					// hide the messages item if they are not authenticated
					if (!PassMarketConsumerAPI.isAuthenticated()) {
						// make sure that the messages item is only removed once from the drawer
						if (drawerAdapter.getPosition(messagesItem) != -1)
							drawerAdapter.removeDrawerItem(messagesItem);
					}
					// When the user is still logged in the entry stays, with its badge and preview
					// cleared.
					messagesItem.setBadgeCount(0);
					messagesItem.setLatestMessage((PMConsumerMessage) null);
					drawerAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 207 matches the request code used in onDrawerClosed; other codes go to the superclass.
		if (requestCode == 207) {
			// if the user has logged in, then open the desired activity from the drawer
			if (resultCode == Activity.RESULT_OK && pendingItem != null) {
				// Reached only when login returned RESULT_OK; a cancelled login leaves this screen
				// without launching the entry.
				startActivity(pendingItem.intent);
				if (pendingItem.finishOnOpen)
					finish();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// drawerToggle is null without a drawer.
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// hide the menu items while the drawer is visible
		if (drawerLayout != null) {
			// Runs after invalidateOptionsMenu from onDrawerSlide; each item's visibility follows
			// drawerVisible, and activities without a drawer keep their menu untouched.
			for (int i = 0; i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				item.setVisible(!drawerVisible);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press to open or close the drawer; other items reach
		// the superclass.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listeners already exist because onPostCreate runs before onResume; adding them here
		// and removing them in onPause means badges update only while this screen is in the
		// foreground.
		mainApp.addPassesListener(passesListener);
		mainApp.addFavoritesListener(favoritesListener);
		mainApp.addMessagesListener(messagesListener);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mainApp.removePassesListener(passesListener);
		mainApp.removeFavoritesListener(favoritesListener);
		mainApp.removeMessagesListener(messagesListener);
	}

	@Override
	public void onBackPressed() {
		// close the drawer first if it is open
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}

	private void openDrawerItem(DrawerItem item) {
		// External links start at once instead of waiting for the drawer to close, and skip the
		// login check; ArrayUtils.contains returns false for a null subtitles array, so links
		// without subtitles open directly.
		if (item.isExternalLink) {
			// collect personal information first if the link asks for an email address
			if (ArrayUtils.contains(item.getSubtitles(), "emailAddress")) {
				final Intent collectionIntent = new Intent(this, CheckInfoCollectionActivity.class);
				// The link intent travels as the "activity_intent" extra of the collection screen.
				collectionIntent.putExtra("activity_intent", item.intent);
				startActivity(collectionIntent);
			}
			else
				startActivity(item.intent);
		}
		else {
			// if the current activity equals the drawer item activity, then don't open
			// another instance of the activity but just close the drawer
			if (getClass().equals(item.activityClass))
				pendingItem = null;
			else
				pendingItem = item;
		}
		// Closing fires onDrawerClosed, which launches pendingItem if set; the current-screen
		// check above compares classes, so entries built from a plain Intent, with no activity
		// class, never match.
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * Needs a drawer in the layout, since drawerToggle and drawerLayout are used without null
	 * checks; disabling hides the indicator and locks the drawer shut.
	 */
	protected void setDrawerEnabled(boolean enabled) {
		if (enabled) {
			drawerToggle.setDrawerIndicatorEnabled(true);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		else {
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	/**
	 * Notify the drawer to update itself after modifying local data
	 */
	public void refreshDrawer() {
		if (drawerAdapter != null)
			drawerAdapter.notifyDataSetChanged();
	}

	/**
	 * One drawer entry: the intent to start, how it is drawn and how it is launched. Activity
	 * entries require login and finish this screen, URL entries do neither, and prebuilt-intent
	 * entries require login and finish.
	 */
	private static class DrawerItem {
		private final Class<? extends Activity> activityClass;
		final Intent intent;
		private final int iconResId;
		private final String title;
		private final boolean highlighted;
		private int badgeCount;
		private PMConsumerMessage latestMessage;

		private final boolean isExternalLink;
		private String[] subtitles;

		boolean requiresLogin;
		boolean finishOnOpen;

		public DrawerItem(Context context, int iconResId, String title, Class<? extends Activity> activityClass) {
			this(context, iconResId, title, activityClass, false);
		}

		public DrawerItem(Context context, int iconResId, String title, Class<? extends Activity> activityClass, boolean highlighted) {
			this.iconResId = iconResId;
			this.title = title;
			this.intent = new Intent(context, activityClass);
			// Brings an existing instance of the target screen to the front instead of stacking a
			// new one.
			this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activityClass = activityClass;
			this.isExternalLink = false;
			this.highlighted = highlighted;
			this.finishOnOpen = true;
			requiresLogin = true;
		}

		public DrawerItem(int iconResId, String title, String url) {
			this.iconResId = iconResId;
			this.title = title;
			// The link is opened by whatever handles ACTION_VIEW for the parsed URI.
			this.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.activityClass = null;
			this.isExternalLink = true;
			this.highlighted = false;
			this.finishOnOpen = false;
			requiresLogin = false;
		}

		public DrawerItem(int iconResId, String title, Intent intent) {
			this.iconResId = iconResId;
			this.title = title;
			this.intent = intent;
			// With no activity class, these entries are never treated as the current screen by
			// openDrawerItem or getView.
			this.activityClass = null;
			this.isExternalLink = false;
			this.highlighted = false;
			this.finishOnOpen = true;
			requiresLogin = true;
		}

		public int getBadgeCount() { return badgeCount; }
		public void setBadgeCount(int badgeCount) { this.badgeCount = badgeCount; }

		public PMConsumerMessage getLatestMessage() { return latestMessage; }
		public void setLatestMessage(PMConsumerMessage message) { this.latestMessage = message; }

		public String[] getSubtitles() { return subtitles; }
		public void setSubtitles(String[] subtitles) {
			this.subtitles = subtitles;
		}
	}

	/**
	 * Entries are added through ArrayAdapter; entries in hiddenItems stay in the backing list but
	 * are left out of getCount, getItem and getView.
	 */
	private class DrawerArrayAdapter extends ArrayAdapter {
		private List<DrawerItem> hiddenItems = new ArrayList<>();

		@SuppressWarnings("unchecked")
		public DrawerArrayAdapter(Context context) {
			// Resource id 0 is passed because getView inflates R.layout.drawer_list_item itself.
			super(context, 0);
		}

		@SuppressWarnings("WeakerAccess")
		private class ViewHolder {
			public final ImageView iconView;
			public final TextView nameView;
			public final TextView countView;
			public final ViewGroup messageLayout;
			public final TextView messageView;
			public final TextView messageDateView;

			public ViewHolder(ImageView iconView, TextView nameView, TextView countView, ViewGroup messageLayout, TextView messageView, TextView messageDateView) {
				this.iconView = iconView;
				this.nameView = nameView;
				this.countView = countView;
				this.messageLayout = messageLayout;
				this.messageView = messageView;
				this.messageDateView = messageDateView;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in the tag; recycled rows reuse
			// the holder, so each field below is reset for every item.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
				holder = new ViewHolder((ImageView) convertView.findViewById(R.id.drawer_image_icon),
						(TextView) convertView.findViewById(R.id.drawer_text_name),
						(TextView) convertView.findViewById(R.id.drawer_text_count),
						(ViewGroup) convertView.findViewById(R.id.drawer_layout_message),
						(TextView) convertView.findViewById(R.id.drawer_text_message),
						(TextView) convertView.findViewById(R.id.drawer_text_message_date));
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			final DrawerItem item = getDrawerItem(position);
			// Highlighted entries get a fixed solid background instead of the selector; the
			// messages entry is the only one built highlighted.
			if (item.highlighted)
				convertView.setBackgroundColor(Color.rgb(238, 238, 238));
			else
				convertView.setBackgroundResource(R.drawable.white_bg_selector);

			if (item.iconResId == 0)
				holder.iconView.setVisibility(View.GONE);
			else {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(item.iconResId);
			}

			holder.nameView.setText(item.title);
			if (item.getBadgeCount() > 0) {
				holder.countView.setText(String.valueOf(item.getBadgeCount()));
				holder.countView.setVisibility(View.VISIBLE);
			}
			else
				holder.countView.setVisibility(View.GONE);

			// check if the current activity equals the item activity class, change colors and bold the item
			int color;
			// The entry whose activity class equals this screen's class is tinted and bolded, with
			// icon and text sharing the chosen color.
			if (SideNavActivity.this.getClass().equals(item.activityClass)) {
				color = getResources().getColor(R.color.brand_menu_selected_item);
				holder.nameView.setTypeface(holder.nameView.getTypeface(), Typeface.BOLD);
			}
			else {
				color = getResources().getColor(R.color.text_dark);
				holder.nameView.setTypeface(holder.nameView.getTypeface(), Typeface.NORMAL);
			}
			holder.iconView.setColorFilter(color);
			holder.nameView.setTextColor(color);

			if (item.getLatestMessage() != null) {
				holder.messageLayout.setVisibility(View.VISIBLE);
				holder.messageView.setText(item.getLatestMessage().getMessageBody());

				Calendar today = Calendar.getInstance();
				// Sets the calendar to midnight local time; messages created after it show only
				// their time, older ones the year-less month and day.
				today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
				if (item.getLatestMessage().getCreationDateTime().after(today.getTime()))
					holder.messageDateView.setText(timeFormat.format(item.getLatestMessage().getCreationDateTime()));
				else
					holder.messageDateView.setText(dateFormat.format(item.getLatestMessage().getCreationDateTime()));
			}
			else {
				holder.messageLayout.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// Visible count is all entries minus hidden ones, e.g. 10 added with 1 hidden gives 9.
			return super.getCount() - hiddenItems.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getItem(int position) {
			return getDrawerItem(position);
		}

		public DrawerItem getDrawerItem(int position) {
			int hiddenCount = 0;
			// Walks the backing list, counting visible entries up to position and the hidden
			// entries passed on the way, then offsets position by that hidden count. E.g. entries
			// A, B, C with B hidden and position 1: A is visible, B hidden, C visible, so
			// super.getItem(1 + 1) returns C.
			for (int i = 0, j = 0; i <= position; j++) {
				if (!hiddenItems.contains(super.getItem(j)))
					i++;
				else
					hiddenCount++;
			}
			return (DrawerItem)super.getItem(hiddenCount + position);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void remove(Object object) {
			// Routes ArrayAdapter.remove through removeDrawerItem so a removed entry also leaves
			// hiddenItems and getCount stays consistent.
			removeDrawerItem((DrawerItem)object);
		}

		public void removeDrawerItem(DrawerItem item) {
			// super.remove also notifies the list of the change, since ArrayAdapter notifies on
			// change by default.
			super.remove(item);
			hiddenItems.remove(item);
		}
	}
}
