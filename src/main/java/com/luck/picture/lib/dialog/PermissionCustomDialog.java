/*
 * Builds a confirmation dialog with a title, an optional message and two buttons, and reports the
 * user's choice through a CustomDialogListener. The views exist only after onCreate has run, which
 * Dialog triggers on the first show, so setDialogTitle and setDialogMessage must not be called
 * before that. Both buttons notify the listener and then dismiss. A cancel from touching outside
 * or pressing back reports the negative choice.
 */
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.luck.picture.lib.R;

public class PermissionCustomDialog extends Dialog {

    /**
     * Used for inflating the layout and reading resources, so it must be a context that can host a
     * dialog.
     */
    private Context mContext;
    private View rootView;
    private String dialogTitle;
    private String dialogMessage;
    private TextView titleTv, msgTv;
    private CustomDialogListener customDialogListener;

    public PermissionCustomDialog(Context mContext,String title,String message) {
        super(mContext, R.style.dialog_normal);

        this.mContext = mContext;
        this.dialogTitle=title;
        this.dialogMessage=message;
    }
    public void setCustomDialogListener(CustomDialogListener customDialogListener) {
        this.customDialogListener=customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so the dialog window supplies the layout parameters when the
        // view is set as content.
        rootView= LayoutInflater.from(mContext).inflate(R.layout.dialog_custom,null,false);
        titleTv=rootView.findViewById(R.id.custom_dialog_title);
        titleTv.setText(dialogTitle);
        msgTv=rootView.findViewById(R.id.custom_dialog_message);
        // Left gravity keeps a multi-line message aligned to the left edge instead of the layout
        // default.
        msgTv.setGravity(Gravity.LEFT);

        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        // Null counts as empty here, so a dialog built with a null message shows only the title.
        if(TextUtils.isEmpty(dialogMessage)){
            // Without a message below it, the title gets bottom padding to keep it off the
            // buttons, and GONE removes the message's space entirely.
            titleTv.setPadding(0,0,0,(int)mContext.getResources().getDimension(R.dimen.normal_margin_middle));
            msgTv.setVisibility(View.GONE);
        }else{
            setDialogMessage(dialogMessage);
        }

        Button negativeBtn = rootView.findViewById(R.id.custom_dialog_negativeBtn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialogListener!=null){
                    customDialogListener.negativeListener();
                }

                // dismiss rather than cancel, so the cancel listener below does not also fire and
                // report negative a second time.
                dismiss();
            }
        });
        Button positiveBtn=rootView.findViewById(R.id.custom_dialog_positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialogListener!=null){
                    customDialogListener.positiveListener();
                }

                dismiss();
            }
        });
        positiveBtn.setTextColor(mContext.getResources().getColor(R.color.liba_blue));
        // The positive label is fixed here and replaces whatever the layout defines.
        positiveBtn.setText("去开启");

        setContentView(rootView);

        // Adjusts the window's own attributes object to centre the dialog, span the full width and
        // fit its height to the content.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.gravity = Gravity.CENTER;

        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;


        this.setCanceledOnTouchOutside(true);//触屏外消失
        // Covers both an outside touch and the back key, since Dialog.onBackPressed cancels a
        // cancelable dialog.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(customDialogListener!=null){
                    customDialogListener.negativeListener();
                }
            }
        });

    }
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        titleTv.setText(dialogTitle);
    }
    public void setDialogMessage(String dialogMessage) {
        msgTv.setText(dialogMessage);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public interface CustomDialogListener{
        void negativeListener();
        void positiveListener();
    }
}
