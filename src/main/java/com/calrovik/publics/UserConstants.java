/*
 * Holds three group-control flags as hex single bits 0x01, 0x02 and 0x04, so they can be OR-ed
 * into one mask, for example 0x03 for the first two.
 */
package com.calrovik.publics;

public class UserConstants
{
    /*****************************************************************************************************
     * 群组权限控制定义
     *****************************************************************************************************/
    // 常量定义
    public static final int Type_ManageSubGroup = 0x01;
    public static final int Type_ManageSubUser = 0x02;
    public static final int Type_ManageGroupFolder = 0x04;



}
