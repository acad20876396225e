package com.calrovik.service.transform.converter;

/**
 * OfficeTransform在打开、保存Office文档前创建的对象; 调用方只创建它, 不读取它.
 */
class AutoKey
{
	/**
	 * Holds no state. Creating the object is all that is done with it.
	 */
	AutoKey()
	{
	}
}
