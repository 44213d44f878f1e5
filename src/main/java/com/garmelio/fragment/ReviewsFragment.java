/*
 * Shows customer reviews in a vertical list. onCreateView swaps in the review toolbar with a back
 * control, binds the RecyclerView and calls init. init requests Network.M_REVIEWS from a fixed
 * endpoint. Its callback parses ReviewList into ReviewModel objects and only then sets the layout
 * manager and a new ReviewAdapter, so the list shows nothing until the response arrives.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ReviewAdapter;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.ReviewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReviewsFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Built afresh in the callback, and only when the response's result is true; then handed to
     * ReviewAdapter.
     */
    List<ReviewModel> list;
    public static final String REVIEWS_TOOLBAR = "REVIEWS_TOOLBAR";

    private OnFragmentInteractionListener mListener;

    public ReviewsFragment() {
        // Required empty public constructor
    }


    public static ReviewsFragment newInstance() {
        ReviewsFragment fragment = new ReviewsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reviews, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_review, true, new ToolbarActionListener() {

            @Override
            public void actionPerformed(Toolbar toolbar) {
                // Back in the toolbar hands navigation to MainActivity.backTO.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });

        // Binding must come before init, because init's callback writes to recyclerView.
        findViewById(v);
        init();


        return v;

    }

    private void findViewById(View v) {
        recyclerView = v.findViewById(R.id.review_list);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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

    private void init() {
        // Network.execute receives 0, the reviews method, null, RESPONSE_JOBJECT and the endpoint
        // as given; the body arrives in output.
        new Network(getActivity()).execute(0, Network.M_REVIEWS, null, Network.RESPONSE_JOBJECT, "https://www.api-host.example/appapis/api13/webservices.php", new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // Boolean.parseBoolean is true only for "true" in any letter case; any other
                    // value skips parsing, yet the adapter below is still built with the current
                    // list.
                    if (Boolean.parseBoolean(obj.getString("result"))) {
                        list = new ArrayList<>();
                        JSONArray jsonArray = obj.getJSONArray("ReviewList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String r_name = object.getString("name").trim();
                            String r_Time = object.getString("r_time").trim();
                            // r_rate and r_type arrive as strings and are parsed as ints; a
                            // non-numeric value throws and skips the adapter setup below.
                            int r_Rate = Integer.parseInt(object.getString("r_rate"));
                            String r_Title = object.getString("r_title").trim();
                            String r_Text = object.getString("r_text").trim();
                            int r_Types = Integer.parseInt(object.getString("r_type"));

                            list.add(new ReviewModel(r_name, r_Time, r_Title, r_Text, r_Rate, r_Types));
                        }
                    }
                    // Tells the RecyclerView that adapter changes don't change its own size, so it
                    // can skip re-measuring itself.
                    recyclerView.setHasFixedSize(true);

                    ReviewAdapter adapter = new ReviewAdapter(getActivity(), list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

                    recyclerView.setAdapter(adapter);


                } catch (Exception e) {
                    // Errors are only printed; a failure before setAdapter leaves the RecyclerView
                    // with no adapter.
                    e.printStackTrace();
                }
            }
        });
    }
}
