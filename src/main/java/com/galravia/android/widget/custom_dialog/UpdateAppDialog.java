/*
 * Shows a centred, full-width update prompt and builds its message and buttons in onCreate from
 * the values given to the constructor. The isConstraint flag picks one of two modes. In forced
 * mode the negative button is hidden, the positive button leaves the dialog open, and back press
 * or outside touch cannot cancel it. In optional mode both buttons close the dialog, and an
 * outside touch counts as a negative answer. Each of these paths reports to the optional
 * UpdateAppDialogListener, which is read when the event fires and may be null.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.android.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 更新弹出框
 */
public class UpdateAppDialog extends Dialog {
    /**
     * Robust hook field; each method below first asks PatchProxy whether a loaded patch handles
     * the call, and returns early without running its own body when it does.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;
    private UpdateAppDialogListener updateAppDialogListener;
    private boolean isConstraint;//是强制更新还是非强制更新
    private String message;

    /**
     * The message is set verbatim on the TextView in onCreate, and a null message shows as empty
     * text; isConstraint has no setter, so the mode is fixed for the life of this dialog.
     */
    public UpdateAppDialog(Context context, String message,boolean isConstraint) {
        super(context, R.style.dialog_normal);
        mContext = context;
        this.message = message;
        this.isConstraint = isConstraint;
    }

    /**
     * May be called before or after show(), because the listener is looked up only when a button
     * or cancel fires; with null, those events are dropped.
     */
    public void setUpdateAppDialogListener(UpdateAppDialogListener listener) {
        updateAppDialogListener = listener;
    }

    /**
     * positiveListener fires on the positive button; negativeListener fires on the negative button
     * and, in optional mode, also on cancel.
     */
    public interface UpdateAppDialogListener {
        void positiveListener();

        void negativeListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2251, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // Inflated with a null root, so the layout's own root size attributes are dropped and the
        // window attributes set below decide the size.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_app,null,false);
        TextView textView = (TextView) mView.findViewById(R.id.updateApp_dialog_message);
        textView.setText(message);
        Button negativeBtn = (Button) mView.findViewById(R.id.updateApp_dialog_negativeBtn);
        // GONE removes the negative choice and also frees its layout space, leaving the positive
        // button as the only choice.
        if (isConstraint){
            negativeBtn.setVisibility(View.GONE);
        }else {
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2252, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    if (updateAppDialogListener != null){
                        updateAppDialogListener.negativeListener();
                    }
                    // dismiss() does not trigger the OnCancelListener registered below, so
                    // negativeListener runs once per tap, not twice.
                    dismiss();
                }
            });
        }
        Button positiveBtn = (Button) mView.findViewById(R.id.updateApp_dialog_positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2253, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (updateAppDialogListener != null){
                    updateAppDialogListener.positiveListener();
                }
                // In forced mode the dialog stays on screen after the positive tap, and what
                // happens next is left to the listener.
                if (!isConstraint){
                    dismiss();
                }
            }
        });
        setContentView(mView);
        // The returned attribute object is edited in place to ask for a centred window that is
        // full width and as tall as its content.
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Blocks both back-press and outside-touch cancel, so the onCancel path below is never
        // reached in forced mode.
        if (isConstraint){
            setCancelable(false);
        }else{
            setCanceledOnTouchOutside(true); //外部点击取消
            // Only a cancel (back press or outside tap) reaches here, and it is reported the same
            // way as the negative button.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 2254, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    if (updateAppDialogListener != null){
                        updateAppDialogListener.negativeListener();
                    }
                }
            });

        }
    }
}
