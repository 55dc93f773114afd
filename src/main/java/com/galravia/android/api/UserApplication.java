/*
 * Keeps process-wide state: a list of favourite board ids and a first-load flag, both readable and
 * writable by any component holding the Application.
 */
package com.galravia.android.api;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class UserApplication extends Application {
	/**
	 * getFavBoardIds returns this list itself, so changes callers make to it show here.
	 */
	private List favBoardIds = new ArrayList();
	private boolean firstLoad = true;

	public void addFavBoardId(int id) {
		favBoardIds.add(id);
	}

	public List getFavBoardIds() {
		return favBoardIds;
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void removeFavBoardId(int id) {
		// remove by value, not by index
		favBoardIds.remove(Integer.valueOf(id));
	}

	/**
	 * Stores the given list reference directly.
	 */
	public void setFavBoardIds(List favBoardIds) {
		this.favBoardIds = favBoardIds;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}
	
	
	
}
