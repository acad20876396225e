/*
 * ConcurrentHashMap that ignores null keys and values instead of throwing: put with a null stores
 * nothing and returns null. The String-key get, containsKey and remove return null or false for a
 * null key.
 */
package com.calrovik.util;

import java.util.concurrent.ConcurrentHashMap;

//##################################################################################
//##  忽略 null 键/值的并发 Map
//##################################################################################
public class KHashMap extends ConcurrentHashMap
{
		 public Object put(Object k,Object v)
		 {
					if (k==null || v==null) return null;
					return super.put(k,v);
		 }
		 public Object get(String k)
		 {
		    if (k==null) return null;
		    return super.get(k);
		 }
		 public boolean containsKey(String k)
		 {
		    if (k==null) return false;
		    return super.containsKey(k);
		 }
		 public Object remove(String k)
		 {
		    if (k==null) return null;
		    return super.remove(k);
		 }
	
}
