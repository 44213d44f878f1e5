package com.garmelio.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog job tests' start and the steps they repeat: screens, list rows, dialogs, the
 * stand-in's cart.
 */
abstract class CatalogSteps {

    static final String DEVICE = App.DEVICE_ID;
    private static final long WAIT = 8000;
    MainActivity activity;

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    /** Starts the app afresh. */
    @Before
    public void start() {
        App.backend().reset();
        activity = App.start();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    <T extends Fragment> T waitFor(Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + " but " + current() + " shows",
                App.pumpUntil(() -> type.isInstance(current()) && current().getView() != null, WAIT));
        App.layout(activity);
        return type.cast(current());
    }

    /** A view of the shown screen, or of the window (toolbar, tabs) when the screen has none. */
    <V extends View> V view(int id) {
        View v = current().getView().findViewById(id);
        if (v == null) v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        return (V) v;
    }

    /** A view of the toolbar the shown screen put up. */
    <V extends View> V bar(int id) {
        View v = activity.findViewById(R.id.appbar).findViewById(id);
        assertNotNull("no toolbar view " + activity.getResources().getResourceEntryName(id), v);
        return (V) v;
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        click(view(id));
    }

    void click(View v) {
        assertTrue(v.performClick());
        App.pumpUntil(() -> false, 100);
    }

    /** Waits until one of the shown screen's texts contains text. */
    void waitForText(String text) {
        assertTrue("no \"" + text + "\" in " + texts(), App.pumpUntil(() -> {
            App.layout(activity);
            return texts().stream().anyMatch(t -> t.contains(text));
        }, WAIT));
    }

    List<String> texts() {
        return current() == null || current().getView() == null ? new ArrayList<>() : App.texts(current().getView());
    }

    /** Opens a home screen tile (main category, bubble...) by the name under it. */
    void openFromHome(int list, String name) {
        assertTrue(App.pumpUntil(() -> {
            RecyclerView tiles = activity.findViewById(list);
            return tiles != null && tiles.getAdapter() != null;
        }, WAIT));
        App.layout(activity);
        click(row(activity.findViewById(list), name));
    }

    /** Opens a drawer entry by its title. */
    void openFromDrawer(String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                assertTrue(menu.performIdentifierAction(menu.getItem(i).getItemId(), 0));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The texts of every row of a list, scrolling through it (rows bind only when shown). */
    List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(String.join(" | ", App.texts(holder(list, i).itemView)));
        }
        return rows;
    }

    /** The row of a list (RecyclerView or ExpandableListView) whose texts contain text. */
    View row(ViewGroup list, String text) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                View row = holder(rv, i).itemView;
                if (String.join(" | ", App.texts(row)).contains(text)) return row;
            }
        } else {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (String.join(" | ", App.texts(list.getChildAt(i))).contains(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + App.texts(list));
    }

    /** Taps a row of an expandable list (a filter option). */
    void pick(String text) {
        ExpandableListView list = view(R.id.expandable_list);
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        App.pumpUntil(() -> false, 100);
        App.layout(activity);
    }

    RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        assertTrue("no row " + position + " of " + list.getAdapter().getItemCount(), App.pumpUntil(() -> {
            if (list.findViewHolderForAdapterPosition(position) == null) list.scrollToPosition(position);
            layout(list.getRootView());
            return list.findViewHolderForAdapterPosition(position) != null;
        }, WAIT));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Lays out the activity's window at 1080x1920, or a dialog's at that width and its own height. */
    private void layout(View root) {
        if (root == activity.getWindow().getDecorView()) {
            App.layout(activity);
            return;
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /** The newest showing dialog that holds the view id, once it shows. */
    Dialog dialog(int id) {
        assertTrue("no dialog with " + activity.getResources().getResourceEntryName(id), App.pumpUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }, WAIT));
        Dialog dialog = ShadowDialog.getLatestDialog();
        layout(dialog.getWindow().getDecorView());
        return dialog;
    }

    /** Asks the stand-in, as the app would, for this device's cart. */
    static JSONObject cart() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.backend().origin() + "/appapis/api13/webservices.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("action=getcart&cur=AED&customer_id=" + URLEncoder.encode(DEVICE, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
