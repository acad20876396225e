/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as Base64 text; any failure,
 * including a null string, is rethrown as RuntimeException.
 */
package com.calrovik.manager.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * 用户密码的摘要(k_auth_user.Tx_Password): MD5后BASE64编码
 */
public class MD5
{
	public static String EncoderByMd5(String str)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return Base64.getEncoder().encodeToString(md5.digest(str.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
