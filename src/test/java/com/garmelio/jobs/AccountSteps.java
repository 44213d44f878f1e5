package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bruce.pickerview.LoopView;
import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.WheelView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The steps the account and order job tests repeat: tabs, clicks, typing, lists, dialogs, pickers. */
final class AccountSteps {

    private static final long WAIT = 8000;
    private final MainActivity activity;
    private Dialog answered;

    AccountSteps(MainActivity activity) {
        this.activity = activity;
    }

    static MainActivity start() {
        return App.start();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    <T extends Fragment> T waitFor(Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + " but " + current() + " shows",
                App.pumpUntil(() -> type.isInstance(current()) && current().getView() != null, WAIT));
        return type.cast(current());
    }

    void openMyAccount() {
        click(activity.findViewById(R.id.bottom_nav_ll_myaccount));
        waitFor(com.garmelio.fragment.MyAccountFragment.class);
    }

    /** Signs in through My Account, Login and the email sign-in screen; ends on My Account. */
    void signIn(String email, String password) {
        openMyAccount();
        click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        waitFor(com.garmelio.fragment.LoginFragment.class);
        click(R.id.login_img_signin);
        waitFor(com.garmelio.fragment.SignInFragment.class);
        type(R.id.login_et_email, email);
        type(R.id.login_et_password, password);
        click(R.id.tv_signin);
        dialogButton(R.id.cd_button);
        waitFor(com.garmelio.fragment.MyAccountFragment.class);
    }

    /** Clicks the row of the list recyclerId that shows text; waits for the list to hold it. */
    void clickRow(int recyclerId, String text) {
        View[] row = new View[1];
        assertTrue("no row " + text, App.pumpUntil(() -> {
            App.layout(activity);
            RecyclerView list = (RecyclerView) view(recyclerId);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (App.texts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, WAIT));
        click(row[0]);
    }

    /** The texts of the rows the list recyclerId shows, one string per row, once it has its list. */
    List<String> rows(int recyclerId) {
        App.pumpUntil(() -> ((RecyclerView) view(recyclerId)).getAdapter() != null, WAIT);
        App.layout(activity);
        RecyclerView list = (RecyclerView) view(recyclerId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", App.texts(list.getChildAt(i))));
        }
        return rows;
    }

    /**
     * Opens the wheel sheet of field, scrolls its wheel until item sits in the band, as a finger
     * would, and presses Done.
     */
    void pick(int field, String item) {
        click(field);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        WheelView wheel = sheet.findViewById(R.id.wheelview);
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(item)) {
                // the first rows are the blank offset rows above the first item
                wheel.scrollTo(0, rows.getChildAt(i).getTop() - rows.getChildAt(2).getTop());
            }
        }
        App.pumpUntil(() -> false, 100);
        click(sheet.findViewById(R.id.btn_done));
        assertTrue(!sheet.isShowing());
    }

    /** Lays out and draws a dialog's window as the screen would show it. */
    static void draw(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        root.draw(new Canvas(Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Drags the loop wheel of the shown sheet slowly upwards (downwards for an earlier item),
     * redrawing after each step, until the wheel's band holds item index, then lifts the finger
     * and lets the wheel settle (needs native graphics: the wheel takes its selection from what
     * it draws).
     */
    void dragLoop(Dialog sheet, int wheelId, int index) {
        LoopView wheel = sheet.findViewById(wheelId);
        draw(sheet);
        int up = index < wheel.getSelectedItem() ? -1 : 1;
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * (up > 0 ? 0.8f : 0.2f);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        int step = 0;
        while (wheel.getSelectedItem() != index) {
            assertTrue("the wheel never reached " + index, ++step < 1000);
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, y - 3 * step * up, 0));
            wheel.draw(canvas);
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100 + 100, MotionEvent.ACTION_UP, x, y - 3 * step * up, 0));
        App.pumpUntil(() -> false, 500);
        draw(sheet);
        assertTrue(wheel.getSelectedItem() == index);
    }

    /** Sends one action to the stand-in's webservices.php directly, as the app's backend calls do. */
    static JSONObject backend(String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(App.backend().origin() + "/appapis/api13/webservices.php").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    View view(int id) {
        View v = current().getView().findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    void click(int id) {
        click(view(id));
    }

    void click(View v) {
        assertTrue(v.performClick());
        App.pumpUntil(() -> false, 50);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits for a new dialog to show and returns its message. */
    String dialogMessage() {
        assertTrue("no dialog came", App.pumpUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != answered && d.isShowing() && d.findViewById(R.id.cd_message) != null;
        }, WAIT));
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.cd_message)).getText().toString();
    }

    /** Clicks a button of the showing dialog (cd_button, cd_yes, cd_cancel). */
    void dialogButton(int id) {
        dialogMessage();
        answered = ShadowDialog.getLatestDialog();
        click(answered.findViewById(id));
    }

    /** The first day from day on that the shop delivers (not Jan 1 or Dec 25). */
    static LocalDate deliveryDay(LocalDate day) {
        while (day.getDayOfYear() == 1 || (day.getMonthValue() == 12 && day.getDayOfMonth() == 25)) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** Places an order for the demo customer through the stand-in's API, as an earlier app session did. */
    static String placeOrder(String cart, LocalDate day, String recipient, String city) {
        assertEquals("true", backend("action", "addtocart", "customer_id", "1001", "cart_object", cart).optString("result"));
        JSONObject order = backend("action", "finalCheckoutStep", "customer_id", "1001", "payment_method", "cod",
                "delivery_date", day.toString(), "slot_id", "3", "firstname", recipient, "street_address", "Villa 3, Palm Street",
                "suburb", "Al Barsha", "city", city, "mobile", "501112233", "yourMessage", "Happy birthday!");
        assertEquals(order.toString(), "true", order.optString("result"));
        return order.optString("order_id");
    }
}
