/*
 * Checks SqlTools.getBigInSql, which builds an IN clause from string values, splits more than a
 * hundred values into OR-joined groups of a hundred, skips null and empty values and returns ""
 * when none remain.
 */
package com.calrovik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SqlToolsTest
{
	@Test
	void bigInListIsSplitInGroupsOfAHundred()
	{
		// null and "" are dropped and the apostrophe in o'k is doubled; one group is written
		// without the outer parentheses.
		assertEquals(" f in ( 'a','o''k' )", SqlTools.getBigInSql("f", new String[]{"a", null, "", "o'k"}));

		String[] values = new String[250];
		for( int i=0; i<values.length; i++ ) values[i] = "v"+i;
		String sql = SqlTools.getBigInSql("f", values);
		// 250 values make groups v0-v99, v100-v199 and v200-v249, joined by "or" inside an outer
		// pair of parentheses, so " in (" occurs three times.
		assertTrue(sql.startsWith(" (  f in ( 'v0',"), sql);
		assertTrue(sql.contains("'v99' ) or f in ('v100',"), sql);
		assertTrue(sql.endsWith("'v249' ) )"), sql);
		assertEquals(3, sql.split(" in \\(").length-1);
		assertEquals("", SqlTools.getBigInSql("f", new String[0]));
		assertEquals("", SqlTools.getBigInSql("f", new String[]{null, ""}));
		String[] hundred = Arrays.copyOf(values, 100);
		// Arrays.copyOf pads the 101st slot with null, which is skipped, so the result matches the
		// 100-value call.
		assertEquals(SqlTools.getBigInSql("f", hundred), SqlTools.getBigInSql("f", Arrays.copyOf(hundred, 101)));
	}
}
