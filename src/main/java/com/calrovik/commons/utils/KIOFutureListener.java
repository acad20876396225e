/*
 * Apache MINA connect listener. Once a connection completes, it writes one request on the new
 * session, waits up to waitTime ms for the session to close, then reads a single message as the
 * response. Any failure, including a failed connection, is stored instead of thrown, so callers
 * check getException and getResponse after the future completes.
 */
package com.calrovik.commons.utils;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.transport.socket.SocketSessionConfig;

class KIOFutureListener implements IoFutureListener<ConnectFuture> {

	private Object response = null;

	private Object request = null;

	private long waitTime = 0L;

	private String ServerIp = "";
	
	private int ServerPort = 0;

	private Exception exception = null;
	

	public KIOFutureListener(String ip, int port, Object request, long waitTime) {
		this.ServerIp = ip;
		this.ServerPort = port;
		this.request = request;
		this.waitTime = waitTime;
	}
	
	public void operationComplete(ConnectFuture future) {
		try{
			if ( !future.isConnected() ) {
				throw new Exception("connection service fails: " + ServerIp + ":" + ServerPort);
	        }
			
			SocketSessionConfig sessionConfig = (SocketSessionConfig) future.getSession().getConfig();
			// SO_LINGER 0 makes closing the socket reset it at once instead of waiting for unsent
			// data.
			sessionConfig.setSoLinger(0);
			future.getSession().write(request);
			future.getSession().getCloseFuture().awaitUninterruptibly(waitTime);
			response = future.getSession().read().getMessage();
		}
		catch(Exception e){
			exception = e;
		}
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public Object getResponse() {
		return response;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}
}
