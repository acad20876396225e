/*
 * Mutable static settings for the transform service: paths, ports and pool sizes start at zero or
 * empty until set, while text encoding and image conversion wait time, page batch and DPI have
 * defaults.
 */
package com.calrovik.service.transform;

/**
 * 转换服务参数: Server_Init从conf/server.xml读入
 */
public class _Constants
{
	//服务目录(service/transform-service)
	public static String AppPath = "";

	//服务端口、监控端口、线程池大小、等待队列大小
	public static int Port = 0;
	public static int Port_Listner = 0;
	public static int ThreadPoolSize = 0;
	public static int BacklogSize = 0;

	//停止服务命令
	public static String CMD_STOP = "";

	//文本转PDF，读文件所用的编码
	public static String ReadTextEncode = "UTF-8";
	//图片转换，最大等待时间(分钟)
	public static int ImageTrfanformWaitTime = 5;
	//图片转换，每次转换的页数
	public static int ImageTrfanformPageNumber = 10;
	//图片转换，文件DPI
	public static int ImageTrfanformDPI = 100;
}
