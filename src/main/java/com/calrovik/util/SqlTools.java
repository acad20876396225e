package com.calrovik.util;

//##################################################################################
//##  Class SqlTools
//##################################################################################
public class SqlTools
{
	//=========================================================================================
	private static final int InSQLMaxLength = 100;
		
	//=========================================================================================
	public static void main(String[] args)
	{
		String xx = SqlTools.getBigInSql("Pk_UserId", new String[]{null,"x2","","x4","x5","x6","x7","x8","x9","x0","x01","x02"});
		System.out.println(xx);
	}
	
	//=========================================================================================
	// Splits the IN list into groups of InSQLMaxLength values joined with "or"
	public static String getBigInSql(String f, String[] vArr)
	{
		if (f  ==null || f.length()  ==0) return "";
		if (vArr==null || vArr.length==0) return "";
		StringBuffer sql_s=new StringBuffer();
		boolean hasMorePart=false;
		// Example: 250 values with a field named f give " ( f in (...100...) or f in (...100...)
		// or f in (...50...) )". This keeps each IN list within InSQLMaxLength.
		sql_s.append(" ").append(f).append(" in ( ");
		int i2=0;
		for(int i=0;i<vArr.length;i++)
		{
			    // Null and empty values are skipped without counting. Quotes are doubled for SQL
			    // string literals.
			    if (vArr[i]!=null && vArr[i].length()>0)
			    {
							// Opens a new group only when another value follows a full group.
							if ( i2>0 && i2%InSQLMaxLength==0 )
							{
											hasMorePart = true;
											sql_s.deleteCharAt(sql_s.length()-1);
											sql_s.append(" ) or ").append(f).append(" in (");
							}
							i2++;
							sql_s.append("'").append(vArr[i].replace("'","''")).append("',");
			    }
		}
		// Returns nothing if every value was skipped; otherwise removes the last comma.
		if (i2==0) return "";
		sql_s.deleteCharAt(sql_s.length()-1);
		
		sql_s.append(" )");
		if (hasMorePart)
		{
			        sql_s.insert(0," ( ");
							sql_s.append(" )");
		}
		return sql_s.toString();
	}

}
