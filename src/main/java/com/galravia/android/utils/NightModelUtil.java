/*
 * Chooses between day and night resources for views, based on one shared flag held by a lazily
 * created single instance. refreshNightModel sets the flag. Each styling method reads the flag,
 * resolves the chosen resource ID through the view's Resources and applies the result, skipping
 * null views. A flag change affects only later calls, so views styled earlier keep their old look
 * until they are styled again. getInstance and every styling method first pass their arguments to
 * PatchProxy and return early when it reports a patch as supported.
 */
package com.galravia.android.utils;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.Field;

public class NightModelUtil {
    /**
     * Hot-patch hook passed to each PatchProxy.proxy call; when the returned result has
     * isSupported set, the method skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static NightModelUtil instance = null;

    /**
     * Starts false, so day resources are chosen until refreshNightModel(true) is called.
     */
    private boolean nightModel;

    private NightModelUtil() {

    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two copies with
     * separate flags; a patched result is returned unchanged.
     */
    public synchronized static NightModelUtil getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, null, changeQuickRedirect, true, 1926, new Class[]{}, NightModelUtil.class);
        if (proxyResult.isSupported) {
            return (NightModelUtil) proxyResult.result;
        }
        if (instance == null) {
            instance = new NightModelUtil();
        }
        return instance;
    }

    /**
     * Only stores the flag; nothing is restyled here, so callers must run the styling methods
     * again on views already shown.
     */
    public void refreshNightModel(boolean nightModel) {
        this.nightModel = nightModel;
    }

    public boolean isNightModel() {
        return nightModel;
    }

    public void backgroundColor(View view, int dayColor, int nightColor) {
        if (PatchProxy.proxy(new Object[]{view, dayColor, nightColor}, this, changeQuickRedirect, false, 1927, new Class[]{View.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view != null) {
            // Both arguments are color resource IDs, not color values. With the flag on,
            // (R.color.a, R.color.b) resolves R.color.b, and getColor throws
            // Resources.NotFoundException for an ID that is not a resource.
            dayColor = nightModel ? nightColor : dayColor;
            view.setBackgroundColor(view.getResources().getColor(dayColor));
        }
    }

    public void backgroundDrawable(View view, int dayResId, int nightResId) {
        if (PatchProxy.proxy(new Object[]{view, dayResId, nightResId}, this, changeQuickRedirect, false, 1928, new Class[]{View.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view != null) {
            int res = nightModel ? nightResId : dayResId;
            view.setBackgroundDrawable(view.getResources().getDrawable(res));
        }
    }

    public void setImageDrawable(ImageView view, int dayResId, int nightResId) {
        if (PatchProxy.proxy(new Object[]{view, dayResId, nightResId}, this, changeQuickRedirect, false, 1929, new Class[]{ImageView.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view != null) {
            int res = nightModel ? nightResId : dayResId;
            view.setImageDrawable(view.getResources().getDrawable(res));
        }
    }

    public void textColor(TextView view, int dayColor, int nightColor) {
        if (PatchProxy.proxy(new Object[]{view, dayColor, nightColor}, this, changeQuickRedirect, false, 1930, new Class[]{TextView.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view != null) {
            dayColor = nightModel ? nightColor : dayColor;
            view.setTextColor(view.getResources().getColor(dayColor));
        }
    }

    public void textSelectedColor(TextView view, int dayResId, int nightResId) {
        if (PatchProxy.proxy(new Object[]{view, dayResId, nightResId}, this, changeQuickRedirect, false, 1931, new Class[]{TextView.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view != null) {
            int res = nightModel ? nightResId : dayResId;
            // Uses a color state list rather than a single color, so the text color can follow
            // view states such as selected.
            view.setTextColor(view.getResources().getColorStateList(res));
        }
    }

    /**
     * Ignores the night flag and always installs shape_cursor by writing TextView's private
     * mCursorDrawableRes field through reflection. Any failure, such as the field being absent on
     * a platform version or editText being null, is caught, and the cursor keeps its previous
     * drawable.
     */
    public void editTextCursorColor(EditText editText) {
        if (PatchProxy.proxy(new Object[]{editText}, this, changeQuickRedirect, false, 1932, new Class[]{EditText.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(editText, R.drawable.shape_cursor);
        } catch (Exception ignored) {
        }
    }

    public void dividerDrawable(ListView view, int dayResId, int nightResId) {
        if (PatchProxy.proxy(new Object[]{view, dayResId, nightResId}, this, changeQuickRedirect, false, 1933, new Class[]{ListView.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view != null) {
            dayResId = nightModel ? nightResId : dayResId;
            view.setDivider(view.getResources().getDrawable(dayResId));
            // Set after setDivider so the line_height dimension replaces whatever height the new
            // drawable brought; getDimension returns pixels, and the cast drops the fraction.
            int divideHeight = (int) view.getResources().getDimension(R.dimen.line_height);
            view.setDividerHeight(divideHeight);
        }
    }

    public void hintTextColor(EditText editText, int dayColor, int nightColor) {
        if (PatchProxy.proxy(new Object[]{editText, dayColor, nightColor}, this, changeQuickRedirect, false, 1934, new Class[]{EditText.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (editText != null) {
            dayColor = nightModel ? nightColor : dayColor;
            editText.setHintTextColor(editText.getResources().getColor(dayColor));
        }
    }

    public void setCompoundDrawables(TextView textView, int dayResId, int nightResId, int gravity) {
        if (PatchProxy.proxy(new Object[]{textView, dayResId, nightResId, gravity}, this, changeQuickRedirect, false, 1935, new Class[]{TextView.class, int.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (textView != null) {
            int res = nightModel ? nightResId : dayResId;
            Drawable drawable = textView.getResources().getDrawable(res);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Only the exact LEFT, TOP, RIGHT or BOTTOM values match; START, END or combined
            // gravities fall through and leave the view unchanged. Each case replaces all four
            // slots, which clears the other three sides.
            switch (gravity) {
                case Gravity.LEFT:
                    textView.setCompoundDrawables(drawable, null, null, null);
                    break;
                case Gravity.TOP:
                    textView.setCompoundDrawables(null, drawable, null, null);
                    break;
                case Gravity.RIGHT:
                    textView.setCompoundDrawables(null, null, drawable, null);
                    break;
                case Gravity.BOTTOM:
                    textView.setCompoundDrawables(null, null, null, drawable);
                    break;
            }
        }
    }

}
