/*
 * Static bridge to a native library that is loaded when the class initialises and implements all
 * the declared methods. PreviewApplet calls isKassandboxReady, doKassandboxStart,
 * getShellOpenCommand, isExistNormalProcess and openPreviewFile, treating positive int results as
 * success. The constants give the crypt unit size and fallback password used on the Java side,
 * plus key and launch-type strings.
 */
package com.calrovik.applet.secretfile;

public class kassandboxjni
{
	/**
	 * Block size that RC4CryptInputStream uses for its buffer and per-unit rekeying.
	 */
	public static final int KassandboxCryptUnit  = 16;
	/**
	 * Fallback used when SecretFileModel supplies no password.
	 */
	public static final String DefaultKassandboxCryptPassword = "12345678";
	public static final String RegKey_IsRunAsDaemon  = "Key_IsRunAsDaemon";
	public static final String RegKey_DenyProgramList   = "Key_DenyProgramList";
	public static final String RegKey_CryptPassword  = "Key_CryptPassword"; 
	public static final String RegKey_ServiceLaunchType   = "Key_ServiceLaunchType"; 
	public static final String RegKey_IsShowContextMenu  = "Key_IsShowContextMenu";
	public static final String RegKey_LastConfigPassword   = "Key_LastConfigPassword";
	public static final String RegKey_LastConfigServerIp  = "Key_LastConfigServerIp"; 
	
	public static final String ServiceLaunchType_Daemon = "daemon";
	public static final String ServiceLaunchType_Manual = "manual";
	public static final String ServiceLaunchType_Auto = "auto";

    static {
		// sun.arch.data.model reports "64" on a 64-bit JVM, which selects the 64-bit library; any
		// other value, including a missing property, loads the other one. If loading fails, class
		// initialisation fails and every later use of the class throws.
		if("64".equals(System.getProperty("sun.arch.data.model"))) {
    		System.loadLibrary("kassandbox-applet-jni64");
		} else {
			System.loadLibrary("kassandbox-applet-jni");
		}
    }
    
    public native static String getKassandboxVersion();
    public native static int isKassandboxReady(); 
    public native static void doKassandboxStart(int runType);
    public native static void doKassandboxStop();
    
    public native static String getRegisterParam(String Tx_Command);
    
    public native static void setRegisterParam(String Tx_Command, String Tx_Value);
    
    public native static int openNormalFileInSecretProcess(String Tx_FilePath, String Tx_ParamString);
    public native static int openSecretFile(String Tx_FilePath, String Tx_ExeFileName);
    public native static int openPreviewFile(String Tx_FilePath, String Tx_CryptPassword);
    public native static String getShellOpenCommand(String Tx_FileType);
    
    public native static int isExistNormalProcess(String Tx_ExeFileName);
    public native static String getSecretProcessList();
    public native static String getProcessNameById(int nPID);
    public native static void doStopProcessById(int nPID);
}
