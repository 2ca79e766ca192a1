/*
 * Pins down CommonUtil's emptiness checks, its conversion of null text and its digit check, using
 * small inputs.
 */
package com.fendario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void emptinessAndConversion() {
		assertFalse(CommonUtil.isNotEmpty(null));
		assertFalse(CommonUtil.isNotEmpty(""));
		assertFalse(CommonUtil.isNotEmpty(new StringBuilder()));
		// A lone space counts as content, so text is not trimmed before the check.
		assertTrue(CommonUtil.isNotEmpty(" "));
		// isNotEmpty also takes collections, maps and arrays, each counting as empty when it has
		// no elements.
		assertFalse(CommonUtil.isNotEmpty(new ArrayList<String>()));
		assertFalse(CommonUtil.isNotEmpty(new java.util.HashMap<String, String>()));
		assertFalse(CommonUtil.isNotEmpty(new String[0]));
		assertTrue(CommonUtil.isNotEmpty(java.util.Collections.singletonList("a")));

		assertTrue(CommonUtil.isEmpty(null));
		assertTrue(CommonUtil.isEmpty(""));
		// The text "null" is not empty for isEmpty, though convertStr below turns "NULL" into "".
		assertFalse(CommonUtil.isEmpty("null"));

		assertEquals("", CommonUtil.convertStr(null));
		assertEquals("", CommonUtil.convertStr("NULL"));
		assertEquals("张三", CommonUtil.convertStr("张三"));
	}

	@Test
	public void isNumericTakesDigitsOnly() {
		assertTrue(CommonUtil.isNumeric("0123"));
		assertFalse(CommonUtil.isNumeric(null));
		// Blank text fails, and so does a minus sign: only digits pass.
		assertFalse(CommonUtil.isNumeric("  "));
		assertFalse(CommonUtil.isNumeric("-1"));
	}
}
