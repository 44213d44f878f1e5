package com.garmelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.garmelio.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * Starts the app as Android would, against the backend stand-in: the stand-in first (it sets the
 * garmelio.server setting; call {@link #backend()} in a @BeforeClass, before Robolectric creates
 * the application), the device's ANDROID_ID, then the content providers the manifest declares
 * (Robolectric starts none),
 * then the launcher activity. Robolectric keeps the main looper paused: {@link #pump} runs it.
 */
public final class App {

    /** The device's ANDROID_ID (a device has one; Robolectric's has none): the guest customer id. */
    public static final String DEVICE_ID = "a1b2c3d4e5f6a7b8";

    private App() {
    }

    public static Backend backend() {
        return Backend.shared();
    }

    public static MainActivity start() {
        backend();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.garmelio.FacebookInitProvider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen has loaded when its last list, the product rows, has its adapter.
        pumpUntil(() -> {
            RecyclerView rows = activity.findViewById(R.id.recycler_view_category_with_products);
            return rows != null && rows.getAdapter() != null;
        }, 15000);
        pumpUntil(() -> false, 500);
        return activity;
    }

    /** Runs the main looper until done() holds or ms have passed; true when done() held. */
    public static boolean pumpUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Lays the window out at 1080x1920, as a phone would. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The non-empty texts of the shown TextViews (buttons included) under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
