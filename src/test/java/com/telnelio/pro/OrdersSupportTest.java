/*
 * Robolectric tests for my orders, order details, notifications and support. Orders are created by
 * posting create-order directly with the session's auth body, not through the order form. Screens
 * are reached by clicking on home and rebuilding the started intent, so extras arrive as in the
 * app. The tests then read fields the activities expose, such as ordersContainer and txtTrack.
 * Background loads are awaited with PortalStandIn.await, or settled with a short sleep and then by
 * idling the main looper.
 */
package com.telnelio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My orders, order details, notifications and support. */
@RunWith(RobolectricTestRunner.class)
public class OrdersSupportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        PortalStandIn.start();
    }

    /**
     * Every field is fixed; only the package name varies, and the order number the server assigned
     * is returned.
     */
    private String placeOrder(String pkg) throws Exception {
        JSONObject body = TelnelioSession.authBody(context).put("package_id", 2).put("package", pkg)
                .put("duration", "30 days").put("total_price", 12500).put("base_price", 10000)
                .put("company_name", "Nile Trading").put("business_field", "Retail").put("whatsapp", "01012345678");
        return ApiClient.post("create-order", body).getJSONObject("order").getString("order_number");
    }

    /**
     * First checks that the home button targets the expected screen, then builds that screen from
     * the same intent.
     */
    private <T extends Activity> T fromHome(int navId, Class<T> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(navId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Assumes child i is a TextView. That holds for order rows and for the single loading, empty
     * or sign-in row.
     */
    private static String text(LinearLayout box, int i) {
        return ((TextView) box.getChildAt(i)).getText().toString();
    }

    /**
     * Counts check marks in the tracking text, one per stage the order has reached.
     */
    private static long ticks(OrderDetailsActivity details) {
        return details.txtTrack.getText().chars().filter(c -> c == '✓').count();
    }

    @Test
    public void myOrdersListsTheAccountsOrdersRefreshesAndOpensDetails() throws Exception {
        PortalStandIn.signInNewAccount(context);
        String first = placeOrder("Starter Site");
        OrdersActivity orders = fromHome(R.id.navOrders, OrdersActivity.class);
        LinearLayout box = orders.ordersContainer;
        PortalStandIn.await(() -> box.getChildCount() == 1 && text(box, 0).contains(first));
        Thread.sleep(300); // lets the second load of opening (onResume) land first
        // Runs the queued UI work now, so that load is applied before the refresh below and cannot
        // overwrite it later.
        shadowOf(Looper.getMainLooper()).idle();

        // Refresh must reload at once (loading text) and then show the newer order first.
        String second = placeOrder("Online Store");
        orders.btnClearOrders.performClick();
        // Checked right after the click, with no wait, so the loading row must replace the list at
        // once.
        assertTrue(box.getChildCount() == 1 && text(box, 0).startsWith("جاري تحميل"));
        PortalStandIn.await(() -> box.getChildCount() == 2 && text(box, 0).contains(second) && text(box, 1).contains(first));

        // Row 1 is the older, first order, because the newest is listed first.
        box.getChildAt(1).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, new JSONObject(next.getStringExtra("order_json")).getString("order_number"));
    }

    @Test
    public void orderDetailsShowsTheTappedOrderAndItsContactActions() throws Exception {
        PortalStandIn.signInNewAccount(context);
        String number = placeOrder("Starter Site");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Built directly rather than from home, because only the tap on a row matters here.
        PortalStandIn.await(() -> orders.ordersContainer.getChildCount() == 1 && text(orders.ordersContainer, 0).contains(number));
        orders.ordersContainer.getChildAt(0).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();

        assertTrue(details.txtOrderNumber.getText().toString().contains(number));
        assertTrue(details.txtPackageName.getText().toString().startsWith("Starter Site"));
        assertTrue(details.txtCompany.getText().toString().contains("Nile Trading"));
        assertTrue(details.txtStatus.getText().toString().contains("طلب جديد"));
        // A new order shows one tick, the first stage.
        assertEquals(1, ticks(details));

        details.btnCopyOrderNumber.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        details.btnWhatsappOrder.performClick();
        Intent whatsapp = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("wa.me", whatsapp.getData().getHost());
        assertTrue(whatsapp.getData().getQueryParameter("text").contains(number));
        details.btnCallOrder.performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals("tel:01000000000", dial.getDataString());
    }

    @Test
    public void notificationsListTheAccountsNotificationsAndClearThem() throws Exception {
        PortalStandIn.signInNewAccount(context);
        String number = placeOrder("Starter Site");
        NotificationsActivity screen = fromHome(R.id.btnNotify, NotificationsActivity.class);
        LinearLayout box = screen.notificationsContainer;
        PortalStandIn.await(() -> box.getChildCount() == 1 && text(box, 0).contains(number));

        screen.btnClearNotifications.performClick();
        PortalStandIn.await(() -> "تم حذف جميع الإشعارات".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the list shows one empty-state row instead of the deleted notification.
        PortalStandIn.await(() -> box.getChildCount() == 1 && text(box, 0).equals("لا توجد إشعارات حتى الآن"));
    }

    @Test
    public void supportCallsAndWhatsappsTheSettingsNumbers() throws Exception {
        SupportActivity support = fromHome(R.id.navMessages, SupportActivity.class);
        // The support numbers load from the portal, so the test waits until the WhatsApp label
        // holds the loaded text.
        PortalStandIn.await(() -> support.btnWhatsapp.getText().toString().contains("Telnelio"));
        assertTrue(support.btnCall.getText().toString().contains("01001234567"));

        support.btnCall.performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01001234567", dial.getDataString());
        support.btnWhatsapp.performClick();
        Intent whatsapp = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        Uri uri = whatsapp.getData();
        // The stored number is sent in international form: 01001234567 loses its leading 0 and
        // gains 20, giving 201001234567.
        assertEquals("https://wa.me/201001234567", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        assertTrue(uri.getQueryParameter("text").contains("Telnelio"));
    }

    @Test
    public void trackingTicksFollowTheRawStatusNotItsLabel() throws Exception {
        // Each case pairs a raw status with its expected tick count, under one label, so only the
        // status can change the count: in_progress 3, completed 5, on_hold 1.
        String[][] cases = {{"in_progress", "3"}, {"completed", "5"}, {"on_hold", "1"}};
        for (String[] c : cases) {
            String json = new JSONObject().put("order_number", "TP-9").put("status", c[0])
                    .put("status_label", "قيد التنفيذ").toString();
            Intent intent = new Intent(context, OrderDetailsActivity.class).putExtra("order_json", json);
            OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
            // The status is passed as the message, so a failure names the case.
            assertEquals(c[0], Long.parseLong(c[1]), ticks(details));
        }
    }

    @Test
    public void guestsGetTheSignInMessageWithNothingSent() throws Exception {
        TelnelioSession.saveGuest(context);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        NotificationsActivity notes = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // A request sent anyway would answer within this wait and replace the message.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, orders.ordersContainer.getChildCount());
        assertEquals("سجل الدخول بحساب حقيقي لعرض طلباتك من الموقع.", text(orders.ordersContainer, 0));
        assertEquals(1, notes.notificationsContainer.getChildCount());
        assertEquals("سجل الدخول بحساب حقيقي لعرض إشعاراتك من الموقع.", text(notes.notificationsContainer, 0));
        // No toast means no request failed or replied, so nothing was sent.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappNumberIsSentInInternationalForm() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        PortalStandIn.await(() -> support.btnWhatsapp.getText().toString().contains("Telnelio"));
        // All three forms give 201012345678: 01012345678 drops the 0, 1012345678 has no 0 to drop,
        // and +20 101 234 5678 loses the plus and the spaces.
        for (String raw : new String[] {"01012345678", "1012345678", "+20 101 234 5678"}) {
            // Overwrites the loaded number directly; the click builds the link from this field.
            support.whatsappPhone = raw;
            support.btnWhatsapp.performClick();
            assertEquals(raw, "/201012345678", shadowOf(support).getNextStartedActivity().getData().getPath());
        }
    }
}
