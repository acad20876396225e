/*
 * RC4 stream cipher: the constructor runs the key schedule over a 256-byte state, and crypt XORs
 * each input byte with the next keystream byte. Keystream position carries over between calls on
 * one instance, and the same call both encrypts and decrypts.
 */
package com.calrovik.applet.secretfile;

class RC4 {
	 
	 private byte[] state = new byte[256];
	 
	 private int x, y;
	 
	 // Sets up the state vector using keydata as the key.
	 public RC4(String keyData) throws NullPointerException {
	  this(keyData.getBytes());
	 }
	 
	 /**
	  * An empty key throws NullPointerException, as does a null key; the String constructor
	  * converts the key with the platform default charset.
	  */
	 public RC4(byte[] keyData) throws NullPointerException {
	  int i, j;
	  byte tmp;
	  int keyIndex;
	  for(i = 0; i < 256; i++) {
	   this.state[i] = (byte)i;
	  }
	  x = 0;
	  y = 0;
	  if(keyData == null || keyData.length == 0) {
	   throw new NullPointerException();
	  }
	  j = 0;
	  keyIndex = 0;
	  for(i = 0; i < 256; i++) {
	   j = ((keyData[keyIndex] & 0xff) + (state[i] & 0xff) + j) & 0xff;
	   tmp = state[i];
	   state[i] = state[j];
	   state[j] = tmp;
	   keyIndex = (keyIndex + 1) % keyData.length;
	  }
	 }
	 
	 // Returns a byte array containing the encrypted/decrypted results of the inputMessage.
	 public byte[] crypt(byte[] inputMessage) {
	  // A null input returns null without advancing the keystream.
	  if(inputMessage == null) {
	   return null;
	  }
	  int i, k, t;
	  byte tmp;
	  byte[] outputBytes = new byte[inputMessage.length];
	  
	  for(i = 0; i < inputMessage.length; i++) {
	   x = (x + 1) & 0xff;
	   y = ((state[x] & 0xff) + y) & 0xff;
	   tmp = state[x];
	   state[x] = state[y];
	   state[y] = tmp;
	   t = ((state[x] & 0xff) + (state[y] & 0xff)) & 0xff;
	   k  = state[t];
	   outputBytes[i] = (byte)(inputMessage[i] ^ k);
	  }
	  return outputBytes;
	 }
	}
