/*
 * A dialog that shows the image_process_dialog layout and passes clicks on its save button to a
 * listener set by the caller. Touching outside the dialog closes it once it is shown.
 */
package com.selmelia.wpchat.nbrrt.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmelia.wpchat.nbrrt.android.R;

public class ImageProcessDialog extends Dialog {

    private View.OnClickListener saveToLocalListener;

    public ImageProcessDialog(Context context) {
        super(context);
    }

    public ImageProcessDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_process_dialog);

        Button saveBtn = (Button) findViewById(R.id.saveBtn);

        // The listener is read only here, when the dialog is first created, so
        // setSaveToLocalListener must be called before the first show. A listener set later leaves
        // the button with no handler.
        if (saveToLocalListener != null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveToLocalListener.onClick(v);
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();

        setCanceledOnTouchOutside(true);
    }

    public View.OnClickListener getSaveToLocalListener() {
        return saveToLocalListener;
    }

    public void setSaveToLocalListener(View.OnClickListener saveToLocalListener) {
        this.saveToLocalListener = saveToLocalListener;
    }

}
