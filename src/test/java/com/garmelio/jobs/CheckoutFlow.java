package com.garmelio.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.WheelView;
import com.garmelio.fragment.CartFragment;
import com.garmelio.fragment.DeliveryAddressesFragment;
import com.garmelio.fragment.DeliveryFragment;
import com.garmelio.fragment.DiscountFragment;
import com.garmelio.fragment.FinishingTouchFragment;
import com.garmelio.fragment.LoginFragment;
import com.garmelio.fragment.OrderSummary;
import com.garmelio.fragment.PaymentMethodFragment;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.fragment.SignInFragment;
import com.garmelio.fragment.YourInformationFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import server.Backend;

/**
 * The steps of the cart and checkout jobs as a user takes them, from the app's start against the
 * backend stand-in: taps on the real views, text typed into the real fields, picks in the real
 * wheels, calendars and slot lists. The window is a 1080 x 1920 phone screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public abstract class CheckoutFlow {

    static final String EMAIL = "demo@garmelio.example", PASSWORD = "demo1234";
    static final String ROSES = "Red Rose Bouquet", CHOCOLATES = "Belgian Chocolate Box";
    static Backend backend;
    MainActivity activity;

    @BeforeClass
    public static void standIn() {
        backend = App.backend();
    }

    @Before
    public void freshShop() {
        backend.reset();
    }

    // ------------------------------------------------------------------ screens and views

    void start() {
        activity = App.start();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    <T extends Fragment> T await(Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + ", showing " + screen() + " " + texts(),
                App.pumpUntil(() -> type.isInstance(screen()) && screen().isResumed(), 10000));
        App.pumpUntil(() -> false, 200);
        return type.cast(screen());
    }

    static boolean waitFor(java.util.function.BooleanSupplier done) {
        return App.pumpUntil(done, 10000);
    }

    void awaitText(String text) {
        assertTrue("no \"" + text + "\" in " + texts(), App.pumpUntil(() -> shows(text), 10000));
    }

    List<String> texts() {
        return App.texts(activity.getWindow().getDecorView());
    }

    boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        App.pumpUntil(() -> false, 50);
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps what shows the text: the nearest view up from it that takes clicks. */
    void tap(View in, String text) {
        View view = find(in, text);
        assertNotNull("no \"" + text + "\" in " + App.texts(in), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        App.pumpUntil(() -> false, 50);
    }

    void tap(String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + App.texts(list));
    }

    // ------------------------------------------------------------------ dialogs

    /** The topmost dialog showing other than a progress spinner (a dialog without texts), or null. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !App.texts(dialog.getWindow().getDecorView()).isEmpty()) {
                return dialog;
            }
        }
        return null;
    }

    Dialog awaitDialog() {
        assertTrue("no dialog on " + screen(), App.pumpUntil(() -> dialog() != null, 10000));
        return dialog();
    }

    /** Waits until, since shown dialogs numbered before, count spinners have come and all have gone. */
    void awaitSpinners(int before, int count) {
        assertTrue("requests still running", waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            int spinners = 0;
            for (Dialog dialog : shown.subList(before, shown.size())) {
                if (App.texts(dialog.getWindow().getDecorView()).isEmpty()) {
                    if (dialog.isShowing()) {
                        return false;
                    }
                    spinners++;
                }
            }
            return spinners >= count;
        }));
    }

    /** Waits for a message dialog (one OK button), returns its texts and closes it with OK. */
    List<String> closeMessage() {
        assertTrue("no message on " + screen() + " " + texts(),
                App.pumpUntil(() -> dialog() != null && dialog().findViewById(R.id.cd_button) != null, 10000));
        Dialog dialog = dialog();
        List<String> texts = App.texts(dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.cd_button).performClick();
        App.pumpUntil(() -> false, 50);
        return texts;
    }

    /** Picks the item at index in the open bottom-sheet wheel and confirms it. */
    void pick(int index) {
        Dialog sheet = awaitDialog();
        ((WheelView) sheet.findViewById(R.id.wheelview)).setSeletion(index);
        App.pumpUntil(() -> false, 50);
        sheet.findViewById(R.id.btn_done).performClick();
        App.pumpUntil(() -> false, 50);
    }

    // ------------------------------------------------------------------ the stand-in

    /** Calls the stand-in's webservices.php as the app does (a form POST). */
    static JSONObject call(String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(backend.origin() + "/appapis/api13/webservices.php").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(http.getInputStream()));
    }

    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** The signed-in customer's cart as the stand-in holds it: product id string to quantity. */
    static JSONObject cart(String customer) throws Exception {
        JSONObject cart = call("action", "getcart", "customer_id", customer, "cur", "AED");
        JSONObject lines = new JSONObject();
        for (int i = 0; cart.has("products_array") && i < cart.getJSONArray("products_array").length(); i++) {
            JSONObject line = cart.getJSONArray("products_array").getJSONObject(i);
            lines.put(line.getString("product_id_string"), line.getInt("quantity"));
        }
        return lines;
    }

    // ------------------------------------------------------------------ the steps

    /** From the home screen: a product's detail, Add to Cart, then the finishing touches screen. */
    void addToCart(String product) {
        click(R.id.bottom_nav_ll_home);
        awaitText(product);
        tap(product);
        await(ProductDetailFragmentV2.class);
        click(R.id.pd_ll_add_to_cart);
        await(FinishingTouchFragment.class);
    }

    CartFragment openCart() {
        click(R.id.bottom_nav_ll_cart);
        CartFragment cart = await(CartFragment.class);
        awaitText("Checkout");
        App.pumpUntil(() -> ((RecyclerView) activity.findViewById(R.id.cart_recycler)).getChildCount() > 0, 5000);
        return cart;
    }

    /** Checkout as a guest asks to sign in; signing in comes back to the cart with the guest's cart. */
    void signInFromCart() {
        click(R.id.cart_btn_checkout);
        await(LoginFragment.class);
        click(R.id.login_img_signin);
        await(SignInFragment.class);
        type(R.id.login_et_email, EMAIL);
        type(R.id.login_et_password, PASSWORD);
        click(R.id.tv_signin);
        await(CartFragment.class);
        closeMessage();
    }

    /** The demo customer's two products in the cart, signed in, on the cart screen. */
    void cartOfTwo(String first, String second) {
        start();
        addToCart(first);
        addToCart(second);
        openCart();
        signInFromCart();
        awaitText("Checkout");
    }

    /** Cart checkout, past the cross-sell screen when it shows, to Your Information. */
    void checkoutToInformation() {
        click(R.id.cart_btn_checkout);
        App.pumpUntil(() -> screen() instanceof DiscountFragment || screen() instanceof YourInformationFragment, 10000);
        if (screen() instanceof DiscountFragment) {
            await(DiscountFragment.class);
            click(R.id.pd_ll_add_to_cart);
        }
        await(YourInformationFragment.class);
    }

    /** Your Information as the customer's account has it, the country picked from the list (1 is the first). */
    void information(int countryIndex) {
        awaitText("+971 United Arab Emirates");
        click(R.id.tv_country);
        Dialog sheet = awaitDialog();
        ((com.wx.wheelview.widget.WheelView<?>) sheet.findViewById(R.id.wheelview)).setSelection(countryIndex);
        sheet.findViewById(R.id.btn_done).performClick();
        click(R.id.pd_ll_add_to_cart);
        await(DeliveryAddressesFragment.class);
    }

    /** A new address: Friend, Home, Sharjah (shipping AED 15). */
    void newAddress(String name) {
        newAddress(name, 4, 1, 2);
    }

    /** A new address with the relationship, location and city at these places of their wheels. */
    void newAddress(String name, int relationship, int location, int city) {
        type(R.id.et_name, name);
        type(R.id.et_address_1, "Villa 12, Street 5");
        type(R.id.et_address_2, "Al Nahda");
        type(R.id.et_phone, "0501112233");
        click(R.id.tv_relationship);
        pick(relationship);
        click(R.id.tv_location);
        pick(location);
        click(R.id.tv_city);
        pick(city);
        click(R.id.rl_submit);
        await(DeliveryFragment.class);
    }

    /** A delivery day some days ahead that the shop delivers on. */
    static LocalDate deliveryDay(int daysAhead) {
        LocalDate day = LocalDate.now().plusDays(daysAhead);
        while (MonthDay.from(day).equals(MonthDay.of(12, 25)) || MonthDay.from(day).equals(MonthDay.of(1, 1))) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** Taps the day in the calendar sheet that the date field opens, then Select date. */
    void pickDate(LocalDate day) {
        click(R.id.et_date);
        Dialog sheet = awaitDialog();
        RecyclerView months = sheet.findViewById(R.id.recycler_view);
        months.scrollToPosition((day.getYear() - 2017) * 12 + day.getMonthValue() - 1);
        App.pumpUntil(() -> false, 100);
        String label = day.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US));
        View month = null;
        for (int i = 0; i < months.getChildCount(); i++) {
            if (((TextView) months.getChildAt(i).findViewById(R.id.month_year)).getText().toString().equals(label)) {
                month = months.getChildAt(i);
            }
        }
        assertNotNull("no " + label + " in the calendar", month);
        tap(month.findViewById(R.id.recycler_view), "" + day.getDayOfMonth());
        sheet.findViewById(R.id.date_selector).performClick();
        App.pumpUntil(() -> false, 50);
    }

    /** Opens the slot dialog, opens the group and checks the slot in it. */
    void pickSlot(String group, String slot) {
        click(R.id.et_time);
        Dialog slots = awaitDialog();
        RecyclerView groups = slots.findViewById(R.id.rv_time_slot);
        assertTrue(App.pumpUntil(() -> groups.getChildCount() > 0, 5000));
        row(groups, group).performClick();
        App.pumpUntil(() -> false, 100);
        tap(row(groups, group), slot);
        App.pumpUntil(() -> !slots.isShowing(), 2000);
    }

    /** Date, a fixed-time slot (AED 30), the occasion at index 1 (Anniversary), message and signature. */
    void delivery(LocalDate day) {
        pickDate(day);
        pickSlot("Fixed Time Delivery (+ AED 30.00)", "03:00 PM - 04:00 PM");
        click(R.id.et_occasion);
        pick(1);
        type(R.id.et_gift_message, "Happy anniversary & love");
        type(R.id.et_sign, "Dana");
        click(R.id.relative_send);
        await(OrderSummary.class);
        awaitText("Continue to payment");
        App.pumpUntil(() -> text(R.id.tv_total_amount).startsWith("AED"), 5000);
    }

    /** From a cart of two, through information, a new address and delivery to the summary. */
    void checkoutToSummary() {
        checkoutToInformation();
        information(1);
        newAddress("Mona Ali");
        delivery(deliveryDay(3));
    }

    /**
     * The card's expiry sheet as the screen draws it (the wheels find their selection while they
     * draw, which needs real text measures: GraphicsMode NATIVE), then Done.
     */
    void expiry() {
        click(R.id.tv_card_exp_dt);
        Dialog sheet = awaitDialog();
        View root = sheet.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, root.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        sheet.findViewById(R.id.btn_done).performClick();
        App.pumpUntil(() -> false, 50);
    }

    /** Two products in the cart, then everything up to the order summary. */
    void summary(String first, String second) {
        cartOfTwo(first, second);
        checkoutToSummary();
    }

    PaymentMethodFragment toPayment() {
        click(R.id.os_btn_send);
        return await(PaymentMethodFragment.class);
    }

    /** From the summary, the payment methods, then the screen of one of them. */
    <T extends Fragment> T payWith(int method, Class<T> screen) {
        toPayment();
        click(method);
        return await(screen);
    }
}
