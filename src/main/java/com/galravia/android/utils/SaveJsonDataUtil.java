/*
 * Keeps a most-recent-first list of up to ten distinct, non-empty record strings, stored as a
 * single JSON array string through ConfigurationManager. saveRecordData reads the current list
 * with getSaveRecordData, puts the new record at the front, trims the list and writes the array
 * back.
 */
package com.galravia.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SaveJsonDataUtil {
	public static ChangeQuickRedirect changeQuickRedirect;
	private Context mContext;

	public SaveJsonDataUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 人性化数据 （去重，排序）
	 */
	public void saveRecordData(String record) {
		// When a Robust patch is registered for this method, the patched code runs and the body
		// below is skipped.
		if (PatchProxy.proxy(new Object[] { record }, this, changeQuickRedirect,
				false, 1890, new Class[] { String.class }, Void.TYPE).isSupported) {
			return;
		}
		if (TextUtils.isEmpty(record))
			return;
		List<String> recordList = getSaveRecordData();
		// A duplicate is removed first, so inserting at index 0 moves it to the front; for
		// example, [a, b, c] saving b gives [b, a, c].
		if (recordList.contains(record)) {
			recordList.remove(record);
		}
		recordList.add(0, record);
		// remove(10) is the int-index overload, so the oldest entries are dropped until ten
		// remain.
		while (recordList.size() > 10) {
			recordList.remove(10);
		}


		JSONArray mJsonArray = new JSONArray();

		for (int i = 0; i < recordList.size(); i++) {
			String mRecord = recordList.get(i);
			mJsonArray.put(mRecord);
		}
		final ConfigurationManager cManager = new ConfigurationManager(mContext);
		cManager.manageSearchRecord(mJsonArray.toString());


	}

	/**
	 * 注意可能存在性能的问题，如果数据很多情况下，使用由封装在内存的中方法
	 */
	public List<String> getSaveRecordData() {
		PatchProxyResult result = PatchProxy.proxy(new Object[] {}, this,
				changeQuickRedirect, false, 1891, new Class[] {}, List.class);
		if (result.isSupported) {
			return (List<String>) result.result;
		}
		final ConfigurationManager cManager = new ConfigurationManager(mContext);
		String recordString = cManager.manageSearchRecord(null);

		List<String> returnList = new ArrayList<String>();
		if (!TextUtils.isEmpty(recordString)) {

			try {
				// Malformed JSON throws here before any entry is added, so the method returns an
				// empty list; empty elements are skipped below.
				JSONArray jsonArray = new JSONArray(recordString);
				String record = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					record = jsonArray.optString(i, "");
					if (!TextUtils.isEmpty(record))
						returnList.add(record);
				}
			} catch (JSONException e) {

			}
		}
		return returnList;

	}

}
