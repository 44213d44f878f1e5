/*
 * Lets a user create an account from an email and password. Tapping tv_signin checks the two
 * fields and, if they pass, posts a sign-up request through Network. A true result stores the
 * returned user id and the email in Prefs and opens the cart or the account screen, depending on
 * the saved back-history flag. The back image returns to LoginFragment. The host must be a
 * MainActivity, because the fragment hides its toolbar and calls its navigation methods.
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

public class SignUpFragment extends Fragment implements View.OnClickListener {
    /**
     * These views are bound in findViewById, which onCreateView calls before attaching listeners,
     * so they are null until then.
     */
    TextView  tv_signin;
    EditText login_et_email, login_et_password;
    ImageView login_img_back;

    public SignUpFragment() {
        // Required empty public constructor
    }


    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast on the next line throws ClassCastException unless the host activity is a
        // MainActivity.
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        ((MainActivity)getActivity()  ).toolbar.setVisibility(View.GONE);
        findViewById(view);

        login_img_back.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        tv_signin = view.findViewById(R.id.tv_signin);

        login_et_email = view.findViewById(R.id.login_et_email);
        login_et_password = view.findViewById(R.id.login_et_password);
        login_img_back = view.findViewById(R.id.login_img_back);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_img_back:
                ((MainActivity)getActivity()  ).changeFragment(1000, "", new LoginFragment());
                break;
            case R.id.tv_signin:
                // Both inputs are trimmed, so surrounding spaces count neither toward the password
                // length nor against the emptiness checks.
                String email = login_et_email.getText().toString().trim();
                String pwd = login_et_password.getText().toString().trim();
                String msg=null;
                // Checks run in order and only the first failure sets msg; an empty email reports
                // the email message even if the password is also empty. A password of 5 characters
                // or fewer is rejected, so 'abc12' fails and 'abc123' passes.
                if(TextUtils.isEmpty(email))
                    msg = "Please enter email address";
                else if(!Patterns.EMAIL_ADDRESS .matcher(email).matches())
                    msg = "Please enter valid email address";
                else if(TextUtils.isEmpty(pwd))
                    msg = "Please enter password";
                else if(pwd.length()<=5)
                    msg="Password must be greater then six characters";
                if(msg!=null){
                    CustomDialog pop=new CustomDialog(getActivity());
                    pop.setTitle("GarmeLio");
                    pop.setMessage(msg);
                    pop.show();
                }else{
                    register(email,pwd);
                }


        }
    }
    /**
     * Name and telephone are sent empty, subscribe, mobile_type and country_id get fixed values,
     * and device_token is the device id from Prefs.
     */
    private void register(final String email,String password){
        Map<String,String> params=new HashMap<>();
        params.put("action", Network.M_SIGN_UP);
        params.put("firstname","");
        params.put("lastname","");
        params.put("email_address",email);
        params.put("password",password);
        params.put("subscribe","0");
        params.put("device_token",Prefs.getDeviceId(getActivity()));

        params.put("mobile_type","1");
        params.put("telephone","");
        params.put("country_id","0");


        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {

                    JSONObject object=new JSONObject(response);
                    // parseBoolean is true only for the text 'true' in any case, so a value such
                    // as '1' counts as failure; a missing key throws and lands in the catch.
                    if(Boolean.parseBoolean(object.getString("result"))){
                        Prefs  prefs=new Prefs(getActivity());
                        // user_id must be integer text. Otherwise NumberFormatException skips the
                        // stored email and the navigation, and an error dialog is shown instead.
                        prefs.setUserId(Integer.parseInt(object.getString("user_id")));
                        prefs.setEmail(email);
                        // Opens CartFragment when the saved back history equals
                        // FLAG_LOGIN_BACKTO_CART, otherwise MyAccountFragment.
                        boolean backTocart=(new Prefs(getActivity()).getBackHistory().equals(Prefs.FLAG_LOGIN_BACKTO_CART))? true:false;

                        if(backTocart){
                            ((MainActivity)getActivity()  ).backTO(getActivity(),new CartFragment());
                        }else{
                            ((MainActivity)getActivity()  ).backTO(getActivity(),new MyAccountFragment());
                        }

                    }
                    // Runs on both success and failure, so the server's response text also appears
                    // after navigation.
                    CustomDialog pop=new CustomDialog(getActivity());
                    pop.setTitle("GarmeLio");
                    pop.setMessage(object.getString("response"));
                    pop.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without the null check, a callback arriving after the fragment has lost its
                    // activity would build a dialog with no activity.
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


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
    }
}
