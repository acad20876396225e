/*
 * Converts between flat maps, string arrays and JSON text using json-simple: Map2JSON and
 * Array2JSON serialize, while JSON2Map and JSON2Array parse. Map2JSON stores a string array as the
 * text produced by Array2JSON rather than as a nested array.
 */
package com.calrovik.commons.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class KJsonTools {
	
	/**
	 * Map 转 JSON
	 * 
	 */
	public static String Map2JSON(Map map) throws Exception {
		// 参数校验
		if (map == null || map.size() == 0) {
			// A null or empty map yields an empty string, not {}.
			return "";
		}

		// 本操作
		JSONObject tmpJSON = new JSONObject();
		// Only String, Integer, Long, Boolean and String[] values are accepted; any other type
		// throws, and a null value throws NullPointerException at value.getClass().
		for (Map.Entry<String, ?> iterator : ((Map<String, ?>) map).entrySet()) {
			String name = iterator.getKey();
			Object value = iterator.getValue();
			if (value instanceof String) {
				tmpJSON.put(name, (String) value);
			} else if (value instanceof Integer) {
				tmpJSON.put(name, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				tmpJSON.put(name, ((Long) value).longValue());
			} else if (value instanceof Boolean) {
				tmpJSON.put(name, ((Boolean) value).booleanValue());
			}
			else if (value instanceof String[]) {
				// The array is stored as its JSON text, so it is quoted in the output. Example: k
				// mapped to ["a"] becomes {"k":"[\"a\"]"}.
				tmpJSON.put(name, Array2JSON((String[])value));
			} else {
				throw new Exception("Unknown data type in map: " + value.getClass().getName());
			}
		}

		// 返回结果
		return tmpJSON.toString();
	}

	/**
	 * JSON 转 Map
	 * 
	 */
	public static Map JSON2Map(String json) throws Exception {

		// 参数校验
		if (json == null || json.length() == 0) {
			return null;
		}

		// 本操作
		JSONParser tmpParser = new JSONParser();
		Object tmpObject = tmpParser.parse(json);
		// The parser returns null for the JSON literal null.
		if (tmpObject == null) {
			return null;
		}
		else{
			Map tmpMap = new HashMap();
		
			// Only a top-level object fills the map; an array, string or number gives an empty
			// map.
			if (tmpObject instanceof JSONObject) {
				for (Map.Entry<String, ?> iterator : ((Map<String, ?>) tmpObject).entrySet()) {
					String name = iterator.getKey();
					Object value = iterator.getValue();
					if (value instanceof String) {
						tmpMap.put(name, (String) value);
					} else if (value instanceof Integer) {
						// Integers are widened to Long so numbers come back as one type, matching
						// json-simple, which parses whole numbers as Long.
						tmpMap.put(name, (Long) ((Integer) value).longValue());
					} else if (value instanceof Long) {
						tmpMap.put(name, ((Long) value).longValue());
					} else if (value instanceof Boolean) {
						tmpMap.put(name, ((Boolean) value).booleanValue());
					}
					else if (value instanceof String[]) {
						tmpMap.put(name, Array2JSON((String[])value));
					} 
					else {
						// Other values, such as nested JSONObject, JSONArray, Double or null, are
						// stored as parsed.
						tmpMap.put(name, value);
					}
				}
			}
			// 返回结果
			return tmpMap;
		}
	}
	
	/**
	 * Array 转 JSON
	 * 
	 */
	public static String Array2JSON(String[] array) {
		// 参数校验
		if (array == null) {
			// A null array becomes the JSON literal null.
			return "null";
		}

		// 本操作
		JSONArray tmpJSON = new JSONArray();
		for(int i=0;i<array.length;i++){
			tmpJSON.add(array[i]);
		}

		// 返回结果
		return tmpJSON.toJSONString();
	}
	
	/**
	 * JSON 转 Array
	 * 
	 */
	public static String[] JSON2Array(String json) throws Exception {
		// 本操作
		JSONParser tmpParser = new JSONParser();
		Object tmpObject = tmpParser.parse(json);
		if (tmpObject == null) {
			return null;
		}

		// 本操作
		if (tmpObject instanceof JSONArray) {
			JSONArray tmpArray=(JSONArray)tmpObject;
			// An empty array returns null rather than a zero-length array; a non-string element
			// makes the cast throw ClassCastException.
			if(tmpArray==null || tmpArray.size()<=0){
				return null;
			}
			else{
				String[] tmpSting=new String[tmpArray.size()];
				for(int i=0;i<tmpArray.size();i++){
					tmpSting[i]=(String)tmpArray.get(i);
				}
				return tmpSting;
			}
		}
		else{
			throw new Exception("This is not json array: " + json);
		}	
	}

}
