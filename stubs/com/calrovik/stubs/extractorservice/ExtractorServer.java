/*
 * Stand-in for the KASS text-extraction service (service/extractor-service), a program this repo
 * does not hold. Its request is the path of a file on this machine, its reply the file's text;
 * then it closes the session. It reads as plain text the types named by the children of
 * /Server/Extractors in conf/server.xml (UTF-8, else GBK), and gives "" for any other file.
 * Started from its folder of the install; the log goes to logs/extractor.info.
 */
package com.calrovik.stubs.extractorservice;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ExtractorServer extends IoHandlerAdapter
{
	//能提取文字的扩展名(小写)
	private final List<String> types = new ArrayList<String>();

	public static void main(String[] args) throws Exception
	{
		String appPath = KStringTools.parsePath(System.getProperty("user.dir"));
		KLog.Config_SetLogFile(appPath + "/logs/extractor.info", appPath + "/logs/extractor.error");
		start(appPath);
		System.out.println("Extractor-Service has been started ok.");
	}

	//按appPath/conf/server.xml启动服务
	public static NioSocketAcceptor start(String appPath) throws Exception
	{
		String configFilePath = appPath + "/conf/server.xml";
		int port = KStringTools.toInt(KXmlTools.getFileElement(configFilePath, "/Server/Port"));
		ExtractorServer handler = new ExtractorServer();
		String[] children = KXmlTools.getFileElementChildren(configFilePath, "/Server/Extractors");
		for (int i = 0; children != null && i < children.length; i++)
		{
			handler.types.add(KStringTools.getName(children[i]).toLowerCase());
		}
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
		factory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
		factory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
		acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(factory));
		acceptor.setHandler(handler);
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(port));
		KLog.info("启动提取文字服务完毕", String.valueOf(port), handler.types.toString());
		return acceptor;
	}

	public void exceptionCaught(IoSession session, Throwable e) throws Exception
	{
		KLog.error(e);
		session.close(true);
	}

	public void messageReceived(IoSession session, Object message) throws Exception
	{
		session.write(extract((String) message));
		session.close(false);
	}

	private String extract(String path)
	{
		try
		{
			File file = new File(path);
			if (!file.isFile() || !types.contains(KStringTools.getFileExt(path).toLowerCase()))
			{
				return "";
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			int bom = (bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) ? 3 : 0;
			try
			{
				return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, bom, bytes.length - bom)).toString();
			}
			catch (CharacterCodingException e)
			{
				return new String(bytes, Charset.forName("GBK"));
			}
		}
		catch (Exception e)
		{
			KLog.error(e, path);
			return "";
		}
	}
}
