/*
 * Shows a message dialog with no title bar and one button that only dismisses it; nothing is
 * reported back. Title and message can be set as text or as string resource ids, resolved through
 * the context given to the constructor.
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

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView title, message;
    private Button button;
    private Context context;
    private View view = null;

    public CustomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This must come before findViewById below, since the views do not exist until the layout
        // is set.
        setContentView(R.layout.custom_dialog);
        view = getWindow().getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);
        findViewById();
        button.setOnClickListener(this);
    }


    @Override
    public void setCancelable(boolean cancel) {
        super.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cd_button){
            dismiss();
        }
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
        // Throws Resources.NotFoundException if the id does not name a string.
        title.setText(context.getResources().getString(id));
    }

    public void setMessage(int id) {
        message.setText(context.getResources().getString(id));
    }
}
