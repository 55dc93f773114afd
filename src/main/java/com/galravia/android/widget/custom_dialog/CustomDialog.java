/*
 * Builds a confirmation dialog whose message, button labels, colors and cancel behavior are all
 * chosen by an integer style passed to the constructor. The constructor only stores values.
 * onCreate inflates the layout, styles the views and wires the button and cancel handlers, so
 * setDialogTitle and setDialogMessage work only after the dialog has been created. The buttons,
 * cancellation and, for styles 2 and 4, the back key all report to an optional
 * CustomDialogListener. Methods that begin with a PatchProxy.proxy check return early when a
 * loaded Robust patch reports that it handles the call.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.ui.GoldActivity;
import com.galravia.android.utils.CenterAlignImageSpan;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CustomDialog extends Dialog {
    /**
     * Set by the Robust runtime when a patch for this class is loaded; while it is null, the
     * PatchProxy checks let the bodies below run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;
    private View rootView;
    private TextView titleTv;
    private TextView msgTv;
    private CustomDialogListener customDialogListener;

    private int dialogStyle;
    private String dialogTitle;
    private String dialogMessage;
    private String extraInfo;

    public void setCustomDialogListener(CustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Never returns null: an unset or null value is replaced by an empty string and stored, so
     * later calls return that same string.
     */
    public String getExtraInfo() {
        if (extraInfo == null) {
            extraInfo = "";
        }
        return extraInfo;
    }

    public CustomDialog(Context context, int dialogStyle, String title, String message) {
        // The dialog_normal theme is applied to every instance; title and message are only stored
        // here because the views do not exist until onCreate.
        super(context, R.style.dialog_normal);
        this.mContext = context;
        this.dialogStyle = dialogStyle;
        this.dialogTitle = title;
        this.dialogMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceStatebundle) {
        if (PatchProxy.proxy(new Object[]{savedInstanceStatebundle}, this, changeQuickRedirect, false, 2191, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceStatebundle);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null, false);
        titleTv = rootView.findViewById(R.id.custom_dialog_title);
        titleTv.setText(dialogTitle);

        msgTv = rootView.findViewById(R.id.custom_dialog_message);
        // With a null or empty message, the title gets bottom padding of normal_margin_middle and
        // the message view is removed from the layout, so the title fills the body alone.
        if (TextUtils.isEmpty(dialogMessage)) {
            titleTv.setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.normal_margin_middle));
            msgTv.setVisibility(View.GONE);
        } else {
            // A coin amount (styles 7, 8 and 12) goes through setDialogMessage, so it is shown with
            // the fixed prefix, icon and suffix; any other message is shown as plain text.
            if (dialogStyle == 7 || dialogStyle == 8 || dialogStyle == 12) {
                setDialogMessage(dialogMessage);
            } else {
                msgTv.setText(dialogMessage);
            }
        }
        Button negativeBtn = rootView.findViewById(R.id.custom_dialog_negativeBtn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2196, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The listener is notified before dismiss, so it runs while the dialog is still
                // showing.
                if (customDialogListener != null) {
                    customDialogListener.negativeListener();
                }
                dismiss();
            }
        });
        Button positiveBtn = rootView.findViewById(R.id.custom_dialog_positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2197, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A listener takes precedence: style 6 opens GoldActivity only when no listener is
                // set, and the dialog is dismissed in every case.
                if (customDialogListener != null) {
                    customDialogListener.positiveListener();
                } else if (dialogStyle == 6) {
                    Intent intent = new Intent(mContext, GoldActivity.class);
                    mContext.startActivity(intent);
                }
                dismiss();
            }
        });

        // Picks the positive button's label and color per style; styles not listed here, including
        // 12, fall to the last branch with the blue color.
        String positiveBtnText = "";
        int positiveBtnColor = 0;
        if (dialogStyle == 1) {
            positiveBtnText = mContext.getString(R.string.removeBinding);
            positiveBtnColor = Color.rgb(255, 120, 99);
        } else if (dialogStyle == 2) {
            positiveBtnText = mContext.getString(R.string.toOpen);
            positiveBtnColor = mContext.getResources().getColor(R.color.liba_blue);
        } else if (dialogStyle == 3) {
            positiveBtnText = "删除";
            positiveBtnColor = Color.rgb(255, 120, 99);
        } else if (dialogStyle == 4) {
            positiveBtnText = "浏览器打开";
            positiveBtnColor = Color.rgb(255, 120, 99);
        } else if (dialogStyle == 5) {
            positiveBtnText = "确定";
            positiveBtnColor = Color.rgb(255, 120, 99);
        } else if (dialogStyle == 6) {
            // Style 6 is the only style that relabels the negative button.
            negativeBtn.setText("知道了");
            positiveBtnText = "去看看";
            positiveBtnColor = Color.rgb(255, 120, 99);
        } else if (dialogStyle == 7 || dialogStyle == 8) {
            Resources resources = mContext.getResources();
            float fontSize = resources.getDimension(R.dimen.textSize_middle);
            // setTextSize reads its argument as sp, so the pixel dimension is converted back to a
            // density-independent value first.
            titleTv.setTextSize(SystemConfiguration.px2dip(mContext, fontSize));
            msgTv.setTextColor(resources.getColor(R.color.liba_blue));
            msgTv.setLineSpacing(SystemConfiguration.dip2px(mContext, 8f), 1f);
            int padding = (int) (resources.getDimension(R.dimen.normal_margin_middle));
            msgTv.setPadding(0, padding, 0, padding);
            // Style 8 becomes a single-button notice: the negative button and the divider line are
            // hidden, leaving only the positive button.
            if (dialogStyle == 8) {
                positiveBtnText = "知道了";
                positiveBtnColor = mContext.getResources().getColor(R.color.liba_blue);
                negativeBtn.setVisibility(View.GONE);
                rootView.findViewById(R.id.custom_dialog_line).setVisibility(View.GONE);
            } else {
                positiveBtnText = "确定";
                positiveBtnColor = Color.rgb(255, 120, 99);
            }
        } else {
            positiveBtnText = "确定";
            positiveBtnColor = mContext.getResources().getColor(R.color.liba_blue);
        }

        positiveBtn.setTextColor(positiveBtnColor);
        positiveBtn.setText(positiveBtnText);

        setContentView(rootView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Styles 2 and 4 ignore touches outside the dialog, and their back key is handled in
        // onBackPressed. All other styles can be cancelled by an outside touch or the back key,
        // and the cancel listener reports that as a negative choice.
        if (dialogStyle == 2 || dialogStyle == 4) {
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);

            setOnCancelListener(new OnCancelListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 2198, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    if (customDialogListener != null) {
                        customDialogListener.negativeListener();
                    }
                }
            });
        }

    }

    /**
     * 用于后续编辑对话框标题
     */
    public void setDialogTitle(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 2192, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // titleTv is assigned in onCreate, so this may only be called after the dialog has been
        // created, for example after show.
        this.dialogTitle = title;
        titleTv.setText(dialogTitle);
    }

    /**
     * 用于后续编辑提示语
     */
    public void setDialogMessage(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 2193, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Builds the text as prefix + msg + suffix; for msg "50" the 7-character prefix gives an
        // 11-character string. The span offsets are tied to this prefix: characters 0 to 2 get
        // textSize_min and color_6, bold runs from index 3 (the line break) to the end, and index
        // 4, the first of the two spaces, is replaced by the gold icon. Changing preString means
        // moving these offsets too.
        String preString = "将扣除\n  -";
        String endString = "仙贝";

        // Like setDialogTitle, this needs msgTv from onCreate; onCreate itself calls it for styles
        // 7, 8 and 12.
        SpannableString sp = new SpannableString(preString + msg + endString);

        Resources resources = mContext.getResources();
        int mAnSpanFlag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        int extraSize = (int) resources.getDimension(R.dimen.textSize_min);
        sp.setSpan(new StyleSpan(Typeface.BOLD), 3, sp.length(), mAnSpanFlag);//加粗
        sp.setSpan(new AbsoluteSizeSpan(extraSize), 0, 3, mAnSpanFlag);
        //设置前景色
        int mFgSpanColor = resources.getColor(R.color.color_6);
        sp.setSpan(new ForegroundColorSpan(mFgSpanColor), 0, 3, mAnSpanFlag);

        Drawable drawable = resources.getDrawable(R.mipmap.icon_gold);
        // An ImageSpan drawable needs bounds to draw; they are taken from the drawable's minimum
        // width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan span = new CenterAlignImageSpan(drawable);
        sp.setSpan(span, 4, 5, mAnSpanFlag);
        msgTv.setText(sp);
    }

    @Override
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2194, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.show();
        // super.show runs onCreate on the first show, so rootView is set by this point. Style 8
        // starts fully transparent and becomes visible after 300 ms. The Handler binds to the
        // calling thread's Looper, so show must be called from a thread that has one, such as the
        // main thread.
        if (dialogStyle == 8) {
            rootView.setAlpha(0f);
            new Handler().postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2199, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    rootView.setAlpha(1f);
                }
            }, 300);
        }
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2195, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Styles 2 and 4 set no cancel listener, so here the back key dismisses and then notifies
        // the listener itself. Other styles use the default back handling, which cancels the
        // dialog and reaches the cancel listener set in onCreate.
        if (dialogStyle == 2 || dialogStyle == 4) {
            dismiss();
            if (customDialogListener != null) {
                customDialogListener.negativeListener();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 对话框的监听
     */
    public interface CustomDialogListener {
        /**
         * Called when the positive button is tapped; when a listener is set, it replaces the style
         * 6 jump to GoldActivity.
         */
        void positiveListener();

        /**
         * Called for the negative button, for a cancel in styles other than 2 and 4, and for the
         * back key in styles 2 and 4.
         */
        void negativeListener();
    }
}
