/*
 * Constants for file categories: property input types, serial-number tokens, permission bits, rule
 * status, binding targets and binding kinds, and map keys. The int groups reuse small values such
 * as 0, 1 and 2, so each code only has meaning together with its group.
 */
package com.calrovik.publics;

public class CategoryConstants 
{
	public static final String Prop_Number   	   = "number";		//数字
	public static final String Prop_String   	   = "string";		//字符串
	public static final String Prop_Date     	   = "date";		//日期
	public static final String Prop_Datetime 	   = "datetime";	//日期时间
	public static final String Prop_Radio    	   = "radio";		//单选按钮
	public static final String Prop_Select   	   = "select";		//下拉菜单
	public static final String Prop_Checkbox 	   = "checkbox";	//多选框
	public static final String Prop_Tag 			= "tag";			//标签类型
	public static final String Prop_AutoIncrement  = "autoincrement";	//自动增量
	
	/**
	 * Serial-number tokens, written between SNPara_StartChar and SNPara_StopChar, so "{YY}" is the
	 * year token.
	 */
	public static final String SNPara_YearDate 	   = "YY";
	public static final String SNPara_MonthDate    = "MM";
	public static final String SNPara_DayDate      = "DD";
	public static final String SNPara_AutoInc 	   = "AUTOINC";
	public static final String SNPara_Select 	   = "SELECT";
	public static final String SNPara_Property     = "PROPERTY";
	public static final String SNPara_StartChar	   = "{";
	public static final String SNPara_StopChar	   = "}";
	
	/**
	 * 1 marks a property that must be filled, 0 one that may be left empty.
	 */
	public static final int Property_Required 		= 1;	//必填
	public static final int Property_NotRequired 	= 0;	//非必填

	/**
	 * Distinct powers of two, so permissions combine by bitwise OR; for example 1 | 4 = 5 grants
	 * browse plus removing files from a category.
	 */
	public static final int PermissionType_Browes 					= 1;
	public static final int PermissionType_AddFileToCategory 		= 2;
	public static final int PermissionType_RemoveFileFromCategory 	= 4;
	public static final int PermissionType_ManageSubCategory 	    = 8;

	public static final String NavName_Category = "CATEGORY";
	public static final String NavName_Tag = "TAG";

	public static final int CateRuleStatus_Open = 1;
	public static final int CateRuleStatus_Close = 0; 

	
	/**
	 * Binding target codes: 2 for a category, 1 for a file.
	 */
	public static final int PropertyBind_Cate   		= 2;		
	public static final int PropertyBind_File   		= 1;		

	//Property Related Type  属性关联类型
	public static final String BindType_Null 		  = "null";
	/**
	 * BindType_Null above is the four-letter text "null", not a Java null reference.
	 */
	public static final String BindType_Fixed 		  = "Fixed";
	public static final String BindType_Scope 		  = "Scope";
	public static final String BindType_Any  		  = "Any" ;

	/**
	 * "Tx_Category" is also the value of ActionConstants.ConditionParam_FileCategoty.
	 */
	public static final String XmlMapKey_Category = "Tx_Category" ;
	public static final String XmlMapKey_ExtPropList = "Tx_ExtPropList" ;
}
