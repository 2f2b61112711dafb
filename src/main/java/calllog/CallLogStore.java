/*
 * Reads and writes call records in the SQLite table through one shared store built from a Context.
 * Each method opens the database from CallRecordOpenHelper, runs one insert, query or delete, and
 * closes it before returning, so no connection is held between calls. Rows go in from CallLogEntry
 * fields and come back out through CopyFromCursor.
 */
package calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CallLogStore {

	/**
	 * Stays null until createInstance runs, so getInstance returns null before that. Later
	 * createInstance calls return the first store and ignore their context.
	 */
	protected static CallLogStore sInstance;
	public static CallLogStore createInstance(Context context)
	{
		if(sInstance == null)
		{
			sInstance = new CallLogStore(context);
		}
		return sInstance;
	}
	public static CallLogStore getInstance() {
		return sInstance;
	}

	protected CallRecordOpenHelper mDBOpenHelper;

	public CallLogStore(Context context) {
		mDBOpenHelper = new CallRecordOpenHelper(context);
	}

	/**
	 * Writes every entry field under its own column. Createtime is left out, so the table default
	 * stamps it.
	 */
	public void add(CallLogEntry callRecordItem) {
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CallRecordDBField.Field_Type, callRecordItem.type);
		values.put(CallRecordDBField.Field_Uid, callRecordItem.uid);
		values.put(CallRecordDBField.Field_OppositeNumber, callRecordItem.oppNumber);
		values.put(CallRecordDBField.Field_State, callRecordItem.endState);
		values.put(CallRecordDBField.Field_Code, callRecordItem.resCode);
		values.put(CallRecordDBField.Field_CallTime, callRecordItem.callTime);
		values.put(CallRecordDBField.Field_OccurTimeStamp, callRecordItem.occurTimeStamp);
		values.put(CallRecordDBField.Field_CountryCode, callRecordItem.countryCode);
		values.put(CallRecordDBField.Field_CountryName, callRecordItem.countryName);
		db.insert(CallRecordDBField.Table_Name, null, values);
		db.close();
	}

	/**
	 * Returns null for an empty uid, and otherwise a list that may be empty. Rows come newest
	 * first by createtime, capped at 1000.
	 */
	public List<CallLogEntry> get(String uid) {
		if(uid.length() == 0)
			return null;
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		List<CallLogEntry> recordList = new ArrayList<CallLogEntry>();
		Cursor cursor = db
				.query(CallRecordDBField.Table_Name,
						new String[] { "" + CallRecordDBField.getColumsInSelect() },
						CallRecordDBField.Field_Uid + " = ?",
						new String[] { uid },
						null,
						null,
						CallRecordDBField.Field_CreateTime + " desc",
						"1000");

		while (cursor.moveToNext()) {
			CallLogEntry callRecordItem = new CallLogEntry();
			callRecordItem.CopyFromCursor(cursor);
			recordList.add(callRecordItem);
		}
		cursor.close();
		db.close();
		return recordList;
	}

	/**
	 * Deletes the calls to one number, matched on the opposite number column. An empty or null
	 * country code deletes that number for every country.
	 */
	public void delete(String oppNumber, String countryCode)
	{
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

		if(countryCode != null && countryCode.length()>0)
		{
			db.delete(CallRecordDBField.Table_Name, 
					CallRecordDBField.Field_OppositeNumber + "=?"
					+ " and "
					+ CallRecordDBField.Field_CountryCode + "=?", 
					new String[] { oppNumber, countryCode});			
		}
		else{
			db.delete(CallRecordDBField.Table_Name, 
					CallRecordDBField.Field_OppositeNumber + "=?", 
					new String[] { oppNumber });
		}

		db.close();
	}

	/**
	 * Counts rows for the number whose occur timestamp falls within the last secondsInterval
	 * seconds, measured against System.currentTimeMillis, so stored timestamps must be in
	 * milliseconds to match. For example, 60 seconds gives a lower bound of now minus 60000. An
	 * IllegalArgumentException from the query leaves the count at 0.
	 */
	public int queryRingCount(String callOutPhoneNumber, int secondsInterval)
	{
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		
		String fields[] = new String[] {
				CallRecordDBField.Field_OppositeNumber
		};
		int resCount = 0;
		String lowerBoundTimeStamp = "" + (System.currentTimeMillis() - secondsInterval * 1000);
		String arWhere[] = new String[] { callOutPhoneNumber, lowerBoundTimeStamp };
		try
		{
			// calls that never connected are not counted
			Cursor cursor = db.query(CallRecordDBField.Table_Name, fields,
					CallRecordDBField.Field_OppositeNumber 
					+ "=? and " 
					+ CallRecordDBField.Field_OccurTimeStamp
					+ ">=? "
					+ "and " 
					+ CallRecordDBField.Field_State + "!=" + CallLogEntry.ENDSTATE_NOT_CONNECTED,
					arWhere, null, null, null, null
					);
			if(cursor != null)
			{
				resCount = cursor.getCount();
				cursor.close();
			}
		}
		catch(java.lang.IllegalArgumentException ex)
		{
			
		}
		db.close();
		return resCount;		
	}
}
