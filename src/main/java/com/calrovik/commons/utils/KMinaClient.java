/*
 * Sends one serialized Java object to a MINA server and returns the reply, or checks whether a
 * server accepts connections. Each call builds its own NioSocketConnector with an
 * object-serialization codec and disposes of it in a finally block. execute hands the request and
 * timeout to a KIOFutureListener. Any exception during setup or connecting takes priority;
 * otherwise the listener's recorded exception is thrown, and if there is none its response is
 * returned.
 */
package com.calrovik.commons.utils;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class KMinaClient {
  
   public static Object execute(String address, int port, Object request, long requestTimeout) throws Exception {
        Object result = null;
        NioSocketConnector connector = null;
        Exception exx = null;
        KIOFutureListener handler = null;
        try {
        	
            connector = new NioSocketConnector();     
            
            ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
            // Both size limits are raised to Integer.MAX_VALUE, so large objects are not refused
            // by the codec's size check.
            codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
            codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
            connector.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
             
            // Enables the session's read() operation, which synchronous reads on the session
            // require.
            connector.getSessionConfig().setUseReadOperation(true); 
            ConnectFuture future1 = connector.connect(new InetSocketAddress(address, port));
            // Blocks until the connect attempt finishes, whether it succeeds or fails.
            future1.awaitUninterruptibly();
            // the listener sends the request and collects the response or error
            handler = new KIOFutureListener(address, port, request, requestTimeout);
            // The future has already completed, so MINA notifies the listener as soon as it is
            // added.
            future1.addListener(handler);
        }catch(Exception ex)
        {	
        	exx = ex;
        }
        finally {
            if (connector != null) {
                connector.dispose();
            }
        }
        // handler is null only when setup threw, and in that case exx is already set.
        if(exx==null && handler !=null)
        {
        	exx = handler.getException();
        }
        
        if(exx!=null)
        {
        	throw exx;
        }
        
        result = handler.getResponse();
        
        return result;
    }
   
   /**
    * Returns true only when the connection completes with isConnected. No object is sent. Any
    * exception, including the one thrown for a failed connect, gives false.
    */
   public static boolean canConnect(String address, int port)
   {
	   boolean isClientSend = false;
       NioSocketConnector connector = null;
       ConnectFuture future1 = null;
       Exception exx = null;
       try {
           connector = new NioSocketConnector();     
           ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
           codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
           codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
           
           connector.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
           connector.getSessionConfig().setUseReadOperation(true); 
           
           future1 = connector.connect(new InetSocketAddress(address, port));
           future1.awaitUninterruptibly();
           if(!future1.isConnected())
           {
        	   throw new Exception("connection service fails: " + address +":" + port);
           }
           isClientSend = true;
       }catch(Exception ex)
       {	
       		exx = ex;
       }
       finally {
           if (connector != null) {
               connector.dispose();
           }
       }
       
       if(exx!=null)
       {
    	   isClientSend = false;
       }
       
       return isClientSend;
   }
   
}
