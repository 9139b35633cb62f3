package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Shows a modal dialog with one text field filled with a given string and sends the edited text to
 * a listener when OK is pressed. The title and listener are fixed when the object is built, and
 * show can be called again to open a new dialog with different initial text. getText returns the
 * text given to the last show call until OK is pressed, and then the confirmed text.
 */
public class EditTextDialog {
    public interface OnTextConfirmedListener {
        void onConfirmed(String newText);
    }

    private String title = "";
    private String text = "";

    Context context;
    private OnTextConfirmedListener listener;

    public EditTextDialog(Context context, String title, OnTextConfirmedListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    @SuppressLint("InflateParams")
    public void show(String s) {
        // Stored before the dialog opens, so getText returns this initial value if the dialog is
        // cancelled.
        text = s;
        LayoutInflater li = LayoutInflater.from(this.context);
        View promptsView = li.inflate(R.layout.custom_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.AppCompatAlertDialogStyle);
        builder.setView(promptsView);

        final EditText input = (EditText) promptsView.findViewById(R.id.text);
        input.setText(s);

        // Not cancelable, so back and touches outside do not dismiss it; only the two buttons
        // close it.
        builder.setCancelable(false)
                .setTitle(this.title)
                .setPositiveButton(this.context.getResources().getString(R.string.common_bt_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        text = input.getText().toString();
                        // Called only from OK. Cancel does not notify the listener, and a null
                        // listener would throw here.
                        listener.onConfirmed(text);
                    }
                })
                .setNegativeButton(this.context.getResources().getString(R.string.common_bt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
