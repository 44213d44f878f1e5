/*
 * Drives the app the way a user would for the job tests that extend it: it opens the navigation
 * drawer from the toolbar, finds rows by their exact text, clicks them and waits for screens. The
 * drawer only slides while the window is drawn, so frames() advances the main looper in 16 ms
 * steps and draws the layout onto an off-screen canvas until a condition holds. fromDrawer()
 * chains openDrawer(), drawerItem() and click(), then waits the same way for the drawer to close.
 * screen() and shows() report which fragment the frame container holds.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The steps of a user's way through the app that the job tests share: drawer, taps, screens. */
public abstract class NavigationSteps {

    /**
     * Runs once per class, before any test and so before the first reset() on the same backend.
     */
    @BeforeClass
    public static void backend() {
        App.backend();
    }

    @Before
    public void reset() {
        // Runs before every test, so each test starts from what reset() restores rather than from
        // what earlier tests left behind.
        App.backend().reset();
    }

    /** Lets frames pass, drawing the window as a device would (the drawer slides in draw), until done. */
    static boolean frames(MainActivity activity, BooleanSupplier done) {
        // A full-HD sized ARGB bitmap gives draw() a real target; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // At most 100 frames of 16 ms, about 1.6 s of looper time; done is checked before each
        // frame, so a condition that already holds lets no frame pass.
        for (int frame = 0; frame < 100 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            App.layout(activity).draw(canvas);
        }
        // Checked once more after the loop, so a condition that turns true on the hundredth frame
        // still returns true.
        return done.getAsBoolean();
    }

    /** Opens the drawer from the toolbar's menu and taps its entry title. */
    static void fromDrawer(MainActivity activity, String title) {
        openDrawer(activity);
        click(drawerItem(activity, title));
        // Tapping an entry is expected to close the drawer; the assertion fails if the drawer is
        // still visible after the frame budget runs out.
        assertTrue("drawer closed", frames(activity, () -> !activity.drawer.isDrawerVisible(GravityCompat.START)));
    }

    /**
     * Taps the toolbar's menu icon and fails unless the start drawer is fully open within the
     * frame budget.
     */
    static void openDrawer(MainActivity activity) {
        activity.findViewById(R.id.img_menu).performClick();
        assertTrue("drawer open", frames(activity, () -> activity.drawer.isDrawerOpen(GravityCompat.START)));
    }

    /** The drawer's row for title, scrolled into view as a user would. */
    private static View drawerItem(MainActivity activity, String title) {
        ViewGroup nav = activity.findViewById(R.id.nav_view);
        View row = find(nav, title);
        // Rows below the fold are not found, since find() skips views that aren't VISIBLE; one
        // 5000 px scroll of the drawer's list, taken as its first child, followed by a new layout
        // pass brings the lower rows in before the second search.
        if (row == null) {
            ((RecyclerView) nav.getChildAt(0)).scrollBy(0, 5000);
            App.layout(activity);
            row = find(nav, title);
        }
        assertNotNull(title, row);
        return row;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text; a view that isn't VISIBLE is skipped together with its whole subtree, and partial
     * matches never count.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks view or the nearest clickable view holding it. */
    static void click(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        // Reached with the nearest clickable view, e.g. the row holding a title TextView; view or
        // one of its ancestors has to be clickable.
        view.performClick();
    }

    static Fragment screen(MainActivity activity, Class<?> type) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Null unless the fragment in R.id.frame is of type and already visible, so a screen that
        // is added but not yet shown still counts as absent.
        return type.isInstance(shown) && shown.isVisible() ? shown : null;
    }

    static boolean shows(MainActivity activity, Class<?> type) {
        // Waits up to 8000 for the screen; then a condition that never holds makes the next wait
        // run its full 300 so the screen's first loads can land before the layout pass. The result
        // is the first wait's, taken before that settling.
        boolean shown = App.pumpUntil(() -> screen(activity, type) != null, 8000);
        App.pumpUntil(() -> false, 300);
        App.layout(activity);
        return shown;
    }
}
