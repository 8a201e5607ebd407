/*
 * Runs StringUtil's static checks for mail addresses, passwords and mainland phone numbers on
 * sample strings, and checks that compareVersion orders dotted version strings by their numeric
 * parts.
 */
package com.netease.camera.global.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules that login and registration check before they call the server, and the version order. */
public class StringUtilTest {

    @Test
    public void mailAndPasswordRules() {
        assertTrue(StringUtil.checkMailCorrect("li.lei-1@mail.example.com"));
        assertFalse(StringUtil.checkMailCorrect("li.lei@"));
        assertFalse(StringUtil.checkMailCorrect("lilei.example.com"));
        assertTrue(StringUtil.checkPasswordCorrect("abc123"));
        // Five characters fail, one short of the six in "abc123", which passes.
        assertFalse(StringUtil.checkPasswordCorrect("abc12"));
        assertFalse(StringUtil.checkPasswordCorrect("abc 123"));
        // Twenty-one characters fail, so the accepted length stops below that.
        assertFalse(StringUtil.checkPasswordCorrect("a23456789012345678901"));
        assertTrue(StringUtil.checkChinaPhoneNumberCorrect("13800000000"));
        assertFalse(StringUtil.checkChinaPhoneNumberCorrect("1380000000"));
    }

    @Test
    public void versionsCompareByNumericParts() {
        // The parts compare as numbers: 10 beats 9, although the text "10" would sort before "9".
        assertEquals(1, StringUtil.compareVersion("2.10.0", "2.9.1"));
        // The bracketed suffix on 1.1.2 does not stop it from ordering below 1.1.3.
        assertEquals(-1, StringUtil.compareVersion("1.1.2(20140616)", "1.1.3"));
        assertEquals(0, StringUtil.compareVersion("1.1", "1.1.0"));
        // An empty string compares as equal to 3.0, not as lower.
        assertEquals(0, StringUtil.compareVersion("", "3.0"));
    }
}
