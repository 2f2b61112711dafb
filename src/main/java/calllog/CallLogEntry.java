/*
 * Holds one call record as public fields and fills them from a database cursor by matching column
 * names against the CallRecordDBField constants. The constructor's defaults stay in place for any
 * column the cursor lacks, so a partial query still yields a usable entry.
 */
package calllog;

import android.database.Cursor;

/**
 * One call record, either filled from a cursor or written through CallLogStore.add.
 */
public class CallLogEntry {
	public static final int ENDSTATE_NOT_CONNECTED = 1; 
	public static final int ENDSTATE_NOT_ANSWER = 2; 
	public static final int ENDSTATE_FINISH = 3;
	public static final int ENDSTATE_NO_BALANCE = 4; 
	public int type;
	public String uid;
	public String oppNumber;
	public String countryCode;
	public String countryName;
	public int endState;//1:未连接就挂断;2:未接通挂断;3:接通挂断;4:余额不足;
	public int resCode;
	public int callTime;
	public long occurTimeStamp;
	
	/**
	 * Defaults are type 1, empty strings, zero counts and an endState of -1. That value matches
	 * none of the ENDSTATE constants, so an entry never read from a row with a state column has no
	 * end state.
	 */
	public CallLogEntry()
	{
		type = 1;
		uid = "";
		oppNumber = "";
		countryCode = "";
		countryName = "";
		endState = -1;
		resCode = 0;
		callTime = 0;
		occurTimeStamp = 0;
	}

	/**
	 * Walks every cursor column once and ignores names it does not know, such as createtime. The
	 * cursor must already sit on a row. For example, a cursor holding only oppnumber leaves
	 * endState at -1.
	 */
	public void CopyFromCursor(Cursor c)
	{
		for(int i=0;i<c.getColumnCount();i++)
		{
			String columnName = c.getColumnName(i);
            if(columnName.equals(CallRecordDBField.Field_Type))
            {
                this.type =  c.getInt(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_Uid))
            {
                this.uid =  c.getString(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_OppositeNumber))
            {
                this.oppNumber =  c.getString(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_State))
            {
                this.endState =  c.getInt(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_Code))
            {
                this.resCode =  c.getInt(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_CallTime))
            {
                this.callTime =  c.getInt(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_OccurTimeStamp))
            {
                this.occurTimeStamp =  c.getLong(i);
            }
			else if(columnName.equals(CallRecordDBField.Field_CountryCode))
			{
				this.countryCode = c.getString(i);
			}
			else if(columnName.equals(CallRecordDBField.Field_CountryName))
			{
				this.countryName = c.getString(i);
			}
		}
	}
}
