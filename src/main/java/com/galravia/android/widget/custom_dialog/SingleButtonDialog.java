/*
 * Shows a centered, full-width dialog with a title and one button, and dialogStyle sets the
 * title's size and color and the button text. Style 1 gives a small title and "知道了", and style 2 a
 * middle-sized title and "立即前往". Pressing the button calls positiveListener and then dismisses.
 * Cancelling by back press or outside touch calls negativeListener. Both callbacks are skipped
 * when no listener is set.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

//单按钮类型对话框
public class SingleButtonDialog extends Dialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context mContext;

    /**
     * Only 1 and 2 are handled; any other value leaves the size and color ids at 0 in onCreate,
     * and those ids are still passed to the resource lookups.
     */
    private int dialogStyle;
    private String dialogTitle;
    /**
     * Assigned only in onCreate, so setDialogTitle works only after the dialog has been created.
     */
    private TextView titleTv;

    private SingleButtonDialogListener singleButtonDialogListener;

    public void setSingleButtonDialogListener(SingleButtonDialogListener singleButtonDialogListener) {
        this.singleButtonDialogListener = singleButtonDialogListener;
    }

    public SingleButtonDialog(Context context, int dialogStyle, String dialogTitle) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.dialogStyle = dialogStyle;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2247, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_single_button, null, false);
        titleTv = (TextView) mView.findViewById(R.id.dialog_single_title);
        titleTv.setText(dialogTitle);
        Button positiveBtn = (Button) mView.findViewById(R.id.dialog_single_positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2249, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Null-checked, so without a listener the button just closes the dialog.
                if (singleButtonDialogListener != null) {
                    singleButtonDialogListener.positiveListener();
                }
                // A plain dismiss does not reach the cancel listener, so a button press reports
                // positiveListener only.
                dismiss();
            }
        });
        int textSizeId = 0;
        int textColorId = 0;
        if (dialogStyle == 1) {
            textSizeId = R.dimen.textSize_small;
            textColorId = R.color.color_6;
            positiveBtn.setText("知道了");
        } else if (dialogStyle == 2) {
            textSizeId = R.dimen.textSize_middle;
            textColorId = R.color.word_color_d;
            positiveBtn.setText("立即前往");
        }
        Resources mResources = mContext.getResources();
        // getDimension returns pixels; px2dip turns that back into a whole number, which
        // setTextSize reads in its default sp unit.
        int textSize = SystemConfiguration.px2dip(mContext, mResources.getDimension(textSizeId));
        titleTv.setTextSize(textSize);
        titleTv.setTextColor(mResources.getColor(textColorId));
        setContentView(mView);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.gravity = Gravity.CENTER;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(true);
        // Runs on back press or on an outside touch (enabled above), not when the button's dismiss
        // closes the dialog.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (PatchProxy.proxy(new Object[]{dialogInterface}, this, changeQuickRedirect, false, 2250, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (singleButtonDialogListener != null) {
                    singleButtonDialogListener.negativeListener();
                }
            }
        });
    }

    public void setDialogTitle(String dialogTitle) {
        if (PatchProxy.proxy(new Object[]{dialogTitle}, this, changeQuickRedirect, false, 2248, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The field is updated as well as the view, so a later onCreate shows the new title too.
        this.dialogTitle = dialogTitle;
        titleTv.setText(dialogTitle);
    }

    public interface SingleButtonDialogListener{
        void positiveListener();
        void negativeListener();
    }

}
