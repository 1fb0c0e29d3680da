/*
 * Records places in the UserLocation table, keeping one row per street and using createDate to
 * tell which is most recent. addUserLocaiton calls isExists to choose between two paths: it either
 * refreshes an existing street's createDate through updateCreateDate, or inserts a new row stamped
 * with the current user from SPreferenceConfig. getLatestLocation and getList read rows back
 * newest first, optionally filtered by user id and address text. Each method opens the database
 * with init and closes it with clean, so the helper calls inside addUserLocaiton each open and
 * close their own connection.
 */
package com.landatia.hbd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.landatia.hbd.model.UserLocation;
import com.landatia.library.utils.LogUtil;
import com.landatia.library.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DbUserLocation 
{
	private final static String TABLE_NAME = "UserLocation";
	private DatabaseHelper databaseHelper = null;
	private SQLiteDatabase db = null;
	private Context context;
	private SPreferenceConfig userConfig;
	
	public DbUserLocation(Context context)
	{
		this.context = context;
		this.userConfig = new SPreferenceConfig(context);
	}
	public UserLocation getLatestLocation(String userId)
	{
		Cursor cursor = null;
		UserLocation bean = null;
		try
		{
			init();
			List<String> param = new ArrayList<String>();
			// "where 1 = 1" lets each optional filter be appended as " AND ..." without tracking
			// whether a WHERE clause is already present.
			StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME + " where 1 = 1 ");
			// A null or empty userId skips the filter, so the newest row of any user is returned.
			if(!TextUtils.isEmpty(userId)){
				buff.append(" AND USERID = ? ");
				param.add(userId);
			}
			buff.append( " ORDER BY " );
			buff.append( "CREATEDATE" );
			buff.append( " DESC" );
			cursor = db.rawQuery( buff.toString( ),param.toArray( new String[param.size( )] ) );
			// Only the first row is read, which after the descending sort is the one with the
			// greatest createDate text.
			if (cursor.moveToNext())
			{
				bean = new UserLocation();
				bean.setAddrStr(cursor.getString(cursor.getColumnIndex("addrStr")));
				bean.setCity(cursor.getString(cursor.getColumnIndex("city")));
				bean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				// latitude and longitude are Text columns; getDouble has SQLite convert the stored
				// text to a number.
				bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				bean.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
				bean.setStreet(cursor.getString(cursor.getColumnIndex("street")));
				bean.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));			}
		}
		catch (Exception e)
		{
			LogUtil.error(getClass(), e.getMessage());
			// Any failure yields null, the same result as finding no row.
			bean = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			clean();
		}
		return bean;
	}
	public void addUserLocaiton(UserLocation location)
	{
		try
		{
			// The existence check runs first. A street already stored only has its createDate
			// refreshed, which moves it to the top of the newest-first queries, and no duplicate
			// row is added.
			if(isExists(location.getStreet())){
				updateCreateDate(location.getStreet());
				return ;
			}
			if (TextUtils.isEmpty(location.getStreet()))
			{
				return;
			}
			init();
			ContentValues cv = new ContentValues();
			// The row is tagged with the logged-in user from SPreferenceConfig, not with
			// location.getUserId().
			cv.put("USERID", userConfig.getUserId());
			cv.put("userName", userConfig.getUser());
			cv.put("longitude", location.getLongitude());
			cv.put("latitude", location.getLatitude());
			cv.put("addrStr", location.getAddrStr());
			cv.put("city", location.getCity());
			cv.put("street", location.getStreet());
			cv.put("createDate", TimeUtil.getFormattingDate(null, null));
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
	private boolean updateCreateDate(String street){
		boolean isSuccess = true;
		try {
			init();
			ContentValues cv = new ContentValues();
			cv.put("createDate", TimeUtil.getFormattingDate(null, null));
			db.update(TABLE_NAME,cv," street = ? ",  new String[] {street});
		}catch (Exception e){
			LogUtil.error(getClass(), e.getMessage());
			isSuccess = false;
		}finally
		{
			clean();
		}
		return isSuccess;
	}
	/**
	 * A match needs the exact street text. Only whether a row exists is checked, not its contents,
	 * and an exception is treated as not found.
	 */
	private boolean isExists(String street)
	{
		Cursor cursor = null;
		try
		{
			init();
			List<String> param = new ArrayList<String>();
			StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME + " where  street = ? ");
			param.add(street);
			cursor = db.rawQuery( buff.toString( ),param.toArray( new String[param.size( )] ) );
			if (cursor.moveToNext())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			LogUtil.error(getClass(), e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			clean();
		}
		return false;
	}
	public List<UserLocation> getList(String userId,String addrStr)
	{
		Cursor cursor = null;
		List<UserLocation> list = null;
		try
		{
			init();
			List<String> param = new ArrayList<String>();
			StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME + " where 1 = 1 ");
			if(!TextUtils.isEmpty(userId)){
				// userId matches the USERID column because SQLite column names ignore case.
				buff.append(" and userId = ? ");
				param.add(userId);
			}
			if(!TextUtils.isEmpty(addrStr)){
				buff.append(" and addrStr like ? ");
				// Wrapping the text in % makes LIKE match it anywhere in addrStr; for example,
				// "Road" becomes "%Road%". SQLite's LIKE also ignores ASCII letter case.
				param.add("%" + addrStr + "%");
			}
			buff.append( " ORDER BY " );
			buff.append( "CREATEDATE" );
			buff.append( " DESC" );
			cursor = db.rawQuery( buff.toString( ),param.toArray( new String[param.size( )] ) );
			list = new ArrayList<UserLocation>();
			while (cursor.moveToNext())
			{
				UserLocation bean = new UserLocation();
				bean.setAddrStr(cursor.getString(cursor.getColumnIndex("addrStr")));
				bean.setCity(cursor.getString(cursor.getColumnIndex("city")));
				bean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				bean.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
				bean.setStreet(cursor.getString(cursor.getColumnIndex("street")));
				bean.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));

				list.add(bean);
			}
		}
		catch (Exception e)
		{
			LogUtil.error(getClass(), e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			clean();
		}
		// This is null when an exception happened before the list was built, and otherwise may be
		// empty.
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
