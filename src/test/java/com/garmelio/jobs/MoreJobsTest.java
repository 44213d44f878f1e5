/*
 * Drives the app's More menu, contact, customized cake quote and feedback screens through
 * Robolectric the way a user would, by tapping views in a live MainActivity and asserting on the
 * current fragment, dialogs, started intents and what App.backend() records. Before each test the
 * backend is reset, the Gallery provider is registered and a fresh activity is started, so the
 * quote and feedback lists start empty. Most steps go through tap or settle: they click a view,
 * then run the looper until the current screen has a view and no text-less dialog is showing.
 * Picker and camera results are handed back with receiveResult after the outgoing Intent has been
 * captured, and Gallery answers the picked Uri with the file path the gallery step wrote. The
 * lookup helpers match views by exact on-screen text, so every assertion depends on the strings
 * the screens show.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.ActivityFeedBack;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.ChatFragment;
import com.garmelio.fragment.CurrencyFragment;
import com.garmelio.fragment.CustomizedCakesFragment;
import com.garmelio.fragment.FAQFragment;
import com.garmelio.fragment.FragmentContactUs;
import com.garmelio.fragment.FragmentTermsCondition;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.MoreDetailsFragment;
import com.garmelio.fragment.PrivacyFragment;
import com.garmelio.fragment.SearchFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Jobs 26 to 28 from the start: the currency picked on the currency screen goes with the next
 * request and prices come back in it; FAQ, terms and the privacy page; contact us (call dialog,
 * email, live chat); the More menu with the app version; the customized cake quote with two
 * pictures (gallery and camera results handed in as Android would); the feedback screen that the
 * rating prompt opens after an order. Then the rules of the quote and feedback forms.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Replaced before every test by start(), so no test sees another test's screens or dialogs.
     */
    private MainActivity activity;

    /**
     * Runs once before any test in the class; the returned backend is ignored here and reached
     * again through App.backend() wherever a test needs it.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    @Before
    public void start() {
        // Clears what earlier tests recorded, which lets tests assert that quotes() or feedback()
        // has exactly one entry or none.
        App.backend().reset();
        Robolectric.setupContentProvider(Gallery.class, "media");
        activity = App.start();
    }

    @Test
    public void currencyPickedIsSentWithTheNextRequestAndPricesShowInIt() {
        // The More tab, then the currency row; pickCurrency first asserts that the currency screen
        // is in front.
        tap(R.id.bottom_nav_ll_more);
        tap(R.id.relativeCurreny);
        pickCurrency("USD");
        assertEquals("Prices are now shown in USD", dialogText(R.id.cd_message));
        // The confirmation dialog must be dismissed before the back arrow can be tapped underneath
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_button).performClick();
        tap(R.id.currency_img_backarrow);
        assertTrue(screen() instanceof MoreDetailsFragment);
        tap(R.id.bottom_nav_ll_home);
        // The home list is read after the pick, so the price shown confirms that the next request
        // went out with the new currency.
        assertEquals("$ 39.48", priceOf("Chocolate Fudge Cake"));

        // the drawer's entry shows the saved pick and changes it again
        drawer("CURRENCY");
        // A checkmark visible on the saved currency's row and invisible on another row shows that
        // the currency screen reads the stored choice back when it is opened from the drawer.
        assertEquals(View.VISIBLE, row("USD").findViewById(R.id.checkSelected).getVisibility());
        assertEquals(View.INVISIBLE, row("AED").findViewById(R.id.checkSelected).getVisibility());
        pickCurrency("GBP");
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_button).performClick();
        tap(R.id.currency_img_backarrow);
        // Opened from the drawer rather than from More, the back arrow leads to the home screen
        // instead of the More screen.
        assertTrue(screen() instanceof HomeFragmentV2);
        // startsWith leaves the last digits unchecked, so the test does not depend on exactly how
        // the amount is rounded.
        assertTrue(priceOf("Chocolate Fudge Cake").startsWith("£ 31.1"));
        assertTrue(priceOf("Red Rose Bouquet").startsWith("£ 32.2"));
    }

    @Test
    public void faqAndTermsWithThePrivacyPageTheyLinkTo() {
        tap(R.id.bottom_nav_ll_more);
        // The More screen shows the version text among its views; App.texts gathers every string
        // under the fragment's root view.
        assertTrue(App.texts(screen().getView()).contains("Version 1.0.0"));
        tap(R.id.relativefaq);
        ExpandableListView faq = activity.findViewById(R.id.faq_listing);
        clickGroup(faq, "Which payment methods can I use?");
        assertTrue(shown().contains("Card, cash on delivery, money transfer, PayPal and Tabby."));
        clickGroup(faq, "How do I track my order?");
        assertTrue(shown().contains("Use Track Order with your order number."));
        // Opening one group must collapse the group that was opened before it, so a group other
        // than the last one tapped has to read as not expanded.
        assertFalse("one answer open at a time", faq.isGroupExpanded(2));
        tap(R.id.currency_img_backarrow);
        assertTrue(screen() instanceof MoreDetailsFragment);

        tap(R.id.relativeterms);
        ExpandableListView terms = activity.findViewById(R.id.terms_listing);
        clickGroup(terms, "Privacy");
        TextView answer = find(terms, "How we use your details is explained in our Privacy Statement.");
        // The answer's text is a Spanned that holds a ClickableSpan; calling its onClick stands in
        // for a tap on the linked words.
        ClickableSpan[] link = ((Spanned) answer.getText()).getSpans(0, answer.length(), ClickableSpan.class);
        link[0].onClick(answer);
        // The link navigates asynchronously, so the looper runs for up to three seconds until the
        // privacy screen is in front.
        App.pumpUntil(() -> screen() instanceof PrivacyFragment, 3000);
        assertTrue(screen() instanceof PrivacyFragment);
        tap(R.id.currency_img_backarrow);
        // Back from the privacy page returns to the terms screen and not to More, which shows that
        // the page was pushed on top of the terms.
        assertTrue(screen() instanceof FragmentTermsCondition);
        // The list is looked up again because the terms fragment's views may have been rebuilt
        // after coming back from the privacy page.
        clickGroup(activity.findViewById(R.id.terms_listing), "Delivery charges");
        assertTrue(shown().contains("Delivery charges depend on the area of delivery."));
        assertFalse(((ExpandableListView) activity.findViewById(R.id.terms_listing)).isGroupExpanded(5));
        tap(R.id.currency_img_backarrow);
        assertTrue(screen() instanceof MoreDetailsFragment);
        drawer("FAQS");
        assertTrue(screen() instanceof FAQFragment);
    }

    @Test
    public void contactUsCallsEmailsAndOpensTheLiveChat() {
        tap(R.id.bottom_nav_ll_more);
        tap(R.id.relativecontact);
        assertTrue(screen() instanceof FragmentContactUs);

        // the call asks for the permission first; once granted the dialog offers the shop's number
        tap(R.id.lineCall);
        // The request code the screen used is read back so that it can be passed unchanged to
        // onRequestPermissionsResult below.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric grants nothing by itself: the permission is granted on the application
        // shadow first, then the activity's result callback is called by hand as the system would
        // call it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The condition never holds, so this simply runs the looper for 300 ms so that the call
        // dialog can appear.
        App.pumpUntil(() -> false, 300);
        assertEquals("+971 4 555 0101", dialogText(R.id.cd_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_ok).performClick();
        // Robolectric records started activities instead of launching them, so the ACTION_CALL
        // intent is read back from the shadow.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+971 4 555 0101", call.getData().toString());

        tap(R.id.lineEmail);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email action is wrapped in a chooser, so the ACTION_SEND intent is taken from the
        // chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("customerservice@store.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // the chat page's spinner stays up until the WebView reports the page loaded
        activity.findViewById(R.id.lineHelp).performClick();
        // pumpUntil returns whether its condition became true, so asserting on it fails the test
        // if the chat screen never gets a view within three seconds.
        assertTrue(App.pumpUntil(() -> screen() instanceof ChatFragment && screen().getView() != null, 3000));
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.livechat_url), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The shadow WebView loads nothing, so the client's onPageFinished is called here to
        // simulate the page finishing, which should dismiss the spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(spinner.isShowing());
        tap(R.id.linechat_Back);
        assertTrue(screen() instanceof FragmentContactUs);
    }

    @Test
    public void cakeQuoteWithTwoImagesIsSent() throws Exception {
        openCakeQuote();
        pickFromGallery();
        // After the gallery pick the screen names the first picture with a fixed label rather than
        // the cache file's own name.
        assertEquals("Image1.png", text(R.id.tv_selected_image_name));
        tap(R.id.btn_upload);
        pickFromCamera();
        assertEquals("Image2.jpg", text(R.id.tv_selected_image_name));
        tap(R.id.btn_upload);
        // Each upload tap moves the selected picture into the form, so both labels end up on
        // screen at once.
        assertTrue(shown().containsAll(java.util.Arrays.asList("Image1.png", "Image2.jpg")));
        // Wheel indexes are zero-based: index 1 must give the flavour and index 2 the serving size
        // that the quote assertions below expect.
        wheel(R.id.line_flavor, 1);
        wheel(R.id.line_servingsize, 2);
        fill("Mariam", "mariam@example.com", "+971 50 123 4567", "Two tiers, pink roses");
        tap(R.id.btn_submit);

        // Success swaps the form for the success panel rather than leaving the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content_success).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_form).getVisibility());
        List<JSONObject> quotes = App.backend().quotes();
        assertEquals(1, quotes.size());
        JSONObject quote = quotes.get(0);
        // The backend records a count of pictures under images, which must match the two uploads.
        assertEquals(2, quote.getInt("images"));
        assertEquals("Red Velvet", quote.getString("flavour"));
        assertEquals("24", quote.getString("serving"));
        assertEquals("mariam@example.com", quote.getString("email"));
        assertEquals("Two tiers, pink roses", quote.getString("comment"));

        // "click here" opens an empty form for another cake; Back returns to the list it came from
        TextView another = activity.findViewById(R.id.tv_submit_another);
        ((Spanned) another.getText()).getSpans(0, another.length(), ClickableSpan.class)[0].onClick(another);
        // The span click bypasses tap, so settle is called here to let the new form be built.
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_form).getVisibility());
        // A fresh form must keep neither the uploaded picture names nor the chosen flavour.
        assertFalse(shown().contains("Image1.png") || shown().contains("Red Velvet"));
        tap(R.id.currency_img_backarrow);
        assertTrue(screen() instanceof HomeFragmentV2);
    }

    @Test
    public void ratingPromptAfterAnOrderOpensTheFeedbackScreenThatSendsIt() throws Exception {
        placeOrder();
        // The submit button on the last step of placeOrder finishes the order; the rating prompt
        // is expected once home shows again.
        tap(R.id.btn_submit);
        assertTrue(screen() instanceof HomeFragmentV2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(prompt.getWindow().getDecorView()).contains("Enjoying Garmelio?"));
        // Declining the prompt opens a second dialog; its share-feedback choice starts the
        // feedback screen.
        prompt.findViewById(R.id.tv_no).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_feedback).performClick();
        // Robolectric does not launch the started activity, so the feedback screen is built from
        // the recorded intent and taken through setup by hand.
        ActivityFeedBack form = Robolectric.buildActivity(ActivityFeedBack.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        send(form, "Dana", "demo@garmelio.example", "Please add more cake flavours.");
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thank you for your feedback.", ((TextView) thanks.findViewById(R.id.cd_message)).getText().toString());
        thanks.findViewById(R.id.cd_button).performClick();
        // Dismissing the thank-you dialog finishes the feedback activity.
        assertTrue(form.isFinishing());
        List<JSONObject> received = App.backend().feedback();
        assertEquals(1, received.size());
        assertEquals("demo@garmelio.example", received.get(0).getString("email_address"));
        assertEquals("Please add more cake flavours.", received.get(0).getString("feedback"));
    }

    @Test
    public void feedbackFormRefusesAMalformedEmailOrAnEmptyMessage() {
        // Built with no intent: the form checks its fields the same way whichever way it is
        // opened.
        ActivityFeedBack form = Robolectric.buildActivity(ActivityFeedBack.class).setup().get();
        // An address without a dot after the @ part is refused with the same toast as an empty one
        // below.
        send(form, "Dana", "demo@garmelio", "Faster delivery please.");
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        send(form, "Dana", "", "Faster delivery please.");
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        // A message of spaces alone counts as empty, so the text must be trimmed before it is
        // checked.
        send(form, "Dana", "demo@garmelio.example", "   ");
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        // None of the three refused sends reached the backend.
        assertTrue(App.backend().feedback().isEmpty());
        form.findViewById(R.id.fb_tv_back).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void cakeQuoteFormRefusesMissingOrMalformedFields() throws Exception {
        openCakeQuote();
        // Both upload and submit refuse while no picture is chosen, so the picture is checked
        // before any typed field.
        tap(R.id.btn_upload);
        refused("Please select image");
        tap(R.id.btn_submit);
        refused("Please select image");
        pickFromGallery();
        tap(R.id.btn_upload);
        tap(R.id.btn_submit);
        // With a picture uploaded, the order of refusals shows the order of the checks: name,
        // email present, flavour, serving size, then email format last.
        refused("Please enter valid user name");
        fill("Mariam", "", "", "");
        tap(R.id.btn_submit);
        refused("please enter email address");
        // A non-empty but malformed address passes the presence check, and its format is refused
        // only after every other field is filled.
        fill("Mariam", "mariam.example.com", "", "");
        tap(R.id.btn_submit);
        refused("Please select flavour");
        wheel(R.id.line_flavor, 0);
        tap(R.id.btn_submit);
        refused("Please select serving size");
        wheel(R.id.line_servingsize, 5);
        // Index 5 of the serving wheel is its open-ended last entry.
        assertEquals("36+", text(R.id.txt_servingsize));
        tap(R.id.btn_submit);
        refused("Please enter a valid email address.");
        // A refused submit keeps the form visible and sends no quote.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_form).getVisibility());
        assertTrue(App.backend().quotes().isEmpty());

        // Back returns to the list the form was opened from
        tap(R.id.currency_img_backarrow);
        assertTrue(screen() instanceof SearchFragment);
    }

    // ---------------------------------------------------------------- steps

    private Fragment screen() {
        // The fragment held in the R.id.frame container is treated as the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Taps the view with this id in the activity, then lets the screen settle. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Clicks often post work or start a request, so every tap waits for the app to go quiet.
        settle();
    }

    private void settle() {
        // Always runs the looper for 100 ms first, since the click's effects may not have started
        // yet when the second wait checks its condition.
        App.pumpUntil(() -> false, 100);
        // Then waits up to eight seconds for a current screen that has a view and no progress
        // dialog, and finally lays out the activity so that texts and child views are measurable.
        App.pumpUntil(() -> screen() != null && screen().getView() != null && !busy(), 8000);
        App.layout(activity);
    }

    /** A request is on its way while a progress dialog shows. */
    private boolean busy() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is showing but contains no text is taken to be a progress spinner;
        // text-bearing dialogs such as messages do not count as busy.
        return d != null && d.isShowing() && App.texts(d.getWindow().getDecorView()).isEmpty();
    }

    private void drawer(String title) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Every menu item whose title matches exactly is triggered, and there is no break, so a
        // duplicated title would fire each item; when nothing matches, only settle runs.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().toString().equals(title)) {
                nav.getMenu().performIdentifierAction(nav.getMenu().getItem(i).getItemId(), 0);
            }
        }
        settle();
    }

    private List<String> shown() {
        // Laying out first makes freshly added rows appear in the text list App.texts collects
        // from the whole window.
        App.layout(activity);
        return App.texts(activity.getWindow().getDecorView());
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The price shown right after the first product with this name. */
    private String priceOf(String product) {
        List<String> texts = shown();
        // Relies on each product's price being the very next text after its name in the collected
        // order, for example the name at index 4 gives the price at index 5.
        return texts.get(texts.indexOf(product) + 1);
    }

    private View row(String currency) {
        ListView list = activity.findViewById(R.id.list);
        // Only rows currently attached as ListView children are searched, so a currency scrolled
        // out of view is reported as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (App.texts(list.getChildAt(i)).contains(currency)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(currency + " not listed");
    }

    private void pickCurrency(String currency) {
        assertTrue(screen() instanceof CurrencyFragment);
        ListView list = activity.findViewById(R.id.list);
        View row = row(currency);
        // performItemClick is given the real position and id so that the list's item click
        // listener fires as it would for a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs the looper for 300 ms so the confirmation dialog is up before the caller reads it.
        App.pumpUntil(() -> false, 300);
    }

    private void clickGroup(ExpandableListView list, String title) {
        App.layout(activity);
        View group = find(list, title);
        // find returns the text view inside a group row; the walk climbs until it reaches the
        // list's direct child, since getPositionForView needs the row itself.
        while (group.getParent() != list) {
            group = (View) group.getParent();
        }
        int position = list.getPositionForView(group);
        list.performItemClick(group, position, list.getItemIdAtPosition(position));
        // Expanding adds child rows, so the looper runs and the activity is laid out again before
        // the answers are read.
        App.pumpUntil(() -> false, 300);
        App.layout(activity);
    }

    /** Drawer, Occasion, then the Customized Cakes entry of the list. */
    private void openCakeQuote() {
        drawer("OCCASION");
        assertTrue(screen() instanceof SearchFragment);
        RecyclerView list = activity.findViewById(R.id.recyclersearchView);
        // Every attached child whose texts include the entry is clicked; settle runs once after
        // the loop.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (App.texts(list.getChildAt(i)).contains("Customized Cakes")) {
                list.getChildAt(i).performClick();
            }
        }
        settle();
        assertTrue(screen() instanceof CustomizedCakesFragment);
    }

    /**
     * The gallery asks for storage first; granted, it hands back a content Uri, whose file path the
     * media provider answers.
     */
    private void pickFromGallery() throws Exception {
        tap(R.id.line_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.dpi_tv_photo_library).performClick();
        // The first tap on the photo library only asks for storage, so the first started activity
        // must be the permission request and not the picker.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The last thing started is the permission request, not the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Once the permission is granted, the same two taps start the ACTION_PICK intent instead.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.line_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.dpi_tv_photo_library).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The path is stored before the result is delivered, because the screen resolves the
        // returned Uri through Gallery.query, which answers with this path.
        Gallery.path = picture(new File(activity.getCacheDir(), "cake-1.png"), Bitmap.CompressFormat.PNG);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();
    }

    /**
     * The camera (storage granted by the gallery step) gets a content Uri to write its photo to,
     * and hands back no Intent, as cameras given a file do.
     */
    private void pickFromCamera() throws Exception {
        tap(R.id.line_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.dpi_tv_take_photo).performClick();
        // Storage was granted in the gallery step, so the camera option starts the capture intent
        // at once; pickFromGallery must run first.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writes an 8x8 JPEG to the Uri the screen supplied, playing the camera's part, so the
        // screen finds a real image when the result arrives.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no Intent, so the screen has to read back the Uri it created itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
    }

    private static String picture(File file, Bitmap.CompressFormat format) throws Exception {
        // Creates the cache directory if needed, then writes an 8x8 bitmap in the given format at
        // quality 90 and returns its path for Gallery to answer with.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file.getPath();
    }

    /** Opens the sheet of the row with this id, turns its wheel to index and presses Done. */
    private void wheel(int row, int index) {
        tap(row);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet is laid out first; without it the rows would have zero height and the scroll
        // below would not move.
        ViewGroup wheel = laidOut(sheet).findViewById(R.id.wheelview);
        // The height of the first row inside the wheel's first child is used as the step for every
        // row, so rows are taken to be all the same height.
        int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        // Scrolling by index times the row height lands on the wanted row, for example index 2
        // with rows 40 pixels high scrolls to 80.
        wheel.scrollTo(0, index * rowHeight);
        sheet.findViewById(R.id.btn_done).performClick();
        settle();
    }

    private void fill(String name, String email, String phone, String instructions) {
        ((EditText) activity.findViewById(R.id.edt_yourname)).setText(name);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_phno)).setText(phone);
        ((EditText) activity.findViewById(R.id.edt_specialinstruction)).setText(instructions);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The media provider: answers the picked gallery item's file path.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it is shared across tests and
         * must be set before each gallery result is delivered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be used as soon as it is registered.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row whatever the Uri, projection or selection,
            // holding the DATA column that the screen reads the file path from.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a PNG image, including the one the camera step writes its
            // JPEG to.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing; the tests only need query and getType.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void refused(String message) {
        // Reads the latest dialog's message, then presses its button so that the next refusal's
        // dialog becomes the latest one.
        assertEquals(message, dialogText(R.id.cd_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_button).performClick();
    }

    private void send(ActivityFeedBack form, String name, String email, String message) {
        ((EditText) form.findViewById(R.id.fb_et_name)).setText(name);
        ((EditText) form.findViewById(R.id.fb_et_email)).setText(email);
        ((EditText) form.findViewById(R.id.fb_et_message)).setText(message);
        // The current dialog and toast count are noted so that the wait below can spot whatever
        // the send produces.
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.fb_btn_send).performClick();
        // Waits up to five seconds for a new toast, or for a dialog other than the one noted
        // before that is not a text-less spinner, so both refusals and the thank-you dialog end
        // the wait.
        App.pumpUntil(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != before && !busy(), 5000);
    }

    /**
     * The demo customer signs in, buys the Truffle Selection for delivery two days on (a day the
     * shop delivers), pays by money transfer and reaches the thank-you screen.
     */
    private void placeOrder() {
        // Signs in from the account tab first; the sign-in confirmation dialog is dismissed before
        // moving on.
        tap(R.id.bottom_nav_ll_myaccount);
        tap(R.id.toolbar_tv_done);
        tap(R.id.login_img_signin);
        ((EditText) activity.findViewById(R.id.login_et_email)).setText("demo@garmelio.example");
        ((EditText) activity.findViewById(R.id.login_et_password)).setText("demo1234");
        tap(R.id.tv_signin);
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_button).performClick();
        tap(R.id.bottom_nav_ll_home);
        // The product name's text view may not be clickable itself, so the click goes to its
        // nearest clickable ancestor.
        clickable(find(activity.getWindow().getDecorView(), "Truffle Selection")).performClick();
        settle();
        tap(R.id.pd_ll_add_to_cart);
        tap(R.id.bottom_nav_ll_cart);
        tap(R.id.cart_btn_checkout);
        tap(R.id.pd_ll_add_to_cart);

        ((EditText) activity.findViewById(R.id.et_name)).setText("Sara Ali");
        ((EditText) activity.findViewById(R.id.et_address_1)).setText("Villa 12");
        ((EditText) activity.findViewById(R.id.et_address_2)).setText("Street 5");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("501112233");
        // Index 0 picks the first entry on each of the three address wheels.
        wheel(R.id.tv_relationship, 0);
        wheel(R.id.tv_location, 0);
        wheel(R.id.tv_city, 0);
        tap(R.id.rl_submit);

        // Delivery is booked two days ahead; the loop moves off day one of the year and off the
        // 25th of December one day at a time, for example a target on day one becomes day two.
        LocalDate day = LocalDate.now().plusDays(2);
        while (day.getDayOfYear() == 1 || (day.getMonthValue() == 12 && day.getDayOfMonth() == 25)) {
            day = day.plusDays(1);
        }
        tap(R.id.et_date);
        View sheet = laidOut(ShadowDialog.getLatestDialog());
        // The month header is matched by its short English month name, a space and the year; its
        // parent view is then searched for the day's number.
        String month = day.getMonth().getDisplayName(TextStyle.SHORT, Locale.US) + " " + day.getYear();
        View grid = (View) find(sheet, month).getParent();
        clickable(find(grid, String.valueOf(day.getDayOfMonth()))).performClick();
        // Lets the day selection register before the sheet's confirm button is pressed.
        App.pumpUntil(() -> false, 200);
        sheet.findViewById(R.id.date_selector).performClick();
        tap(R.id.et_time);
        View slots = laidOut(ShadowDialog.getLatestDialog());
        ((RecyclerView) slots.findViewById(R.id.rv_time_slot)).getChildAt(0).performClick();
        App.pumpUntil(() -> false, 200);
        laidOut(ShadowDialog.getLatestDialog()).findViewById(R.id.rb_time_slot).performClick();
        settle();
        wheel(R.id.et_occasion, 0);
        tap(R.id.relative_send);
        tap(R.id.os_btn_send);
        tap(R.id.pm_ll_money_transfer);
        tap(R.id.btn_submit);
        tap(R.id.btn_skip);
        assertTrue(shown().contains("Your order number is 100001"));
        // The texts are joined with "|" to check that the delivery date appears immediately after
        // its label, written as LocalDate's ISO form.
        assertTrue(String.join("|", shown()).contains("Delivery date|" + day));
    }

    private static View laidOut(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        // Measured and laid out twice at 1080 pixels wide and at most 1920 tall, with the looper
        // run after each pass, so content posted during the first pass gets its size on the
        // second.
        for (int i = 0; i < 2; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            // The height used is whatever the decor measured, up to the 1920 limit.
            decor.layout(0, 0, 1080, decor.getMeasuredHeight());
            App.pumpUntil(() -> false, 100);
        }
        return decor;
    }

    private static View clickable(View view) {
        // Climbs from the given view to the first clickable ancestor, or returns the view itself
        // if it is already clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView find(View view, String text) {
        // Depth-first search in child order that returns the first TextView whose whole text
        // equals the string, or null when none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
