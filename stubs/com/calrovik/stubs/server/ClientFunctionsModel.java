/*
 * Stand-in for the server's ClientFunctionsModel (not in this repo): the applets' questions about
 * the server's models, about the versions of a local copy, and their texts (the zh-cn.txt of the
 * folders under /Language/DirList of _CONFIG/model-language.xml).
 */
package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KXmlTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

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

	public String KCF_GetLang(String key) throws Exception {
		String config = KBus.getAppPath() + "/_CONFIG/model-language.xml";
		Map<String, String> texts = new HashMap<String, String>();
		for (String dir : KXmlTools.getFileElementChildren(config, "/Language/DirList")) {
			File file = new File(KBus.getAppPath() + KXmlTools.getFileElement(config, dir), "zh-cn.txt");
			if (file.isFile()) {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.indexOf('=') > 0) {
						texts.putIfAbsent(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
					}
				}
			}
		}
		// "v.select+v.file": the texts of the parts joined; a key with a part that has no text comes back as it is
		String text = "";
		for (String part : key.split("\\+")) {
			if (!texts.containsKey(part)) {
				return key;
			}
			text += texts.get(part);
		}
		return text;
	}
}
