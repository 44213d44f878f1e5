/*
 * Email and password sign-in screen. onCreateView binds the form and routes the back arrow, the
 * sign-in button and the forgot-password link through onClick. The sign-in branch validates the
 * trimmed fields and shows the first problem in a CustomDialog; if there is none, it calls login,
 * which posts the credentials along with device and currency values. On a "true" result, login
 * writes the user id, email and profile fields to Prefs and moves to the cart or the account
 * screen according to the stored back history. The server's "response" message is then shown in a
 * dialog.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, since every navigation call casts getActivity() to it.
 */
public class SignInFragment extends Fragment implements View.OnClickListener {
    TextView tv_signin, login_tv_forgot_password;
    EditText login_et_email, login_et_password;
    ImageView login_img_back;

    public SignInFragment() {
        // Required empty public constructor
    }
    public static SignInFragment newInstance() {
        return new SignInFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        findViewById(view);
        // All three clickable views share this fragment as their listener, and onClick tells them
        // apart by id.
        login_img_back.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
        login_tv_forgot_password.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view){
        tv_signin = view.findViewById(R.id.tv_signin);
        login_et_email = view.findViewById(R.id.login_et_email);
        login_et_password = view.findViewById(R.id.login_et_password);
        login_img_back = view.findViewById(R.id.login_img_back);
        login_tv_forgot_password = view.findViewById(R.id.login_tv_forgot_password);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_img_back:
                ((MainActivity)getActivity()).changeFragment(1000, "", new LoginFragment());
                break;
            case R.id.tv_signin:
                String email = login_et_email.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces are never sent to the
                // server.
                String password = login_et_password.getText().toString().trim();

                // valid stays null only when every check passes. Each else-if runs only after the
                // earlier checks pass, so only the first problem is reported.
                String valid = null;
                if(TextUtils.isEmpty(email)){
                    valid = "Please enter email address";
                }else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    valid = "Please enter valid email address";
                }else if(TextUtils.isEmpty(password)){
                    valid = "Please enter password";
                }else if(password.length() <= 5){
                    // Reached for trimmed passwords of one to five characters: "abcde" lands here,
                    // while "abcdef" passes.
                    valid = "Password must be greater then six characters";
                }


                if(valid != null){
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("GarmeLio");
                    customDialog.setMessage(valid);
                    customDialog.show();
                    // Returning here keeps login from running while a validation message is shown.
                    return;
                }

                login(email, password);


                break;

            case R.id.login_tv_forgot_password:
                ((MainActivity)getActivity()).changeFragment(1000,"", new ForgotPasswordFragment());
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * email is final because the anonymous callback stores it in Prefs after the response arrives.
     */
    private void login(final String email, String password){
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_SIGN_IN);
        params.put("email_address", email);
        params.put("password", password);
        params.put("subscribe", "0");
        params.put("device_id", Prefs.getDeviceId(getActivity()));
        // Both device fields carry the same Prefs.getDeviceId value.
        params.put("device_token", Prefs.getDeviceId(getActivity()));
        params.put("mobile_type", "1");
        params.put("cur", new Prefs(getActivity()).getCurrency());

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(Boolean.parseBoolean(object.getString("result"))){
                        Prefs prefs = new Prefs(getActivity());
                        // A non-numeric user_id or country_id throws and is caught below. In that
                        // case nothing further is stored, no navigation happens and an error
                        // dialog is shown instead.
                        prefs.setUserId(Integer.parseInt(object.getString("user_id")));
                        prefs.setEmail(email);
                        prefs.setUserInfo(object.getString("first_name"),
                                object.getString("last_name"),
                                object.getString("default_address_id"),
                                object.getString("telephone"),
                                object.getString("profile_img"),
                                Integer.parseInt(object.getString("country_id")),
                                object.getString("country_name")
                        );
                        // The back history in Prefs decides the destination.
                        // FLAG_LOGIN_BACKTO_CART returns to a new CartFragment, and any other
                        // value goes to MyAccountFragment.
                        if(new Prefs(getActivity()).getBackHistory().equals(Prefs.FLAG_LOGIN_BACKTO_CART)){
                            ((MainActivity)getActivity()).backTO(getActivity(), new CartFragment());
                        }else{
                            ((MainActivity)getActivity()).backTO(getActivity(), new MyAccountFragment());
                        }
                    }
                    // Runs for both outcomes. A failed sign-in shows the server's message without
                    // navigating, and a successful one shows it after navigation has been
                    // requested. If "response" is missing, getString throws and the generic error
                    // dialog appears instead.
                    String message = object.getString("response");
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("GarmeLio");
                    customDialog.setMessage(message);
                    customDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                    // The callback can arrive after the fragment has left its activity. In that
                    // case getActivity() is null and no dialog is built.
                    if (getActivity() != null) {
                        CustomDialog pop = new CustomDialog(getActivity());
                        pop.setTitle("GarmeLio");
                        pop.setMessage("Something went wrong. Please try again.");
                        pop.show();
                    }
                }
            }
        });
    }
}
