/*
 * Column type names written as SQL type keywords: varchar, int, float, datetime and bigint.
 */
package com.calrovik.publics;

public class DatabaseConstants
{
	//字段类型
	public static final String FieldType_Varchar     	= "varchar";
	public static final String FieldType_Int 			= "int";
	public static final String FieldType_Float     		= "float";
	public static final String FieldType_Datetime 		= "datetime";
	public static final String FieldType_BigInt 		= "bigint";
}
