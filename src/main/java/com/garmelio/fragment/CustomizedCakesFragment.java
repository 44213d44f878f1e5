/*
 * Runs a custom cake quote form: the user stages a photo from the library or camera, adds it to an
 * image list, picks a flavour and a serving size from wheel bottom sheets, fills in contact
 * fields, and submits. Picked photos reach the form through imageSelected, which the host must
 * call with its activity result. setImage holds the path in SELECTED_PATH until the upload button
 * moves it into ImageAdapter. The bottom sheets write SELECTED_FLAVOR and SELECTED_SERVING_SIZE,
 * which the submit checks and sendData read. sendData builds a JSON body with each listed image as
 * Base64, posts it through Network, and on a true result swaps the form for a success panel, while
 * toolbar and back handling read this fragment's arguments to pick where navigation goes.
 */
package com.garmelio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.ImagePicker;
import com.garmelio.classes.MarshMallowPermission;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;
import com.garmelio.interfaces.DialogCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomizedCakesFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key telling handleBack where to return. Its values are FLAG_BACK_TO_SEARCH and
     * FLAG_BACK_TO_HOME, and a missing key counts as home; the filter button also forwards it.
     */
    public static final String FLAG_KEY_BACK="getBack";
    public static final int FLAG_BACK_TO_SEARCH=1;
    public static final int FLAG_BACK_TO_HOME=2;
    /**
     * Sent as flagForView when the toolbar filter opens FragmentFilterV2.
     */
    public static final int BACK_FROM_PRODUCT_DETAIL=10000;

    /**
     * Form state shared across callbacks: SELECTED_PATH holds a staged image not yet added to the
     * list, and the other two hold the wheel choices. An empty string means nothing chosen, which
     * is what the submit checks test for.
     */
    private String SELECTED_PATH="",SELECTED_FLAVOR="",SELECTED_SERVING_SIZE="";
    private ImageAdapter imagesAdapter;
    /**
     * Set when the camera is started and read back in imageSelected, because the camera result may
     * carry no Intent that says where the photo went.
     */
    Uri selectedCameraImageUri;

    private OnFragmentInteractionListener mListener;
    MarshMallowPermission permission;
    ImagePicker imagePicker;

    LinearLayout line_upload,ll_content_success,ll_form;
    RecyclerView recycler_view_image_list;
    TextView txt_flovor,txt_servingsize,tv_selected_image_name,tv_submit_another;
    RelativeLayout line_flavor,line_servingsize;
    Button btn_upload,btn_submit;

    EditText edt_yourname,edt_email,edt_phno,edt_specialinstruction;
    public CustomizedCakesFragment() {

    }

    /**
     * Sets an empty argument Bundle so getArguments is non-null in toolbarSet and handleBack,
     * which read it without a check.
     */
    public static CustomizedCakesFragment newInstance() {
        CustomizedCakesFragment fragment = new CustomizedCakesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helpers and the adapter are built before findViewById and the span setup, because
        // later callbacks such as setImage and the submit checks use imagesAdapter.
        View v = inflater.inflate(R.layout.fragment_customizedcake, container, false);
        permission = new MarshMallowPermission(getActivity());
        imagePicker = new ImagePicker(getActivity());
        imagesAdapter = new ImageAdapter(getActivity());
        toolbarSet();
        findViewById(v);

        SpannableString ss = new SpannableString("if you'd like to submit a quotes request for another cake, please click here >>");

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {

                // The link opens a fresh form with only an id argument, so on that screen
                // FLAG_KEY_BACK falls back to FLAG_BACK_TO_HOME when going back.
                CustomizedCakesFragment submitfragment = new CustomizedCakesFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 50690);
                submitfragment.setArguments(bundle);
                ((MainActivity) Objects.requireNonNull(getActivity())).changeFragment(2000, "", submitfragment);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_more_color));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
            }
        };
        // Offsets 66 to 79 cover "click here >>": the sentence is 79 characters long and "click"
        // starts at index 66. Editing the sentence means recounting both numbers, or setSpan
        // throws or marks the wrong words.
        ss.setSpan(clickableSpan, 66, 79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_submit_another.setText(ss);
        // Without LinkMovementMethod the ClickableSpan is drawn but never receives taps.
        tv_submit_another.setMovementMethod(LinkMovementMethod.getInstance());

        recycler_view_image_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler_view_image_list.setAdapter(imagesAdapter);

        v.findViewById(R.id.line_upload).setOnClickListener(this);
        v.findViewById(R.id.line_flavor).setOnClickListener(this);
        v.findViewById(R.id.line_servingsize).setOnClickListener(this);
        v.findViewById(R.id.btn_upload).setOnClickListener(this);
        v.findViewById(R.id.btn_submit).setOnClickListener(this);

        return v;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_upload :

                openImagePicker();
                break;

            case R.id.line_flavor :

                bottomSheetFlavour();
                break;

            case R.id.line_servingsize :

                bottomSheetSarrvingSize();
                break;

            case R.id.btn_upload : {

                if (SELECTED_PATH.isEmpty())
                {
                    simpleDialog("Error!","Please select image");
                }
                else
                {

                    // Upload only moves the staged path into the list. Clearing SELECTED_PATH
                    // afterwards stops one pick from being added twice, and resetting the label
                    // shows that nothing is staged.
                    imagesAdapter.addImage(SELECTED_PATH);
                    SELECTED_PATH = "";
                    tv_selected_image_name.setText(R.string.upload_your_image);
                }

                break;
            }

            case R.id.btn_submit :
            {

                String name = edt_yourname.getText().toString().trim();
                String email = edt_email.getText().toString().trim();
                String phno = edt_phno.getText().toString().trim();
                String specialinstruction = edt_specialinstruction.getText().toString().trim();
                String error = "";

                // Checks run in this order and only the first failure is shown. Phone and special
                // instructions are optional, and the email is checked only for being non-empty.
                if (imagesAdapter.getItemCount() == 0) {
                    error = "Please select image";
                }
                else if (name.isEmpty()){

                    error = "Please enter valid user name";
                }
                else if (email.isEmpty()){
                    error = "please enter email address";
                }
                else if (SELECTED_FLAVOR.isEmpty()){
                    error = "Please select flavour";
                }
                else if (SELECTED_SERVING_SIZE.isEmpty()){
                    error = "Please select serving size";
                }
                else
                {
                    // null marks a valid form, as opposed to the non-null messages above.
                    error = null;
                }

                if (error==null)
                {
                   sendData(name,email,phno,specialinstruction);
                }
                else {
                    simpleDialog("Error!",error);
                }


                break;
            }
        }
    }

    /**
     * Reads the file with a single read into a buffer 100 bytes larger than the file, then encodes
     * only the byte count that read reports. An IOException is printed and an empty string is
     * returned, so that image goes out as an empty entry and the request still proceeds.
     */
    public static String getBase64FromPath(String path) {
        String base64 = "";
        try {
            File file = new File(path);
            byte[] buffer = new byte[(int) file.length() + 100];
            int length = new FileInputStream(file).read(buffer);
            base64 = Base64.encodeToString(buffer, 0, length,
                    Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Builds the request body from the form values and both wheel choices, then posts it. Any
     * exception while building shows an error dialog and returns before a request is made.
     */
    private void sendData(String name,String email,String phno,String comment)
    {
        JSONObject object = new JSONObject();
        try{

            object.put("free_qoute_comment",comment);
            object.put("free_qoute_email",email);
            object.put("free_qoute_flavor",SELECTED_FLAVOR);
            object.put("free_qoute_name",name);
            object.put("free_qoute_phone",phno);
            object.put("free_qoute_ssize",SELECTED_SERVING_SIZE);

            JSONArray array = new JSONArray();
            // Images are encoded in list order, the same order as their Image1, Image2 labels.
            for (String path : imagesAdapter.getImages())
            {
                array.put(getBase64FromPath(path));
            }

            object.put("imgarray",array);

        }catch (Exception e){
            e.printStackTrace();
            simpleDialog("Error!","Error, Please try again....");
            return;
        }

        Log.d("__DATA__",object.toString());

        // The callback handles the raw reply text. A reply that is not JSON or lacks the expected
        // keys is only printed, and the form stays as it is.
        new Network(getActivity()).execute("https://api.shop.example/appapis/api13/webservices.php", Network.M_SEND_EMAIL_FREE_QOUTE, object, new VResponse() {
            @Override
            public void output(String response) {
                Log.d("__DATA__",response);
                try{

                    JSONObject jsonObject = new JSONObject(response);

                    // result is read as a string, and Boolean.parseBoolean accepts only "true" in
                    // any letter case. A reply of "1" or "yes" therefore takes the error path and
                    // shows the server's response text.
                    if (Boolean.parseBoolean(jsonObject.getString("result")))
                    {
                        ll_content_success.setVisibility(View.VISIBLE);
                        ll_form.setVisibility(View.GONE);
                    }
                    else
                    {
                        simpleDialog("Error!",jsonObject.getString("response"));
                    }

                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * Shows a bottom-anchored sheet with a wheel of fixed flavours. The choice is stored only when
     * Done is pressed, so dismissing the sheet keeps the previous choice.
     */
    public void bottomSheetFlavour() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        ((TextView)view.findViewById(R.id.heading)).setText("Select Your Flavour");
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        // Final so that the Done listener reads the same list the wheel shows. The flavour names
        // are sent to the server as written.
        final List<String> items = new ArrayList<>();
        items.add("Chocolate");
        items.add("Red Velvet");
        items.add("Neopolitan");
        items.add("Strawberry");
        items.add("Carrot");
        items.add("Oreo");

        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(items);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    int index = wheelview.getSeletedIndex();

                    // An index past the end of the list is clamped to its last item and -1 to
                    // 0. Any other out-of-range value makes items.get throw, which the catch
                    // turns into a toast.
                    if (index >= items.size())
                    {
                        index = items.size() - 1;
                    }

                    if (index == -1 ) {
                        index = 0;
                    }

                    String str_name = items.get(index);

                    // The field feeds both the submit check and sendData. The sheet closes only
                    // after a successful pick, so a failure leaves it open and shows a toast.
                    SELECTED_FLAVOR = str_name;
                    txt_flovor.setText(SELECTED_FLAVOR);
                    mBottomSheetDialog.dismiss();

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please try again...", Toast.LENGTH_LONG).show();
                }
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Same sheet as bottomSheetFlavour, with serving sizes instead. The values are labels, so
     * "36+" is stored and sent as that text.
     */
    public void bottomSheetSarrvingSize() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        ((TextView)view.findViewById(R.id.heading)).setText("Select Serving Size");
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        final List<String> items = new ArrayList<>();
        items.add("16");
        items.add("20");
        items.add("24");
        items.add("28");
        items.add("32");
        items.add("36+");

        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(items);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    int index = wheelview.getSeletedIndex();
                    // Same clamp as the flavour sheet. Any other out-of-range index falls into the
                    // catch and shows a toast.
                    if (index >= items.size())
                    {
                        index = items.size() - 1;
                    }

                    if (index == -1 ) {
                        index = 0;
                    }

                    String str_name = items.get(index);

                    // Read by the submit check and sent as free_qoute_ssize.
                    SELECTED_SERVING_SIZE = str_name;
                    txt_servingsize.setText(SELECTED_SERVING_SIZE);
                    mBottomSheetDialog.dismiss();

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please try again...", Toast.LENGTH_LONG).show();
                }
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Shows an information dialog whose callback does nothing. requireNonNull throws if the
     * fragment is no longer attached to an activity when this runs.
     */
    private void simpleDialog(String txt_title,String msg)
    {
        CustomDialogFeedback customDialogFeedback = new CustomDialogFeedback(Objects.requireNonNull(getActivity()), new DialogCallback() {
            @Override
            public void success() {

            }
        });
        customDialogFeedback.setTitle(txt_title);
        customDialogFeedback.setMessage(msg);
        customDialogFeedback.show();
    }

    /**
     * Caches the form's views in fields. Any method that touches these fields needs this to have
     * run first, and onCreateView calls it before wiring the link text.
     */
    private void findViewById(View v)
    {
        line_upload = (LinearLayout) v.findViewById(R.id.line_upload);

        line_flavor = (RelativeLayout) v.findViewById(R.id.line_flavor);
        line_servingsize = (RelativeLayout) v.findViewById(R.id.line_servingsize);

        btn_upload = (Button) v.findViewById(R.id.btn_upload);
        btn_submit = (Button) v.findViewById(R.id.btn_submit);

        edt_yourname = (EditText) v.findViewById(R.id.edt_yourname);
        edt_email = (EditText) v.findViewById(R.id.edt_email);
        edt_phno = (EditText) v.findViewById(R.id.edt_phno);
        edt_specialinstruction = (EditText) v.findViewById(R.id.edt_specialinstruction);

        txt_flovor = (TextView) v.findViewById(R.id.txt_flovor);
        txt_servingsize = (TextView) v.findViewById(R.id.txt_servingsize);

        recycler_view_image_list = (RecyclerView) v.findViewById(R.id.recycler_view_image_list);
        tv_selected_image_name = (TextView) v.findViewById(R.id.tv_selected_image_name);

        tv_submit_another = (TextView) v.findViewById(R.id.tv_submit_another);

        ll_content_success = (LinearLayout) v.findViewById(R.id.ll_content_success);
        ll_form = (LinearLayout) v.findViewById(R.id.ll_form);
    }

    /**
     * Stages a picked file and names it after the next list position. Example: with two images
     * listed and the path /x/cake.jpg, SELECTED_PATH becomes that path and the label reads
     * Image3.jpg. A path with no dot makes substring throw, and the callers in imageSelected turn
     * that into a toast.
     */
    private void setImage(String path)
    {
        SELECTED_PATH = path;
        String ex = path.substring(path.lastIndexOf("."));
        String name = "Image"+(imagesAdapter.getItemCount()+1)+ex;
        tv_selected_image_name.setText(name);

    }

    /**
     * Entry point for the picker's activity result. Nothing in this class calls it, so the host
     * has to forward the result here.
     */
    public void imageSelected(int requestCode, int resultCode, Intent data) {

        // A null result Intent leaves the staged path unchanged for a library pick. The camera
        // writes to the file it was given and often hands back no Intent, so its OK counts.
        if (data != null || requestCode == ImagePicker.PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {

            if (requestCode == ImagePicker.PICK_FROM_LIBRARY) {
                Uri selectedImage = data.getData();

                try {
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    // Resolves the content Uri to a file path through the MediaStore DATA column,
                    // because the adapter and getBase64FromPath work on file paths. A null cursor
                    // stages nothing and shows no message.
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String columnIndex = cursor.getString(cursor.getColumnIndex(filePath[0]));
                        Log.d("__DATA__", "SELECTED IMAGE: " + columnIndex);
                        setImage(columnIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error, Please try again...", Toast.LENGTH_LONG).show();
                }

            }
            else if (requestCode == ImagePicker.PICK_FROM_CAMERA) {

                try{
                    // Uses the Uri saved in openImagePicker. If no camera start has set it,
                    // getPath throws and the catch shows a toast.
                    setImage(selectedCameraImageUri.getPath());
                    Log.d("__DATA__","CAMERA IMAGE: "+selectedCameraImageUri.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error, Please try again...", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Offers library, camera or cancel in a bottom sheet with a transparent background. Each
     * option dismisses the sheet before it acts.
     */
    private void openImagePicker() {

        View view = getLayoutInflater().inflate(R.layout.dialog_profile_image, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_cancel = (TextView) view.findViewById(R.id.dpi_tv_cancel);
        TextView tv_photoLibrary = (TextView) view.findViewById(R.id.dpi_tv_photo_library);
        TextView tv_takePhoto = (TextView) view.findViewById(R.id.dpi_tv_take_photo);

        tv_photoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                // The library starts only when storage may be read, like the camera below.
                if (!permission.checkPermissionForExternalStorage())
                {
                    permission.requestPermissionForExternalStorage();
                }
                else
                {
                    imagePicker.start(ImagePicker.PICK_FROM_LIBRARY);
                }

            }
        });

        tv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                // Without storage permission this only requests it and starts nothing, so the user
                // must tap again after granting.
                if (!permission.checkPermissionForExternalStorage())
                {
                    permission.requestPermissionForExternalStorage();
                }

                else
                {
                    // The returned Uri is kept so that imageSelected can find the photo.
                    selectedCameraImageUri =  imagePicker.start(ImagePicker.PICK_FROM_CAMERA,true);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Replaces the host toolbar with the product-list layout and binds its back, filter and cart
     * buttons. It casts the host to MainActivity.
     */
    public void toolbarSet() {

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_products_list, false, new ToolbarActionListener()
        {
            @Override
            public void actionPerformed(Toolbar toolbar) {

                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        handleBack();
                    }
                });

                toolbar.findViewById(R.id.img_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment f = new FragmentFilterV2();
                        Bundle b = new Bundle();
                        // Passes this fragment's navigation arguments on with defaults of home, 0
                        // and 0, so the filter screen can return the same way this one would.
                        b.putInt(FLAG_KEY_BACK, getArguments().getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME));
                        b.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                        b.putInt("id", getArguments().getInt("id", 0));
                        b.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
                        b.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        b.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        f.setArguments(b);
                        ((MainActivity) getActivity()).changeFragment(0, f);
                    }
                });

                toolbar.findViewById(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).changeFragment(1, new CartFragment());
                    }
                });
            }
        });
    }

    /**
     * Chooses the back target from FLAG_KEY_BACK. Example: arguments from newInstance hold no key,
     * so getBack is 2 and the home path runs. A value of 1 opens SearchFragment with goBack taken
     * from backtoHomeORSearch, default 0. Any other value also goes home.
     */
    public void handleBack()
    {
        int getBack=getArguments().getInt(FLAG_KEY_BACK,FLAG_BACK_TO_HOME);

        if (getBack==FLAG_BACK_TO_HOME)
        {
            ((MainActivity) getActivity()).backTO(getActivity());
        }
        else if (getBack==FLAG_BACK_TO_SEARCH)
        {
            int backTo_Home_Or_Search=getArguments().getInt("backtoHomeORSearch");
            Fragment f = new SearchFragment();
            Bundle b = new Bundle();
            b.putInt("goBack",backTo_Home_Or_Search);
            f.setArguments(b);
            ((MainActivity)getActivity()).backTO(getActivity(),f);
        }
        else
        {
            ((MainActivity) getActivity()).backTO(getActivity());
        }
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
        // Clears the listener on detach, and onButtonPressed does nothing while it is null.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * ImageAdapter
     */

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

        private Context context;
        /**
         * Ordered file paths of the added images. The order sets both the row labels and the order
         * in the request, and getImages hands out this same list to sendData.
         */
        private List<String> imageList = new ArrayList<>();

        public ImageAdapter(Context context) {
            this.context = context;
        }


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_selected_image, null);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(imageList.get(position), position);

        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        /**
         * Each change calls notifyDataSetChanged, so all rows rebind and their numbered labels
         * shift to match.
         */
        public void addImage(String path)
        {
            imageList.add(path);
            notifyDataSetChanged();
        }
        public void clearAll()
        {
            imageList.clear();
            notifyDataSetChanged();
        }

        public List<String> getImages()
        {
            return imageList;
        }

        class Holder extends RecyclerView.ViewHolder{
            private ImageView img_remove;
            private TextView tv_name;

            public Holder(View itemView) {
                super(itemView);
                img_remove = (ImageView) itemView.findViewById(R.id.img_remove);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            }

            public void bind(final String path,final int position) {

                // The label comes from the position, not the file name. Example: position 0 with
                // path /x/a.png shows Image1.png. After the first of three rows is removed, the
                // full rebind makes the old Image2 read Image1.
                String ex = path.substring(path.lastIndexOf("."));
                tv_name.setText("Image" + (position+1)+ex);
                img_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The row's current index, not the one it was bound with: a tap before
                        // the rebind after a removal would otherwise remove the wrong item.
                        int current = getAdapterPosition();
                        // NO_POSITION means the row is no longer in the list, so there is nothing
                        // to remove.
                        if (current == RecyclerView.NO_POSITION) return;
                        imageList.remove(current);
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }

}
