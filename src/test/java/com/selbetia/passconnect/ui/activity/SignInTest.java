/*
 * Walks the sign-in flows under Robolectric against the replacement server, one screen at a time:
 * phone and password login, registration and verification with texted codes, password reset,
 * Facebook login, logout, a session the server dropped, and the error dialogs. Each screen is
 * built by hand from the intent the previous screen started, through next. Results travel back up
 * through returnResult, so the chain of screens runs as the system would run it. Verification
 * codes are read from the server, and reflection reaches the server's store tables and
 * SearchActivity's static last-opened account. tearDown clears that account and logs out, so
 * neither crosses into the next test.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.ServerTestSupport.Outcome;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.stubserver.ReplacementServer;
import com.smoothiefactory.passconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Sign-in jobs from the screens the app opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** The server keeps its users for the whole run, so each test has its own number. */
    static int numbers;
    /**
     * JUnit makes a new instance for each test, so the counter gives each test its own number. The
     * first is "3125550001", and %04d pads the counter to four digits.
     */
    final String phone = String.format("312555%04d", ++numbers);
    static final String DOWNTOWN = "e2b7a0c4-1d2f-4a3b-8c5d-000000000011";

    ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Binding to this action is refused, so no service bind for it stays pending.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = ServerTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // The field is static, so without this reset it would outlive the test.
        lastOpenedAccount(null);
        PassMarketConsumerAPI.logOut();
    }

    // ----- jobs -----

    @Test
    public void logInWithPhoneAndPasswordCreatesLoyaltyPassFavouritesMerchantAndOpensLoyalty() throws Exception {
        createAccount("secret1");
        // An account with only an id and no templates acts as the merchant last opened from
        // search. The final assert expects it among the favourites.
        lastOpenedAccount(PMAccount.fromJson("{\"AccountId\":\"" + DOWNTOWN + "\",\"Templates\":[]}"));
        LoginActivity login = openLogin();
        // The number is typed with punctuation, so "3125550001" becomes "(312) 555-0001", and the
        // screen must still accept it.
        LoginPasswordActivity password = enterPhone(login, "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6), LoginPasswordActivity.class);

        type(password, R.id.text_password, "secret1");
        password.findViewById(R.id.btn_log_in).performClick();
        // The login screen receives the result and then starts the loyalty screen that openLogin
        // named in activity_component_name.
        Intent next = returnResult(password, login);

        assertEquals(LoyaltyActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getParcelableExtra("consumer"));
        assertTrue(PassMarketConsumerAPI.isAuthenticated());
        assertNotNull(MainApp.getInstance().getPreferences().getString("loyalty_pass", null));
        PMConsumerPass[] passes = MainApp.getInstance().getPasses();
        assertEquals(1, passes.length);
        assertEquals(PMTypes.PassType.LOYALTY, passes[0].getPassTemplateType());
        // Favourites are read back from the server for the app's agency id, so this checks the
        // server side and not a local copy.
        assertEquals(Collections.singletonList(DOWNTOWN), Arrays.asList(SignInTest.<String[]>call(o -> PassMarketConsumerAPI.getFavoriteAccountIds(MainApp.getInstance().getAgencyId(), o))));
    }

    @Test
    public void registerNewNumberWithTheTextedCodeLogsIn() throws Exception {
        LoginActivity login = openLogin();
        LoginPasswordActivity password = enterPhone(login, phone, LoginPasswordActivity.class);
        // A number with no account leads from the password screen to the register screen.
        LoginRegisterActivity register = next(password, LoginRegisterActivity.class);

        register.findViewById(R.id.btn_verify).performClick();
        LoginEnterVerificationActivity enterCode = confirmSent(register, LoginEnterVerificationActivity.class);
        // The code is read from the server, which records the code it sent to each phone.
        LoginSetPasswordActivity setPassword = enterCode(enterCode, server.getVerificationCode(phone));
        assertEquals("Choose a password.", ((TextView) setPassword.findViewById(R.id.text_instructions_1)).getText().toString());
        setPassword(setPassword, "secret1", "secret1");

        // Results go back innermost first. Each parent must receive its child's result before it
        // finishes in turn.
        returnResult(setPassword, enterCode);
        returnResult(enterCode, register);
        returnResult(register, password);
        returnResult(password, login);
        assertTrue(PassMarketConsumerAPI.isAuthenticated());
    }

    @Test
    public void verifyUnverifiedAccountWithResentCode() throws Exception {
        // Registering this number without finishing verification makes the password screen lead to
        // verify rather than register.
        SignInTest.<Void>call(o -> PassMarketConsumerAPI.register(new ConsumerRegisterRequest().setPrimaryPhone(phone), true, o));
        LoginActivity login = openLogin();
        LoginPasswordActivity password = enterPhone(login, phone, LoginPasswordActivity.class);
        LoginVerifyActivity verify = next(password, LoginVerifyActivity.class);

        verify.findViewById(R.id.btn_verify).performClick();
        LoginEnterVerificationActivity enterCode = confirmSent(verify, LoginEnterVerificationActivity.class);
        String sent = server.getVerificationCode(phone);
        enterCode.findViewById(R.id.btn_resend_verification).performClick();
        // The old code is kept so the wait ends only when the server holds a new code and the
        // resend dialog is showing.
        await(() -> !server.getVerificationCode(phone).equals(sent) && dialogShown());
        LoginSetPasswordActivity setPassword = enterCode(enterCode, server.getVerificationCode(phone));
        setPassword(setPassword, "secret1", "secret1");

        returnResult(setPassword, enterCode);
        returnResult(enterCode, verify);
        returnResult(verify, password);
        assertTrue(PassMarketConsumerAPI.isAuthenticated());
    }

    @Test
    public void resetForgottenPasswordWithCodeLogsInWithTheNewOne() throws Exception {
        createAccount("secret1");
        LoginPasswordActivity password = enterPhone(openLogin(), phone, LoginPasswordActivity.class);

        password.findViewById(R.id.btn_forgot_password).performClick();
        LoginEnterVerificationActivity enterCode = confirmSent(password, LoginEnterVerificationActivity.class);
        // The default of true makes a missing extra fail here. Only an explicit false, sent for a
        // reset, passes.
        assertFalse(enterCode.getIntent().getBooleanExtra("new_user", true));
        LoginSetPasswordActivity setPassword = enterCode(enterCode, server.getVerificationCode(phone));
        // The instructions for a reset differ from those for a new account.
        assertEquals("Enter a new password.", ((TextView) setPassword.findViewById(R.id.text_instructions_1)).getText().toString());
        setPassword(setPassword, "newsecret", "newsecret");

        returnResult(setPassword, enterCode);
        returnResult(enterCode, password);
        assertTrue(PassMarketConsumerAPI.isAuthenticated());
    }

    @Test
    public void facebookLoginHandsOffToTheSdkAndJoinsItsTokenToTheServer() throws Exception {
        LoginActivity login = openLogin();
        LoginPasswordActivity password = enterPhone(login, phone, LoginPasswordActivity.class);
        LoginRegisterActivity register = next(password, LoginRegisterActivity.class);

        register.findViewById(R.id.fb_login_button).performClick();
        Intent handOff = shadowOf(register).getNextStartedActivity();
        // The SDK's activity is only checked, not run. The callback below receives the result it
        // would deliver.
        assertEquals("com.facebook.FacebookActivity", handOff.getComponent().getClassName());

        // What the SDK's sign-in service answers: a token carrying the asked-for permissions
        AccessToken token = new AccessToken("fb-token-1", RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), "10001",
                Arrays.asList(register.getResources().getStringArray(R.array.facebook_read_permissions)), null, null, new Date(System.currentTimeMillis() + 3600000), new Date());
        // The callback is a private inner class of the register screen. It is reached by
        // reflection with the screen as its outer instance, so renaming the class breaks this
        // test.
        Constructor<?> callback = Class.forName(LoginRegisterActivity.class.getName() + "$FacebookCallback").getDeclaredConstructor(LoginRegisterActivity.class);
        callback.setAccessible(true);
        ((com.facebook.FacebookCallback<LoginResult>) callback.newInstance(register)).onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));

        // Once the token is joined on the server, the register screen finishes, and the result
        // passes up through the password and login screens.
        returnResult(register, password);
        returnResult(password, login);
        assertTrue(PassMarketConsumerAPI.isAuthenticated());
    }

    @Test
    public void logOutFromProfileClearsTheSessionAndReturnsToTheLandingPage() throws Exception {
        logIn("secret1");
        MainApp app = MainApp.getInstance();
        ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Logout is tested against a fully loaded app: the progress dialog is closed, and
        // favourites and messages are in place.
        await(() -> !progress.isShowing() && app.getFavorites() != null && app.getMessages() != null);
        assertNotNull(app.getPasses());

        String consumerId = app.getPreferences().getString("consumer_id", null);
        // The device table is read from the server itself, because the app never reads it back.
        // The consumer id appearing there shows the push registration reached the server.
        Map<?, ?> pushRegistrations = serverStore("devices");
        await(() -> pushRegistrations.values().toString().contains(consumerId));

        profile.findViewById(R.id.text_log_out).performClick();
        // Logout must remove the registration on the server, not only clear local state.
        await(() -> !pushRegistrations.values().toString().contains(consumerId));

        assertFalse(PassMarketConsumerAPI.isAuthenticated());
        assertNull(app.getPasses());
        assertNull(app.getFavorites());
        assertNull(app.getMessages());
        assertNull(app.getPreferences().getString("loyalty_pass", null));
        // Logout starts login and then the landing screen, in that order, and finishes the profile
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LaunchActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    // ----- rules and error paths -----

    @Test
    public void loginAskedForByATemplateHandsTheTemplateBackToThatScreen() throws Exception {
        createAccount("secret1");
        // An empty template is enough, since only its presence and type are checked in the result.
        PMSearchPassTemplate coupon = new PMSearchPassTemplate();
        // as SearchActivity's "use now" opens it when signed out
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("template", coupon);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        LoginPasswordActivity password = enterPhone(login, phone, LoginPasswordActivity.class);
        type(password, R.id.text_password, "secret1");
        password.findViewById(R.id.btn_log_in).performClick();

        // With a template extra, the login screen starts nothing and finishes with the template in
        // its result intent.
        assertNull(returnResult(password, login));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getParcelableExtra("template") instanceof PMSearchPassTemplate);
    }

    @Test
    public void sessionTheServerNoLongerKnowsLogsOutAndAsksForLogin() throws Exception {
        logIn("secret1");
        synchronized (server) {
            // Dropping every session leaves the app holding a token the server no longer accepts.
            serverStore("sessions").clear();
        }

        ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // The profile screen's first call fails, and the screen logs out and finishes.
        await(profile::isFinishing);

        assertFalse(PassMarketConsumerAPI.isAuthenticated());
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent names the profile screen, so the next login returns there.
        assertEquals(ProfileEditActivity.class.getName(), ((ComponentName) login.getParcelableExtra("activity_component_name")).getClassName());
    }

    @Test
    public void shortNumberAndWrongPasswordAreRefused() throws Exception {
        createAccount("secret1");
        LoginActivity login = openLogin();
        // Seven digits are refused on the screen with a dialog, and nothing is started.
        type(login, R.id.text_phone, "555-0199");
        login.findViewById(R.id.btn_log_in_register).performClick();
        assertDialog(R.string.login_error_invalid_phone_message);
        assertNull(shadowOf(login).getNextStartedActivity());

        LoginPasswordActivity password = enterPhone(login, phone, LoginPasswordActivity.class);
        // An empty password is refused by the screen before any call is made.
        password.findViewById(R.id.btn_log_in).performClick();
        assertDialog(R.string.login_error_invalid_password_message);
        type(password, R.id.text_password, "wrong1");
        password.findViewById(R.id.btn_log_in).performClick();
        // A wrong password needs the server's answer, so the dialog is awaited and carries the
        // server's message.
        await(SignInTest::dialogShown);
        assertEquals("Wrong phone number or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(password.isFinishing());
        assertFalse(PassMarketConsumerAPI.isAuthenticated());
    }

    @Test
    public void wrongCodeAndMismatchedPasswordsAreRefused() throws Exception {
        SignInTest.<Void>call(o -> PassMarketConsumerAPI.register(new ConsumerRegisterRequest().setPrimaryPhone(phone), true, o));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginEnterVerificationActivity.class).putExtra("phone_number", phone).putExtra("new_user", true);
        LoginEnterVerificationActivity enterCode = Robolectric.buildActivity(LoginEnterVerificationActivity.class, intent).setup().get();
        // Five digits are refused on the screen before any call is made.
        type(enterCode, R.id.text_verification_code, "12345");
        enterCode.findViewById(R.id.btn_continue).performClick();
        assertDialog(R.string.login_enter_verification_error_invalid_message);

        // Any other six-digit string is wrong, and checking the sent code keeps the choice from
        // matching it: a sent "000000" gives "111111".
        String wrong = server.getVerificationCode(phone).equals("000000") ? "111111" : "000000";
        // The code is not checked yet. The screen moves on to set-password, and the server refuses
        // the code only when the password is submitted.
        LoginSetPasswordActivity setPassword = enterCode(enterCode, wrong);
        // Five characters are too short and are refused on the screen.
        setPassword(setPassword, "abc12", "abc12");
        assertDialog(R.string.login_set_password_error_too_short);
        setPassword(setPassword, "secret1", "secret2");
        assertDialog(R.string.login_set_password_error_mismatch);
        // Only a valid, matching pair reaches the server, which then refuses the wrong code.
        setPassword(setPassword, "secret1", "secret1");
        await(SignInTest::dialogShown);
        assertEquals("The code is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(setPassword.isFinishing());
    }

    // ----- helpers -----

    /** The login screen as the tutorial's "log in" opens it. */
    LoginActivity openLogin() {
        // These extras match what the tutorial sends. Tests that expect loyalty next depend on the
        // component set here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("activity_component_name", new ComponentName(RuntimeEnvironment.getApplication(), LoyaltyActivity.class))
                .putExtra("suppress_login_toast", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    <T extends Activity> T enterPhone(LoginActivity login, String phone, Class<T> next) throws Exception {
        // Types the number and taps continue. next then fails unless the app starts the expected
        // class for that number.
        type(login, R.id.text_phone, phone);
        login.findViewById(R.id.btn_log_in_register).performClick();
        return next(login, next);
    }

    LoginSetPasswordActivity enterCode(LoginEnterVerificationActivity screen, String code) throws Exception {
        type(screen, R.id.text_verification_code, code);
        screen.findViewById(R.id.btn_continue).performClick();
        return next(screen, LoginSetPasswordActivity.class);
    }

    /**
     * Submits both fields. Whether a dialog or the next screen follows is left to the caller to
     * check.
     */
    void setPassword(LoginSetPasswordActivity screen, String password, String again) {
        type(screen, R.id.text_password_1, password);
        type(screen, R.id.text_password_2, again);
        screen.findViewById(R.id.btn_log_in).performClick();
    }

    /** Confirms the "code sent" dialog once the call is done; returns the screen it opens. */
    <T extends Activity> T confirmSent(Activity screen, Class<T> next) throws Exception {
        // The dialog appears only after the server call returns, so it is awaited before its
        // positive button is clicked.
        await(SignInTest::dialogShown);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(screen, next);
    }

    /** Waits for the screen to start its next screen, then starts that one as the system would. */
    static <T extends Activity> T next(Activity screen, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        // The peeked intent is stored in an array because a lambda cannot assign a local. It is
        // then taken off the queue so later reads see the activity started after it.
        await(() -> (started[0] = shadowOf(screen).peekNextStartedActivity()) != null);
        shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The next screen is built from the exact started intent, so it receives the extras the
        // app sent.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for the child to finish, hands its result to the parent; returns what the parent starts next, if anything. */
    static Intent returnResult(Activity child, Activity parent) throws Exception {
        await(child::isFinishing);
        // The child's own intent is passed as the request intent, so it matches the activity the
        // parent started for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // The parent may start another screen or finish. Either ends the wait, and a finish makes
        // the next line return null.
        await(() -> shadowOf(parent).peekNextStartedActivity() != null || parent.isFinishing());
        return shadowOf(parent).getNextStartedActivity();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static boolean dialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A progress dialog does not count, so a wait ends only on an answer or error dialog.
        return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
    }

    static void assertDialog(int message) {
        assertTrue(dialogShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing here means a later dialogShown check must see a dialog shown afterwards.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    static void await(BooleanSupplier condition) {
        ServerTestSupport.idleUntil(condition);
    }

    /** A verified account with this password, signed out again. */
    void createAccount(String password) {
        ServerTestSupport.signUp(phone, password);
        // signUp leaves the app signed in, so the test logs out to begin signed out.
        PassMarketConsumerAPI.logOut();
    }

    void logIn(String password) throws Exception {
        createAccount(password);
        LoginActivity login = openLogin();
        LoginPasswordActivity screen = enterPhone(login, phone, LoginPasswordActivity.class);
        type(screen, R.id.text_password, password);
        screen.findViewById(R.id.btn_log_in).performClick();
        returnResult(screen, login);
    }

    /** A table of the server's store (push registrations), which no call of the app reads back. */
    Map<?, ?> serverStore(String name) throws Exception {
        // The first reflective step reaches the server's private store field, and the second
        // reaches the named table inside it. Renaming either field breaks these tests.
        Field store = ReplacementServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field table = store.getType().getDeclaredField(name);
        table.setAccessible(true);
        return (Map<?, ?>) table.get(store.get(server));
    }

    static void lastOpenedAccount(PMAccount account) throws Exception {
        Field field = SearchActivity.class.getDeclaredField("lastOpenedAccount");
        field.setAccessible(true);
        // The field is static, so it is set with a null target.
        field.set(null, account);
    }

    static <T> T call(Function<Outcome<T>, PMConnection<?>> connection) {
        Outcome<T> outcome = new Outcome<>();
        ServerTestSupport.await(connection.apply(outcome), outcome);
        // A failed call fails the test here instead of returning a null result to the caller.
        assertNull(outcome.error);
        return outcome.result;
    }
}
