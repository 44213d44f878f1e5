/*
 * Shows a live chat page in a WebView and hides the activity's tab bar while the on-screen
 * keyboard is up. onCreateView switches the window to resize mode and adds a global layout
 * listener on the decor view. That listener compares the root height with the visible frame on
 * every layout pass. onCreateView also sets the chat toolbar and loads the chat URL, showing a
 * spinner until a page finishes. onDestroyView removes the listener from the same observer, so the
 * two fields that hold the view and the listener must stay set between those calls.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ToolbarActionListener;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ChatFragment extends Fragment {

    public static final String CHAT_TOOLBAR = "CHAT_TOOLBAR";

    WebView mWebView;
    private OnFragmentInteractionListener mListener;
    private View mLayoutRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;


    public ChatFragment() {
    }

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // In resize mode the visible window frame shrinks when the keyboard opens, which is
            // the height change the layout listener measures. A failure here is only logged.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }catch (Exception e){
            e.printStackTrace();
        }

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        final MainActivity mainActivity = ((MainActivity) getActivity());
        try{
           // Declared final so the listener can read it on each pass; the visible frame and the
           // height are both measured from this view.
           final View activityRootView = view.findViewById(R.id.root_id);
            // Runs on every layout pass until onDestroyView removes it, so tab visibility follows the
            // keyboard for as long as this view exists.
            // The listener goes on the window's decor view, which stays attached until
            // onDestroyView, so the removal there reaches the observer it was added to.
            mLayoutRootView = getActivity().getWindow().getDecorView();
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // A new Rect on each pass; getWindowVisibleDisplayFrame fills it with
                            // the currently visible area.
                            Rect r = new Rect();
                            activityRootView.getWindowVisibleDisplayFrame(r);

                            // Gap between the full root height and the visible frame, in raw
                            // pixels. E.g. 1920 - 1100 = 820, which is over 100dp (300 px at
                            // density 3), so the keyboard counts as shown.
                            int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                            // The threshold is 100dp converted to pixels by screen density. A gap
                            // at or below it, such as 75 px at density 3 (under the 300 px limit),
                            // shows the tab bar again.
                            if (heightDiff > 100 * activityRootView.getResources().getDisplayMetrics().density) {
                                mainActivity.showTab(false);
                            }else{
                                mainActivity.showTab(true);
                            }
                        }
                    };
            mLayoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }catch (Exception e){
            e.printStackTrace();
        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_chat, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // With "flag" present in the arguments, back goes to FragmentContactUs; otherwise
                // it goes to the plain backTO.
                toolbar.findViewById(R.id.linechat_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // throws when opened without arguments, which falls back to a plain back
                            getArguments().getBoolean("flag");
                            ((MainActivity) getActivity()).backTO(getActivity(), new FragmentContactUs());
                        }catch (Exception e){
                            ((MainActivity) getActivity()).backTO(getActivity());
                        }
                    }
                });
            }
        });

        // The spinner is shown before loading starts. The isShowing check in onPageFinished means
        // later page loads do not dismiss it a second time.
        final KProgressHUD progress = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progress.show();
        mWebView = (WebView) view.findViewById(R.id.webView);

        // JavaScript is turned on before loadUrl, so the first load already runs with it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than passing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(progress != null && progress.isShowing())
                progress.dismiss();
            }
        });
        // The chat address comes from the livechat_url string resource.
        mWebView.loadUrl(getResources().getString(R.string.livechat_url));



        return view;
    }



    @Override
    public void onDestroyView() {
        if (mLayoutRootView != null && mLayoutListener != null) {
            mLayoutRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        // The fields are nulled after removal, so a later pass through here skips the removal.
        mLayoutRootView = null;
        mLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
