/*
 * Stand-in for the KASS index service (service/index-service), a program this repo does not hold.
 * It answers the manager's KMinaClient requests, Object[]{command, Object[] args}, with one reply
 * and then closes the session; the documents are kept under /Server/IndexRoot (IndexStore).
 * Started from its folder of the install: the port and IndexRoot come from conf/server.xml, a
 * relative IndexRoot is taken from the install folder, the log goes to logs/index.info.
 */
package com.calrovik.stubs.indexservice;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class IndexServer extends IoHandlerAdapter
{
	private final IndexStore store;

	private IndexServer(IndexStore store)
	{
		this.store = store;
	}

	public static void main(String[] args) throws Exception
	{
		String appPath = KStringTools.parsePath(System.getProperty("user.dir"));
		KLog.Config_SetLogFile(appPath + "/logs/index.info", appPath + "/logs/index.error");
		start(appPath);
		System.out.println("Index-Service has been started ok.");
	}

	//按appPath/conf/server.xml启动服务
	public static NioSocketAcceptor start(String appPath) throws Exception
	{
		String configFilePath = appPath + "/conf/server.xml";
		int port = KStringTools.toInt(KXmlTools.getFileElement(configFilePath, "/Server/Port"));
		String indexRoot = KStringTools.parsePath(KXmlTools.getFileElement(configFilePath, "/Server/IndexRoot"));
		if (!new File(indexRoot).isAbsolute())
		{
			indexRoot = KStringTools.getParentPath(KStringTools.getParentPath(appPath)) + "/" + indexRoot;
		}
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
		factory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
		factory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
		acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(factory));
		acceptor.setHandler(new IndexServer(new IndexStore(indexRoot)));
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(port));
		KLog.info("启动索引服务完毕", String.valueOf(port), indexRoot);
		return acceptor;
	}

	public void exceptionCaught(IoSession session, Throwable e) throws Exception
	{
		KLog.error(e);
		session.close(true);
	}

	//一个请求一个回复, 回复后关闭会话; 回复为null时只关闭会话
	public void messageReceived(IoSession session, Object message) throws Exception
	{
		Object reply = null;
		try
		{
			Object[] request = (Object[]) message;
			reply = store.execute((String) request[0], (Object[]) request[1]);
		}
		catch (Exception e)
		{
			KLog.error(e);
			reply = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		if (reply != null)
		{
			session.write(reply);
		}
		session.close(false);
	}
}
