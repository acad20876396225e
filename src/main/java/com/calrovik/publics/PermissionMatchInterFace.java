/*
 * Declares one yes/no check that takes a user id, an advance rule and group ids.
 */
package com.calrovik.publics;

/**
 * 高级权限点的用户范围特殊过滤
 */
public interface PermissionMatchInterFace
{
	public boolean isMatch(String UserId, String AdvanceRule, String GroupIds);
}
