/*
 * Builds drawables and color lists for views. The first is a rectangle whose fill fades along a
 * cubic curve from transparent to a base color, toward the edge named by a gravity; the other two
 * are state-dependent color lists derived from one tint color. The gradient method caches each
 * drawable it builds under a key made from its arguments and hands out copies from the cache on
 * repeat calls. The color lists map enabled, checked and pressed states to colors, and their
 * entries are matched in order. Each public method first lets PatchProxy return a supported
 * replacement result.
 */
package com.galravia.android.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ScrimUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * These attributes are negated in the state sets below to require that a state be absent.
     */
    private static final int ENABLE_ATTR = android.R.attr.state_enabled;
    private static final int CHECKED_ATTR = android.R.attr.state_checked;
    private static final int PRESSED_ATTR = android.R.attr.state_pressed;

    /**
     * Holds up to 10 drawables. Repeated calls with the same arguments return a separate Drawable
     * built from the cached one's state.
     */
    private static final LruCache<Integer, Drawable> cubicGradientScrimCache = new LruCache<>(10);

    private ScrimUtil() {
    }

    public static Drawable makeCubicGradientScrimDrawable(int baseColor, int numStops, int gravity) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{baseColor, numStops, gravity}, null, changeQuickRedirect, true, 1945, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Drawable.class);
        if (proxyResult.isSupported) {
            return (Drawable) proxyResult.result;
        }
        // The key combines the three arguments with a 31 multiplier; e.g. baseColor 0, numStops 3
        // and gravity 80 give (0*31+3)*31+80 = 173. It is computed before numStops is clamped, so
        // 0, 1 and 2 stops use separate cache entries.
        int cacheKey = baseColor;
        cacheKey = 31 * cacheKey + numStops;
        cacheKey = 31 * cacheKey + gravity;

        Drawable cachedDrawable = cubicGradientScrimCache.get(cacheKey);
        if (cachedDrawable != null) {
            // mutate gives the copy its own state, so changing its bounds or alpha does not affect
            // the cached drawable or other copies.
            return cachedDrawable.getConstantState().newDrawable().mutate();
        }

        // At least two stops are needed; with one, numStops - 1 would be zero and the position x
        // below would divide by zero.
        numStops = Math.max(numStops, 2);

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());

        final int[] stopColors = new int[numStops];

        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);

        // Each stop keeps the base RGB and scales the base alpha by x cubed, with x spaced evenly
        // from 0 to 1; e.g. 3 stops and alpha 255 give x of 0, 0.5 and 1, opacities of 0, 0.125
        // and 1, and alphas of 0, 31 and 255.
        for (int i = 0; i < numStops; i++) {
            float x = i * 1.f / (numStops - 1);
            float opacity = Math.max(0, Math.min(1, (float) Math.pow(x, 3)));
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        final float x0, y0, x1, y1;

        // The gradient runs from the transparent first stop at (x0, y0) to the opaque last stop at
        // (x1, y1), given as fractions of the size. RIGHT puts the opaque end at the right edge,
        // LEFT puts it at the left, and no horizontal gravity keeps x constant.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                x0 = 0;
                x1 = 1;
                break;
            case Gravity.LEFT:
                x0 = 1;
                x1 = 0;
                break;
            default:
                x0 = 0;
                x1 = 0;
                break;
        }

        // Likewise, BOTTOM makes the scrim opaque at the bottom edge and TOP at the top; e.g.
        // gravity BOTTOM alone gives a vertical fade from clear at the top to the base color at
        // the bottom.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                y0 = 0;
                y1 = 1;
                break;
            case Gravity.TOP:
                y0 = 1;
                y1 = 0;
                break;
            default:
                y0 = 0;
                y1 = 0;
                break;
        }

        // The shader is rebuilt whenever the drawable is resized, scaling the fractional endpoints
        // to pixels; null positions spread the stops evenly, and CLAMP extends the end colors
        // beyond the endpoints.
        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{width, height}, this, changeQuickRedirect, false, 1948, new Class[]{Integer.TYPE, Integer.TYPE}, Shader.class);
                if (proxyResult.isSupported) {
                    return (Shader) proxyResult.result;
                }
                return new LinearGradient(
                        x0 * width, y0 * height,
                        x1 * width, y1 * height,
                        stopColors,
                        null,
                        Shader.TileMode.CLAMP
                );
            }
        });

        // The original goes into the cache and is returned to this first caller, while later
        // callers get copies.
        cubicGradientScrimCache.put(cacheKey, paintDrawable);

        return paintDrawable;
    }


    /**
     * With a fully opaque tint, subtracting 0xAA000000 leaves alpha 0x55 and subtracting
     * 0x99000000 leaves 0x66, with RGB unchanged; the CHECKED entry ORs in 0xFF000000 to force
     * full opacity whatever the tint's alpha.
     */
    public static ColorStateList generateThumbColorWithTintColor(int tintColor) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tintColor}, null, changeQuickRedirect, true, 1946, new Class[]{Integer.TYPE}, ColorStateList.class);
        if (proxyResult.isSupported) {
            return (ColorStateList) proxyResult.result;
        }
        // ColorStateList uses the first state set that matches, so more specific sets such as
        // disabled-and-checked must come before broader ones such as disabled alone.
        return new ColorStateList(
                new int[][]{
                        new int[]{-ScrimUtil.ENABLE_ATTR, ScrimUtil.CHECKED_ATTR},
                        new int[]{-ScrimUtil.ENABLE_ATTR},
                        new int[]{ScrimUtil.PRESSED_ATTR, -ScrimUtil.CHECKED_ATTR},
                        new int[]{ScrimUtil.PRESSED_ATTR, ScrimUtil.CHECKED_ATTR},
                        new int[]{ScrimUtil.CHECKED_ATTR},
                        new int[]{-ScrimUtil.CHECKED_ATTR}
                },
                new int[]{
                        // DISABLED CHECKED
                        tintColor - 0xAA000000,
                        // DISABLED
                        -4539718,
                        // PRESSED UNCHECKED
                        tintColor - 0x99000000,
                        // PRESSED CHECKED
                        tintColor - 0x99000000,
                        // CHECKED
                        0xFF000000 | tintColor,
                        // UNCHECKED
                        -1118482
                }
        );
    }

    /**
     * With a fully opaque tint, subtracting 0xE1000000 leaves alpha 0x1E and subtracting
     * 0xD0000000 leaves 0x2F over the tint's RGB; the disabled, pressed-unchecked and unchecked
     * states use black at alpha 0x10 or 0x20 whatever the tint.
     */
    public static ColorStateList generateBackColorWithTintColor(int tintColor) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tintColor}, null, changeQuickRedirect, true, 1947, new Class[]{Integer.TYPE}, ColorStateList.class);
        if (proxyResult.isSupported) {
            return (ColorStateList) proxyResult.result;
        }
        // Order decides the result: a disabled checked view matches the first set even though it
        // also matches the second, and an enabled, checked, pressed view matches the third set
        // before the plain checked one.
        return new ColorStateList(
                new int[][]{
                        new int[]{-ScrimUtil.ENABLE_ATTR, ScrimUtil.CHECKED_ATTR},
                        new int[]{-ScrimUtil.ENABLE_ATTR},
                        new int[]{ScrimUtil.CHECKED_ATTR, ScrimUtil.PRESSED_ATTR},
                        new int[]{-ScrimUtil.CHECKED_ATTR, ScrimUtil.PRESSED_ATTR},
                        new int[]{ScrimUtil.CHECKED_ATTR},
                        new int[]{-ScrimUtil.CHECKED_ATTR}
                },
                new int[]{
                        // DISABLED CHECKED
                        tintColor - 0xE1000000,
                        // DISABLED
                        0x10000000,
                        // PRESSED CHECKED
                        tintColor - 0xD0000000,
                        // PRESSED UNCHECKED
                        0x20000000,
                        // CHECKED
                        tintColor - 0xD0000000,
                        // UNCHECKED
                        0x20000000,
                }
        );
    }
}
