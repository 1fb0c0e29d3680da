/*
 * Stores and reads messages in the messagecenter table, one row per message with a knownstate text
 * flag. Every public method calls init to get a writable database from the shared DatabaseHelper,
 * then calls clean to close it, so no connection stays open between calls. getCount counts rows
 * whose knownstate is "1", and changeState sets one row to "2", which drops it from that count.
 * Errors are logged and turned into default results.
 */
package com.landatia.hbd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.landatia.hbd.model.MessageCenterResponse;
import com.landatia.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DbMessageCenter 
{
	private final static String TABLE_NAME = "messagecenter";
	private DatabaseHelper databaseHelper = null;
	private SQLiteDatabase db = null;
	private Context context;
	private SPreferenceConfig userConfig;
	
	public DbMessageCenter(Context context)
	{
		this.context = context;
		this.userConfig = new SPreferenceConfig(context);
	}
	public void addMessage(String message,String createtime,String url,String msg_type,String title,String knownstate)
	{
		try
		{
			// A null or empty message returns before any database is opened, so no row is stored.
			if (TextUtils.isEmpty(message))
			{
				return;
			}
			init();
			ContentValues cv = new ContentValues();
			cv.put("content", message);
			cv.put("send_time", createtime);
			cv.put("url", url);
			cv.put("msg_type", msg_type);
			cv.put("title", title);
			cv.put("knownstate", knownstate);
			db.insert(TABLE_NAME, null, cv);
		}
		catch (Exception e)
		{
			LogUtil.error(getClass(), e.getMessage());
		}
		finally
		{
			clean();
		}
	}
	public int getCount(){
		int number = 0;
		try {
			init();
			// knownstate is a text column, so the bound value is the string "1". count(*) returns
			// a single row, which holds 0 when nothing matches.
			Cursor cursor = db.rawQuery("select count(*) from "+TABLE_NAME+" where knownstate=?",new String[]{String.valueOf(1)});
			if ((cursor != null) && (cursor.moveToNext())) {
				number = cursor.getInt(0);
			}
			cursor.close();
			clean();
		}catch (Exception e){
			e.printStackTrace();
		}
		return number;
	}

	public boolean changeState(int id){
		boolean isSuccess = true;
		try {
			init();
			ContentValues cv = new ContentValues();
			cv.put("knownstate", "2");
			// The boolean only shows whether an exception was thrown; an id with no matching row
			// still returns true.
			db.update(TABLE_NAME,cv," ID = ? ",  new String[] { "" + id });
		}catch (Exception e){
			LogUtil.error(getClass(), e.getMessage());
			isSuccess = false;
		}finally
		{
			clean();
		}
		return isSuccess;
	}
	public List<MessageCenterResponse> getListMessage()
	{
		Cursor cursor = null;
		List<MessageCenterResponse> list = null;
		try
		{
			init();
			StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME);
			buff.append( " ORDER BY " );
			// SQLite column names ignore case, so this sorts by send_time. The column is Text, so
			// rows are ordered by string comparison of the stored times.
			buff.append( "SEND_TIME" );
			buff.append( " DESC" );
			cursor = db.rawQuery( buff.toString( ), null );
			list = new ArrayList<MessageCenterResponse>();
			while (cursor.moveToNext())
			{
				MessageCenterResponse bean = new MessageCenterResponse();
				bean.setID( cursor.getInt( cursor.getColumnIndex( "ID" ) ) );
				bean.setContent( cursor.getString( cursor.getColumnIndex( "content" ) ) );
				bean.setSend_time( cursor.getString( cursor.getColumnIndex( "send_time" ) ) );
				bean.setUrl( cursor.getString( cursor.getColumnIndex( "url" ) ) );
				bean.setMsg_type( cursor.getString( cursor.getColumnIndex( "msg_type" ) ) );
				bean.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
				bean.setKnownstate( cursor.getString( cursor.getColumnIndex( "knownstate" ) ) );

				list.add( bean );
			}
		}
		catch (Exception e)
		{
			LogUtil.error( getClass( ), e.getMessage( ) );
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close( );
			}
			clean( );
		}
		// This is null if an exception hit before the list was built, and an empty list when the
		// table has no rows.
		return list;
	}
	
	private final void init()
	{
		if (databaseHelper == null)
		{
			databaseHelper = DatabaseHelper.getInstance(context);
		}
		if (db == null)
		{
			db = databaseHelper.getWritableDatabase();
		}
	}
	
	/**
	 * Closing the helper also closes its database. The next init call reopens it through
	 * getWritableDatabase.
	 */
	private final void clean()
	{
		if (db != null)
		{
			db.close();
			db = null;
		}
		
		if (databaseHelper != null)
		{
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
}
