/*
 * Password-reset screen that hides the activity toolbar, checks the typed email and posts it to
 * the forgot-password endpoint. The back arrow returns to sign-in. On a reply, success also
 * switches to sign-in, and in either case the server's "response" text is shown in a dialog.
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
import com.garmelio.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    TextView tv_reset_password;
    ImageView login_img_back;
    EditText login_et_email;

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);

        findViewById(view);

        tv_reset_password.setOnClickListener(this);
        login_img_back.setOnClickListener(this);

        return view;
    }

    private void findViewById(View view) {
        tv_reset_password = view.findViewById(R.id.tv_reset_password);
        login_img_back = view.findViewById(R.id.login_img_back);
        login_et_email = view.findViewById(R.id.login_et_email);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_img_back:
                ((MainActivity) getActivity()).changeFragment(1000, "", new SignInFragment());
                break;
            case R.id.tv_reset_password:
                // Trimmed so leading or trailing spaces do not fail the pattern check below.
                String email = login_et_email.getText().toString().trim();
                String message = null;
                if (TextUtils.isEmpty(email)) {
                    message = "Please enter email address";
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    message = "Please enter valid email address";
                }
                // The request is sent only when both checks pass; otherwise the dialog explains
                // and the field keeps its text.
                if (message != null) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("GarmeLio");
                    dialog.setMessage(message);
                    dialog.show();
                } else {
                    recoverPassword(email);
                }
                break;
        }
    }

    private void recoverPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_FORGOT_PASSWORD);
        params.put("email_address", email);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // On success the screen switches to sign-in first and the dialog is then shown
                    // on the same activity; a failure reply only shows the dialog. If "response"
                    // is missing, getString throws and no dialog appears, even after a successful
                    // switch.
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        ((MainActivity) getActivity()).changeFragment(400, "", new SignInFragment());
                    }
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("GarmeLio");
                    dialog.setMessage(object.getString("response"));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
