package com.garmelio.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garmelio.R;

import java.util.List;

/**
 * Shows the first stored phone number and dials it with ACTION_CALL when confirmed.
 */
public class CustomDialogCall extends Dialog implements View.OnClickListener{

    private TextView message;
    private Context context;
    private View view  = null;
    private Button btnCall,btnCancel;
    /**
     * Static, so it is shared by every instance and by makeCall. It holds the number from the most
     * recently built dialog, and it is empty when that dialog found none.
     */
    private static String contactNumber="";
    private Activity activity;

    public CustomDialogCall(@NonNull Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_calldialog);
        view = getWindow().getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);
        findViewById();
        btnCall.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public CustomDialogCall(@NonNull Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_calldialog);
        view = getWindow().getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);
        findViewById();
        btnCall.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void setCancelable(boolean cancel) {
        super.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_call_cancel){
            dismiss();
        }
        if (v.getId() == R.id.btn_call_ok){
            // The dialog is dismissed first, then the call is started with the dialog's context.
            dismiss();
            if (!contactNumber.isEmpty()) {
                makeCall(context);
            }
        }
    }

    private void findViewById() {
        message = findViewById(R.id.cd_message);
        btnCall = findViewById(R.id.btn_call_ok);
        btnCancel = findViewById(R.id.btn_call_cancel);
        // Only the first number is used. With no numbers, the message keeps its layout text and
        // contactNumber is cleared.
        List<String> numbers = new Prefs(context).getPhoneNumbers();
        if (numbers.size() > 0) {
            message.setText(numbers.get(0));
            contactNumber = numbers.get(0);
        } else {
            contactNumber = "";
        }
    }

    /**
     * ACTION_CALL dials without confirmation and needs call permission. Any exception from
     * startActivity is printed and shown to the user as a toast; callers get no signal of failure.
     */
    public static void makeCall(Context context) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:"+contactNumber));
        try {
            context.startActivity(phoneIntent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "Unable to place call", Toast.LENGTH_SHORT).show();
        }
    }
}
