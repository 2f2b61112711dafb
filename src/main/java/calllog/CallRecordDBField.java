/*
 * Names the call table and its columns for the open helper, the store and the cursor reader.
 * getColumsInSelect joins nine of the columns with commas in table order and leaves out
 * createtime, which is used only for sorting.
 */
package calllog;

public class CallRecordDBField {
	public static final String Table_Name = "call";
	public static final String Field_CreateTime = "createtime";
	public static final String Field_Type = "type";
	public static final String Field_Uid = "uid";
	public static final String Field_OppositeNumber = "oppnumber";
	public static final String Field_State = "state";
	public static final String Field_Code = "code";
	public static final String Field_CallTime= "call_time";
	public static final String Field_OccurTimeStamp = "occur_timestamp";
	public static final String Field_CountryCode = "ccode";
	public static final String Field_CountryName = "cname";
    
	public static String getColumsInSelect()
	{
		return Field_Type + ", " + Field_Uid + ", " + Field_OppositeNumber  + ", " +
				Field_State + ", " + Field_Code + ", " + Field_CallTime + ", " + 
				Field_OccurTimeStamp + ", " + Field_CountryCode + ", " + Field_CountryName;
	}
}
