/*
 * Records which topic ids have been read in a single SQLite table, with the time each was stored.
 * addReadTopic inserts an id once, judgeTopicRead reports which of a list of ids are read, and
 * deleteTopicTableData prunes rows older than seven days. Every operation opens the database and
 * closes it again before returning.
 */
package com.galravia.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "libaLife.db";
	private static final String TABLE_NAME = "topicInfo";
	private static final String KEY_TOPICID = "topicId";
	private static final String KEY_ISREAD = "isRead";
	private static final String KEY_STOREDATE = "storeDate";
	public static ChangeQuickRedirect changeQuickRedirect;
	private static DatabaseHelper mInstance = null;
	
	public DatabaseHelper(Context mContext) {
		// Version 1 with an empty onUpgrade, so raising the version changes no schema.
		super(mContext, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(PatchProxy.proxy(new Object[]{db}, this, changeQuickRedirect, false, 274, new Class[]{SQLiteDatabase.class}, Void.TYPE).isSupported) {
			return;
		}
		String CREATE__TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME;
		CREATE__TABLE += "(id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		CREATE__TABLE += KEY_TOPICID + " INTEGER, ";
		CREATE__TABLE += KEY_ISREAD + " INTEGER, ";
		CREATE__TABLE += KEY_STOREDATE + " BIGINT)";
		db.execSQL(CREATE__TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Lazily creates one shared helper under the class lock; the Context passed on the first call
	 * is the one kept, and later ones are ignored.
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 275, new Class[]{Context.class}, DatabaseHelper.class);
		if(result.isSupported) {
			return (DatabaseHelper)result.result;
		}
		if(mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}
	
	public void addReadTopic(int topicId) {
		if(PatchProxy.proxy(new Object[]{topicId}, this, changeQuickRedirect, false, 276, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
			return;
		}
		// Skips ids already stored, so each topic gets at most one row from this method.
		if(topicIsRead(topicId)) return;
		String sql = "insert into ";
		sql += TABLE_NAME;
		sql += "(" + KEY_TOPICID + ", " + KEY_ISREAD + ", " + KEY_STOREDATE + ")";
		sql += " values (" + topicId + ", 1, " + System.currentTimeMillis() + ")";
		// topicIsRead closed the database, so a fresh handle is opened for the insert.
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	private boolean topicIsRead(int topicId) {
		PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{topicId}, this, changeQuickRedirect, false, 277, new Class[]{Integer.TYPE}, Boolean.TYPE);
		if(proxyResult.isSupported) {
			return (Boolean)proxyResult.result;
		}
		// Stays false if the query throws, so a database error reads as unread.
		boolean result = false;
		String sql = "select * from " + TABLE_NAME + " where " + KEY_TOPICID + "=?";
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(topicId)});  
			if(cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
			db.close();
		} catch(Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Example: {"3","5","8"} with 3 and 8 stored returns "[3,8]"; no matches or an empty array
	 * return null, and a single non-numeric id makes the whole call return null.
	 */
	public String judgeTopicRead(String[] topicArray) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{topicArray}, this, changeQuickRedirect, false, 278, new Class[]{String[].class}, String.class);
		if(result.isSupported) {
			return (String)result.result;
		}
		StringBuilder readTopic = new StringBuilder("[");
		try {
			for(String topicId : topicArray) {
				if(topicIsRead(Integer.parseInt(topicId))) {
					// Length 1 means only the opening bracket is present, so the first match goes
					// in without a comma.
					if(readTopic.length()==1) {
						readTopic.append(topicId);
					} else {
						readTopic.append(",").append(topicId);
					}
				}
			}
			if(readTopic.length()!=1) {
				readTopic.append("]");
				return readTopic.toString();
			} else {
				return null;
			}
		} catch(NumberFormatException e) {
			return null;
		}
	}
	
	public void deleteTopicTableData() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 279, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Seven days is 604,800,000 ms, which still fits in int arithmetic before being subtracted
		// from the long timestamp.
		long whereTime = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
		String sql = "delete from " + TABLE_NAME + " where " + KEY_STOREDATE + "<" +whereTime;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
}
