/*
 * Collects one Ajax result: a list, a table or a key/value map. toString turns it into one string:
 * a type marker, then the values, with "~*~" between cells or between a key and its value, and
 * "~~**~~" between rows or pairs. Each put sets resultType to the kind just stored but keeps data
 * stored earlier. So toString checks the list first, then the table, then the map, whichever
 * resultType was set last. Null entries and values become empty strings on the way in.
 */
package com.calrovik.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//##################################################################################
//##  Class AjaxObject
//##################################################################################
public class AjaxObject
{		
	/**
	 * toString writes this marker first, so an object with nothing put returns an empty string.
	 */
	private String           resultType = ""; // [$List$], [$Table$] or [$HashMap$]
	private String[]      result_List = null;
	private String[][]   result_Table = null;
	/**
	 * Created on the first keyed put; every value is stored as its toString text.
	 */
	private HashMap        result_map = null;
	
	//##################################################################################
	//##  Puts a one-dimensional array (List)
	//##################################################################################
	public void put(String[] valueList)
	{
		resultType = "[$List$]";
		// A null array still changes the marker but leaves any list stored before in place.
		if (valueList==null) return;
		// Copies into a new array of the same length, putting "" where the input has null.
		result_List = new String[valueList.length];
		for(int i=0;i<valueList.length;i++)
		{
			if (valueList[i]!=null)
			{
				result_List[i]=valueList[i];
			}else
			{
				result_List[i]="";
			}
		}
	}
	
	//##################################################################################
	//##  Puts a two-dimensional array (Table)
	//##################################################################################
	public void put(String[][] valueTable)
	{	
		resultType = "[$Table$]";
		if (valueTable==null) return;
		// The column count comes from the first row only. Shorter rows are padded with "" and
		// longer rows are cut to that width; for example {a,b,c},{d} becomes {a,b,c},{d,"",""}.
		result_Table = new String[valueTable.length][valueTable[0].length];
		for(int i=0;i<valueTable.length;i++)
		{
			for(int j=0;j<valueTable[0].length;j++)
			{
				if (j<valueTable[i].length && valueTable[i][j]!=null)
				{
					result_Table[i][j]=valueTable[i][j];
				}else
				{
					result_Table[i][j]="";
				}
			}
		}
	}
	
	//##################################################################################
	//##  Puts a key -> value pair into the HashMap
	//##################################################################################
	public void put(String key,Object value)
	{	
		resultType = "[$HashMap$]";
		if (key==null) return;
		// A null value is stored as ""; any other object is stored as its toString text, and a
		// repeated key replaces the earlier value.
		if (value==null) value="";
		if (result_map==null) result_map=new HashMap();
		result_map.put(key,value.toString());
	}
		
	//##################################################################################
	//##  Serializes the content with the type prefix and separators
	//##################################################################################
	public String toString()
	{	
		StringBuffer sb=new StringBuffer();
		sb.append(resultType);
		if (result_List!=null)
		{
			for(int i=0;i<result_List.length;i++)
			{
				if (i==0)
				{
					sb.append(result_List[0]);
				}else
				{
					// Example: {a,b,c} gives "[$List$]a~*~b~*~c".
					sb.append("~*~"+result_List[i]);
				}
			}
			return sb.toString();
		}
		else
		if (result_Table!=null)
		{
			for(int i=0;i<result_Table.length;i++)
			{				
				for(int j=0;j<result_Table[0].length;j++)
				{
					if (i==0 && j==0)
					{
						sb.append(result_Table[0][0]);
					}else
					if (j==0)
					{
						// The first cell of every row after the first gets the row separator;
						// {{a,b},{c,d}} gives "[$Table$]a~*~b~~**~~c~*~d".
						sb.append("~~**~~"+result_Table[i][j]);
					}else
					{
						sb.append("~*~"+result_Table[i][j]);
					}
				}
			}
			return sb.toString();
		}
		else
		if (result_map!=null)
		{
			// HashMap iteration order, not insertion order, decides the order of the pairs.
			Iterator it = result_map.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				sb.append(key+"~*~"+value+"~~**~~");
			}
			// Drops the six-character "~~**~~" left after the last pair; {k=v} gives
			// "[$HashMap$]k~*~v".
			return sb.substring(0,sb.length()-6).toString();
		}
		else
		{
			return sb.toString();
		}
	}
	
}
