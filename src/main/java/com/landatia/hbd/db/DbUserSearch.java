/*
 * Keeps a history of search strings in the UserSearch table, one row per distinct content.
 * addUserSearch either refreshes the createDate of a string already present or inserts it with the
 * current user's id and name from SPreferenceConfig. getList returns up to ten strings, newest
 * first, optionally filtered by user id. clearUserSelect deletes every row. Each call opens the
 * database with init and closes it with clean.
 */
package com.landatia.hbd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.landatia.library.utils.LogUtil;
import com.landatia.library.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DbUserSearch 
{
	private final static String TABLE_NAME = "UserSearch";
	private DatabaseHelper databaseHelper = null;
	private SQLiteDatabase db = null;
	private Context context;
	private SPreferenceConfig userConfig;
	
	public DbUserSearch(Context context)
	{
		this.context = context;
		this.userConfig = new SPreferenceConfig(context);
	}
	public void addUserSearch(String content)
	{
		try
		{
			// A repeated search only has its createDate updated, so it rises to the front of
			// getList instead of appearing twice.
			if(isExists(content)){
				updateCreateDate(content);
				return ;
			}
			// Null or empty content is not stored; this check runs only after the existence
			// lookup.
			if (TextUtils.isEmpty(content))
			{
				return;
			}
			init();
			ContentValues cv = new ContentValues();
			cv.put("USERID", userConfig.getUserId());
			cv.put("userName", userConfig.getUser());
			cv.put("content", content);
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
	private boolean updateCreateDate(String content){
		boolean isSuccess = true;
		try {
			init();
			ContentValues cv = new ContentValues();
			cv.put("createDate", TimeUtil.getFormattingDate(null, null));
			db.update(TABLE_NAME,cv," content = ? ",  new String[] {content});
		}catch (Exception e){
			LogUtil.error(getClass(), e.getMessage());
			isSuccess = false;
		}finally
		{
			clean();
		}
		return isSuccess;
	}
	private boolean isExists(String content)
	{
		Cursor cursor = null;
		try
		{
			init();
			List<String> param = new ArrayList<String>();
			StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME + " where  content = ? ");
			param.add(content);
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
	public List<String> getList(String userId)
	{
		Cursor cursor = null;
		List<String> list = null;
		try
		{
			init();
			List<String> param = new ArrayList<String>();
			StringBuffer buff = new StringBuffer(" SELECT * FROM " + TABLE_NAME + " where 1 = 1 ");
			if(!TextUtils.isEmpty(userId)){
				// SQLite column names ignore case, so userId matches USERID; a null or empty
				// userId leaves the list unfiltered.
				buff.append(" and userId = ? ");
				param.add(userId);
			}
			buff.append( " ORDER BY " );
			buff.append( "CREATEDATE" );
			buff.append( " DESC" );
			cursor = db.rawQuery( buff.toString( ),param.toArray( new String[param.size( )] ) );
			list = new ArrayList<String>();
			while (cursor.moveToNext())
			{
				// Only the content column is returned; the id and user columns are not read.
				String bean = cursor.getString(cursor.getColumnIndex("content"));

				list.add(bean);
				// The loop stops after ten entries, so callers get at most the ten most recent
				// strings.
				if(list.size()==10){
					break;
				}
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
	public void clearUserSelect(String user_id)
	{
		try
		{
			init();
			// With no where clause, the user_id argument is unused and the rows of all users are
			// deleted.
			db.delete(TABLE_NAME, null, null);
		}
		catch (Exception e)
		{
			LogUtil.error(getClass(), e.getMessage());
		}
		finally
		{
			if (db.inTransaction())
			{
				db.endTransaction();
			}
			clean();
		}
	}
}
