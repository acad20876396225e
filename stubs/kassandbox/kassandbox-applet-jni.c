/*
 * Stand-in for the kassandbox native library (libkassandbox-applet-jni[64]) that
 * applet/secretfile/kassandboxjni loads: the Windows sandbox that opens secret files in its own
 * processes is not rebuilt. This plain library lets the Java paths run: the sandbox is "ready"
 * once started, no normal process holds a file type, and an opened file is only reported.
 */
#include <jni.h>
#include <stdio.h>

static jint ready = 0;

JNIEXPORT jint JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_isKassandboxReady(JNIEnv *env, jclass cls) {
	return ready;
}

JNIEXPORT void JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_doKassandboxStart(JNIEnv *env, jclass cls, jint runType) {
	ready = 1;
}

JNIEXPORT void JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_doKassandboxStop(JNIEnv *env, jclass cls) {
	ready = 0;
}

JNIEXPORT jstring JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_getShellOpenCommand(JNIEnv *env, jclass cls, jstring fileType) {
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_isExistNormalProcess(JNIEnv *env, jclass cls, jstring exe) {
	return 0;
}

static jint report(JNIEnv *env, const char *what, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	fprintf(stderr, "kassandbox %s: %s\n", what, p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ready;
}

JNIEXPORT jint JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_openSecretFile(JNIEnv *env, jclass cls, jstring path, jstring exe) {
	return report(env, "openSecretFile", path);
}

JNIEXPORT jint JNICALL Java_com_calrovik_applet_secretfile_kassandboxjni_openPreviewFile(JNIEnv *env, jclass cls, jstring path, jstring password) {
	return report(env, "openPreviewFile", path);
}
