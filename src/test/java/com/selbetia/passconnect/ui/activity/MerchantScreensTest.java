/*
 * Robolectric tests that walk the merchant screens against the replacement server. They cover
 * merchant search and details, the hours dialog and menu pages, favouriting and unfavouriting,
 * template terms and pass creation, the login detour taken when signed out, and category picking
 * with its error dialog. Static helpers hide the asynchronous plumbing: call runs an API request
 * to completion and fails on any error, waitFor idles until a condition holds, and next waits for
 * a started activity and checks its class. Phones already signed up are kept in a static set
 * because the server keeps its users between tests. tearDown logs out so the next test starts
 * signed out.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.stubserver.ReplacementServer;
import com.smoothiefactory.passconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The merchant page, hours, menu, favourites, passes from templates, categories, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MerchantScreensTest {
    @Before
    public void setUp() {
        // Declaring the advertising-id service action unbindable makes bindService for it return
        // false in Robolectric, instead of leaving a binding that never connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDown() {
        // Several tests rely on starting signed out, so the session is dropped after every test.
        PassMarketConsumerAPI.logOut();
        ServerTestSupport.server();
    }

    /** The server keeps its users for the whole run, so each test signs up its own. */
    static void signIn(String phone) {
        // Set.add returns false for a phone already used in this JVM, so a repeat use logs in with
        // the same password instead of signing up twice.
        if (signedUp.add(phone)) {
            ServerTestSupport.signUp(phone, "secret1");
        } else {
            ServerTestSupport.logIn(phone, "secret1");
        }
    }

    static final java.util.Set<String> signedUp = new java.util.HashSet<>();

    /**
     * The function receives the outcome as the listener and returns the connection, so any API
     * method taking a listener fits as a lambda; for example call(l ->
     * PassMarketConsumerAPI.getFavoriteAccountIds(null, l)) returns the id array.
     */
    static <T> T call(java.util.function.Function<PMConnectionListener<T>, PMConnection<T>> request) {
        ServerTestSupport.Outcome<T> outcome = new ServerTestSupport.Outcome<>();
        ServerTestSupport.await(request.apply(outcome), outcome);
        // A server error fails the test here, rather than showing up later as a null result.
        assertNull(outcome.error);
        return outcome.result;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        ServerTestSupport.idleUntil(condition);
    }

    PMAccount downtown() {
        // A keyword plus a position near the store; the first search result is taken as the
        // downtown merchant.
        SearchRequest request = new SearchRequest().setKeyword("Downtown").setLatitude(39.8).setLongitude(-89.6);
        return MerchantScreensTest.<SearchAccountResponse>call(l -> PassMarketConsumerAPI.searchForAccounts(request, l)).getResults()[0];
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static Intent next(Activity from, Class<?> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static AccountDetailsActivity openMerchant(PMAccount account) {
        // The account goes in the account extra, the same way a search result opens the screen.
        final AccountDetailsActivity screen = Robolectric.buildActivity(AccountDetailsActivity.class, intent(AccountDetailsActivity.class).putExtra("account", account)).setup().get();
        // Templates load asynchronously; waiting for at least one keeps templateRow from throwing
        // on an empty adapter.
        waitFor(() -> screen.templateAdapter.getCount() > 0);
        return screen;
    }

    /** The row of the merchant's template with that name, built as the list builds it. */
    static android.view.View templateRow(AccountDetailsActivity screen, String description) {
        for (int i = 0; i < screen.templateAdapter.getCount(); i++) {
            if (description.equals(screen.templateAdapter.getItem(i).getDescription())) {
                // getView with a null convertView inflates a fresh row, so its buttons can be
                // clicked without the ListView ever being laid out.
                return screen.templateAdapter.getView(i, null, (ListView) screen.findViewById(R.id.account_details_list));
            }
        }
        // A template that is not listed fails the test, with its description as the message.
        throw new AssertionError(description);
    }

    @Test
    public void merchantShowsDetailsHoursAndMenu() {
        // signed out: browsing needs no account
        AccountDetailsActivity screen = openMerchant(downtown());
        assertEquals("Smoothie Factory Downtown", ((TextView) screen.findViewById(R.id.account_details_name)).getText().toString());

        screen.findViewById(R.id.account_details_btn_hours).performClick();
        // The hours dialog can appear before its list is inflated, so the wait checks both that a
        // dialog exists and that it has the list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        // Seven rows, one per day of the week.
        assertEquals(7, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter().getCount());

        screen.findViewById(R.id.account_details_btn_menu).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next(screen, MenuActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Smoothies", menu.getTitle().toString());
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
        // finds the fragment of the first menu page.
        ListFragment page = (ListFragment) menu.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // "Classics - Fruit", two items and a note
        assertEquals(4, page.getListAdapter().getCount());
    }

    @Test
    public void favouriteThenUnfavouriteFromTheFavouritesList() {
        signIn("5551239102");
        AccountDetailsActivity details = openMerchant(downtown());
        details.findViewById(R.id.account_details_btn_favorite).performClick();
        // Waits for the details screen to set result code 301; the result intent is then read for
        // is_favorite.
        waitFor(() -> shadowOf(details).getResultCode() == 301);
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("is_favorite", false));

        final FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent(FavoritesActivity.class)).setup().get();
        // Waits until the favourites adapter holds the two items it is expected to show once
        // loading finishes.
        waitFor(() -> favorites.adapter.getItemCount() == 2);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recycler_view);
        // A RecyclerView creates no child views until it is measured and laid out; a 4000 px tall
        // layout makes row 0 exist for findViewByPosition.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        android.view.View row = list.getLayoutManager().findViewByPosition(0);
        // the merchant's one coupon
        assertEquals(1, ((android.view.ViewGroup) row.findViewById(R.id.coupon_container)).getChildCount());

        row.findViewById(R.id.account_info).performClick();
        // The row opens the details screen for a result with request code 201, which is how the
        // favourites screen hears about changes made there.
        ShadowActivity.IntentForResult opened = shadowOf(favorites).getNextStartedActivityForResult();
        assertEquals(201, opened.requestCode);
        AccountDetailsActivity again = Robolectric.buildActivity(AccountDetailsActivity.class, opened.intent).setup().get();
        again.findViewById(R.id.account_details_btn_favorite).performClick();
        waitFor(() -> shadowOf(again).getResultCode() == 301);
        // Separately built activities do not deliver results to each other, so the second details
        // screen's result is handed to favourites by hand.
        shadowOf(favorites).receiveResult(opened.intent, 301, shadowOf(again).getResultIntent());
        // Once the merchant is unfavourited, the list drops to one item and the server reports no
        // favourite ids.
        assertEquals(1, favorites.adapter.getItemCount());
        assertEquals(0, MerchantScreensTest.<String[]>call(l -> PassMarketConsumerAPI.getFavoriteAccountIds(null, l)).length);
    }

    @Test
    public void learnMoreShowsTermsAndUseNowOpensTheNewPass() {
        signIn("5551239103");
        AccountDetailsActivity details = openMerchant(downtown());
        // The row comes from the adapter, so its learn-more button is clicked without the list
        // being laid out.
        templateRow(details, "$1 off any smoothie").findViewById(R.id.btn_learn_more).performClick();
        final TemplateDetailsActivity template = Robolectric.buildActivity(TemplateDetailsActivity.class, next(details, TemplateDetailsActivity.class)).setup().get();
        // Terms load asynchronously; this template is expected to have exactly one.
        waitFor(() -> template.termsAdapter.getCount() == 1);
        assertEquals("One per visit.", template.termsAdapter.getItem(0).getDefaultValue());

        template.findViewById(R.id.btn_use_now).performClick();
        Intent opened = next(template, RedeemPassActivity.class);
        // Use now creates the pass on the server and hands it to the redeem screen in the pass
        // extra.
        PMConsumerPass created = opened.getParcelableExtra("pass");
        assertEquals("$1 off any smoothie", created.getDescription());
        RedeemPassActivity redeem = Robolectric.buildActivity(RedeemPassActivity.class, opened).setup().get();
        // The redeem screen shows the external id of the pass just created.
        assertEquals(created.getExternalIdentifier(), ((TextView) redeem.findViewById(R.id.text_external_id)).getText().toString());
    }

    @Test
    public void useNowWhenSignedOutLogsInFirstThenCreatesThePass() {
        AccountDetailsActivity details = openMerchant(downtown());
        templateRow(details, "$1 off any smoothie").findViewById(R.id.btn_use_now).performClick();
        // Signed out, use now starts login for a result instead of creating the pass.
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        signIn("5551239104");
        // LoginActivity returns its own extras, the template among them
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtras(login.intent));
        Intent redeem = next(details, RedeemPassActivity.class);
        assertEquals("$1 off any smoothie", ((PMConsumerPass) redeem.getParcelableExtra("pass")).getDescription());
    }

    @Test
    public void favouriteWhenSignedOutLogsInFirst() {
        AccountDetailsActivity details = openMerchant(downtown());
        details.findViewById(R.id.account_details_btn_favorite).performClick();
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        signIn("5551239105");
        // An empty result intent is enough here, since the details screen is expected to finish
        // the pending favourite from its own state once login returns OK.
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(details).getResultCode() == 301);
        // The merchant is then the new user's first favourite on the server.
        assertEquals(details.account.getAccountId(), MerchantScreensTest.<String[]>call(l -> PassMarketConsumerAPI.getFavoriteAccountIds(null, l))[0]);
    }

    @Test
    public void orderAheadWhenSignedOutLogsInFirst() {
        AccountDetailsActivity details = openMerchant(downtown());
        details.findViewById(R.id.account_details_btn_order).performClick();
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        signIn("5551239106");
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // A login that returns OK is expected to continue on to order-ahead.
        OrderAheadActivity order = Robolectric.buildActivity(OrderAheadActivity.class, next(details, OrderAheadActivity.class)).setup().get();
        // the store's menu, which a signed-out inventory call left empty
        assertNotNull(OrderAheadTest.openItem(order, "Mango Tango"));
    }

    @Test
    public void pickASubcategoryForTheSearch() {
        final CategoryActivity top = Robolectric.buildActivity(CategoryActivity.class, intent(CategoryActivity.class)).setup().get();
        // The server is expected to offer exactly one top-level category.
        waitFor(() -> top.adapter.getCount() == 1);
        assertEquals("Food", top.adapter.getItem(0).getName());
        // performItemClick with a null view still calls the item click listener with the given
        // position and id.
        list(top).performItemClick(null, 0, 0);
        // Picking a category that has children pushes another CategoryActivity for its
        // subcategories.
        Intent pushed = next(top, CategoryActivity.class);
        CategoryActivity food = Robolectric.buildActivity(CategoryActivity.class, pushed).setup().get();
        // "All Food" first, then its subcategories that the agency's merchants use
        assertEquals(3, food.adapter.getCount());
        // Captured before the click, so it can be compared with what the top screen finally
        // returns.
        PMAccountCategory picked = food.adapter.getItem(2);
        list(food).performItemClick(null, 2, 2);
        // Choosing a subcategory finishes that screen with a result.
        assertTrue(food.isFinishing());
        // The result is relayed by hand; the top screen is expected to pass the chosen category on
        // and finish as well.
        shadowOf(top).receiveResult(pushed, shadowOf(food).getResultCode(), shadowOf(food).getResultIntent());
        assertTrue(top.isFinishing());
        assertEquals(picked.getId(), ((PMAccountCategory) shadowOf(top).getResultIntent().getParcelableExtra("category")).getId());
    }

    static ListView list(Activity screen) {
        // The category list has no id of its own, so it is taken as the first child of the content
        // frame.
        return (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void categoriesServerErrorOffersRetryAndNoClosesTheScreen() throws Exception {
        // Pointing the server URL at port 1 on loopback, where nothing listens, makes the category
        // request fail.
        System.setProperty(ReplacementServer.URL_PROPERTY, "http://127.0.0.1:1");
        // categories loaded by an earlier test of this JVM stay cached for an hour
        java.lang.reflect.Field cache = PassMarketConsumerAPI.class.getDeclaredField("sGetAccountCategoryResponseCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent(CategoryActivity.class)).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button is the choice that gives up instead of retrying, so the screen is
        // expected to close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
