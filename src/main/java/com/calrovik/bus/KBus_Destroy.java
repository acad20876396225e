/*
 * Shuts the bus down by removing every loaded model from KBus.
 */
package com.calrovik.bus;

/**
 * 停止总线: 卸载全部模型
 */
public class KBus_Destroy
{
	public static void doDestroy()
	{
		KBus.removeAllModels();
	}
}
