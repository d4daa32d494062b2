/*
 * Robolectric tests of the messages screen against the test server. Before each test a fresh user
 * signs up and is sent two messages, one plain and one carrying a pass template id. open builds
 * the screen and waits until the plain message is listed and the consumer has loaded. position
 * finds rows by header, or finds the email prompt (a row without a message) when given null. click
 * drives a row through the list's item click and then drains the main looper. The tests cover the
 * drawer's unread count, reading and deleting, an offered pass, a notified message, links, an
 * order survey, and the email and birthday prompts.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMLineItem;
import com.selbetia.passconnect.api.request.PlaceOrderRequest;
import com.selbetia.passconnect.api.response.OrderResponse;
import com.selbetia.passconnect.models.MessageItem;
import com.smoothiefactory.passconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Messages as a merchant sends them, reached from the drawer's Messages item. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * The pass template id attached to offer messages; tests compare it with the template id of
     * the pass that gets created.
     */
    static final String COUPON = "5f3c0e2a-1000-4000-8000-000000000102";

    /**
     * The last three digits are random, from 100 to 998 ((int) of under 899, plus 100), so each
     * test instance signs up its own phone on a server that keeps users for the whole run.
     */
    String phone = "3125551" + (100 + (int) (Math.random() * 899));
    /**
     * Server ids of the two messages sent in setup, used later to check read and deleted state.
     */
    int hello, offer;
    org.robolectric.android.controller.ActivityController<MessagesActivity> controller;
    MessagesActivity activity;
    ListView list;

    @Before
    public void signInAndReceiveMessages() {
        // Makes bindService for the advertising-id service return false under Robolectric, instead
        // of leaving a binding that never connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ServerTestSupport.signUp(phone, "secret12");
        // sendMessage returns the server's id for the message; a null last argument sends it
        // without a pass template.
        hello = ServerTestSupport.server().sendMessage(phone, "Hello", "Thanks for joining", null);
        offer = ServerTestSupport.server().sendMessage(phone, "A gift", "A coupon for you", COUPON);
    }

    private void open() {
        // The controller is kept so that a later test can deliver a new intent to this same
        // instance.
        controller = Robolectric.buildActivity(MessagesActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.list);
        // Messages and the consumer load asynchronously, so both must be present before any row is
        // looked up.
        ServerTestSupport.idleUntil(() -> position("Hello") >= 0 && activity.consumer != null);
    }

    /** The row showing the message with that header, or the email prompt when header is null. */
    private int position(String header) {
        for (int i = 0; i < activity.messageAdapter.getCount(); i++) {
            MessageItem item = activity.messageAdapter.getItem(i);
            PMConsumerMessage m = item.getMessage();
            // With header null, a row matches only if it has no message and its profile type is
            // EMAIL_ADDRESS; otherwise its message header must equal the text. -1 means no match,
            // which callers use to wait for a row to appear or disappear.
            if (header == null ? m == null && item.getProfileData().getType().name().equals("EMAIL_ADDRESS") : m != null && header.equals(m.getMessageHeader())) {
                return i;
            }
        }
        return -1;
    }

    private void click(int position) {
        // The row view is built fresh from the adapter because the list is never laid out; idling
        // afterwards runs whatever the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listsWithTheUnreadCountOpensAndDeletes() {
        open();
        ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
        // Row 0 of the drawer is the Messages item; its count and preview come from the messages
        // just loaded.
        View item = drawer.getAdapter().getView(0, null, drawer);
        // the server's welcome and the two sent here, the latest shown
        assertEquals("3", ((TextView) item.findViewById(R.id.drawer_text_count)).getText().toString());
        assertEquals("A coupon for you", ((TextView) item.findViewById(R.id.drawer_text_message)).getText().toString());

        click(position("Hello"));
        // Opening a message marks it read on the server asynchronously, so the test idles until
        // the server reports it as read.
        ServerTestSupport.idleUntil(() -> Boolean.TRUE.equals(ServerTestSupport.server().isMessageRead(hello)));

        int row = position("Hello");
        // A long click starts the action mode with this row checked, and the delete menu item then
        // acts on that row.
        assertTrue(activity.onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row));
        activity.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ServerTestSupport.idleUntil(() -> position("Hello") < 0);
        // isMessageRead gives null once a message is gone from the server, so null means deleted,
        // while the untouched offer is still there and unread (false).
        assertNull(ServerTestSupport.server().isMessageRead(hello));
        assertFalse(ServerTestSupport.server().isMessageRead(offer));
    }

    @Test
    public void anOfferedPassIsAddedAndOpened() {
        open();
        // Opening a message that carries a template is expected to create the pass and start the
        // redeem screen.
        click(position("A gift"));
        ServerTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedeemPassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(COUPON, ((PMConsumerPass) next.getParcelableExtra("pass")).getPassTemplateId());
    }

    @Test
    public void aNotifiedMessageOpensOnTheListAlreadyShown() {
        open();
        int latest = ServerTestSupport.server().sendMessage(phone, "Another gift", "One more coupon", COUPON);
        // newIntent hands the message_id extra to the running screen, as a notification tap would
        // while it is showing; that message's pass is then opened as a clicked offer would be.
        controller.newIntent(new Intent(activity, MessagesActivity.class).putExtra("message_id", latest));
        ServerTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(COUPON, ((PMConsumerPass) shadowOf(activity).getNextStartedActivity().getParcelableExtra("pass")).getPassTemplateId());
    }

    @Test
    public void aCheckedPromptIsLeftOutOfTheDelete() {
        open();
        // The row of the email prompt.
        int row = position(null);
        assertTrue(activity.onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row));
        activity.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Deleting with only the prompt checked must leave the messages alone, so the plain
        // message is still present and unread (false, not null).
        assertFalse(ServerTestSupport.server().isMessageRead(hello));
    }

    @Test
    public void aLinkInAMessageOpensTheMerchantsPage() {
        // The link uses an upper-case scheme; the intent started below carries it in lower case.
        ServerTestSupport.server().sendMessage(phone, "New menu", "Our new menu: HTTPS://smoothiefactory.example/menu", null);
        open();
        ServerTestSupport.idleUntil(() -> position("New menu") >= 0);
        click(position("New menu"));
        // A message with a link shows a list of choices instead of opening at once; item 0 opens
        // the link.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.messages_view_item_with_link_title), shadowOf(choices).getTitle().toString());
        shadowOf(choices).clickOnItem(0);
        assertEquals("https://smoothiefactory.example/menu", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOrdersSurveyIsAnsweredWithAScore() {
        PlaceOrderRequest order = new PlaceOrderRequest();
        // Placing an order as this user makes the server send a survey message named after the
        // store, which the test then waits for.
        order.setAccountId("e2b7a0c4-1d2f-4a3b-8c5d-000000000011");
        order.setToken("tok_visa");
        order.setLineItems(Collections.singletonList(new PMLineItem().setComments("inv-103").setQuantity(1)));
        ServerTestSupport.Outcome<OrderResponse> placed = new ServerTestSupport.Outcome<>();
        ServerTestSupport.await(PassMarketConsumerAPI.placeOrder(order, placed), placed);
        open();
        ServerTestSupport.idleUntil(() -> position("Your order at Smoothie Factory Downtown") >= 0);

        click(position("Your order at Smoothie Factory Downtown"));
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the order message's choices starts the survey screen.
        shadowOf(choices).clickOnItem(0);
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerformNpsActivity.class.getName(), survey.getComponent().getClassName());

        PerformNpsActivity nps = Robolectric.buildActivity(PerformNpsActivity.class, survey).setup().get();
        ListView scores = (ListView) nps.findViewById(R.id.listView);
        scores.performItemClick(null, 1, 1); // the row for 9
        // The wait passes over both the earlier choices dialog and the progress dialog shown while
        // the score is sent, and stops at the result dialog.
        ServerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != choices && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(nps.getString(R.string.nps_success_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The server stores the score under the order's transaction id.
        assertEquals(Integer.valueOf(9), ServerTestSupport.server().getNpsScore(placed.result.getTransactionIdentifier()));
    }

    @Test
    public void theEmailPromptSavesTheAddress() {
        open();
        click(position(null));
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        EnterEmailActivity enter = Robolectric.buildActivity(EnterEmailActivity.class, prompt).setup().get();
        enter.editText.setText("not an address");
        enter.saveButton.performClick();
        // An invalid address is rejected on the screen with an error dialog.
        assertEquals(enter.getString(R.string.edit_profile_error_invalid_email_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        enter.editText.setText("pat@example.com");
        enter.saveButton.performClick();
        // The screen finishes once the address is saved, and the profile is then read back from
        // the server to confirm it.
        ServerTestSupport.idleUntil(enter::isFinishing);
        ServerTestSupport.Outcome<PMConsumer> profile = new ServerTestSupport.Outcome<>();
        assertEquals("pat@example.com", ServerTestSupport.await(PassMarketConsumerAPI.getConsumer(profile), profile).result.getEmailAddress());
    }

    @Test
    public void theBirthdayPromptSavesTheDate() {
        open();
        int row = -1;
        for (int i = 0; i < activity.messageAdapter.getCount(); i++) {
            // The birthday prompt row, found by its profile type just as position finds the email
            // prompt.
            if (activity.messageAdapter.getItem(i).getMessage() == null && activity.messageAdapter.getItem(i).getProfileData().getType().name().equals("BIRTHDAY")) row = i;
        }
        click(row);
        EnterBirthdayActivity enter = Robolectric.buildActivity(EnterBirthdayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Save stays disabled until a date is picked.
        assertFalse(enter.saveButton.isEnabled());
        enter.editText.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 here appears as 11 in the stored date.
        picker.updateDate(1985, 10, 23);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the date-set callback to the text field before save is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        enter.saveButton.performClick();
        ServerTestSupport.idleUntil(enter::isFinishing);
        ServerTestSupport.Outcome<PMConsumer> profile = new ServerTestSupport.Outcome<>();
        assertEquals("1985/11/23", ServerTestSupport.await(PassMarketConsumerAPI.getConsumer(profile), profile).result.getBirthday().toString());
    }
}
