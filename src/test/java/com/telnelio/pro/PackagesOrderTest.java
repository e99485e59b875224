/*
 * Walks the order flow: home, packages list, package details, order form, success screen. Each hop
 * takes the next started intent and builds the target from it, so extras pass along as in the app.
 * Before each test, setUp starts PortalStandIn, signs in a new account and keeps its auth body.
 * That body is used to read the account's orders straight from the portal, and to sign back in
 * after a guest check.
 */
package com.telnelio.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Packages, details and term total, ordering, the success screen. */
@RunWith(RobolectricTestRunner.class)
public class PackagesOrderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The signed-in account's auth body from setUp; its token field is read back to restore the
     * session.
     */
    private JSONObject auth;

    @Before
    public void setUp() throws Exception {
        PortalStandIn.start();
        PortalStandIn.signInNewAccount(context);
        auth = TelnelioSession.authBody(context);
    }

    /**
     * Takes the intent off the queue, checks its target, and builds that screen with the same
     * extras.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private LinearLayout packageCards() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.navNewOrder).performClick();
        LinearLayout cards = next(home, PackagesActivity.class).findViewById(R.id.packagesContainer);
        // The cards arrive from a background load, so this waits until at least one is shown.
        PortalStandIn.await(() -> cards.getChildCount() > 0);
        return cards;
    }

    private PackageDetailsActivity details(int card) throws Exception {
        LinearLayout cards = packageCards();
        cards.getChildAt(card).performClick();
        // The cards' context is cast to the list activity, so the test can read what it started.
        return next((Activity) cards.getContext(), PackageDetailsActivity.class);
    }

    private OrderActivity order(PackageDetailsActivity details) {
        details.findViewById(R.id.btnOrderNow).performClick();
        return next(details, OrderActivity.class);
    }

    private JSONArray ordersAtStandIn() throws Exception {
        return ApiClient.post("orders", auth).getJSONArray("orders");
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Home opens the packages list, one card per package, a tap opens that package.
    @Test
    public void browsePackagesOpensTappedPackage() throws Exception {
        LinearLayout cards = packageCards();
        assertEquals(3, cards.getChildCount());
        assertTrue(((TextView) cards.getChildAt(1)).getText().toString().contains("الباقة المتقدمة"));
        cards.getChildAt(1).performClick();
        PackageDetailsActivity details = next((Activity) cards.getContext(), PackageDetailsActivity.class);
        // Card index 1 opens package id 2, and card 0 opens id 1.
        assertEquals(2, details.getIntent().getIntExtra("package_id", 0));
        assertEquals("الباقة المتقدمة", text(details, R.id.txtPackageTitle));
    }

    // Details show the package, its terms and the one-year total; order now opens the order form.
    @Test
    public void detailsShowTermsAndTotalThenOpenOrder() throws Exception {
        PackageDetailsActivity details = details(0);
        assertEquals("الباقة الأساسية", text(details, R.id.txtPackageTitle));
        Spinner terms = details.findViewById(R.id.spinnerPackageTerms);
        assertEquals(3, terms.getCount());
        assertEquals("3 سنوات", terms.getItemAtPosition(2));
        // With the first term selected, the total is one year at the base price.
        assertTrue(text(details, R.id.txtCalculatedTotal).contains("1,000"));
        OrderActivity order = order(details);
        assertEquals(1, order.getIntent().getIntExtra("package_id", 0));
        assertTrue(text(order, R.id.txtSelectedPackage).contains("الباقة الأساسية"));
    }

    // A logged-in owner's order is prefilled, sent with the session, notified, then the success screen opens.
    @Test
    public void placeOrderNotifiesAndOpensSuccess() throws Exception {
        OrderActivity order = order(details(0));
        // Company and WhatsApp come from the signed-in account's profile.
        assertEquals("Nile Trading", text(order, R.id.inputCompany));
        assertEquals("01012345678", text(order, R.id.inputWhatsapp));
        ((EditText) order.findViewById(R.id.inputBusiness)).setText("Retail");
        order.findViewById(R.id.btnSendOrder).performClick();
        // Peeks so that next() can still take the intent.
        PortalStandIn.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        next(order, OrderSuccessActivity.class);
        assertTrue(order.isFinishing());
        // The new account has no other orders, so index 0 is the one just sent.
        JSONObject sent = ordersAtStandIn().getJSONObject(0);
        assertEquals(1, sent.getInt("package_id"));
        assertEquals("Retail", sent.getString("business_field"));
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("تم إرسال طلبك بنجاح", n.extras.getString(Notification.EXTRA_TITLE));
    }

    // The success screen leads home (clearing the stack) or to the orders list.
    @Test
    public void successScreenLeadsHomeOrToOrders() {
        // Built with no extras, since neither button depends on the order.
        OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class).setup().get();
        success.findViewById(R.id.btnHome).performClick();
        Intent home = next(success, MainActivity.class).getIntent();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        success.findViewById(R.id.btnOrders).performClick();
        next(success, OrdersActivity.class);
    }

    // Rule: terms beyond the first cost 95%, so 3 years of 1000 is 2,900, carried on to the order form.
    @Test
    public void termTotalIsComputedAndCarriedToOrder() throws Exception {
        PackageDetailsActivity details = details(0);
        ((Spinner) details.findViewById(R.id.spinnerPackageTerms)).setSelection(2);
        // Runs the spinner's selection callback, which recomputes the total.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(details, R.id.txtCalculatedTotal).contains("2,900"));
        OrderActivity order = order(details);
        Intent carried = order.getIntent();
        // The total is carried as the string of a double, while the multiplier is the plain term
        // count of 3.0, not the discounted 2.9.
        assertEquals("2900.0", carried.getStringExtra("total_price"));
        assertEquals("3 سنوات", carried.getStringExtra("term_label"));
        assertEquals(3.0, carried.getDoubleExtra("term_multiplier", 0), 0);
        assertTrue(text(order, R.id.txtSelectedTotal).contains("2,900"));
    }

    // Rule: a guest is refused and each empty required field is flagged, with nothing sent.
    @Test
    public void guestAndMissingFieldsSendNothing() throws Exception {
        TelnelioSession.saveGuest(context);
        OrderActivity order = order(details(0));
        EditText company = order.findViewById(R.id.inputCompany);
        EditText business = order.findViewById(R.id.inputBusiness);
        EditText whatsapp = order.findViewById(R.id.inputWhatsapp);
        Button send = order.findViewById(R.id.btnSendOrder);
        send.performClick();
        // The guest check comes before any field check, so no field is flagged.
        assertEquals("يجب تسجيل الدخول بحساب حقيقي قبل إرسال الطلب", ShadowToast.getTextOfLatestToast());
        assertNull(company.getError());

        // auth serves as both the token source and the user object for the restored session.
        TelnelioSession.saveUser(context, auth.getString("token"), auth);
        send.performClick();
        assertNotNull(company.getError());
        company.setText("Nile Trading");
        send.performClick();
        assertNotNull(business.getError());
        business.setText("Retail");
        send.performClick();
        // The form was opened as a guest, so nothing was prefilled and WhatsApp is still empty.
        // Each click flags only the first empty field.
        assertNotNull(whatsapp.getError());
        // Validation returns before the button is disabled, so it stays enabled.
        assertTrue(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(order).getNextStartedActivity());
        // Nothing reached the server: the account still has no orders.
        assertEquals(0, ordersAtStandIn().length());
    }
}
