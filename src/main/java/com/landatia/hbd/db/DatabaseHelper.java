/*
 * Creates and upgrades the app's local SQLite database of seven tables through Android's
 * SQLiteOpenHelper, shared as one lazily built instance. getInstance hands the same helper to
 * every caller. SQLiteOpenHelper calls onCreate the first time the file is opened, and calls
 * onUpgrade when the stored version is older than DB_VERSION. Each create* method only builds a
 * CREATE TABLE IF NOT EXISTS statement string, and onCreate runs all of them in one transaction.
 * onUpgrade drops five of the tables and reruns onCreate, so those five come back empty while the
 * other two keep their rows.
 */
package com.landatia.hbd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "HBD.DB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
	 * which empties the tables that onUpgrade drops.
	 */
	private static final int DB_VERSION = 11;
	private static DatabaseHelper db;
	
	/**
	 * The first call builds the helper from the given Context; later calls return that same object
	 * and ignore their Context argument.
	 */
	public static DatabaseHelper getInstance(Context mContext)
	{
		if (db == null)
		{
			db = new DatabaseHelper(mContext, DB_NAME, null, DB_VERSION);
		}
		
		return db;
	}
	
	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// All seven statements run in one transaction. If any execSQL throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, so none of the tables
		// is created.
		db.beginTransaction();
		try
		{
			//创建表
			db.execSQL(createUserLocationTable());
			db.execSQL(createAppVersionTable());
			//点菜
			db.execSQL(createCateringInfoTable());
			db.execSQL(createCateringExInfoTable());
			db.execSQL(createHomeBannerTable());
			db.execSQL(createUserSearchTable());
			db.execSQL(createMessageCenterTable());

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
		}
		finally
		{
			// endTransaction commits only if setTransactionSuccessful ran before it; otherwise it
			// rolls the work back.
			if (db.inTransaction())
			{
				db.endTransaction();
			}
		}
	}
	/**
	 * 点菜表
	 */
	private String createCateringInfoTable(){
		StringBuffer buff = new StringBuffer();
		// Price and package_amount are declared Float, which SQLite maps to REAL affinity.
		buff.append("CREATE TABLE IF NOT EXISTS CateringInfo ")
		.append( "(" )
		.append( " ID INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append( " TOKEN INTEGER,")
		.append( " USER_ID INTEGER,")
		.append( " pid INTEGER,")
		.append( " shop_id INTEGER,")
		.append( " operate_type INTEGER,")
		.append( " food_name Text," )
		.append( " Price Float," )
		.append( " package_amount Float," )
		.append( " inputMessage Text," )
		.append( " buyNumber INTEGER")
		.append( " ) ");
		return buff.toString();
	}
	//点菜相关信息
	private String createCateringExInfoTable(){
		StringBuffer buff = new StringBuffer();
		buff.append("CREATE TABLE IF NOT EXISTS CateringExInfo ")
				.append( "(" )
				.append( " ID INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append( " TOKEN Text,")
				.append( " USER_ID INTEGER,")
				.append( " shop_id INTEGER,")
				.append( " operate_type INTEGER,")
				.append( " book_people_number Text," )
				.append( " invoice_type Text," )
				.append( " invoice Text," )
				.append( " table_id Text," )
				.append( " table_name Text," )
				.append( " pay_type_id Text," )
				.append( " pay_type_name Text," )
				.append( " address_id Text," )
				.append( " address_name Text," )
				.append( " roome_time Text," )
				.append( " message_self Text," )
				.append( " message_select Text")
				.append( " ) ");
		return buff.toString();
	}
	//首页背景
	private String createHomeBannerTable(){
		StringBuffer buff = new StringBuffer();
		// ID has no AUTOINCREMENT here, so an insert either supplies its own ID or gets SQLite's
		// next rowid.
		buff.append("CREATE TABLE IF NOT EXISTS HomeBanner ")
				.append( "(" )
				.append( " ID INTEGER PRIMARY KEY,")
				.append( " theme_picture Text,")
				.append( " ad_url Text,")
				.append( " title Text,")
				.append( " create_date Text")
				.append( " ) ");
		return buff.toString();
	}
	private String createUserLocationTable()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("CREATE TABLE IF NOT EXISTS UserLocation ")
			.append( "(" )
			.append( " ID INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append( " USERID INTEGER,")
			.append( " userName Text,")
			.append( " longitude Text,")
			.append( " latitude Text,")
			.append( " addrStr Text,")
			.append( " city Text,")
			.append( " street Text,")
			.append( " createDate Text ")
			.append( " ) ");
		return buff.toString();
	}
	
	
	private String createAppVersionTable()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("CREATE TABLE IF NOT EXISTS app_version ")
			.append( "(" )
			.append( " ID INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append( " name INTEGER,")
			.append( " content Text,")
			.append( " version_name Text,")
			.append( " version_code Text,")
			.append( " url Text,")
			.append( " date Text,")
			.append( " isCancel Text, ")
			.append( " createDate Text ")
			.append( " ) ");
		return buff.toString();
	}

	private String createUserSearchTable()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("CREATE TABLE IF NOT EXISTS UserSearch ")
				.append( "(" )
				.append( " ID INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append( " USERID INTEGER,")
				.append( " userName Text,")
				.append( " content Text,")
				.append( " createDate Text ")
				.append( " ) ");
		return buff.toString();
	}
	private String createMessageCenterTable()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("CREATE TABLE IF NOT EXISTS messagecenter ")
				.append( "(" )
				.append( " ID INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append( " content Text,")
				.append( " send_time Text,")
				.append( " url Text,")
				.append( " msg_type Text,")
				.append( " title Text,")
				.append( " knownstate Text ")
				.append( " ) ");
		return buff.toString();
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// UserLocation and app_version are not dropped here. Because onCreate uses IF NOT EXISTS,
		// they keep their rows and their old schema across an upgrade.
		if (oldVersion != newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS CateringInfo");
			db.execSQL("DROP TABLE IF EXISTS CateringExInfo");
			db.execSQL("DROP TABLE IF EXISTS HomeBanner");
			db.execSQL("DROP TABLE IF EXISTS UserSearch");
			// SQLite matches table names without regard to case, so this drops the messagecenter
			// table.
			db.execSQL("DROP TABLE IF EXISTS MESsageCenter");
			onCreate(db);
		}
	}
	
}
