/*
 * Walks the gift card screens against the replacement server with a freshly signed-up consumer who
 * is logged in. It covers listing and opening a card, buying one for oneself from list to
 * confirmation, and the recipient form's email match. It also covers the amount keypad's limits,
 * card form validation, and adding an existing card that is accepted or refused. Screens are
 * chained as the app chains them: each step starts an activity from the intent the previous one
 * recorded, using the start, next, click and type helpers. Gift templates come from the API for a
 * fixed merchant account.
 */
package com.selbetia.passconnect.ui.activity;

import static com.selbetia.passconnect.ServerTestSupport.await;
import static com.selbetia.passconnect.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.utils.LoginHelper;
import com.smoothiefactory.passconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Calendar;

/** Gift cards against the replacement server, signed in as the password screen does (LoginHelper). */
@RunWith(RobolectricTestRunner.class)
public class GiftCardsTest {
    /**
     * The merchant account whose gift template every test uses.
     */
    static final String DOWNTOWN = "e2b7a0c4-1d2f-4a3b-8c5d-000000000011";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The phone is 217 plus eight digits: the nanoTime remainder is below 10000000, and adding
        // 10000000 keeps it at eight digits, e.g. a remainder of 4242 gives 21710004242.
        String phone = "217" + (System.nanoTime() % 10000000 + 10000000L);
        ServerTestSupport.signUp(phone, "secret1");
        ServerTestSupport.Outcome<PMConsumer> in = new ServerTestSupport.Outcome<>();
        // await blocks until the login callback fills in the outcome; a failed login leaves result
        // null with the error in the assertion message.
        await(LoginHelper.logIn(app, ConsumerLoginRequest.createWithPrimaryPhone(phone, "secret1"), in), in);
        assertNotNull("logIn: " + in.error, in.result);
    }

    @Test
    public void listShowsCardsAndOpensOneWithBalanceAndBarcode() {
        buyForSelfThroughApi();
        GiftListActivity list = start(GiftListActivity.class, new Intent(app, GiftListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.list);
        idleUntil(() -> rows.getAdapter().getCount() == 2); // the card and the footer
        // Clicking the card row records a start of the card screen, which next picks up.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        GiftActivity card = start(GiftActivity.class, next(list));
        // The card bought through the API for 40 shows its balance with two decimals.
        assertEquals("Balance: 40.00", text(card, R.id.left_points_value));
        assertTrue(text(card, R.id.text_external_id).startsWith("6006"));
        assertNotNull(((android.widget.ImageView) card.findViewById(R.id.barcode)).getDrawable());
    }

    @Test
    public void buyCardForMyselfShowsItInTheList() {
        GiftListActivity list = start(GiftListActivity.class, new Intent(app, GiftListActivity.class));
        // The add-card menu item is used only once the gift template response has loaded.
        idleUntil(() -> list.giftResponse != null);
        shadowOf(list).clickMenuItem(R.id.menu_add_card);
        GiftAddActivity add = start(GiftAddActivity.class, next(list));
        click(add, R.id.btn_new_card);
        GiftPurchaseDeliveryMethodActivity delivery = start(GiftPurchaseDeliveryMethodActivity.class, next(add));
        click(delivery, R.id.btn_card_for_myself);
        GiftPurchaseAmountActivity amount = start(GiftPurchaseAmountActivity.class, next(delivery));
        // Pressing 2, 5 and OK enters an amount of 25.
        press(amount, "2", "5", "OK");

        GiftPurchaseSenderActivity sender = start(GiftPurchaseSenderActivity.class, next(amount));
        // This number and CVV, with an expiry one month ahead, pass the form's checks, unlike the
        // ones in the refusal test.
        fillSender(sender, "4111111111111111", 1, "123");
        click(sender, R.id.btn_submit);
        GiftConfirmPaymentActivity confirm = start(GiftConfirmPaymentActivity.class, next(sender));
        // Before purchase the amount view shows the price; once purchasedPass is set, the same
        // view holds the new card's number.
        assertEquals("$25.00", text(confirm, R.id.amount));
        click(confirm, R.id.btn_action);
        idleUntil(() -> confirm.purchasedPass != null);
        String number = text(confirm, R.id.amount);
        assertTrue(number.startsWith("6006"));

        click(confirm, R.id.btn_action); // "View card"
        GiftListActivity shown = start(GiftListActivity.class, next(confirm));
        ListView rows = (ListView) shown.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(number, ((TextView) row.findViewById(R.id.text_card_number)).getText().toString());
        assertEquals("25.00", ((TextView) row.findViewById(R.id.text_balance)).getText().toString());
        // The list has already recorded a start of GiftActivity without any click.
        assertEquals(GiftActivity.class.getName(), next(shown).getComponent().getClassName());
    }

    @Test
    public void giftForSomeoneElseNeedsMatchingEmails() {
        GiftPurchaseDeliveryMethodActivity delivery = start(GiftPurchaseDeliveryMethodActivity.class,
                new Intent(app, GiftPurchaseDeliveryMethodActivity.class).putExtra("gift_response", giftTemplate()));
        click(delivery, R.id.btn_send_digitally);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // enter manually
        GiftPurchaseRecipientActivity recipient = start(GiftPurchaseRecipientActivity.class, next(delivery));
        type(recipient, R.id.text_first_name, "Bo");
        type(recipient, R.id.text_last_name, "Ray");
        type(recipient, R.id.text_phone, "2175550177");
        type(recipient, R.id.text_email, "bo@example.com");
        type(recipient, R.id.text_confirm_email, "bo@example.org");
        click(recipient, R.id.btn_continue);
        // A mismatched confirmation keeps the screen: no activity starts and the confirm field
        // carries the error.
        assertNull(next(recipient));
        assertEquals(app.getString(R.string.error_emails_dont_match), error(recipient, R.id.text_confirm_email));

        type(recipient, R.id.text_confirm_email, "bo@example.com");
        click(recipient, R.id.btn_continue);
        // With matching emails, the request reaches the next screen as the parcelable
        // purchase_request extra.
        CreateGiftRequest request = next(recipient).getParcelableExtra("purchase_request");
        assertEquals("bo@example.com", request.getRecipient().getEmailAddress());
        assertEquals("2175550177", request.getRecipient().getPrimaryPhone());
    }

    @Test
    public void amountOutsideTenToTwoThousandIsRefused() {
        Intent intent = new Intent(app, GiftPurchaseAmountActivity.class).putExtra("gift_response", giftTemplate())
                .putExtra("purchase_request", new CreateGiftRequest().setIssuance(true).setForSelf(true));
        GiftPurchaseAmountActivity amount = start(GiftPurchaseAmountActivity.class, intent);
        // 9 is below the minimum of 10 and is refused; keys append digits, so adding 0, 0, 1 gives
        // 9001, above 2000, and Del drops the last digit, leaving 900.
        press(amount, "9", "OK");
        assertNull(next(amount));
        press(amount, "0", "0", "1", "OK"); // 9001
        assertNull(next(amount));
        press(amount, "Del", "OK"); // 900
        assertEquals(new BigDecimal(900), ((CreateGiftRequest) next(amount).getParcelableExtra("purchase_request")).getAmount());
    }

    @Test
    public void badCardNumberExpiredDateAndShortCvvAreRefused() {
        Intent intent = new Intent(app, GiftPurchaseSenderActivity.class).putExtra("gift_response", giftTemplate())
                .putExtra("purchase_request", new CreateGiftRequest().setIssuance(true).setForSelf(true).setAmount(BigDecimal.TEN));
        GiftPurchaseSenderActivity sender = start(GiftPurchaseSenderActivity.class, intent);
        // The number differs from the accepted one in its last digit, the expiry is a month back,
        // and the CVV has two digits; all three errors are expected at once.
        fillSender(sender, "4111111111111112", -1, "12");
        click(sender, R.id.btn_submit);
        assertNull(next(sender));
        assertEquals(app.getString(R.string.error_invalid_card_number), error(sender, R.id.card_number));
        assertEquals(app.getString(R.string.error_invalid_exp_date), error(sender, R.id.exp_date));
        assertEquals(app.getString(R.string.error_invalid_cvv), error(sender, R.id.cvv));
    }

    @Test
    public void addExistingCardByNumberAndCvv() {
        GiftDigitizeActivity digitize = openDigitize();
        type(digitize, R.id.text_card_number, "6006490000001111");
        type(digitize, R.id.text_cvv, "321");
        click(digitize, R.id.btn_continue);
        idleUntil(digitize::isFinishing);
        // An accepted card shows the added toast and closes the screen.
        assertEquals(app.getString(R.string.gift_toast_added), ShadowToast.getTextOfLatestToast());

        GiftListActivity list = start(GiftListActivity.class, new Intent(app, GiftListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("6006490000001111", ((TextView) row.findViewById(R.id.text_card_number)).getText().toString());
        // The added card's balance of 40.00 comes from the server.
        assertEquals("40.00", ((TextView) row.findViewById(R.id.text_balance)).getText().toString());
    }

    @Test
    public void numberTheServerRejectsSaysSo() {
        GiftDigitizeActivity digitize = openDigitize();
        type(digitize, R.id.text_card_number, "6006000000000000");
        type(digitize, R.id.text_cvv, "999");
        click(digitize, R.id.btn_continue);
        // The progress dialog shown during the request is skipped; the wait ends at the first
        // dialog of another kind.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(app.getString(R.string.gift_error_invalid_card_number_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // On rejection the screen stays open for another attempt.
        assertFalse(digitize.isFinishing());
    }

    // ---- steps ----

    private GiftDigitizeActivity openDigitize() {
        GiftAddActivity add = start(GiftAddActivity.class, new Intent(app, GiftAddActivity.class).putExtra("gift_response", giftTemplate()));
        click(add, R.id.btn_existing_card);
        return start(GiftDigitizeActivity.class, next(add));
    }

    private GiftPassTemplateResponse giftTemplate() {
        ServerTestSupport.Outcome<GiftPassTemplateResponse> template = new ServerTestSupport.Outcome<>();
        return await(PassMarketConsumerAPI.getGiftPassTemplate(DOWNTOWN, template), template).result;
    }

    /** A $40 card bought elsewhere (straight through the API). */
    private void buyForSelfThroughApi() {
        // The expiry is set to the current time.
        CreateGiftRequest request = new CreateGiftRequest().setIssuance(true).setForSelf(true).setAmount(new BigDecimal(40))
                .setCardNumber("4111111111111111").setCvv("123").setExpDate(new java.util.Date());
        ServerTestSupport.Outcome<PMConsumerPass> bought = new ServerTestSupport.Outcome<>();
        await(PassMarketConsumerAPI.createGiftCard(giftTemplate().getPassTemplate().getPassTemplateId(), request, bought), bought);
        assertNotNull(bought.result);
        // Clearing the cached passes makes the list screen load them, so the new card is included.
        MainApp.getInstance().setPasses(null); // not loaded yet: the next screen loads them
    }

    /** Fills the card and billing form; the expiry is picked in the month/year dialog, monthsAhead from now. */
    private void fillSender(Activity sender, String cardNumber, int monthsAhead, String cvv) {
        type(sender, R.id.first_name, "Ann");
        type(sender, R.id.last_name, "Lee");
        type(sender, R.id.card_number, cardNumber);
        type(sender, R.id.cvv, cvv);
        type(sender, R.id.phone, "2175550199");
        type(sender, R.id.email, "ann@example.com");
        type(sender, R.id.confirm_email, "ann@example.com");
        type(sender, R.id.address_line_1, "1 Main St");
        type(sender, R.id.city, "Springfield");
        ((Spinner) sender.findViewById(R.id.country)).setSelection(1); // United States
        // Idling after the country is chosen lets the state spinner fill before a state is picked
        // by position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) sender.findViewById(R.id.state)).setSelection(14); // IL
        type(sender, R.id.postal_code, "62701");
        click(sender, R.id.exp_date);
        // Tapping the expiry field opens the month/year picker; the date is set on it directly and
        // confirmed, and a negative monthsAhead gives a past month.
        com.selbetia.toolkit.views.iM3MonthYearPickerDialog picker = (com.selbetia.toolkit.views.iM3MonthYearPickerDialog) ShadowDialog.getLatestDialog();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, monthsAhead);
        picker.onDateChanged(null, when.get(Calendar.YEAR), when.get(Calendar.MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the keypad's keys by their labels. */
    private static void press(Activity activity, String... keys) {
        for (String key : keys) {
            // Keys are matched by label among the keypad's touchable views; a label that matches
            // no view is skipped.
            for (View view : activity.findViewById(R.id.keypad).getTouchables()) {
                if (view instanceof TextView && key.equals(((TextView) view).getText().toString())) view.performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Idling first lets posted work start activities before the recorded start is read; the
        // result is null when nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field shows no error.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
