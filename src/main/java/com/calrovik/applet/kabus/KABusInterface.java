/*
 * Remote contract that the Hessian proxy implements for the kcbus endpoint.
 */
package com.calrovik.applet.kabus;

interface KABusInterface {

	public Object invoke(String ModelName, String MethodName, Object[] params) throws Exception;

	public String getLang(String sKey);

	public boolean hasModel(String sModelName);

}
