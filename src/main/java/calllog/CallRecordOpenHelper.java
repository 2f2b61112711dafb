/*
 * Opens calllist.db at version 2, creating the call table on first use and migrating older data on
 * upgrade. The migration rebuilds the table from a renamed copy, so createTable's column order
 * must line up with the old table plus one trailing country name column.
 */
package calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.freecall.callindia.CallIndiaApplication;

public class CallRecordOpenHelper extends SQLiteOpenHelper {
	protected final static int DB_VERSION = 2;

	public CallRecordOpenHelper(Context context) {
		super(context, "calllist.db", null,DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Column order matters here because the upgrade's SELECT * fills the new columns by position.
	 */
	protected void createTable(SQLiteDatabase db)
	{
		// Create time defaults to the local date and time as text, which is what the descending
		// sort in CallLogStore uses.
		db.execSQL("create table " + CallRecordDBField.Table_Name
				+ "(" + CallRecordDBField.Field_CreateTime + " TimeStamp DEFAULT(datetime('now', 'localtime')), "
				+ CallRecordDBField.Field_Type + " integer, "
				+ CallRecordDBField.Field_Uid + " varchar(16), "
				+ CallRecordDBField.Field_OppositeNumber + " varchar(32), "
				+ CallRecordDBField.Field_State + " integer, "
				+ CallRecordDBField.Field_Code + " integer, "
				+ CallRecordDBField.Field_CallTime + " integer, "
				+ CallRecordDBField.Field_OccurTimeStamp + " timestamp, "
				+ CallRecordDBField.Field_CountryCode + " varchar(16), "
				+ CallRecordDBField.Field_CountryName + " varchar(128)"
				 + ")");
	}
	
	protected void upgradeVersion1ToVersion2(SQLiteDatabase db)
	{
        db.beginTransaction();

		String tempTableName = CallRecordDBField.Table_Name + "_temp";
		String strSql = "ALTER TABLE " +  CallRecordDBField.Table_Name + " RENAME TO " + tempTableName;
		db.execSQL(strSql);
		createTable(db);
		// Copies each old row with one extra quoted value for the last column, cname: Germany when
		// the variant is 2 and India otherwise. The old rows must therefore have exactly one
		// column fewer than the new table.
		strSql = "INSERT INTO "
				+ CallRecordDBField.Table_Name
                + " SELECT *, \""
                + (CallIndiaApplication.getVariant() == 2 ? "Germany" : "India")
                + "\""
				+ " FROM " + tempTableName;
		db.execSQL(strSql);
        strSql = "DROP TABLE " + tempTableName;
        db.execSQL(strSql);

        db.setTransactionSuccessful();
        db.endTransaction();
	}

	/**
	 * Runs the version 1 to 2 migration whatever oldVersion is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeVersion1ToVersion2(db);
	}

}
