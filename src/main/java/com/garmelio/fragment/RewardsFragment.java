/*
 * Shows the signed-in customer's reward points. onCreateView inflates the layout, switches the
 * host MainActivity's toolbar to a titled back bar, binds the three total views and the list, then
 * calls init to request the rewards from the server. The Network callback fills in the earned,
 * redeemed and balance totals. It then rebuilds the per-order entries in the shared list field and
 * hands them to a new RewardsAdapter. The views are bound before init runs because the callback
 * writes into them.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.RewardsAdapter;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.RewardsModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because both getActivity() casts below would otherwise throw
 * ClassCastException.
 */
public class RewardsFragment extends Fragment implements View.OnClickListener {

    RecyclerView recycler_view;
    RewardsAdapter adapter;

    TextView rew_tv_reddemped, rew_tv_balance, rew_tv_earned;

    /**
     * Reused across loads and cleared before each refill, so a repeated response does not
     * duplicate orders.
     */
    List<RewardsModal> list = new ArrayList<>();

    public RewardsFragment() {
        // Required empty public constructor
    }

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_back_title_done, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_tv_title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                toolbar_tv_title.setText("Rewards");
                
                // Back always navigates to a new MyAccountFragment.
                toolbar.findViewById(R.id.toolbar_ll_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).backTO(getActivity(), new MyAccountFragment());
                    }
                });
                // This screen has no done action, so the bar's done button is hidden.
                toolbar.findViewById(R.id.toolbar_tv_done).setVisibility(View.GONE);
            }
        });
        findViewById(view);

        init();
        return view;
    }

    private void findViewById(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        rew_tv_reddemped = view.findViewById(R.id.rew_tv_reddemped);
        rew_tv_balance = view.findViewById(R.id.rew_tv_balance);
        rew_tv_earned = view.findViewById(R.id.rew_tv_earned);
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
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_REWARDS);
        // The rewards request is keyed by the email stored in Prefs.
        map.put("email_address", new Prefs(getActivity()).getEmail());
        new Network(getContext()).execute(map, new VResponse() {
            @Override
            public void output(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    // getString returns the value as text, and Boolean.parseBoolean accepts only
                    // "true" in any letter case. A result of true or "TRUE" proceeds, while "1" or
                    // "yes" falls through and leaves the screen unchanged.
                    if(Boolean.parseBoolean(object.getString("result"))){
                        String points_earned = object.getString("points_earned");
                        String points_redeemed = object.getString("points_redeemed");
                        String points_balance = object.getString("points_balance");
                        // The totals are set before the orders are read. A response that lacks
                        // "orders" still shows the three numbers, but the getJSONArray throw goes
                        // to the catch and the list stays as it was.
                        rew_tv_reddemped.setText(points_redeemed);
                        rew_tv_balance.setText(points_balance);
                        rew_tv_earned.setText(points_earned);

                        JSONArray orders = object.getJSONArray("orders");
                        list.clear();
                        for(int i = 0; i < orders.length(); i++){
                            JSONObject jsonObject = orders.getJSONObject(i);
                            list.add(new RewardsModal(
                                    jsonObject.getString("order_id"),
                                    jsonObject.getString("date_delivery"),
                                    jsonObject.getString("points_per_order")
                            ));

                            Log.d("__DATA__", jsonObject.getString("points_per_order"));
                        }
                        // A new adapter is attached on every successful load. A GridLayoutManager
                        // with span count 1 lays the orders out as a single vertical column.
                        adapter = new RewardsAdapter(getActivity(), list);
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                        recycler_view.setAdapter(adapter);
                    }
                } catch (Exception e){
                    // Malformed JSON or any missing key ends up here and is only logged, so the
                    // user sees no error.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
