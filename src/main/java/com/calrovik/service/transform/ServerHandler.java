/*
 * Handles one file conversion request per session. The decoded message is an array holding the
 * source path, destination path, source name, destination name and an in-PDF flag, which is passed
 * to TransformManage.doTransform. The session is sent either the boolean result or the exception's
 * message, and is closed once that reply has been written.
 */
package com.calrovik.service.transform;

import com.calrovik.commons.utils.KLog;
import com.calrovik.service.transform.converter.TransformManage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ServerHandler extends IoHandlerAdapter
{
	//发生异常事件，发现异常关闭会话
	public void exceptionCaught(IoSession session, Throwable e) throws Exception
	{
		KLog.error(e);
		// close(true) closes the session at once, without waiting for queued writes to flush.
		session.close(true);
	}

	public void messageReceived(IoSession session, Object message) throws Exception
	{
		Object[] objs = (Object[])message;
		// This check runs before the try block, so a short array gets no reply; the exception
		// leaves the handler instead.
		if(objs.length < 5)
		{
			throw new Exception("参数格式不正确");
		}
		Exception returnEx = null;
		boolean result = false;
		
		String srcFilePath = "";
		String desFilePath = ""; 
		String srcFileName = ""; 
		String desFileName = ""; 
		boolean ifInsidePDF = false; 
		try
		{
			// A wrong element type throws ClassCastException here, and a null flag throws on
			// unboxing. The catch below turns either one into a reply carrying its message.
			srcFilePath = (String)objs[0];
			desFilePath = (String)objs[1]; 
			srcFileName = (String)objs[2]; 
			desFileName = (String)objs[3]; 
			ifInsidePDF = (Boolean)objs[4]; 
			KLog.info("[文件转换-开始]", srcFilePath, desFilePath, srcFileName, desFileName, String.valueOf(ifInsidePDF));
			
			//执行文件转换命令
			result = TransformManage.doTransform(srcFilePath, desFilePath, srcFileName, desFileName, ifInsidePDF);
			KLog.info("[文件转换-结束]", String.valueOf(result));
		}
		catch (Exception ex)
		{
			returnEx = ex;
			KLog.error(ex, srcFilePath, desFilePath, srcFileName, desFileName, String.valueOf(ifInsidePDF));
		}
		finally
		{
			if(returnEx != null)
			{
				session.write(returnEx.getMessage());
			}
			else
			{
				session.write(result);
			}
			// close(false) waits for the queued reply to be written before the session closes.
			session.close(false);
		}
	}
}
