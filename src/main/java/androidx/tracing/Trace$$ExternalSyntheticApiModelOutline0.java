/*
 * Static helpers that each wrap a single call: they create builders for ad-services deletion,
 * web-source and topics requests, a delegate-last class loader and a comparator-ordered priority
 * queue, or they set keyboard-cluster and shadow-color properties on app bar views.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.topics.GetTopicsRequest;
import android.net.Uri;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

import dalvik.system.DelegateLastClassLoader;

import java.util.Comparator;
import java.util.PriorityQueue;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ DeletionRequest.Builder m() {
        return new DeletionRequest.Builder();
    }

    public static /* synthetic */ WebSourceParams.Builder m(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    public static /* synthetic */ GetTopicsRequest.Builder m_2() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * The loader checks the boot class path, then the dex path in str, and only then the parent
     * classLoader.
     */
    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    /**
     * The head of the queue is the element that the comparator ranks lowest.
     */
    public static /* synthetic */ PriorityQueue m(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    /**
     * The body is empty, so a call has no effect.
     */
    public static /* synthetic */ void m_3() {
    }

    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static /* synthetic */ void m(BottomAppBar bottomAppBar, int i) {
        // i is a packed ARGB color.
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$1(BottomAppBar bottomAppBar, int i) {
        // This sets the spot shadow color; the ambient color is set separately.
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

    public static /* synthetic */ void m$2() {
    }
}
