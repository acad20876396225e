/*
 * Stand-in for the server's PublicFileModel (not in this repo): files under <web app>/_DATA/public; see FileStoreModel.
 */
package com.calrovik.stubs.server;

public class PublicFileModel extends FileStoreModel {

	public PublicFileModel() {
		super("public");
	}
}
