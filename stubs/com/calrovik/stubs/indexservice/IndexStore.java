/*
 * Stand-in for the index library of the KASS index service (see IndexServer). A document maps
 * field names to {type, value}; each is kept in IndexRoot/documents/<number>. Removing a document
 * leaves its number empty, so getDocumentNumber counts the removed ones too, as the manager's
 * 清理索引 expects ("该区间所有索引为已删除索引"). Only the commands the manager sends.
 */
package com.calrovik.stubs.indexservice;

import com.calrovik.commons.utils.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class IndexStore
{
	private static final List<String> Types = Arrays.asList("char", "int", "datetime", "fulltext");

	private final File dir;

	//下标为文档编号, 已删除的为null
	private final List<LinkedHashMap<String, String[]>> docs = new ArrayList<LinkedHashMap<String, String[]>>();

	@SuppressWarnings("unchecked")
	IndexStore(String indexRoot) throws Exception
	{
		dir = new File(indexRoot, "documents");
		dir.mkdirs();
		for (String name : dir.list())
		{
			if (!name.matches("\\d+"))
			{
				continue;
			}
			int no = Integer.parseInt(name);
			while (docs.size() <= no)
			{
				docs.add(null);
			}
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, name))))
			{
				docs.set(no, (LinkedHashMap<String, String[]>) in.readObject());
			}
		}
	}

	synchronized Object execute(String cmd, Object[] args) throws Exception
	{
		if (cmd.equals("getFields"))
		{
			return getFields((String) args[0], (String) args[1]);
		}
		if (cmd.equals("isExistField"))
		{
			int no = find((String) args[0], (String) args[1]);
			return Boolean.valueOf(no >= 0 && docs.get(no).containsKey((String) args[2]));
		}
		if (cmd.equals("updateIndex"))
		{
			return updateIndex((String) args[0], (String) args[1], (String[][]) args[2]);
		}
		if (cmd.equals("removeIndex"))
		{
			deleteDocuments((String) args[0], new String[]{(String) args[1]});
			return null;
		}
		if (cmd.equals("getDocumentNumber"))
		{
			return Integer.valueOf(docs.size());
		}
		if (cmd.equals("getDocumentFieldValues"))
		{
			return getDocumentFieldValues((String) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
		}
		if (cmd.equals("deleteDocuments"))
		{
			deleteDocuments((String) args[0], (String[]) args[1]);
			return null;
		}
		throw new Exception("不支持的命令: " + cmd);
	}

	//{字段名, 值}; 找不到文档时为null
	private String[][] getFields(String key, String value)
	{
		int no = find(key, value);
		if (no < 0)
		{
			return null;
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<String, String[]> e : docs.get(no).entrySet())
		{
			rows.add(new String[]{e.getKey(), e.getValue()[1]});
		}
		return rows.toArray(new String[0][]);
	}

	//fields的每行为{类型, 字段名, 值}, 加入或替换文档的字段; 成功时为null, 否则为错误信息
	private String updateIndex(String key, String value, String[][] fields) throws Exception
	{
		for (String[] field : fields)
		{
			if (field == null || field.length < 3 || !Types.contains(field[0]) || field[1] == null || field[1].length() == 0)
			{
				return "索引字段不正确: " + Arrays.toString(field);
			}
		}
		int no = find(key, value);
		LinkedHashMap<String, String[]> doc = no >= 0 ? docs.get(no) : new LinkedHashMap<String, String[]>();
		if (no < 0)
		{
			doc.put(key, new String[]{"char", value});
			docs.add(doc);
			no = docs.size() - 1;
		}
		for (String[] field : fields)
		{
			doc.put(field[1], new String[]{field[0], field[2] == null ? "" : field[2]});
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, String.valueOf(no)))))
		{
			out.writeObject(doc);
		}
		return null;
	}

	//编号在[start, end)中且有该字段的文档: {编号, 值}; 没有时为null
	private String[][] getDocumentFieldValues(String field, int start, int end)
	{
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = Math.max(start, 0); i < Math.min(end, docs.size()); i++)
		{
			if (docs.get(i) != null && docs.get(i).containsKey(field))
			{
				rows.add(new String[]{String.valueOf(i), docs.get(i).get(field)[1]});
			}
		}
		return rows.isEmpty() ? null : rows.toArray(new String[0][]);
	}

	private void deleteDocuments(String field, String[] values)
	{
		for (String value : values)
		{
			for (int no = find(field, value); no >= 0; no = find(field, value))
			{
				docs.set(no, null);
				new File(dir, String.valueOf(no)).delete();
				KLog.info("删除索引", field, value);
			}
		}
	}

	private int find(String field, String value)
	{
		for (int i = 0; i < docs.size(); i++)
		{
			String[] v = docs.get(i) == null ? null : docs.get(i).get(field);
			if (v != null && v[1].equals(value))
			{
				return i;
			}
		}
		return -1;
	}
}
