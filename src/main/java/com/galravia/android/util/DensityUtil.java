package com.galravia.android.util;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels, rounded to the nearest pixel. */
	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 28 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
