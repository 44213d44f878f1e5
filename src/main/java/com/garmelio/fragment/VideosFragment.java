/*
 * Plays product videos in a player above a scrolling list of them, and keeps a name/price caption
 * and a "go to product" button matched to the product whose video was chosen. When the view is
 * created, init fetches the video list through Network. The first entry's id and URL become the
 * starting selection, the player is prepared with that URL, and getLink fetches that product's
 * details. When the adapter reports a tap through changeURL, selected_id and playback switch and
 * getLink runs again. selected_id is the shared state the button reads when it opens
 * ProductDetailFragmentV2.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.VideoListAdapter;
import com.garmelio.interfaces.VideoListener;
import com.garmelio.models.VideoListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VideoListener so that VideoListAdapter, which init builds with this fragment, can
 * call changeURL when a row is tapped.
 */
public class VideosFragment extends Fragment implements VideoListener {
    private OnFragmentInteractionListener mListener;

    VideoView videoview;
    private RecyclerView recyclerView;
    /**
     * init reassigns this field to a new list and hands that list to the adapter; getLink later
     * reassigns the field to an empty list, which does not change the list the adapter was given.
     */
    private List<VideoListModel> videoListitem = new ArrayList<>();
    private VideoListAdapter mAdapter;
    TextView chslv_price, chslv_name;
    ProgressBar progress;
    /**
     * Starts at this fixed value until init overwrites it with the first list entry's id; each
     * changeURL call then replaces it with the tapped row's id.
     */
    private int selected_id = 15848;
    Button video_btn_go_to_product;

    public VideosFragment() {
        // Required empty public constructor
    }

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_review, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView titel = (TextView) toolbar.findViewById(R.id.toolbar_title);
                titel.setText("Videos");
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        // Must run before init and the lines below, because they all use the view fields this call
        // assigns.
        findViewById(view);
        init();
        // The spinner stays visible until the OnPreparedListener set in init hides it when a video
        // is ready.
        progress.setVisibility(View.VISIBLE);
        video_btn_go_to_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ProductDetailFragmentV2();
                Bundle bundle = new Bundle();
                bundle.putInt("id", selected_id);
                bundle.putBoolean("flag", true);
                // The "name" argument is read from chslv_price, because getLink writes the product
                // name into chslv_price.
                bundle.putString("name", chslv_price.getText().toString());
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(1100, "", fragment);
            }
        });
        return view;

    }

    /**
     * Binds every view field that the other methods use; they assume these lookups found their
     * views.
     */
    private void findViewById(View view) {
        recyclerView = view.findViewById(R.id.recyclerVideoView);
        videoview = view.findViewById(R.id.videos_video_view);
        chslv_price = view.findViewById(R.id.chslv_price);
        chslv_name = view.findViewById(R.id.chslv_name);
        progress = view.findViewById(R.id.progress_bar);
        video_btn_go_to_product = view.findViewById(R.id.video_btn_go_to_product);
    }

    /**
     * Calls through only when mListener is non-null; onDetach sets it back to null.
     */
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
        try {
            // Any exception from stopPlayback is only printed, so detaching goes on and mListener
            // is still cleared.
            videoview.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The adapter calls this with a row's URL and product id. The id and spinner are updated
     * before anything can fail. An empty URL shows a toast and returns, leaving the spinner
     * visible. A null URL throws at isEmpty and is caught. In every case the finally block still
     * requests that product's details.
     */
    @Override
    public void changeURL(String url, int id) {
        selected_id = id;
        progress.setVisibility(View.VISIBLE);
        try {
            videoview.stopPlayback();
            if (url.isEmpty()) {
                Toast.makeText(getActivity(), "Video URL not found", Toast.LENGTH_LONG).show();
                return;
            }
            // VideoView can accept start before it has prepared; the prepared listener set in init
            // then starts playback and hides the spinner.
            videoview.setVideoURI(Uri.parse(url));
            videoview.start();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // product details are reloaded even when the URL is empty
            getLink(id);
        }
    }

    /**
     * Posts the video list request; output receives the raw response string once the call
     * completes.
     */
    private void init() {
        new Network(getActivity()).execute(0, Network.M_VIDEO, null, Network.RESPONSE_JOBJECT,
                "https://www.api.example/appapis/api13/webservices.php", new VResponse() {
                    @Override
                    public void output(String result) {
                        try {
                            JSONObject array = new JSONObject(result);
                            // These stay 0 and empty when "result" is not true or the list is
                            // empty, and they are still passed to the player and to getLink below.
                            int firstId = 0;
                            String firstUrl = "";
                            // "result" is read as a string and parsed as a boolean, so only "true"
                            // in any letter case counts as success.
                            if (Boolean.parseBoolean(array.getString("result"))) {
                                videoListitem = new ArrayList<>();
                                JSONArray arr = array.getJSONArray("productVideosList");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    // A missing key makes getString throw, which jumps to the
                                    // outer catch and skips both player setup and the adapter.
                                    String product_id = obj.getString("product_id").trim();
                                    String thasm_thumb = obj.getString("video_thumb").trim();
                                    String videotitles = obj.getString("videotitles").trim();
                                    String product_video_url = obj.getString("product_video_url").trim();
                                    VideoListModel videoListModel = new VideoListModel(product_id, thasm_thumb, videotitles, product_video_url);
                                    videoListitem.add(videoListModel);
                                    // Only the first entry sets the starting selection; a
                                    // non-numeric product_id makes parseInt throw, which ends at
                                    // the outer catch.
                                    if (i == 0) {
                                        firstId = Integer.parseInt(product_id);
                                        firstUrl = product_video_url;
                                        selected_id = firstId;
                                    }
                                }
                            }
                            // A separate try block, so a failure in player setup still lets the
                            // list adapter below be built.
                            try {
                                MediaController mediacontroller = new MediaController(getActivity());
                                mediacontroller.setAnchorView(videoview);
                                String vids = firstUrl;
                                Uri uri = Uri.parse(vids);
                                videoview.setMediaController(mediacontroller);
                                videoview.setVideoURI(uri);

                                // The listener stays on the VideoView, so videos loaded later by
                                // changeURL also start and hide the spinner once prepared.
                                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        videoview.start();
                                        progress.setVisibility(View.GONE);
                                    }
                                });
                                getLink(firstId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mAdapter = new VideoListAdapter(getActivity(), videoListitem, VideosFragment.this);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the action and product_id as request parameters. On a "true" result it fills both
     * captions; on any other result or an exception the captions keep their previous text.
     */
    private void getLink(int id) {
        Map<String, String> p = new HashMap<>();
        p.put("action", Network.M_VIDEO_LINK);
        // Concatenating with an empty string turns the int into its decimal text, for example
        // 15848 becomes "15848".
        p.put("product_id", id + "");
        new Network(getActivity()).execute(p, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject array = new JSONObject(result);
                    Log.d("__DATA__", "working0");
                    if (Boolean.parseBoolean(array.getString("result"))) {
                        videoListitem = new ArrayList<>();
                        JSONObject obj = array.getJSONObject("productVideoDetails");

                        String product_name = obj.getString("product_name").trim();
                        // Removes every "DHS" substring and then trims, so "DHS 120 " becomes
                        // "120".
                        String product_price = obj.getString("product_price").replace("DHS", "").trim();
                        Log.d("__DATA__", "working");
                        // The product name goes into chslv_price and the price into chslv_name;
                        // the go-to-product button reads chslv_price for its "name" argument.
                        chslv_price.setText(product_name);
                        chslv_name.setText(product_price);

                    }
                } catch (Exception e) {
                    Log.d("__DATA__", "working1");
                    e.printStackTrace();
                }
            }
        });
    }
}
