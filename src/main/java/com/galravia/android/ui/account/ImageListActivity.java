/*
 * Album picker that lists the picture folders read by PickPictureHelper, each with how many of its
 * images are already selected. Tapping a folder opens PickImageActivity with that folder's paths
 * and the current selection. A "maxCount" of 0 means single-pick style: there is no complete
 * button, and results returned from the child are ignored. Otherwise selectedList is kept across
 * folders, and the complete button returns it as RESULT_OK. The counts rely on folder index i
 * being the same in pictureTotalList and in pickPictureHelper.getChildPathList(i).
 */
package com.galravia.android.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.ImageListAdapter;
import com.galravia.android.model.MutatePictureTotal;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.utils.Tools;
import com.mylhyl.pickpicture.PickPictureCallback;
import com.mylhyl.pickpicture.PickPictureHelper;
import com.mylhyl.pickpicture.PictureTotal;

import java.util.ArrayList;
import java.util.List;

public class ImageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout mLayout;
    private ListView mListView;

    private ImageListAdapter mAdapter;

    /**
     * One entry per folder, in the same order as the helper's folder indexes.
     */
    private List<MutatePictureTotal> pictureTotalList;
    private PickPictureHelper pickPictureHelper;

    private int maxCount;
    /**
     * The shared selection; it is sent to each child screen and refilled from its result.
     */
    private ArrayList<String> selectedList;
    private boolean singleStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);

        Intent mIntent = getIntent();
        maxCount = mIntent.getIntExtra("maxCount", 0);
        // A missing extra also yields 0, which selects single-pick style.
        singleStyle = (maxCount == 0);

        selectedList = new ArrayList<>();
        ArrayList<String> imageList = mIntent.getStringArrayListExtra("selectedList");
        if (imageList != null) selectedList.addAll(imageList);

        pictureTotalList = new ArrayList<>();

        // initView reads singleStyle, so maxCount must be parsed before this call.
        initView();

        nightModel(false);

        pickPictureHelper = PickPictureHelper.readPicture(this, new PickPictureCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<PictureTotal> list) {
                // Example: if a folder holds paths a, b and c, and selectedList is [b, c, x], its
                // selected count is 2.
                for (int i = 0; i < list.size(); i++) {
                    MutatePictureTotal mutatePictureTotal = new MutatePictureTotal(list.get(i));

                    int selectedCount = 0;

                    ArrayList<String> childList = (ArrayList<String>) pickPictureHelper.getChildPathList(i);
                    for (int j = 0; j < childList.size(); j++) {
                        String imageUri = childList.get(j);
                        if (selectedList.contains(imageUri)) {
                            ++selectedCount;
                        }
                    }

                    mutatePictureTotal.setSelectedCount(selectedCount);

                    pictureTotalList.add(mutatePictureTotal);
                }

                // The adapter is only created here, once the folders have been read.
                mAdapter = new ImageListAdapter(getBaseContext(), pictureTotalList);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        titleTv.setText(getResources().getString(R.string.selectAlbum));

        // Both branches drop the default right button; only multi-pick adds the complete button
        // that returns the selection.
        if (singleStyle) {
            navLayout.removeView(rightBtn);
        } else {
            navLayout.removeView(rightBtn);
            addRightTextButton(getString(R.string.complete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.putStringArrayListExtra("selectedList", selectedList);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            });
        }

        mLayout = (LinearLayout) findViewById(R.id.imageList_layout);
        mListView = (ListView) findViewById(R.id.avatar_lv);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        nightModelUtil.dividerDrawable(mListView, R.drawable.item_custom_line_d, R.drawable.item_custom_line_n);
        nightModelUtil.backgroundColor(mListView, R.color.white, R.color.item_normal_n);

        // Redraws the rows so they pick up the new mode's colors.
        if (modeChanged) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used as the folder index for both the helper and pictureTotalList.
        ArrayList<String> childList = (ArrayList<String>) pickPictureHelper.getChildPathList(position);
        PictureTotal pictureTotal = pictureTotalList.get(position);

        Intent mIntent = new Intent(this, PickImageActivity.class);
        Bundle bundle = new Bundle();

        String className = getIntent().getStringExtra("className");
        // "unknown" is forwarded when the caller supplied no className.
        if (className == null) className = "unknown";

        bundle.putString("className", className);
        // maxCount is forwarded so the child screen uses the same pick mode.
        bundle.putInt("maxCount", maxCount);
        bundle.putString("navTitle", Tools.photoFoldName(pictureTotal.getFolderName()));
        bundle.putStringArrayList("childList", childList);
        bundle.putStringArrayList("selectedList", selectedList);

        mIntent.putExtra("childData", bundle);

        // Request code 1 is not checked in onActivityResult.
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In multi-pick mode, the child's returned list becomes the selection, and every folder's
        // count is recomputed against it.
        if (singleStyle == false) {
            ArrayList<String> newList = data.getStringArrayListExtra("selectedList");
            // Clearing and refilling keeps the same ArrayList object that the complete button
            // returns.
            selectedList.clear();
            selectedList.addAll(newList);

            for (int i = 0; i < pictureTotalList.size(); i++) {
                MutatePictureTotal mutatePictureTotal = pictureTotalList.get(i);

                int selectedCount = 0;

                ArrayList<String> childList = (ArrayList<String>) pickPictureHelper.getChildPathList(i);
                for (int j = 0; j < childList.size(); j++) {
                    String imageUri = childList.get(j);
                    if (selectedList.contains(imageUri)) {
                        ++selectedCount;
                    }
                }

                mutatePictureTotal.setSelectedCount(selectedCount);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

}
