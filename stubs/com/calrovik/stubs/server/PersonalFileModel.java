/*
 * Stand-in for the server's PersonalFileModel (not in this repo): files under <web app>/_DATA/personal; see FileStoreModel.
 */
package com.calrovik.stubs.server;

public class PersonalFileModel extends FileStoreModel {

	public PersonalFileModel() {
		super("personal");
	}
}
