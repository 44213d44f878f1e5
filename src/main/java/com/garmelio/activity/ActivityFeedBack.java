/*
 * Collects a name, an email address and a message, checks the email and the message, then posts
 * all three to the backend through Network with the M_SEND_FEEDBACK action. The reply is read as
 * JSON. A "result" that reads true opens a CustomDialogFeedback whose button calls back into
 * success, which closes the screen. Any other result shows the server's text in a plain
 * CustomDialog and leaves the form open for another try. A reply that cannot be read as that JSON
 * ends in a retry toast.
 */
package com.garmelio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmelio.R;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Feedback form opened from the home rating prompt. It sends the message with
 * Network.M_SEND_FEEDBACK and closes once the user confirms the server's thank-you.
 */
public class ActivityFeedBack extends AppCompatActivity implements View.OnClickListener, DialogCallback {

    /**
     * Read only when Send is tapped. The name is sent as typed, even when empty, since only the
     * email and the message are checked.
     */
    private EditText fb_et_name, fb_et_email, fb_et_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        fb_et_name = findViewById(R.id.fb_et_name);
        fb_et_email = findViewById(R.id.fb_et_email);
        fb_et_message = findViewById(R.id.fb_et_message);
        Button fb_btn_send = findViewById(R.id.fb_btn_send);

        findViewById(R.id.fb_tv_back).setOnClickListener(this);
        fb_btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_tv_back:
                finish();
                break;
            case R.id.fb_btn_send:
                String name = fb_et_name.getText().toString().trim();
                String email = fb_et_email.getText().toString().trim();
                String message = fb_et_message.getText().toString().trim();
                // The email is checked before the message, so a form with both wrong shows only
                // the email toast.
                if (!MainActivity.isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
                } else if (message.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please write your feedback", Toast.LENGTH_LONG).show();
                } else {
                    sendFeedback(name, email, message);
                }
                break;
        }
    }

    private void sendFeedback(String name, String email, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_SEND_FEEDBACK);
        params.put("name", name);
        params.put("email_address", email);
        params.put("feedback", message);

        new Network(this).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jr = new JSONObject(response);
                    // parseBoolean is true only for the text "true" in any letter case, so a
                    // "result" of "1" or "yes" takes the failure branch. A missing "result" or
                    // "response" key throws and lands in the catch.
                    if (Boolean.parseBoolean(jr.getString("result"))) {
                        // The activity is passed as the DialogCallback, which is how the dialog's
                        // button reaches success below.
                        CustomDialogFeedback cd = new CustomDialogFeedback(ActivityFeedBack.this, ActivityFeedBack.this);
                        cd.setTitle("Thank you");
                        cd.setMessage(jr.getString("response"));
                        cd.show();
                    } else {
                        CustomDialog cd = new CustomDialog(ActivityFeedBack.this);
                        cd.setTitle("Garmelio");
                        cd.setMessage(jr.getString("response"));
                        cd.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Could not send feedback, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The thank-you dialog's button closes the form.
     */
    @Override
    public void success() {
        finish();
    }
}
