/*
 * Binds a list of ImageModel items into fixed-height image cells. An item with an empty image URL
 * becomes a square "+" add slot; any other item shows its image with rounded corners, a GIF badge
 * when flagged, and a delete button. Day or night drawables and overlay colour are chosen from
 * NightModelUtil on each bind. The List given to the constructor is kept by reference, so onMove's
 * reordering and onSwiped's removals also change the caller's list. Deletes and taps go out
 * through ImageRecyclerAdapterListener, which must be set before any cell is clicked.
 */
package com.galravia.android.widget.custom_recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.R;
import com.galravia.android.model.ImageModel;
import com.galravia.android.utils.NightModelUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Collections;
import java.util.List;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ImageViewHold> implements DragMethod {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;
    //图片进行圆角的半径
    private int mRound;
    //列表中图片的高度值
    private int itemHeight;
    private NightModelUtil nightModelUtil;
    //视图列表中的数据
    private List<ImageModel> listData;
    private ImageRecyclerAdapterListener imageRecyclerAdapterListener;

    public void setImageRecyclerAdapterListener(ImageRecyclerAdapterListener listener) {
        imageRecyclerAdapterListener = listener;
    }

    public interface ImageRecyclerAdapterListener {
        void deleteImageModel(ImageModel imageModel);
        void onItemClick(String url);
    }

    /**
     * height is a pixel value applied to every cell's image view when its holder is built.
     */
    public ImageRecyclerAdapter(Context context, int height, List<ImageModel> data) {
        mContext = context;
        nightModelUtil = NightModelUtil.getInstance();
        itemHeight = height;
        listData = data;
        // getDimension returns pixels as a float, and the cast truncates: 7.9 becomes 7.
        mRound = (int) context.getResources().getDimension(R.dimen.corner_image);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public int getItemCount() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2261, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return ((Integer) proxyResult.result).intValue();
        }
        // Counts every item, including any empty-URL add slot.
        return listData.size();
    }

    @Override
    public ImageViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 2262, new Class[]{ViewGroup.class, Integer.TYPE}, ImageViewHold.class);
        if (proxyResult.isSupported) {
            return (ImageViewHold) proxyResult.result;
        }
        // Inflated against parent without attaching, so the RecyclerView does the attach and the
        // layout params are built for it.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_image, parent, false);
        ImageViewHold mHold = new ImageViewHold(mView);
        return mHold;
    }

    @Override
    public void onBindViewHolder(ImageViewHold holder, int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, 2263, new Class[]{ImageViewHold.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Final so the click handlers below act on the item bound now; a recycled holder gets
        // fresh handlers on its next bind.
        final ImageModel mImageModel = listData.get(position);
        Drawable background;
        Drawable drawable;
        //图片的地址
        String path = mImageModel.getImageUrl();
        // Reuses the hierarchy's existing RoundingParams when present and creates new ones
        // otherwise; either way the result is written back near the end of the method.
        RoundingParams roundingParams = holder.hierarchy.getRoundingParams();
        if (TextUtils.isEmpty(path)) {//显示 “+”
            if (nightModelUtil.isNightModel()) {
                background = mContext.getResources().getDrawable(R.drawable.stroke_image_false_n);
                drawable = mContext.getResources().getDrawable(R.mipmap.add_image_icon_n);
            } else {
                background = mContext.getResources().getDrawable(R.drawable.stroke_image_false_d);
                drawable = mContext.getResources().getDrawable(R.mipmap.add_image_icon_d);
            }
            //设置图片没有圆角
            if (roundingParams == null) {
                // Radius 0 must be set explicitly, because a recycled holder may still carry the
                // image radius from an earlier bind.
                roundingParams = RoundingParams.fromCornersRadius(0);
            } else {
                roundingParams.setCornersRadius(0);
            }
            // Clears any image left from an earlier bind of this holder, so only the "+"
            // placeholder shows.
            holder.mDraweeView.setImageURI("");//清空原有的图片
            //去掉gif提示
            holder.gifTv.setVisibility(View.GONE);
            //去掉删除按钮
            holder.deleteBtn.setVisibility(View.GONE);
            // Dropping the listener stops a recycled add slot from deleting the item that the cell
            // showed before.
            holder.deleteBtn.setOnClickListener(null);
        } else {//显示图片
            //设置背景
            if (nightModelUtil.isNightModel()) {
                background = mContext.getResources().getDrawable(R.drawable.stroke_image_true_n);
            } else {
                background = mContext.getResources().getDrawable(R.drawable.stroke_image_true_d);
            }
            //设置占位图片
            drawable = new ColorDrawable(Color.TRANSPARENT);
            //设置图片圆角角度
            if (roundingParams == null) {
                roundingParams = RoundingParams.fromCornersRadius(mRound);
            } else {
                roundingParams.setCornersRadius(mRound);
            }
            holder.mDraweeView.setImageURI(path);
            //设置gif提示
            holder.gifTv.setVisibility(mImageModel.isGIF() ? View.VISIBLE : View.GONE);
            //显示删除按钮
            holder.deleteBtn.setVisibility(View.VISIBLE);
            // Passes the bound model rather than a position, so the listener has to find the item
            // in the list and remove it.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2266, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    imageRecyclerAdapterListener.deleteImageModel(mImageModel);
                }
            });
        }
        //设置背景
        holder.mDraweeView.setBackground(background);
        // CENTER keeps the "+" icon at its own size instead of stretching it to the cell.
        holder.hierarchy.setPlaceholderImage(drawable, ScalingUtils.ScaleType.CENTER);
        int intColor;
        if (nightModelUtil.isNightModel()) {
            intColor = R.color.emoji_bg_n;
        } else {
            intColor = R.color.emoji_bg_d;
        }
        // Fresco paints the overlay colour outside the rounded corners; it is matched to the day
        // or night background so the corners look cut away.
        roundingParams.setOverlayColor(mContext.getResources().getColor(intColor));
        holder.hierarchy.setRoundingParams(roundingParams);
        // Both kinds of cell report taps; for the add slot the URL passed on is null or empty.
        holder.mDraweeView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2267, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                imageRecyclerAdapterListener.onItemClick(mImageModel.getImageUrl());
            }
        });
    }

    /**
     * Non-static inner class so it can read the adapter's itemHeight; it caches the views that
     * onBindViewHolder fills.
     */
    class ImageViewHold extends RecyclerView.ViewHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private SimpleDraweeView mDraweeView;
        private GenericDraweeHierarchy hierarchy;
        private ImageButton deleteBtn;
        private TextView gifTv;

        public ImageViewHold(View itemView) {
            super(itemView);
            mDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.item_recycler_image_drawee);
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mDraweeView.getLayoutParams();
            // The cast requires the image view's parent to be a RelativeLayout; the height is
            // written into its existing layout params.
            mParams.height = itemHeight;
            //设置这个才能又更深层次的设置圆角效果
            hierarchy = mDraweeView.getHierarchy();
            gifTv = (TextView) itemView.findViewById(R.id.item_recycler_image_tv);
            deleteBtn = (ImageButton) itemView.findViewById(R.id.item_recycler_image_btn);
        }
    }

    /**
     * recyclerView数据的移动
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (PatchProxy.proxy(new Object[]{new Integer(fromPosition), new Integer(toPosition)}, this, changeQuickRedirect, false, 2264, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A move onto an empty-URL item is refused and leaves the list and view unchanged, so a
        // drag cannot push the add slot out of its place.
        if (TextUtils.isEmpty(listData.get(toPosition).getImageUrl())) {
            return;
        }
        // Moves one item by swapping neighbours step by step: from 1 to 3 swaps (1,2) then (2,3),
        // so item 1 lands at 3 and items 2 and 3 shift up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(listData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(listData, i, i - 1);
            }
        }
        // A single move notice matches the net effect of the swap chain.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * recyclerView中的数据删除
     */
    @Override
    public void onSwiped(int position) {
        if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 2265, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Also shrinks the caller's list, since it is the same List object.
        listData.remove(position);
        // Rebinds every cell instead of animating one removal, which also refreshes positions for
        // later drags.
        notifyDataSetChanged();
    }
}
