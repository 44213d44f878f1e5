/*
 * Lets a signed-in user edit their name, mobile number, email and password. The form is prefilled
 * from Prefs, and the changes are posted to the server through Network. onCreateView installs a
 * back/title/done toolbar. Its done button checks the fields in a fixed order and calls save()
 * only when every check passes, while its back button returns to MyAccountFragment. Tapping the
 * country field opens CountryListFragment, and the country id sent with a save comes from Prefs,
 * not from that text field. When the server reports success, save() updates the stored user info
 * and shows a CustomDialogFeedback that is given this fragment as its DialogCallback, whose
 * success() opens MyAccountFragment.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateAccountInfo extends Fragment implements View.OnClickListener, DialogCallback {
    /**
     * Views bound in findViewById(view). They are null until onCreateView has run, and the
     * done-button listener reads them again on every click.
     */
    EditText et_name,et_lname,et_country,et_mobile,et_email,et_c_password,et_n_pass,et_nc_pass;
    Prefs prefs;

    public UpdateAccountInfo() {
    }

    public static UpdateAccountInfo newInstance() {
        UpdateAccountInfo fragment = new UpdateAccountInfo();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.update_account_info, container, false);

        // Must be set before the prefill at the end of this method, which reads the stored name,
        // last name, email, mobile and country name from it.
        prefs  = new Prefs(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_back_title_done,false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                tv_title.setText("Account Info");

                toolbar.findViewById(R.id.toolbar_tv_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = et_name.getText().toString().trim();
                        String lname = et_lname.getText().toString().trim();
                        String mobile = et_mobile.getText().toString().trim();
                        String country = et_country.getText().toString().trim();
                        String email = et_email.getText().toString().trim();
                        String c_pass = et_c_password.getText().toString().trim();
                        String n_pass = et_n_pass.getText().toString().trim();
                        String nc_pass = et_nc_pass.getText().toString().trim();

                        // Only the first failing check sets err. The order is name, country, email
                        // presence and format, mobile presence and length, new password presence
                        // and length, then the confirmation match. Last name and current password
                        // are not checked, so either can be sent empty.
                        String err = null;

                        if(TextUtils.isEmpty(name)){
                            err = "Please Enter Name";
                        } else if(TextUtils.isEmpty(country)){
                            err = "Please Select Country";
                        } else if(TextUtils.isEmpty(email)){
                            err = "Please Enter Email Address";
                        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                            err = "Please enter valid email address";
                        } else if(TextUtils.isEmpty(mobile)){
                            err = "Please enter mobile number";
                        }else if((mobile.length() < 9 || mobile.length() > 15)){
                            err = "Please enter valid mobile number";
                        } else if(TextUtils.isEmpty(n_pass)){
                            err = "Please enter new password";
                        } else if(n_pass.length() < 6){
                            err = "Password must be greater than six characters";
                        }  else if(TextUtils.isEmpty(nc_pass)){
                            err = "Confirm your password";
                        } else if(!TextUtils.equals(n_pass,nc_pass)){
                            err = "New Password and Confirm password not match";
                        }

                        if(err != null) {
                            CustomDialog dlg = new CustomDialog(getActivity());
                            dlg.setTitle("Garmelio");
                            dlg.setMessage(err);
                            dlg.show();
                        } else {
                            // The country text is not passed on; save() takes the country id from
                            // Prefs instead.
                            save(name,lname,mobile,email,c_pass,n_pass);
                        }
                    }
                });

                toolbar.findViewById(R.id.toolbar_ll_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(),new MyAccountFragment());
                    }
                });
            }
        });

        // Binding must come before the setText calls below, since the EditText fields are null
        // until it runs.
        findViewById(view);
        et_country.setText(prefs.getCountryName());
        et_name.setText(prefs.getFName());
        et_email.setText(prefs.getEmail());
        et_lname.setText(prefs.getLName());
        et_mobile.setText(prefs.getMobileNumber());

        // A tap on the country field goes to onClick, which swaps in CountryListFragment instead
        // of letting the user type a country.
        et_country.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view){
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_lname = (EditText) view.findViewById(R.id.et_lname);
        et_country = (EditText) view.findViewById(R.id.et_country);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_c_password = (EditText) view.findViewById(R.id.et_c_password);
        et_n_pass = (EditText) view.findViewById(R.id.et_n_pass);
        et_nc_pass = (EditText) view.findViewById(R.id.et_nc_pass);
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the form map for the save action and hands it to Network. The reply arrives later in
     * output(). passc is sent as old_password and passn as new_password.
     */
    private void save(final String fname, final String lname, final String number, final String email, final String passc, final String passn){
        final Prefs pre = new Prefs(getActivity());

        Map<String, String> data = new HashMap<String, String>();
        data.put("action", Network.M_SAVE_ACCOUNT_INFO);
        data.put("customer_id",pre.getUID());
        data.put("firstname",fname);
        data.put("lastname",lname);
        // Concatenating with an empty string turns the stored country id into text for the string
        // map.
        data.put("country_id", "" + pre.getCountryId());
        data.put("telephone", number);
        data.put("email_address", email);
        data.put("old_password", passc);
        data.put("new_password", passn);

        Network nt = new Network(getActivity());
        nt.execute(data, new VResponse() {
            @Override
            public void output(String msg) {
                try{
                    JSONObject response = new JSONObject(msg);
                    String message = response.getString("response");
                    // The result is read as a string and parsed, so only "true", in any letter
                    // case, counts as success. Any other text, such as "1", takes the failure
                    // branch.
                    boolean result = Boolean.parseBoolean(response.getString("result"));
                    if(result) {
                        // Prefs is updated only on success, and it keeps the country id and name
                        // already stored there. The email is not written back by this call.
                        pre.setUserInfo(fname,lname,number,pre.getCountryId(),pre.getCountryName());

                        // Passing this fragment as the DialogCallback ties the dialog to success()
                        // below.
                        CustomDialogFeedback dlg = new CustomDialogFeedback(getActivity(),UpdateAccountInfo.this);
                        dlg.setTitle("Garmelio");
                        dlg.setMessage(message);
                        dlg.show();
                    } else {
                        CustomDialog dlg = new CustomDialog(getActivity());
                        dlg.setTitle("Garmelio");
                        dlg.setMessage(message);
                        dlg.show();
                    }

                }catch (Exception e){
                    // A malformed response or a missing "response"/"result" key lands here, and
                    // the user sees an error dialog.
                    e.printStackTrace();
                    CustomDialog dlg = new CustomDialog(getActivity());
                    dlg.setTitle("Garmelio");
                    dlg.setMessage("Unable to save account info. Please try again.");
                    dlg.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the country field is registered with this listener, so any other id falls through
        // without effect.
        switch (v.getId()){
            case R.id.et_country: {
                ((MainActivity)getActivity()).changeFragment(200,new CountryListFragment());
                break;
            }
        }
    }

    @Override
    public void success() {
        ((MainActivity)getActivity()).changeFragment(200,new MyAccountFragment());
    }
}
