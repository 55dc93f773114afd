/*
 * Caches a string in ConfigurationManager's theme data with the save time in milliseconds and a
 * '#' in front of it. It later reads the string back and parses it as JSON into a list through
 * ParseJsonData.parseTheme, but only while the save is under one day old.
 */
package com.galravia.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galravia.android.service.ParseJsonData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 缓存主题帖数据的工具类 Desc
 */
public class SaveThemeDataUtil {
	
	private Context context;
	
	public SaveThemeDataUtil(Context context){
		this.context=context;
	}
	
	public void saveThemeData(String saveContent){
		ConfigurationManager bean=new ConfigurationManager(context);
		long currentTime=System.currentTimeMillis();
		// The stored form is "<millis>#<content>", for example "5000#{...}" when the current time
		// is 5000 ms.
		bean.setThemeData(String.valueOf(currentTime)+"#"+saveContent);
	}
	
	/**
	 * 获取之前保存的数据，超过一天或解析失败时返回null
	 */
	public ArrayList<Map> getSaveThemeData(){
		try {
			ConfigurationManager bean = new ConfigurationManager(context);
			String themeData=bean.themeData();
			if(!TextUtils.isEmpty(themeData)){
				// The limit of 2 splits only at the first '#', so any '#' inside the JSON content
				// stays whole in dataArray[1].
				String[] dataArray=themeData.split("#", 2);
				long saveTime=Long.parseLong(dataArray[0]);
				long nowTime=System.currentTimeMillis();
				// 24 hours is 86,400,000 ms, which still fits in an int.
				long okInterval=1000*60*60*24;
				
				if(nowTime-saveTime<okInterval){
					JSONObject json=new JSONObject(dataArray[1]);
					ArrayList<Map> list=ParseJsonData.parseTheme(json);
					if(list.size()!=0){
						return list;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returned when nothing is stored, the data is a day old or more, the parsed list is
		// empty, or any step throws, such as a non-numeric time prefix.
		return null;
	}

}
