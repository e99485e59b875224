/*
 * Robolectric tests for the login, register, home and account screens. They type into fields,
 * click, then check the next started activity, field errors, toasts and TelnelioSession.
 * PortalStandIn.start runs before each test. Because the screens post from background threads,
 * tests wait with PortalStandIn.await before asserting. Several tests confirm a result by calling
 * ApiClient.post themselves, for example logging in again to read what the server stored.
 */
package com.telnelio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, home and account, against the portal API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    /**
     * The application context shared with the activities, so TelnelioSession reads here see what
     * the screens saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PortalStandIn.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start. Null
     * means nothing was started, which tests use to assert the screen stayed.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Peeks instead of taking, so the intent is still queued for the started() call that follows.
     */
    private static void awaitStart(Activity activity) throws InterruptedException {
        PortalStandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void loginSavesSessionAndOpensHome() throws Exception {
        JSONObject account = PortalStandIn.newAccount();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.inputEmail, account.getString("email"));
        // The tests use this password both to log in and, later, to log in again with a new
        // account's email.
        type(login, R.id.inputPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();

        // Login posts off the main thread, so the start of home is only seen after the reply.
        awaitStart(login);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertEquals(account.getJSONObject("user").getInt("user_id"), TelnelioSession.getUserId(context));
        assertFalse(TelnelioSession.getToken(context).isEmpty());
    }

    @Test
    public void loginRefusalsKeepTheScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With nothing typed, the email check fails on the main thread before any request, so no
        // wait is needed.
        login.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.inputEmail)).getError());

        JSONObject account = PortalStandIn.newAccount();
        type(login, R.id.inputEmail, account.getString("email"));
        type(login, R.id.inputPassword, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();

        // The button is re-enabled only once the refusal has been handled, so this waits for the
        // toast.
        PortalStandIn.await(() -> login.findViewById(R.id.btnLogin).isEnabled());
        // The expected toast comes from repeating the same request, so the test does not fix the
        // server's wording.
        String refusal = ApiClient.post("login", new JSONObject()
                .put("email", account.getString("email")).put("password", "wrong-password")).getString("message");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertFalse(TelnelioSession.isLoggedIn(context));
    }

    @Test
    public void guestAndRegisterButtons() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Register does not finish login, so the guest button can still be clicked on the same
        // screen.
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), started(login));

        login.findViewById(R.id.btnSkip).performClick();
        assertEquals(MainActivity.class.getName(), started(login));
        // A guest session counts as logged in and as a guest at the same time.
        assertTrue(TelnelioSession.isLoggedIn(context));
        assertTrue(TelnelioSession.isGuest(context));
    }

    @Test
    public void registerCreatesAccountThatCanLogIn() throws Exception {
        // A new email each run, so the account cannot already exist.
        String email = "new-" + System.nanoTime() + "@example.com";
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.inputName, "Salma");
        type(register, R.id.inputEmail, email);
        type(register, R.id.inputPassword, "secret1");
        type(register, R.id.inputWhatsapp, "01012345678");
        register.findViewById(R.id.btnCreateAccount).performClick();

        awaitStart(register);
        assertEquals(MainActivity.class.getName(), started(register));
        assertEquals("Salma", TelnelioSession.getName(context));
        // Registration is confirmed on the server by logging in with the same credentials.
        assertTrue(ApiClient.post("login", new JSONObject().put("email", email).put("password", "secret1"))
                .getBoolean("success"));
    }

    @Test
    public void registerRefusesMissingFieldShortPasswordAndTakenEmail() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty form fails on the first check, the name, before any request.
        register.findViewById(R.id.btnCreateAccount).performClick();
        assertNotNull(((EditText) register.findViewById(R.id.inputName)).getError());

        JSONObject account = PortalStandIn.newAccount();
        type(register, R.id.inputName, "Salma");
        type(register, R.id.inputEmail, account.getString("email"));
        // A five-character password is refused on the screen before the taken email is ever sent.
        type(register, R.id.inputPassword, "12345");
        type(register, R.id.inputWhatsapp, "01012345678");
        register.findViewById(R.id.btnCreateAccount).performClick();
        assertNotNull(((EditText) register.findViewById(R.id.inputPassword)).getError());

        type(register, R.id.inputPassword, "secret1");
        register.findViewById(R.id.btnCreateAccount).performClick();
        // Only the server can refuse the taken email, so the test waits for the button to return
        // after that reply.
        PortalStandIn.await(() -> register.findViewById(R.id.btnCreateAccount).isEnabled());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(started(register));
        assertFalse(TelnelioSession.isLoggedIn(context));
    }

    @Test
    public void homeGreetsAndOpensEveryScreen() throws Exception {
        TelnelioSession.saveUser(context, "t", new JSONObject().put("user_id", 1).put("name", "Karim"));
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((android.widget.TextView) home.findViewById(R.id.txtWelcome)).getText().toString()
                .contains("Karim"));

        // Parallel arrays: clicking buttons[i] must start screens[i].
        int[] buttons = {R.id.navNewOrder, R.id.navOrders, R.id.btnNotify, R.id.navMessages, R.id.navAccount};
        Class<?>[] screens = {PackagesActivity.class, OrdersActivity.class, NotificationsActivity.class,
                SupportActivity.class, AccountActivity.class};
        // started() takes each intent off the queue, so every click is checked against its own
        // start.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
    }

    @Test
    public void accountSavesProfileThenLogsOut() throws Exception {
        JSONObject account = PortalStandIn.signInNewAccount(context);
        Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Nile Trading", ((EditText) screen.findViewById(R.id.inputCompany)).getText().toString());

        type(screen, R.id.inputName, "Hoda Co");
        screen.findViewById(R.id.btnSaveAccount).performClick();
        // The session name changes only after a successful reply, so waiting on it waits for the
        // save.
        PortalStandIn.await(() -> "Hoda Co".equals(TelnelioSession.getName(context)));
        JSONObject login = new JSONObject().put("email", account.getString("email")).put("password", "secret1");
        assertEquals("Hoda Co", ApiClient.post("login", login).getJSONObject("user").getString("name"));

        screen.findViewById(R.id.btnLogout).performClick();
        // Logout needs no request, so the start is checked right after the click.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(TelnelioSession.isLoggedIn(context));
    }

    @Test
    public void accountRefusesGuestAndEmptyName() throws Exception {
        Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The guest check comes first in saveProfile, so the name error shows only because no
        // guest session is saved yet.
        type(screen, R.id.inputName, "");
        screen.findViewById(R.id.btnSaveAccount).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.inputName)).getError());

        // After a guest session is saved, the toast returns before the button is disabled, so the
        // button stays enabled.
        TelnelioSession.saveGuest(context);
        screen.findViewById(R.id.btnSaveAccount).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btnSaveAccount).isEnabled());
    }
}
