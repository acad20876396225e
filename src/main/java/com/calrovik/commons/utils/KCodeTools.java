/*
 * Static helpers for Base64 text, MD5 digests of streams, DES encryption of strings, and RSA key
 * generation and encryption. Binary results cross into strings as lowercase hex through bytes2hexs
 * and hexs2bytes, so DES ciphertext and RSA key strings made here are read back by the matching
 * hex-decoding methods. The one-argument DES methods fall back to the class default key. String
 * and byte conversions use the platform default charset throughout, so round trips hold only where
 * that default is the same.
 */
package com.calrovik.commons.utils;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

/**
 * 编码转换工具
 */
public class KCodeTools
{
	/**
	 * Used by the one-argument encryptDES and decryptDES; getKey keeps at most its first 8 bytes.
	 */
	private static final String DESDefaultKey = "CHANGEME";

	// Test
	public static void main(String[] args) throws Exception
	{
		// Prints the 16-byte MD5 of "abcd" as 32 hex characters.
		System.out.println( getMD5( KStreamTools.String2Stream("abcd") ) );
	}

	// ----------------------------------------------------- BASE64 -----------------------------------------------------

	/**
	 * 编码BASE64
	 */
	public static String encodeBASE64(String base64)
	{
		// A null argument throws NullPointerException here, unlike decodeBASE64, which returns "".
		return Base64.getEncoder().encodeToString(base64.getBytes());
	}

	/**
	 * 解码BASE64
	 */
	public static String decodeBASE64(String base64)
	{
		if (base64 == null || base64.length() == 0)
			return "";

		try {
			// The MIME decoder skips line separators and characters outside the Base64 alphabet.
			// Input it still rejects falls into the catch and yields "".
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			return new String(bytes);
		}
		catch(Exception e) {
			return "";
		}
	}

	// ----------------------------------------------------- MD5 -----------------------------------------------------

	/**
	 * 获取输入流的MD5值
	 *
	 *	@param	is	输入流
	 */
	public static String getMD5(InputStream is) throws Exception
	{
		if (is == null)
			return "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			int size = -1;
			// The stream is read to its end but not closed; the caller keeps ownership.
			while( (size=is.read(buffer)) > 0 )
				md.update(buffer, 0, size);
			return bytes2hexs(md.digest());
		}
		catch(Exception e) {
			throw e;
		}
	}

	/**
	 * 获取MD5计算对象的计算结果
	 *
	 *	@param	md	MessageDigest对象
	 */
	public static String getMD5(MessageDigest md) {
		// digest() resets md, so calling this twice on the same object gives the hash of empty
		// input the second time.
		return bytes2hexs(md.digest());
	}

	// ----------------------------------------------------- DES -----------------------------------------------------

	/**
	 * DES加密
	 *
	 * @param	src	原始数据
	 * @param	key	密钥
	 * @return	密文
	 */
	private static byte[] encryptDES(byte[] src, String key) throws Exception {
		Key primaryKey = getKey(key.getBytes());
		// With the standard provider, "DES" pads to whole 8-byte blocks. For example, 5 input
		// bytes give 8 bytes of ciphertext, which is 16 hex characters.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, primaryKey);
		return cipher.doFinal(src);
	}

	/**
	 * DES加密
	 *
	 * @param	src	原始数据
	 * @param	key	密钥
	 * @return	密文的十六进制序列串
	 */
	public static String encryptDES(String src, String key) throws Exception {
		return bytes2hexs(encryptDES(src.getBytes(), key));
	}

	/**
	 * 用默认密钥加密
	 */
	public static String encryptDES(String src) throws Exception {
		return encryptDES(src, DESDefaultKey);
	}

	/**
	 * DES解密
	 *
	 * @param	hexs	密文的十六进制序列串
	 * @param	key		密钥
	 * @return	原始数据
	 */
	public static String decryptDES(String hexs, String key) throws Exception {
		// A wrong key or altered hex usually makes doFinal throw instead of returning garbled
		// text.
		return new String(decryptDES(hexs2bytes(hexs), key));
	}

	/**
	 * 用默认密钥解密
	 */
	public static String decryptDES(String hexs) throws Exception {
		return decryptDES(hexs, DESDefaultKey);
	}

	/**
	 * DES解密
	 *
	 * @param	src	密文
	 * @param	key	密钥
	 * @return	原始数据
	 */
	private static byte[] decryptDES(byte[] src, String key) throws Exception {
		Key primaryKey = getKey(key.getBytes());
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, primaryKey);
		return cipher.doFinal(src);
	}

	/**
	 * 产生密钥
	 *
	 * @param	key	字节数组形式的密码
	 * @return	密钥对象
	 */
	private static Key getKey(byte[] key) throws Exception
	{
		// Pads or truncates to exactly 8 bytes. For example, key "ab" gives 0x61 0x62 followed by
		// six zero bytes, and a 10-byte key loses its last 2 bytes.
		byte[] keykey = new byte[8];
		for (int i=0 ; i<key.length&&i<keykey.length ; i++)
			keykey[i] = key[i];
		return new SecretKeySpec(keykey, "DES");
	}

	// ----------------------------------------------------- RSA -----------------------------------------------------

	/**
	 * 产生密钥对，并返回字符串形式的密钥对<br><br>
	 *
	 * @return	String[] string[0]=公钥 string[1]=私钥
	 */
	public static String[] RSA_GenerateKeyPair() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		// getEncoded gives X.509 bytes for the public key and PKCS#8 bytes for the private key,
		// matching the specs RSA_GetPublicKey and RSA_GetPrivateKey parse.
		String k1 = bytes2hexs( keyPair.getPublic().getEncoded() );
		String k2 = bytes2hexs( keyPair.getPrivate().getEncoded() );
		return new String[] {k1, k2};
	}

	/**
	 * 根据字符串形式的公钥获取 PublicKey 对象
	 */
	public static PublicKey RSA_GetPublicKey(String base64Key) throws Exception
	{
		// Expects the hex string from RSA_GenerateKeyPair, decoded by hexs2bytes.
		byte[] bytes = hexs2bytes(base64Key);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
		return KeyFactory.getInstance("RSA").generatePublic(keySpec);
	}

	/**
	 * 根据字符串形式的私钥获取 PrivateKey 对象
	 */
	public static PrivateKey RSA_GetPrivateKey(String base64Key) throws Exception
	{
		byte[] bytes = hexs2bytes(base64Key);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
		return KeyFactory.getInstance("RSA").generatePrivate(keySpec);
	}

	/**
	 * 私钥加密
	 */
	public static byte[] RSA_Encrypt(byte[] bytes, PrivateKey key) throws Exception
	{
		// With the standard provider's PKCS#1 padding, a 1024-bit key accepts at most 117 bytes
		// per call (128 minus 11).
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(bytes);
	}

	/**
	 * 公钥解密
	 */
	public static byte[] RSA_Decrypt(byte[] bytes, PublicKey key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(bytes);
	}

	// ----------------------------------------------------- 16进制字符串转换 -----------------------------------------------------

	/**
	 * 根据字节数组获取十六进制数据串
	 */
	public static String bytes2hexs(byte[] src)
	{
		int len = src.length;
		StringBuffer sb = new StringBuffer(len * 2);
		for(int i=0; i<len; i++)
		{
			// Turns the signed byte into 0..255. For example, byte -1 becomes 255, which is "ff",
			// and byte 10 becomes "a" with a leading "0" added, giving "0a".
			int tmp = src[i];
			while (tmp < 0)
				tmp = tmp + 256;
			if (tmp < 16)
				sb.append("0");
			sb.append(Integer.toString(tmp, 16));
		}
		return sb.toString();
	}

	/**
	 * 根据十六进制数据串获取字节数组
	 * 
	 * @param	hexs	十六进制数据串
	 * @return	字节数组
	 */
	public static byte[] hexs2bytes(String hexs) throws Exception
	{
		byte[] bs = hexs.getBytes();
		int bsLen = bs.length;
		// Each pair of characters becomes one byte. For example, "0aff" gives {10, -1}. An odd
		// length makes the last new String(bs, i, 2) throw, and a non-hex pair throws
		// NumberFormatException.
		byte[] bs2 = new byte[bsLen/2];
		for(int i=0; i<bsLen; i+=2)
		{
			String tmpStr = new String(bs, i, 2);
			bs2[i/2] = (byte)Integer.parseInt(tmpStr, 16);
		}
		return bs2;
	}
}
