/*
 * Shows the occasion list with one of two toolbars in the host MainActivity, chosen by the
 * "goBack" argument. With FLAG_BACK_TO_SEARCH the toolbar holds a search box. Touching it widens
 * its right margin and reveals a cancel button and the keyboard, cancel reverses that, and the
 * keyboard's search action opens FragmentProductV2 with the typed term. Any other flag gives an
 * "Occasion" bar whose back and done buttons both go back. In either case init then fetches the
 * occasions and binds them to a SearchTabAdapter that also receives the flag.
 */
package com.garmelio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.SearchTabAdapter;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.SearchTabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {


    private SearchTabAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Replaced rather than cleared on each successful load, so the adapter built afterwards always
     * gets a fresh list.
     */
    private List<SearchTabModel> searchITemList = new ArrayList<>();
    public static final String FLAG_KEY_BACK = "goBack";
    /**
     * FLAG_BACK_TO_SEARCH selects the search toolbar in onCreateView. Any other value selects the
     * Occasion toolbar, including the 0 read from a bundle without the key.
     */
    public static final int FLAG_BACK_TO_HOME = 1;
    public static final int FLAG_BACK_TO_SEARCH = 2;
    int flag;


    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Attaching an empty Bundle keeps getArguments() non-null in onCreateView. The flag then reads
     * as 0, so the Occasion toolbar is used unless FLAG_KEY_BACK is added to these arguments.
     */
    public static SearchFragment newInstance() {

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        Bundle bundle =getArguments();
        // getArguments() must be non-null here. A fragment built with the bare constructor and no
        // arguments throws a NullPointerException on this line.
        flag = bundle.getInt(FLAG_KEY_BACK);

        if(flag == FLAG_BACK_TO_SEARCH){
            ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_search, false, new ToolbarActionListener() {
                @Override
                public void actionPerformed(Toolbar view) {

                    final TextView toolbar_tv_search_cancel = view.findViewById(R.id.toolbar_tv_search_cancel);
                    final RelativeLayout toolbar_relative_search = view.findViewById(R.id.toolbar_relative_search);

                    //---init searchView
                    final EditText toolbar_et_search = view.findViewById(R.id.toolbar_et_search);
                    toolbar_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the keyboard's search action is handled. Returning false for
                            // other actions lets the EditText's default handling run.
                            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                                String search = toolbar_et_search.getText().toString().trim();
                                if(TextUtils.isEmpty(search)){
                                    Toast.makeText(getActivity().getApplicationContext(), "Please Enter Search Term.", Toast.LENGTH_LONG).show();
                                }else{
                                    Fragment fragment = new FragmentProductV2();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("search", search);
                                    // The current flag, FLAG_BACK_TO_SEARCH on this path, travels
                                    // with the search, while "getBack" is always
                                    // FLAG_BACK_TO_HOME.
                                    bundle.putInt("backtoHomeORSearch", flag);
                                    bundle.putInt("getBack", SearchFragment.FLAG_BACK_TO_HOME);
                                    fragment.setArguments(bundle);
                                    ((MainActivity) getActivity()).changeFragment(1100,"",fragment);
                                }
                                // The search action is marked as consumed even when only the
                                // empty-term toast was shown.
                                return true;
                            }
                            return false;
                        }
                    });
                    toolbar_tv_search_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Puts the box back to its resting 30dp right margin, then clears the
                            // text, hides cancel, drops focus and hides the keyboard. This undoes
                            // what the touch handler below sets up.
                            RelativeLayout.LayoutParams layoutParams = setRelativeLayoutMargins(30);
                            toolbar_relative_search.setLayoutParams(layoutParams);
                            toolbar_et_search.setText("");
                            toolbar_tv_search_cancel.setVisibility(View.GONE);
                            toolbar_et_search.clearFocus();
                            hideSoftKeyboard(getActivity(), toolbar_et_search);
                        }
                    });
                    toolbar_et_search.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only a touch while cancel is hidden expands the box. Later touches
                            // change nothing and are still consumed.
                            if (toolbar_tv_search_cancel.getVisibility() == View.GONE) {

                                // Because this listener always returns true, the EditText never
                                // handles the touch itself, so focus and the soft keyboard are
                                // requested by hand here.
                                if (toolbar_et_search.requestFocus()) {
                                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(toolbar_et_search, InputMethodManager.SHOW_IMPLICIT);
                                }

                                // The right margin widens from the resting 30dp to 70dp while
                                // cancel is visible.
                                RelativeLayout.LayoutParams layoutParams = setRelativeLayoutMargins(70);
                                toolbar_relative_search.setLayoutParams(layoutParams);

                                toolbar_tv_search_cancel.setVisibility(View.VISIBLE);

                            }
                            return true;
                        }
                    });
                }
            });

        }else{
            ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_back_title_done, false, new ToolbarActionListener() {
                @Override
                public void actionPerformed(Toolbar toolbar) {
                    TextView toolbar_tv_title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                    toolbar_tv_title.setText("Occasion");

                    //----Back Button
                    toolbar.findViewById(R.id.toolbar_ll_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)getActivity()).backTO(getActivity());
                        }
                    });
                    toolbar.findViewById(R.id.toolbar_tv_done).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)getActivity()).backTO(getActivity());
                        }
                    });
                }
            });
        }
        findViewById(view);

        init();
        return view;
    }

    private void findViewById(View view){
        recyclerView = view.findViewById(R.id.recyclersearchView);
    }

    /**
     * The view only supplies the window token whose soft keyboard is hidden.
     */
    public static void hideSoftKeyboard(Activity activity, View view)
    {
        InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * For dip units, applyDimension multiplies by the display density, so 30dp is 60px at density
     * 2.0 and 90px at density 3.0.
     */
    private float dipToPixels(Context context, float dipValue)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Builds new params on each call, with wrap-content width, a fixed 30dp height and the given
     * right margin in dp. Example: at density 2.0, setRelativeLayoutMargins(70) gives height 60px
     * and rightMargin 140px, with the int casts truncating the floats. Rules on the view's
     * previous params are not carried over.
     */
    public RelativeLayout.LayoutParams setRelativeLayoutMargins(int rightMargin){

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)dipToPixels(getActivity(), 30));
        layoutParams.rightMargin = (int) dipToPixels(getActivity(), rightMargin);
        return layoutParams;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void init(){
        HashMap<String, String> params = new HashMap<>();
        params.put("action", Network.M_SEARCHLIST);
        params.put("cid", "0");
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    // When the result is not "true", the previous list is still bound below (empty
                    // on the first load), so the screen shows no rows rather than an error.
                    if(Boolean.parseBoolean(object.getString("result"))) {
                        searchITemList = new ArrayList<>();

                        JSONArray occasionTab = object.getJSONArray("occasionList");
                        for(int i = 0; i < occasionTab.length(); i++){
                            JSONObject jsonObject = occasionTab.getJSONObject(i);
                            searchITemList.add(new SearchTabModel(
                                    jsonObject.getString("cid").trim(),
                                    jsonObject.getString("cname").trim()
                            ));
                        }
                    }
                    mAdapter = new SearchTabAdapter(getActivity(), searchITemList, flag);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);
                } catch (Exception e){
                    // Malformed JSON or a missing cid or cname key leaves the RecyclerView without
                    // an adapter, and the failure is only logged.
                    e.printStackTrace();
                }
            }
        });
    }
}
