/*
 * Pins the level from 1 to 4 that PasswordHelper.checkPasswordSafety gives for sample passwords.
 */
package com.fendario.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordHelperTest {

	@Test
	public void levelCountsKindsOfCharacters() {
		assertEquals(1, PasswordHelper.checkPasswordSafety(null));
		// Null and text holding spaces both get the lowest level, whatever else they contain.
		assertEquals(1, PasswordHelper.checkPasswordSafety(" Ab1!Ab1 "));
		assertEquals(1, PasswordHelper.checkPasswordSafety("qwrtyzpk"));
		assertEquals(2, PasswordHelper.checkPasswordSafety("abc135xy"));
		assertEquals(3, PasswordHelper.checkPasswordSafety("Abc135xy"));
		// Three kinds of character reach 4 at sixteen characters but stay at 3 at eight.
		assertEquals(4, PasswordHelper.checkPasswordSafety("Aby166jtEay262gn"));
		assertEquals(4, PasswordHelper.checkPasswordSafety("Ab1!Ab1!"));
	}

	@Test
	public void twoKindsWithFiveInARowAreWeakUnlessASymbolIsIn() {
		// A run of five such as abcde, aaaaa or 98765 pulls two kinds down to 1.
		assertEquals(1, PasswordHelper.checkPasswordSafety("abcdefg1"));
		assertEquals(1, PasswordHelper.checkPasswordSafety("x1aaaaa9"));
		assertEquals(1, PasswordHelper.checkPasswordSafety("98765zzq"));
		assertEquals(2, PasswordHelper.checkPasswordSafety("abcde!fg"));
	}
}
