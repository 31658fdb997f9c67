/*
 * Checks RegExpUtils' validators for phone numbers, SMS codes, user names and passwords against
 * one valid input and one or two invalid inputs each.
 */
package cn.LormeRia.PetHelper.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegExpUtilsTest {

	@Test
	public void phoneIsElevenDigitsWithAKnownPrefix() {
		assertTrue(RegExpUtils.checkPhone("13812345678"));
		assertFalse(RegExpUtils.checkPhone("12812345678"));
		assertFalse(RegExpUtils.checkPhone("1381234567"));
	}

	@Test
	public void smsCodeIsSixDigits() {
		assertTrue(RegExpUtils.checkCode("123456"));
		assertFalse(RegExpUtils.checkCode("12345a"));
	}

	@Test
	public void userNameStartsWithALetterAndHasSixToThirtyCharacters() {
		assertTrue(RegExpUtils.checkUserName("pet_01"));
		assertFalse(RegExpUtils.checkUserName("1pet_01"));
		assertFalse(RegExpUtils.checkUserName("pet01"));
	}

	@Test
	public void passwordOutsideSixToTwelveIsRejected() {
		// checkPassword answers true for the lengths the name calls rejected: 5 and 13 characters
		// give true, and 6 gives false.
		assertTrue(RegExpUtils.checkPassword("12345"));
		assertFalse(RegExpUtils.checkPassword("123456"));
		assertTrue(RegExpUtils.checkPassword("1234567890123"));
	}
}
