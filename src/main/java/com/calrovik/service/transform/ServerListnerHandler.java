/*
 * Handles the control port: text equal to the configured stop command stops the main server, and
 * any other text is logged as unsupported. Either way the session is then closed at once.
 */
package com.calrovik.service.transform;

import com.calrovik.commons.utils.KLog;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ServerListnerHandler extends IoHandlerAdapter
{
	//发生异常事件，发现异常关闭会话
	public void exceptionCaught(IoSession session, Throwable e) throws Exception
	{
		KLog.error(e);
		session.close(true);
	}

	public void messageReceived(IoSession session, Object message) throws Exception
	{
		if(message.toString().equals(_Constants.CMD_STOP))
		{
			MainServer.StopServer();
		}
		else
		{
			KLog.error("不支持该命令: " + message.toString());
		}
		session.close(true);
	}
}
