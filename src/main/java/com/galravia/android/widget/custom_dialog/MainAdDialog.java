/*
 * Shows one ad image in a centred, full-width dialog that the back key and outside taps cannot
 * cancel. Tapping the image sends a click-count request for adId, opens adUrl through
 * StartActivity, and dismisses the dialog 750 ms later. The close button dismisses the dialog at
 * once. All state comes in through the constructor and is only read when the dialog is created and
 * its buttons are clicked.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;

import java.util.Map;

import org.json.JSONObject;

// ===================【主入口广告弹窗】===================//

public class MainAdDialog extends Dialog {
    private Context mContext;
    private Bitmap bitmap;
    private String adId, adUrl;

    /**
     * The bitmap, ad id and target are stored as given and not checked. They are read only in
     * onCreate and in the image click handler.
     */
    public MainAdDialog(Context context, Bitmap bitmap, String adId, String adUrl) {
        super(context, R.style.dialog_full);
        this.mContext = context;
        this.bitmap = bitmap;
        this.adId = adId;
        this.adUrl = adUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.dialog_main_ad, null, false);
        ImageButton imgBtn = (ImageButton) mView.findViewById(R.id.dialog_main_ad_img);

        imgBtn.setImageBitmap(bitmap);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用于统计广告点击数
                RequestService mService = new RequestService(mContext);
                // The request is built from adId alone, and its response handler is empty, so the
                // tap gets no success or failure feedback. Each tap, including one made before the
                // delayed dismiss runs, sends another request.
                Map<String, String> params = mService.mainAdParams(adId);
                String url = "https://m.board.example/newService/interface.php?";
                CustomRequest request = new CustomRequest(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }
                }, null, params);
                CustomApplication.getInstance().addRequestQueue(request, Constant.IGNORE_QUEUE);

                //跳转
                StartActivity.startSomeOneActivity(mContext, adUrl, false, true);

                //延迟一点消失弹窗
                Handler mHandler = new Handler();
                // A Handler built with no arguments posts to the thread running onClick, so the
                // dismiss runs there 750 ms after the target screen was requested.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 750);
            }
        });

        ImageButton closeBtn = (ImageButton) mView.findViewById(R.id.dialog_main_ad_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes at once without sending the click-count request or opening the target.
                dismiss();
            }
        });

        setContentView(mView);
        // The window attributes are adjusted after setContentView: centred, screen width, and a
        // height that follows the content.
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With cancelling off, neither the back key nor a tap outside closes the dialog, so the
        // image and the close button are the only ways out.
        setCancelable(false);
    }

}
