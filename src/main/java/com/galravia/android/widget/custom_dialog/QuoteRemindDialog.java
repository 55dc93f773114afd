/*
 * Dialog holding a single switch for the quote-reminder setting, seeded with the value the caller
 * passes in. The view is inflated and styled in onCreate and the window is laid out centred and
 * full width. Closing the dialog compares the switch with that starting value, and only a
 * difference triggers a form request carrying the new state, queued on the application's shared
 * request queue.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.SwitchButton;

import java.util.Map;

import org.json.JSONObject;

public class QuoteRemindDialog extends Dialog {
    private Context context;
    private View mView;
    private SwitchButton switchBtn;
    /**
     * Starting state of the switch; the dismiss listener compares it with the switch's final
     * state.
     */
    private boolean openQuote;
    private CustomRequest mRequest;

    public QuoteRemindDialog(Context context,boolean openQuote) {
        super(context, R.style.dialog_normal);
        this.context = context;
        this.openQuote=openQuote;
    }

    /**
     * switchBtn is only created in onCreate, so this must not be called before the dialog has been
     * created.
     */
    public void setOpenQuote(boolean openQuote) {
        this.openQuote = openQuote;
        switchBtn.setCheckedImmediatelyNoEvent(openQuote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView=LayoutInflater.from(context).inflate(R.layout.dialog_quote_remind, null, false);
        switchBtn=(SwitchButton)mView.findViewById(R.id.dialog_quote_remind_btn);
        // Both setters skip the change event, so seeding the initial state fires no switch
        // listener.
        switchBtn.setCheckedNoEvent(openQuote);
        switchBtn.setCheckedImmediatelyNoEvent(openQuote);
        quoteRemindNightModel();
        setContentView(mView);
        // Adjusts the window's own attributes object: centred both ways, full width, height
        // fitting the content.
        WindowManager.LayoutParams windowAttributes=getWindow().getAttributes();
        windowAttributes.gravity=Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        windowAttributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        windowAttributes.width= WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(true);

        // Only sends the setting to the server when the switch state changed
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For example, opened with openQuote true and switched off, isChecked is false, so
                // the values differ and quoteService sends 0.
                if(openQuote!=switchBtn.isChecked()){
                    quoteService();
                }
            }
        });
    }

    public void quoteRemindNightModel(){
        NightModelUtil nightModelUtil=NightModelUtil.getInstance();
        TextView tipsTv=(TextView)mView.findViewById(R.id.dialog_quote_remind_tv);
        nightModelUtil.backgroundDrawable(mView, R.drawable.shape_corner_quote_remind_d, R.drawable.shape_corner_quote_remind_n);
        nightModelUtil.textColor(tipsTv, R.color.color_3, R.color.color_a);
    }
    
    private void quoteService(){
        // Cancels any earlier request still pending so only the latest setting is in flight.
        Tools.cancelRequest(mRequest);
        RequestService mService=new RequestService(context);
        // Checked maps to 1, unchecked to 0.
        Map<String,String> requestParams=mService.quoteSetupParameters(switchBtn.isChecked()? 1:0);
        mRequest=new CustomRequest("https://m.board.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            // The response body is not read; the request is sent only for its effect on the
            // server.
            @Override
                public void onResponse(JSONObject json) {

            }
        }, null, requestParams);
        // Queued under the tag "Ignore_queue" on the application-wide queue.
        CustomApplication.getInstance().addRequestQueue(mRequest, "Ignore_queue");
    }
}
