/*
 * Stand-in for the server's SecretFileModel (not in this repo): secret files are the repository's
 * public files, kept plain; they travel to and from the kassandbox in its cipher
 * (applet/secretfile/RC4CryptInputStream with the sandbox password).
 */
package com.calrovik.stubs.server;

import com.calrovik.applet.secretfile.RC4CryptInputStream;
import com.calrovik.applet.secretfile.kassandboxjni;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;

import java.io.InputStream;

public class SecretFileModel {

	private final PublicFileModel m_Files = new PublicFileModel();

	public String getKassandboxCryptPassword() {
		return kassandboxjni.DefaultKassandboxCryptPassword;
	}

	public String getLocalSecretFileVersion(String kassPath, String md5, Long size) throws Exception {
		return m_Files.findVersion(kassPath, size, md5);
	}

	public InputStream readSecretFile(String kassPath) throws Exception {
		return new RC4CryptInputStream(m_Files.readFile(kassPath), getKassandboxCryptPassword());
	}

	public InputStream readSecretFileVersion(String kassPath, String version) throws Exception {
		InputStream in = KFileTools.getFileInputStream(m_Files.getVersionFile(kassPath, version));
		return new RC4CryptInputStream(in, getKassandboxCryptPassword());
	}

	public Boolean writeSecretFile(String kassPath, InputStream in) throws Exception {
		return m_Files.writeFile(kassPath, new RC4CryptInputStream(in, getKassandboxCryptPassword()));
	}

	public Boolean createSecretFileVersion(String kassPath, InputStream in) throws Exception {
		return m_Files.createVersion(kassPath, new RC4CryptInputStream(in, getKassandboxCryptPassword()));
	}

	public void addSecretFileLog(String userId, String kassPath, String title) {
		KLog.info("[SecretFile] " + userId + " " + title + ": " + kassPath);
	}
}
