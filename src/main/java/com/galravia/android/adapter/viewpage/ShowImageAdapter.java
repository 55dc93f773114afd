/*
 * Builds one full-screen page per image URL for a ViewPager, inflating each page fresh and loading
 * its image through Fresco into a zoomable photo view. Every page reports to a single listener: a
 * tap asks to close, a vertical drag inside the pan group passes its Y offset, and each load ends
 * with a result message. The listener is called without null checks, so it must be set before the
 * pager creates pages.
 */
package com.galravia.android.adapter.viewpage;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.galravia.android.R;
import com.galravia.android.widget.FingerPanGroup;

import java.util.List;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/*
 * 预览图片
 */
public class ShowImageAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> listData;
    private ShowImageAdapterListener showImageAdapterListener;

    public ShowImageAdapter(Context mContext, List<String> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    public void setShowImageAdapterListener(ShowImageAdapterListener showImageAdapterListener) {
        this.showImageAdapterListener = showImageAdapterListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so changes to the list always show.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, because instantiateItem returns the view it
        // added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_show_image, null);
        FingerPanGroup fingerPanGroup = (FingerPanGroup) mView.findViewById(R.id.item_showImage_fingerGroup);
        //将上下拖动的位移传给监听者
        fingerPanGroup.setOnAlphaChangeListener(new FingerPanGroup.onAlphaChangedListener() {
            // Alpha changes from the pan group are ignored, and only the vertical translation is
            // forwarded.
            @Override
            public void onAlphaChanged(float alphaFloat) {

            }

            @Override
            public void onTranslationYChanged(float translationY) {
                showImageAdapterListener.onTranslationYChanged(translationY);
            }
        });
        final PhotoDraweeView draweeView = (PhotoDraweeView) mView.findViewById(R.id.item_showImage_iv);
        draweeView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                showImageAdapterListener.finishView();
            }
        });
        showImageLoadImage(draweeView, listData.get(position));
        // The view has to be added to the container here, because destroyItem later removes this
        // same object.
        container.addView(mView);
        return mView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    private void showImageLoadImage(final PhotoDraweeView draweeView, String url) {
        PipelineDraweeControllerBuilder mController = Fresco.newDraweeControllerBuilder();
        mController.setUri(Uri.parse(url));
        mController.setAutoPlayAnimations(true);
        // Passing the old controller lets Fresco reuse it instead of attaching a fresh one to this
        // view.
        mController.setOldController(draweeView.getController());

        mController.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                super.onFinalImageSet(id, info, anim);
                // A final image with no info counts as a failure and is reported with the same
                // message as onFailure.
                if (info == null) {
                    showImageAdapterListener.imageLoadResult(mContext.getString(R.string.imageLoadFail));
                } else {
                    // Sizes the zoomable view to the decoded width and height so that scaling
                    // follows the image's aspect.
                    draweeView.update(info.getWidth(), info.getHeight());
                    // A null reason signals that the image loaded.
                    showImageAdapterListener.imageLoadResult(null);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                showImageAdapterListener.imageLoadResult(mContext.getString(R.string.imageLoadFail));
            }
        });
        draweeView.setController(mController.build());
    }

    public interface ShowImageAdapterListener {
        void finishView();

        void onTranslationYChanged(float translationY);

        /**
         * Receives a failure message, or null when the load succeeded.
         */
        void imageLoadResult(String reason);//加载失败原因
    }
}
