/*
 * Keeps loaded models by id in a concurrent map, which KBus_Init fills and KBus_Destroy clears,
 * and dispatches invoke calls to them by reflection. invoke scans the model's public methods for
 * one whose name matches and whose parameter types accept every argument, and calls the first that
 * fits. Per-request context (system flag, user, parameters) is held in ThreadLocals, so a value
 * set on one thread is not seen by another.
 */
package com.calrovik.bus;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 总线: 按模型Id调用模型对象的方法(模型由KBus_Init按models.xml装载), 应用路径, 以及每个请求线程的上下文(用户, 系统调用标志, 参数)
 */
public class KBus
{
	//--------------------------------------------------------------------
	private static String AppPath = "";
	private static final Map<String, Object> Models = new ConcurrentHashMap<String, Object>();

	private static final ThreadLocal<Boolean> ThreadOfSystem = new ThreadLocal<Boolean>();
	/**
	 * withInitial gives each thread its own HashMap on first get, so setThreadParameter never
	 * meets a null map.
	 */
	private static final ThreadLocal<Map<String, String>> ThreadParameters = ThreadLocal.withInitial(HashMap::new);

	//--------------------------------------------------------------------
	//应用路径(web app根目录, 无结尾的"/")
	public static String getAppPath()
	{
		return AppPath;
	}

	static void setAppPath(String appPath)
	{
		// Null is stored as "", so getAppPath never returns null.
		AppPath = appPath==null ? "" : appPath;
	}

	//--------------------------------------------------------------------
	static void addModel(String modelId, Object model)
	{
		Models.put(modelId, model);
	}

	static void removeAllModels()
	{
		Models.clear();
	}

	//--------------------------------------------------------------------
	/**
	 * 调用模型的方法: 按方法名及参数个数, 且参数类型相符的public方法; args为null即无参数.
	 * 模型未装载或无此方法时抛出异常; 方法本身抛出的异常原样抛出.
	 */
	public static Object invoke(String modelId, String methodName, Object[] args) throws Exception
	{
		Object model = modelId==null ? null : Models.get(modelId);
		if( model==null ) throw new Exception("模型未装载: "+modelId);
		// Treating null as an empty array means only zero-parameter methods can match.
		if( args==null ) args = new Object[0];

		// getMethods includes inherited public methods in no fixed order, so when several
		// overloads accept the same arguments, which one runs is not fixed.
		for( Method method : model.getClass().getMethods() )
		{
			if( !method.getName().equals(methodName) || !accepts(method.getParameterTypes(), args) ) continue;
			try
			{
				return method.invoke(model, args);
			}
			catch( InvocationTargetException ex )
			{
				// Unwraps the method's own exception so callers see it unchanged; a cause that is
				// an Error leaves the wrapper thrown.
				if( ex.getCause() instanceof Exception ) throw (Exception)ex.getCause();
				throw ex;
			}
		}
		throw new NoSuchMethodException(modelId+"."+methodName);
	}

	private static boolean accepts(Class<?>[] types, Object[] args)
	{
		if( types.length!=args.length ) return false;
		for( int i=0; i<types.length; i++ )
		{
			// A null argument fits any reference parameter but no primitive one; otherwise the
			// parameter type is boxed by wrap(), so an Integer argument matches an int parameter.
			if( args[i]==null ? types[i].isPrimitive() : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]) ) return false;
		}
		return true;
	}

	//--------------------------------------------------------------------
	//当前线程是否系统调用(非用户请求)
	public static void setThreadOfSystem(boolean isSystem)
	{
		ThreadOfSystem.set(isSystem);
	}

	//当前线程的用户
	public static void setThreadUserId(String userId)
	{
		ThreadLocalOfUserId.set(userId);
	}

	//当前线程的参数, 如 Tx_Language, Pk_SessionId
	public static void setThreadParameter(String key, String value)
	{
		ThreadParameters.get().put(key, value);
	}
	//--------------------------------------------------------------------
}
