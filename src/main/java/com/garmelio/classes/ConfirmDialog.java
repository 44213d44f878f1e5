/*
 * Shows a yes/no dialog without a title bar and reports the choice to a DialogCommunicator. Each
 * constructor sets the layout, clears the window background, looks up the views and wires both
 * buttons to onClick. That order matters because the view lookups return null before
 * setContentView. A click dismisses the dialog and then passes true for yes or false for cancel.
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
import com.garmelio.interfaces.DialogCommunicator;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView title, message;
    public static final boolean ACTION_YES = true;
    public static final boolean ACTION_NO = false;
    private Context context;
    private View view = null;
    private DialogCommunicator communicator;
    private Button cd_cancel, cd_ok;

    public ConfirmDialog(@NonNull Context context, DialogCommunicator communicator) {
        super(context);
        this.communicator = communicator;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        view = getWindow().getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);
        findViewById();
        cd_cancel.setOnClickListener(this);
        cd_ok.setOnClickListener(this);
    }

    /**
     * yes and no must not be null. An empty string keeps the layout's own button label.
     */
    public ConfirmDialog(@NonNull Context context, String yes, String no, DialogCommunicator communicator) {
        super(context);
        this.communicator = communicator;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog_buttons);
        view = getWindow().getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);
        findViewById();
        if (!yes.isEmpty())
            cd_ok.setText(yes);
        if (!no.isEmpty())
            cd_cancel.setText(no);
        cd_cancel.setOnClickListener(this);
        cd_ok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // The two checks are independent, but a view has only one id, so each click sends at most
        // one result.
        if (v.getId() == R.id.cd_cancel) {
            dismiss();
            communicator.onActionComplete(ACTION_NO);
        }
        if (v.getId() == R.id.cd_yes) {
            dismiss();
            communicator.onActionComplete(ACTION_YES);
        }
    }

    @Override
    public void setCancelable(boolean cancel) {
        super.setCancelable(false);
    }

    /**
     * This takes no argument, so the calls inside resolve to Dialog's id lookup. The yes button is
     * the view with id cd_yes.
     */
    private void findViewById() {
        title = findViewById(R.id.cd_title);
        message = findViewById(R.id.cd_message);
        cd_cancel = findViewById(R.id.cd_cancel);
        cd_ok = findViewById(R.id.cd_yes);
    }

    public void setTitle(String msg) {
        title.setText(msg);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    @Override
    public void setTitle(int id) {
        title.setText(context.getResources().getString(id));
    }

    public void setMessage(int id) {
        message.setText(context.getResources().getString(id));
    }
}
