/*
 * Lets the user crop the image whose URI arrives as the intent's data. The crop is written as a
 * JPEG into the app cache directory, and the account screen named by the "className" extra is then
 * started with that file's URI as its data. The cancel button starts the same screen without data.
 * onCreate must call initView before setImageSrc, because clipViewLayout is only assigned inside
 * initView.
 */
package com.galravia.android.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galravia.android.R;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.widget.avatar_clip.ClipViewLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends BaseActivity {
	private ClipViewLayout clipViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
        initView();
        nightModel(false);
        // clipViewLayout was assigned by the initView call above, so this line has to stay after
        // it.
        clipViewLayout.setImageSrc(getIntent().getData());
	}
	 
	 
	@Override
	public void initView() {
		super.initView();

        titleTv.setText(getString(R.string.clipTitle));

        // The default right button is swapped for a text button that cancels cropping.
        navLayout.removeView(rightBtn);
        addRightTextButton(getString(R.string.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops repeated taps from starting the target screen
                // more than once.
                v.setEnabled(false);
                startAccountActivity(null);
            }
        });

		clipViewLayout = (ClipViewLayout)findViewById(R.id.clipViewLayout);
		Button completeBtn = (Button)findViewById(R.id.clip_complete);
		completeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generateUriAndReturn();
			}
		});
	}

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
    }

    private void generateUriAndReturn(){
		// When clip returns null, nothing is saved or started and the user stays on this screen.
		Bitmap zoomedCropBitmap = clipViewLayout.clip();
		if (zoomedCropBitmap != null){
			/**
			 * 保存图像至本地
			 */
			File mFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
			Uri mSaveUri = Uri.fromFile(mFile);

			if (mSaveUri != null) {
				OutputStream outputStream = null;
				try {
					outputStream = getContentResolver().openOutputStream(mSaveUri);
					if (outputStream != null) {
						// Quality 100 is the highest JPEG setting.
						zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Reached after the write attempt whether or not it succeeded, since an
				// IOException is only printed.
				startAccountActivity(mSaveUri);
			}
		}
		
	}

    /**
     * Only the simple names of AccountActivity and AccountSetActivity map to a target; any other
     * value starts nothing. CLEAR_TOP closes the activities stacked above an existing instance of
     * the target, this one included.
     */
    private void startAccountActivity(Uri uri) {
        Intent mIntent = null;

        String className = getIntent().getStringExtra("className");

        if (className.equals(AccountActivity.class.getSimpleName())) {
            mIntent = new Intent(this, AccountActivity.class);
        } else if (className.equals(AccountSetActivity.class.getSimpleName())) {
            mIntent = new Intent(this, AccountSetActivity.class);
        }

        if (mIntent != null) {
            if (uri != null) {
                mIntent.setData(uri);
            }
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
    }
	 
}
