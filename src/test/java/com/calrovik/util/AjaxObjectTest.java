/*
 * Checks how AjaxObject serialises a string list, a string table and a key-value map, each after
 * its own marker.
 */
package com.calrovik.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AjaxObjectTest
{
	@Test
	void listTableAndMapAreWrittenWithTheirMarkers()
	{
		AjaxObject o = new AjaxObject();
		o.put(new String[]{"a", null, "c"});
		// A null element is written as an empty item between the "~*~" separators.
		assertEquals("[$List$]a~*~~*~c", o.toString());

		o = new AjaxObject();
		o.put(new String[][]{ {"a", "b"}, {"c", null} });
		// Cells are separated by "~*~" and rows by "~~**~~"; the null cell is written empty.
		assertEquals("[$Table$]a~*~b~~**~~c~*~", o.toString());

		o = new AjaxObject();
		o.put("k", 12);
		o.put(null, "x");
		// The entry with a null key is dropped, and the number 12 is written as text.
		assertEquals("[$HashMap$]k~*~12", o.toString());
	}
}
