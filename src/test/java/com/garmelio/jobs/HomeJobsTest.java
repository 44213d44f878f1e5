/*
 * Runs the app under Robolectric from App.start(), against the backend reached through
 * App.backend(). Each test seeds backend settings or Prefs before starting, then waits with
 * App.pumpUntil for the screen or dialog it expects. Dialogs are found among those Robolectric has
 * shown, by a view id and its text, and the backend's request log tells what the app sent. The
 * helpers at the end wrap these waits and dialog lookups, read the drawer, and pause and resume
 * the activity so the app checks its version again.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.AlgoleaSearchFragment;
import com.garmelio.fragment.CartFragment;
import com.garmelio.fragment.CurrencyFragment;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.MoreDetailsFragment;
import com.garmelio.fragment.ReviewsFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jobs 1 to 5: the home screen and drawer from the stand-in, navigation, the update prompt, the
 * promo popup and the newsletter, the push token and the profile photo.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends NavigationSteps {

    private Prefs prefs;

    @Before
    public void prefs() {
        prefs = new Prefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsTheServersHomeAndDrawer() throws Exception {
        // The stored cart count appears as the badge "3" on the cart tab.
        prefs.setCartCount(3);
        MainActivity activity = home();
        List<String> home = App.texts(activity.findViewById(R.id.frame));
        // bubbles, the banner's text, the main category tiles, the product rows
        assertTrue(home.containsAll(Arrays.asList("Flowers", "Cakes", "Gifts", "Birthday", "Anniversary")));
        assertTrue(home.containsAll(Arrays.asList("Roses for every love story", "From AED 150", "Roses")));
        assertTrue(home.containsAll(Arrays.asList("Red Rose Bouquet", "AED 150.00", "Chocolate Fudge Cake", "Belgian Chocolate Box")));
        // The counts read adapter items, so they check the data loaded, not only the rows laid
        // out.
        assertEquals(4, items(activity, R.id.recycler_view_category_list));
        assertEquals(3, items(activity, R.id.recycler_view_category_with_products));
        // Tapping the occasion header shows its list; tapping the category header hides it again,
        // so only one section is open at a time.
        activity.findViewById(R.id.rr_head_sb_occasion).performClick();
        assertTrue(activity.findViewById(R.id.ll_sb_occasion).isShown());
        assertEquals(6, items(activity, R.id.recycler_view_shop_by_occasion));
        activity.findViewById(R.id.rr_head_sb_category).performClick();
        assertFalse(activity.findViewById(R.id.ll_sb_occasion).isShown());
        assertEquals(4, items(activity, R.id.recycler_view_shop_by_category));
        // Start-up must have set up FirebaseApp.
        assertFalse(FirebaseApp.getApps(activity).isEmpty());

        // Titles come from the NavigationView menu in order, with the server's categories among
        // the fixed entries.
        assertEquals(Arrays.asList("HOME", "CURRENCY", "MY ACCOUNT", "FLOWERS", "CAKES", "GIFTS", "OCCASION",
                "VIDEOS", "ADDRESS", "FAQS", "SETTINGS", "REVIEWS"), drawer(activity));
        assertEquals(Arrays.asList("Home", "Cart", "3", "Search", "My Account", "More"),
                App.texts(activity.findViewById(R.id.tab_bar_layout)));
    }

    @Test
    public void drawerAndTabsOpenTheirScreensAndBackReturnsHome() throws Exception {
        MainActivity activity = home();
        // a fixed entry, a server category, an entry after the server's
        String[] entries = {"CURRENCY", "FLOWERS", "REVIEWS"};
        Class<?>[] screens = {CurrencyFragment.class, FragmentProductV2.class, ReviewsFragment.class};
        // Each entry is opened and then backed out of, so every iteration starts from home.
        for (int i = 0; i < entries.length; i++) {
            fromDrawer(activity, entries[i]);
            assertTrue(entries[i], shows(activity, screens[i]));
            if (screens[i] == FragmentProductV2.class) {
                // The server category opens the product list with its id passed as the "id"
                // argument.
                assertEquals(10, screen(activity, FragmentProductV2.class).getArguments().getInt("id"));
            }
            back(activity);
        }

        int[] tabs = {R.id.bottom_nav_ll_cart, R.id.bottom_nav_ll_search, R.id.bottom_nav_ll_more};
        Class<?>[] tabScreens = {CartFragment.class, AlgoleaSearchFragment.class, MoreDetailsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertTrue(tabScreens[i].getSimpleName(), shows(activity, tabScreens[i]));
            back(activity);
        }
    }

    @Test
    public void updatePromptAndPromoPopupTakeAnEmail() throws Exception {
        // Both settings are set before start, so the update prompt and the promo popup appear on
        // launch; the popup is looked for only after the prompt's button is tapped.
        App.backend().settings().put("latest_version", "1.1.0").put("popup_on", true);
        MainActivity activity = App.start();

        Dialog update = dialog(R.id.tv_yes, "Update now");
        assertEquals("A new version is available", text(update, R.id.tv_title));
        assertEquals("Update Garmelio to get the newest features.", text(update, R.id.tv_message));
        update.findViewById(R.id.tv_yes).performClick();
        // Update now starts a store intent for the app's package and closes the prompt.
        assertEquals(Uri.parse("market://details?id=com.garmelio"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(update.isShowing());

        Dialog popup = dialog(R.id.btn_submit, "Subscribe");
        assertEquals("Order early for Mother's Day", text(popup, R.id.tv_title));
        assertEquals("See the collection", text(popup, R.id.tv_link));
        // (?s) lets \s+ span the line break between the two phone numbers.
        assertTrue(text(popup, R.id.tv_contact).trim().matches("(?s)Call Us: \\+971 4 555 0101 or\\s+\\+971 50 555 0102"));
        EditText email = popup.findViewById(R.id.et_email);
        email.setText("mia@example.com");
        popup.findViewById(R.id.btn_submit).performClick();
        // Sending the email shows a thank-you and disables the field and button; the request log
        // gives the address that was sent.
        assertTrue(App.pumpUntil(() -> popup.findViewById(R.id.tv_thank_you).isShown(), 5000));
        assertFalse(email.isEnabled());
        assertFalse(popup.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("mia@example.com", App.backend().requests("user_home_popup_email").get(0).get("email_address"));
    }

    @Test
    public void newsletterOnHomeSubscribesEachAddressOnce() throws Exception {
        MainActivity activity = home();
        // A success clears the box, while the repeated address is refused and stays in the box.
        // All three attempts reach the backend, so the duplicate is refused by the server's
        // answer.
        assertEquals("Thank you for subscribing! Use code WELCOME10 for 10% off your next order.", subscribe(activity, "ana@example.com"));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());
        assertEquals("Thank you for subscribing! Use code WELCOME10 for 10% off your next order.", subscribe(activity, "ben@example.com"));
        assertEquals("ana@example.com is already subscribed.", subscribe(activity, "ana@example.com"));
        assertEquals("ana@example.com", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());
        assertEquals(3, App.backend().requests("user_subscription_and_get_discount").size());
    }

    @Test
    public void emptyEmailsAreRefusedBeforeAnyRequest() throws Exception {
        App.backend().settings().put("popup_on", true);
        MainActivity activity = App.start();
        Dialog popup = dialog(R.id.btn_submit, "Subscribe");
        // Empty, blank and dotless-domain addresses each draw the same toast, and no request is
        // made.
        for (String email : new String[]{"", "  ", "mia@example"}) {
            ((EditText) popup.findViewById(R.id.et_email)).setText(email);
            popup.findViewById(R.id.btn_submit).performClick();
            // A condition that is never true makes pumpUntil just run the loopers for 300 ms so
            // the toast can appear.
            App.pumpUntil(() -> false, 300);
            assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(App.backend().requests("user_home_popup_email").isEmpty());
        // the popup can't be closed but by leaving the app
        popup.onBackPressed();
        // The back press on the popup finishes the activity.
        assertTrue(App.pumpUntil(activity::isFinishing, 2000));

        App.backend().settings().put("popup_on", false);
        // Toasts are cleared so the check below sees the home box's own message; a blank address
        // there gets the empty-address text, not the invalid one.
        ShadowToast.reset();
        MainActivity again = home();
        ((EditText) again.findViewById(R.id.et_email)).setText("   ");
        again.findViewById(R.id.btn_submit_reg).performClick();
        App.pumpUntil(() -> false, 300);
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
        assertTrue(App.backend().requests("user_subscription_and_get_discount").isEmpty());
    }

    @Test
    public void updatePromptComparesVersionsPartByPart() throws Exception {
        // Installed 2.9.0 against latest 2.10.0: as text "2.10.0" sorts before "2.9.0", but part
        // by part 10 > 9, so a prompt is expected.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.garmelio").versionName = "2.9.0";
        App.backend().settings().put("latest_version", "2.10.0");
        MainActivity activity = App.start();
        // null only awaits the start-up check; the later calls resume the app with a new latest
        // version. Equal and lower versions bring no prompt, 3.0.0 does.
        assertTrue(updatePrompted(activity, null));
        assertFalse(updatePrompted(activity, "2.9.0"));
        assertFalse(updatePrompted(activity, "2.8.10"));
        assertFalse(updatePrompted(activity, "2.10"));
        assertTrue(updatePrompted(activity, "3.0.0"));
    }

    @Test
    public void pushTokenGoesToTheBackendWhenKnown() throws Exception {
        // The token is in Prefs before start, so start-up sends it with the device id and the type
        // "android".
        prefs.setToken("fcm-token-1");
        App.start();
        assertTrue(App.pumpUntil(() -> !App.backend().requests("updateFirebaseID").isEmpty(), 5000));
        Map<String, String> sent = App.backend().requests("updateFirebaseID").get(0);
        assertEquals("fcm-token-1", sent.get("firebase_id"));
        assertEquals(App.DEVICE_ID, sent.get("device_id"));
        assertEquals("android", sent.get("device_type"));
    }

    @Test
    public void profilePhotoFromGalleryAndCamera() throws Exception {
        prefs.setUserId(1001);
        prefs.setEmail("demo@garmelio.example");
        // A signed-in user makes the drawer's photo visible.
        prefs.setUserInfo("Dana", "Demo", "", "", "", 221, "United Arab Emirates");
        MainActivity activity = home();
        openDrawer(activity);
        ImageView photo = activity.findViewById(R.id.dh_img_profile);
        assertTrue(photo.isShown());

        // A 40 x 30 PNG in app storage serves as the picked image; its width later tells which
        // image is shown.
        File picked = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The library, like the camera, asks for storage first.
        Intent request = choosePhoto(activity, "Choose from library");
        // Without the permission the first choice asks for it, so the started intent is the
        // permission request, not the picker.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request = choosePhoto(activity, "Choose from library");
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The pick result carries the file's Uri; the app stores that path as the profile picture
        // and shows the 40-pixel-wide image.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), prefs.getProfilePicture());
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        request = choosePhoto(activity, "Take photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap shot = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The camera result carries a 20 x 10 bitmap in the data extra; the app writes it to a new
        // file, so the stored path changes and names an existing file.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertTrue(new File(prefs.getProfilePicture()).isFile());
        assertFalse(picked.getPath().equals(prefs.getProfilePicture()));
        assertEquals(20, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity home() {
        // Waits up to 10 s for a product of the home rows, then runs App.layout before callers
        // inspect views.
        MainActivity activity = App.start();
        assertTrue("home loaded", App.pumpUntil(() -> App.texts(activity.findViewById(R.id.frame)).contains("Red Rose Bouquet"), 10000));
        App.layout(activity);
        return activity;
    }

    /** The shown dialog holding a view id with this text. */
    private static Dialog dialog(int id, String text) {
        // Polls up to 8 s for the dialog, then looks it up again to return it.
        assertTrue(text, App.pumpUntil(() -> find(id, text) != null, 8000));
        return find(id, text);
    }

    private static Dialog find(int id, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(id);
            // isShowing is checked because Robolectric's shown-dialog list keeps dialogs that have
            // since been dismissed.
            if (dialog.isShowing() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return dialog;
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the address into the home's box, subscribes, and returns the message shown. */
    private static String subscribe(MainActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        activity.findViewById(R.id.btn_submit_reg).performClick();
        // Each answer arrives in a dialog whose button reads OK; closing it lets the next call
        // find the new one.
        Dialog answer = dialog(R.id.tv_yes, "OK");
        String message = text(answer, R.id.tv_message);
        answer.findViewById(R.id.tv_yes).performClick();
        assertFalse(answer.isShowing());
        return message;
    }

    /** Returns to the app (pause, resume) with the backend's latest version set, if given. */
    private static boolean updatePrompted(MainActivity activity, String latest) throws Exception {
        // With no version given only the start-up request is awaited; otherwise the current count
        // is taken so the wait needs a new request.
        int asked = latest == null ? 0 : App.backend().requests("app_latest_version").size();
        if (latest != null) {
            // Open dialogs are dismissed so an earlier prompt is not counted again.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
            App.backend().settings().put("latest_version", latest);
            // Pausing then resuming makes the app ask for the latest version again.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        }
        assertTrue(App.pumpUntil(() -> App.backend().requests("app_latest_version").size() > asked, 5000));
        // The prompt may follow the request after a moment; this wait's result is ignored and the
        // lookup below decides.
        App.pumpUntil(() -> find(R.id.tv_yes, "Update now") != null, 1000);
        return find(R.id.tv_yes, "Update now") != null;
    }

    /** Taps the drawer's photo, then an entry of its sheet; returns the picker the app started. */
    private static Intent choosePhoto(MainActivity activity, String entry) {
        activity.findViewById(R.id.dh_img_profile).performClick();
        Dialog sheet = dialog(R.id.dpi_tv_cancel, "Cancel");
        // The entry is matched by its text inside the sheet's window, and choosing it must close
        // the sheet.
        click(find(sheet.getWindow().getDecorView(), entry));
        assertFalse(sheet.isShowing());
        // getNextStartedActivityForResult removes the intent it returns, so each call sees the one
        // this choice started.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static int items(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static List<String> drawer(MainActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        // Reads the top-level menu items in menu order.
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        // Every back press in these tests must land on the home fragment.
        assertTrue("back home", shows(activity, HomeFragmentV2.class));
    }
}
