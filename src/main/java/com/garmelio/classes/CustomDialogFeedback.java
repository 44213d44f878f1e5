/*
 * Shows a one-button message dialog that, when its button is pressed, dismisses itself and then
 * calls DialogCallback.success. It uses the same layout and view ids as the plain message dialog
 * and differs only in that callback.
 */
package com.garmelio.classes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garmelio.R;
import com.garmelio.interfaces.DialogCallback;

public class CustomDialogFeedback extends Dialog implements  View.OnClickListener {

    private TextView title, message;
    private Button button;
    private Context context;
    private View view = null;
    private String extra = "";
    DialogCallback callback;

    public CustomDialogFeedback(@NonNull Context context, DialogCallback callback) {
        super(context);
        // Made non-cancelable at construction, so back presses and outside taps cannot close it.
        // The button is the path that reaches the callback.
        super.setCancelable(false);
        this.callback = callback;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        view = getWindow().getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);
        findViewById();
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cd_button){
            // The dismissal is requested before success runs.
            dismiss();
            callback.success();
        }
    }

    @Override
    public void setCancelable(boolean cancel) {
        super.setCancelable(false);
    }

    private void findViewById() {
        title = findViewById(R.id.cd_title);
        message = findViewById(R.id.cd_message);
        button = findViewById(R.id.cd_button);
    }


    public void setTitle(String msg) {
        title.setText(msg);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    @Override
    public void setTitle(int id) {
        // Resolved through the context stored in the constructor. An id that is not a string
        // resource throws.
        title.setText(context.getResources().getString(id));
    }

    public void setMessage(int id) {
        message.setText(context.getResources().getString(id));
    }
}
