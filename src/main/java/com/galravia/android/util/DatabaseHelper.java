/*
 * Records which topics have been visited in a one-table SQLite database. topicInsert stores a
 * topic id with the current time, and topicIsVisited checks whether that id is present. Both
 * methods open the database themselves and close it before returning, so calls need no setup
 * order.
 */
package com.galravia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	// Database Name
	private static final String DATABASE_NAME = "libaclub";
	// Database Version
	private static final int DATABASE_VERSION = 1;
	
	private static final String KEY_ID = "id";
	private static final String KEY_CREATED_AT = "created_at";

	// table name
	private static final String TABLE_TOPIC_VISITED = "topic_visited";

	// table create statements
	/**
	 * 已看过的帖子
	 * topic_visited(id(topic_id) INTEGER PRIMARY KEY, created_at BIGINT)
	 */
	private static final String CREATE_TABLE_TOPIC_VISITED = "CREATE TABLE "
			+ TABLE_TOPIC_VISITED + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_CREATED_AT + " BIGINT" + ")";
	
	
	/**
	 * The name and version fix which database file is used; onCreate below runs only when that
	 * file does not exist yet.
	 */
	public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
		db.execSQL(CREATE_TABLE_TOPIC_VISITED);
	}

	/**
	 * This is empty, so raising the version would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
	/**
	 * 话题是否看过
	 */
	public Boolean topicIsVisited(int topic_id){
		
		Boolean is_visited = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sql = "SELECT id FROM topic_visited WHERE id = "+topic_id;
        
		// Any matching row means visited; id is the primary key, so at most one row can match.
		Cursor c = db.rawQuery(sql, null);
		if (c != null && c.getCount() > 0) {
			is_visited = true;
		}
		c.close();
		db.close();
		return is_visited;
	}
	/**
	 * SQL实现插入或更新
	 */
	public void topicInsert(int topic_id){
		SQLiteDatabase db = this.getWritableDatabase();
		Log.e("Visit", "");
		String sql = "REPLACE INTO " + TABLE_TOPIC_VISITED  +" (id, created_at) VALUES (?, ?)";
        
		// REPLACE deletes a row with the same primary key before inserting, so revisiting a topic
		// refreshes created_at instead of failing.
		db.execSQL(sql,new Object[]{topic_id,System.currentTimeMillis()});
        
        db.close();
	}
	
}
