/*
 * Index field type names: char, datetime, int and fulltext.
 */
package com.calrovik.publics;

public class IndexConstants
{
	//字段类型
	public static final String Type_Char			    = "char";
	public static final String Type_DateTime 		= "datetime";
	public static final String Type_Int     		    = "int";
	public static final String Type_Fulltext 		= "fulltext";
}
