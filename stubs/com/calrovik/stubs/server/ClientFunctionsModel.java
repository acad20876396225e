/*
 * Stand-in for the server's ClientFunctionsModel (not in this repo): the applets' questions about
 * the server's models and about the versions of a local copy.
 */
package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KXmlTools;

public class ClientFunctionsModel {

	public Boolean KCF_HasModel(String modelId) throws Exception {
		String models = KBus.getAppPath() + "/_CONFIG/models.xml";
		String modelClass = KXmlTools.getFileElement(models, "/KASS/Models/" + modelId + "/ModelClass");
		return modelClass != null && modelClass.trim().length() > 0;
	}

	public String KCF_CheckLocalVersion(String kassPath, Long size, String md5) throws Exception {
		return new PublicFileModel().findVersion(kassPath, size, md5);
	}

	public String KCF_CheckMyDocumentLocalVersion(String kassPath, Long size, String md5) throws Exception {
		return new PersonalFileModel().findVersion(kassPath, size, md5);
	}
}
