/*
 * Holds one wish record in four mutable fields with plain getters and setters; nothing is
 * validated, so negative day counts, a remainDays above maxDays, or a null imgUrl are stored as
 * given.
 */
package com.galravia.android.model;

import com.meituan.robust.ChangeQuickRedirect;

public class WishModel {
	public static ChangeQuickRedirect changeQuickRedirect;
	private int wishId;
	private String imgUrl;
	private int remainDays;
	private int maxDays;
	
	public int getWishId() {
		return wishId;
	}
	public void setWishId(int wishId) {
		this.wishId = wishId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getRemainDays() {
		return remainDays;
	}
	public void setRemainDays(int remainDays) {
		this.remainDays = remainDays;
	}
	public int getMaxDays() {
		return maxDays;
	}
	public void setMaxDays(int maxDays) {
		this.maxDays = maxDays;
	}
}
