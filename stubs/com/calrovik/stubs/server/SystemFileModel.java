/*
 * Stand-in for the server's SystemFileModel (not in this repo): files under <web app>/_DATA/system; see FileStoreModel.
 */
package com.calrovik.stubs.server;

public class SystemFileModel extends FileStoreModel {

	public SystemFileModel() {
		super("system");
	}
}
