/*
 * Builds parameter XML with a <DATA> root from maps and reads values back with getParameterValue,
 * including values that contain markup or are themselves parameter XML. Also checks which
 * documents isParameterXml accepts, that an empty <DATA/> maps to null, and how
 * getParameterOnString finds a key in a delimited string.
 */
package com.calrovik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ParameterToolsTest
{
	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	void parameterXmlKeepsValuesAndNestedParameterXml()
	{
		HashMap inner = new HashMap();
		inner.put("b", "<2>");
		HashMap pp = new HashMap();
		pp.put("a", "1 & 中");
		// The nested value is itself parameter XML; reading it out and reading again yields the
		// raw "<2>".
		pp.put("nested", ParameterTools.Map2ParameterXml(inner));
		String xml = ParameterTools.Map2ParameterXml(pp);

		assertTrue(xml.trim().startsWith("<DATA>"), xml);
		assertEquals("1 & 中", ParameterTools.getParameterValue(xml, "a"));
		assertEquals("<2>", ParameterTools.getParameterValue(ParameterTools.getParameterValue(xml, "nested"), "b"));
		HashMap outer = new HashMap();
		outer.put("data", xml);
		// A whole parameter document stored as a value comes back unchanged.
		assertEquals(xml, ParameterTools.getParameterValue(ParameterTools.Map2ParameterXml(outer), "data"));
		assertFalse(ParameterTools.isParameterXml("<OTHER><a>1</a></OTHER>"));
		// A document with a DOCTYPE declaring an entity is not accepted even though its root is
		// DATA.
		assertFalse(ParameterTools.isParameterXml("<!DOCTYPE DATA [<!ENTITY x \"y\">]><DATA><a>&x;</a></DATA>"));
		assertNull(ParameterTools.ParameterXml2Map("<DATA/>"));
	}

	@Test
	void parameterOnStringFindsTheKey()
	{
		// With no separators given, "x=1, a = b=c" is split into pairs on the comma, the spaces
		// around the key are trimmed and only the first "=" separates, so key a gives "b=c".
		assertEquals("b=c", ParameterTools.getParameterOnString("x=1, a = b=c", "a"));
		assertEquals("2", ParameterTools.getParameterOnString("x:1;y:2", "y", ";", ":"));
		// A missing key gives "" rather than null.
		assertEquals("", ParameterTools.getParameterOnString("x=1", "y"));
	}
}
