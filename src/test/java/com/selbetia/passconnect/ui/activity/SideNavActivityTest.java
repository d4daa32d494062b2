/*
 * Checks the navigation drawer on the search screen. Each item is tapped on a fresh screen, and
 * the activity it starts is compared with a fixed table; login results are fed back for items that
 * pass through login first. A second test signs up and expects the first drawer row to be messages
 * with an unread count of 1, and expects tapping it to open the messages screen.
 */
package com.selbetia.passconnect.ui.activity;

import static com.selbetia.passconnect.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.ServerTestSupport;
import com.smoothiefactory.passconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideNavActivityTest {

    /** Opens the drawer of a new search screen, taps item i and lets the drawer close; returns the screen. */
    private static SearchActivity tapDrawerItem(int i) {
        // A new screen for every tap keeps the started activities of one item from being read as
        // those of another.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        DrawerLayout drawer = (DrawerLayout) search.findViewById(R.id.layout_drawer);
        ListView items = (ListView) search.findViewById(R.id.list_drawer);
        // Opening and closing with animation off leaves the drawer settled, with no wait needed.
        drawer.openDrawer(GravityCompat.START, false);
        items.performItemClick(null, i, i);
        drawer.closeDrawer(GravityCompat.START, false);
        return search;
    }

    @Test
    public void eachItemOpensItsScreenThoseNeedingAnAccountThroughLogin() {
        // the items a signed-out user of this build sees; null: the screen showing; Login: signs in first
        Class<?>[] screens = {null, LoyaltyActivity.class, RewardListActivity.class, GiftListActivity.class,
                OrderSelectStoreActivity.class, FavoritesActivity.class, ProfileEditActivity.class, ReferActivity.class,
                SearchActivity.class, CheckInfoCollectionActivity.class, AboutActivity.class, AboutActivity.class,
                TutorialActivity.class};
        // viaLogin[i] pairs with screens[i]. Both arrays must keep the length and order of the
        // drawer as a signed-out user sees it.
        boolean[] viaLogin = {false, true, true, true, true, true, true, true, false, false, true, false, false};

        // Item 0 is the search screen itself, so its tap starts nothing and next stays null.
        for (int i = 0; i < screens.length; i++) {
            SearchActivity search = tapDrawerItem(i);
            Intent next = shadowOf(search).getNextStartedActivity();
            if (viaLogin[i]) {
                assertEquals("item " + i, LoginActivity.class.getName(), next.getComponent().getClassName());
                // RESULT_OK with no data is all the screen needs to go on and start the item's own
                // screen.
                shadowOf(search).receiveResult(next, Activity.RESULT_OK, null);
                next = shadowOf(search).getNextStartedActivity();
            }
            if (screens[i] == null) {
                assertNull(next);
            } else {
                // Items 10 and 11 both lead to AboutActivity, one of them through login first.
                assertEquals("item " + i, screens[i].getName(), next.getComponent().getClassName());
            }
        }
    }

    private static String firstItemText(ListView items, int id) {
        return ((TextView) items.getAdapter().getView(0, null, items).findViewById(id)).getText().toString();
    }

    @Test
    public void aSignedInUserSeesMessagesWithTheUnreadCountFirst() {
        ServerTestSupport.signUp("5557000301", "drawer1");

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ListView items = (ListView) search.findViewById(R.id.list_drawer);
        // The count loads after setup, so the test waits until a new account on this server shows
        // exactly one unread message.
        idleUntil(() -> firstItemText(items, R.id.drawer_text_count).equals("1"));

        assertEquals(search.getString(R.string.title_messages), firstItemText(items, R.id.drawer_text_name));
        // Once signed in, item 0 is messages rather than the current screen, so tapping it starts
        // MessagesActivity.
        SearchActivity tapped = tapDrawerItem(0);
        assertEquals(MessagesActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
    }
}
