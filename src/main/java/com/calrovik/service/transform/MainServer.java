/*
 * Starts or stops a socket service, chosen by the first command-line argument. To start, it runs
 * Server_Init.doInit, binds a MINA acceptor on _Constants.Port whose sessions pass through a Java
 * serialization codec and a fixed thread pool to ServerHandler, then binds a second acceptor on
 * _Constants.Port_Listner handled by ServerListnerHandler. To stop, it initializes and sends
 * _Constants.CMD_STOP to that listener port on the local host. The static acceptor field lets
 * StopServer unbind the main acceptor before the JVM exits.
 */
package com.calrovik.service.transform;

import com.calrovik.commons.utils.KLog;

import java.io.ObjectInputFilter;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MainServer
{
	public static void main(String[] args) throws Exception
	{
		try
		{
			String cmd = "";
			if(args != null && args.length > 0)
			{
				cmd = args[0].toUpperCase();
			}
			String action = "";
			// Only STOP in any case selects stopping; for example "stop" stops, while no argument
			// or "restart" starts the server.
			if(cmd.equalsIgnoreCase("STOP"))
			{
				action = "STOP";
			}
			else
			{
				action = "START";
			}
			if(action.equals("START"))
			{
		        Server_Init.doInit();
				StartServer();
			    //启动服务监控端口
			    StartServerListner();
			    return;
			}
			else
			{
		        Server_Init.doInit();
		        SendCmdToListner(_Constants.CMD_STOP);
			    return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			KLog.error(e);
			// Rethrown after logging so main ends with the failure instead of returning normally.
			throw e;
		}
	}
	
	private static NioSocketAcceptor acceptor = null;
	public static void StartServer() throws Exception
	{
		System.out.println("----------------------------------------------------------");
		System.out.println("Index-Service is starting, please wait...");
		KLog.info("即将启动服务...");
		// 请求和停止命令只含 Object[]、String、Boolean: 拒绝反序列化其他的类
		ObjectInputFilter.Config.setSerialFilter(ObjectInputFilter.Config.createFilter("java.lang.Object;java.lang.String;java.lang.Boolean;!*"));
		acceptor = new NioSocketAcceptor();
		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
		factory.setEncoderMaxObjectSize(Integer.MAX_VALUE);// 设置编码器最大限制
		// Incoming objects over 1048576 bytes are rejected by the decoder.
		factory.setDecoderMaxObjectSize(1024 * 1024);// 设置解码器最大限制(请求只含路径和文件名)
		// 添加对象序列化过滤器
		acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(factory));
		
        //添加线程池
        ExecutorService service = Executors.newFixedThreadPool(_Constants.ThreadPoolSize);
        // Added after the codec, so decoding stays on the I/O threads while the handler runs on at
        // most ThreadPoolSize pool threads.
        acceptor.getFilterChain().addLast("exector", new ExecutorFilter(service));
		
		acceptor.setHandler(new ServerHandler());// 设置服务端处理类
		acceptor.setBacklog(_Constants.BacklogSize);
		acceptor.setReuseAddress(true);
		acceptor.getSessionConfig().setTcpNoDelay(true);
		acceptor.getSessionConfig().setReceiveBufferSize(10240);
		acceptor.getSessionConfig().setSendBufferSize(10240);
		acceptor.getSessionConfig().setReadBufferSize(10240);
		acceptor.getSessionConfig().setMaxReadBufferSize(10240);
		// Sessions quiet in both directions for 10 seconds raise idle events in ServerHandler.
		acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
		// Binding comes last so every setting above is in place before the first connection.
		acceptor.bind(new InetSocketAddress(_Constants.Port));// 设置端口号
		KLog.info("启动服务完毕");
		System.out.println("Service has been started ok.");
		System.out.println("Close the window will stop the server.");
		System.out.println("----------------------------------------------------------");
		System.out.println("");
	}
	
	public static void StopServer() throws Exception
	{
		System.out.println("Service is stopping...");
		KLog.info("即将停止服务...");
		// The null check makes repeated calls harmless; System.exit then ends the JVM, which also
		// stops the listener acceptor and the thread pool.
		if(acceptor != null)
		{
			acceptor.unbind();
	        acceptor.dispose();
	        acceptor = null;
		}
		KLog.info("停止服务完毕");
		System.exit(0);
	}
	
	public static void StartServerListner() throws Exception
	{
		KLog.info("启动服务监控端口...");
		// Kept local, so StopServer never unbinds it; it uses the codec's default size limits.
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
        // 添加对象序列化过滤器
		acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(factory));
		acceptor.setHandler(new ServerListnerHandler());// 设置服务端处理类
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(_Constants.Port_Listner));// 设置端口号
	}
	
	public static void SendCmdToListner(String cmd)
	{
		KLog.info("发送命令至监控端口", cmd);
		NioSocketConnector connector = null;
		try
		{
			connector = new NioSocketConnector();
			ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
			factory.setEncoderMaxObjectSize(Integer.MAX_VALUE);//设置编码器最大限制
			factory.setDecoderMaxObjectSize(Integer.MAX_VALUE);//设置解码器最大限制
			connector.getFilterChain().addLast("serialization", new ProtocolCodecFilter(factory));
			connector.getSessionConfig().setUseReadOperation(true);
			ConnectFuture future = connector.connect(new InetSocketAddress("127.0.0.1", _Constants.Port_Listner));
			future.awaitUninterruptibly();
			// When no listener is running, this throws and the catch only logs it, so stopping an
			// idle service does not fail.
			if(!future.isConnected())
			{
				throw new Exception("无法连接服务器");
			}
			// Waiting for the write keeps the finally block from disposing the connector before
			// the command is sent.
			future.getSession().write(cmd).awaitUninterruptibly();
		}
		catch (Exception e)
		{
			KLog.error(e, cmd);
		}
		finally
		{
			if(connector != null)
			{
				connector.dispose();
				connector = null;
			}
		}
	}
}
