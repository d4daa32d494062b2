/*
 * Exercises the search screen against the test server: a keyword search over merchants and offers,
 * opening a merchant, tapping "use now" on an offer while signed out, and a position search
 * narrowed by a two-level category pick. The helpers treat a null connection on both the account
 * pager and the template pager as the sign that both result lists have loaded. Merchant names are
 * read from the account adapter's rows of view type 1. Screens opened for a result are built by
 * hand, and their result intents are passed back through receiveResult in the order the system
 * would use.
 */
package com.selbetia.passconnect.ui.activity;

import static com.selbetia.passconnect.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.ServerTestSupport;
import com.smoothiefactory.passconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Returns only after any search started during setup has finished, so callers read complete
     * lists.
     */
    private static SearchActivity open() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        awaitResults(search);
        return search;
    }

    private static void awaitResults(SearchActivity search) {
        // Both pagers must have no connection. If either still has one, its adapter may hold a
        // partial list.
        idleUntil(() -> search.accountPager.connection == null && search.templatePager.connection == null);
    }

    private static List<String> merchants(SearchActivity search) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < search.accountAdapter.getCount(); i++) {
            // Only rows of view type 1 hold a PMAccount value, and the cast below relies on that.
            // Rows of other types are skipped.
            if (search.accountAdapter.getItemViewType(i) == 1) {
                names.add(((PMAccount) search.accountAdapter.getListItem(i).getValue()).getAccountName());
            }
        }
        return names;
    }

    @Test
    public void searchByKeywordFindsMerchantsAndOffersAndOpensAMerchant() {
        SearchActivity search = open();
        // Before any keyword is entered, the footer asks for one.
        assertEquals(search.getString(R.string.search_enter_keyword), search.messageFooter.getText().toString());

        ((EditText) search.findViewById(R.id.search_keyword)).setText("smoothie");
        search.findViewById(R.id.search_btn_go).performClick();
        awaitResults(search);

        // Exactly two merchants match "smoothie" on this server, and one of them must be the
        // Lakeside store.
        assertEquals(2, merchants(search).size());
        assertTrue(merchants(search).contains("Smoothie Factory Lakeside"));
        search.findViewById(R.id.search_tab_offers).performClick();
        // Only a lower bound is checked for offers, so extra offers on the server do not fail the
        // test.
        assertTrue(search.listView.getAdapter().getCount() >= 4);

        search.findViewById(R.id.search_tab_places).performClick();
        // The asserts below require position 1 to hold the first merchant that merchants(search)
        // returns.
        search.listView.performItemClick(null, 1, 1);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(AccountDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(merchants(search).get(0), ((PMAccount) details.getParcelableExtra("account")).getAccountName());
        // The static last-opened account is set as well. SignInTest sets and clears the same field
        // through reflection.
        assertEquals(merchants(search).get(0), SearchActivity.getLastOpenedAccount().getAccountName());
    }

    @Test
    public void useNowOnAnOfferSignsInFirstThenCreatesThePass() {
        SearchActivity search = open();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("smoothie");
        search.findViewById(R.id.search_btn_go).performClick();
        awaitResults(search);
        search.findViewById(R.id.search_tab_offers).performClick();
        int row = 0;
        // The row index advances until the description matches, so the offer must exist in the
        // adapter's list.
        while (!"$1 off any smoothie".equals(search.templateAdapter.getItem(row).getDescription())) {
            row++;
        }
        // The row view is built by the adapter itself, so the click reaches the listener the
        // adapter attaches to that row.
        search.templateAdapter.getView(row, null, search.listView).findViewById(R.id.btn_use_now).performClick();

        ShadowActivity.IntentForResult login = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is recorded both as started for a result and as the next started
        // activity, with the same intent.
        assertEquals(login.intent, shadowOf(search).getNextStartedActivity());
        // The account is created only after login has been requested. The returned intent then
        // carries the login intent's extras, as LoginActivity hands back a template.
        ServerTestSupport.signUp("5557000401", "search1");
        shadowOf(search).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtras(login.intent));
        // The pass is created after the result arrives, so the test waits until the next screen is
        // started.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);

        Intent redeem = shadowOf(search).getNextStartedActivity();
        assertEquals(RedeemPassActivity.class.getName(), redeem.getComponent().getClassName());
        // The pass handed to the redeem screen must be the one made from the tapped offer.
        assertEquals("$1 off any smoothie", ((PMConsumerPass) redeem.getParcelableExtra("pass")).getDescription());
    }

    @Test
    public void searchByPositionFiltersByTheCategoryPicked() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.78);
        here.setLongitude(-89.62);
        here.setTime(System.currentTimeMillis());
        // With GPS enabled and a last known fix set, the screen searches by position as soon as it
        // opens, with no keyword.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SearchActivity search = open();
        // Before any category is picked, the position search finds two merchants.
        assertEquals(2, merchants(search).size());

        search.findViewById(R.id.search_btn_category).performClick();
        // This intent is kept because the search screen's result is matched against it below.
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        CategoryActivity top = pickCategory(pick.intent, "Food");
        Intent subLevel = shadowOf(top).getNextStartedActivityForResult().intent;
        // The second level is started by the first, so its result goes to the top level first. The
        // top level's result then goes to the search screen, innermost first.
        CategoryActivity food = pickCategory(subLevel, "Caf\u00e9");
        assertEquals(Activity.RESULT_OK, shadowOf(food).getResultCode());
        shadowOf(top).receiveResult(subLevel, Activity.RESULT_OK, shadowOf(food).getResultIntent());
        shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(top).getResultIntent());
        awaitResults(search);

        // The Café category leaves only the Downtown store.
        assertEquals(List.of("Smoothie Factory Downtown"), merchants(search));
        // The category button then shows the clear label, formatted with the picked category's
        // name.
        assertEquals(search.getString(R.string.search_category_clear, "Caf\u00e9"), search.categoryButton.getText().toString());
    }

    /** Starts the category screen with the intent it was sent, waits for its rows and taps the one named. */
    private static CategoryActivity pickCategory(Intent intent, String name) {
        // The screen is built from the intent it was sent, so its parentCategory matches the level
        // being shown.
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        idleUntil(() -> screen.adapter.getCount() > 0);
        // The ListView is reached as the first child of the content frame, so the screen's layout
        // must put it there.
        ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            PMAccountCategory category = screen.adapter.getItem(i);
            // A sub-level can list its parent under the same name. The id check skips that row, so
            // the child category with the name is clicked.
            if (category.getName().equals(name) && (screen.parentCategory == null || category.getId() != screen.parentCategory.getId())) {
                rows.performItemClick(null, i, i);
                return screen;
            }
        }
        // Reached only when no row with this name, other than the parent, was listed.
        throw new AssertionError("no category " + name);
    }
}
