/*
 * Checks the parsing and comparison rules of FlexibleBoolean and IntValue. The text helper wraps
 * strings in StringValue holders, which both classes accept in equals and valueOf.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValuesTest {
	static StringValue text(String s) {
		StringValue v = new StringValue();
		v.value = s;
		return v;
	}

	@Test
	public void flexibleBoolean() {
		// A non-zero number and words such as Yes and On count as true, with surrounding spaces
		// ignored; the default passed in is not used.
		for (String yes : new String[] { "7", " Yes", "On" })
			assertTrue(yes, FlexibleBoolean.parseBoolean(yes, false));
		for (String no : new String[] { "No", "O", "Off" })
			assertFalse(no, FlexibleBoolean.parseBoolean(no, true));
		// null, blank or unknown text falls back to the default passed in.
		for (String other : new String[] { null, "   ", "abc" })
			assertTrue(FlexibleBoolean.parseBoolean(other, true));

		FlexibleBoolean no = new FlexibleBoolean(false);
		assertTrue(no.equals(Boolean.FALSE));
		// Text that is not a boolean word compares equal to false, but the empty string does not.
		assertTrue(no.equals("abc"));
		assertTrue(no.equals(text("off")));
		assertFalse(no.equals(""));
		assertFalse(no.equals(new FlexibleBoolean(true)));
		// toString writes true as "yes".
		assertEquals("yes", new FlexibleBoolean(true).toString());
	}

	@Test
	public void intValue() {
		assertEquals("05", IntValue.toHexString(5));
		assertEquals("f0", IntValue.toHexString((byte) 0xF0, false));
		assertEquals(" 1234", IntValue.toHexString(0x1234, false, HexFormat.Style.Space));
		assertEquals("0x0001ABCD", IntValue.toHexString(0x1ABCD, true, HexFormat.Style.WithOx));
		// combineBytes takes the low byte first and reads both bytes unsigned, so -1 and -1 give
		// 0xFFFF.
		assertEquals(0x1234, IntValue.combineBytes((byte) 0x34, (byte) 0x12));
		assertEquals(0xFFFF, IntValue.combineBytes((byte) -1, (byte) -1));

		assertEquals(-12, IntValue.valueOf(" -12 ").value);
		// Hex input wraps to 32 bits, so 0xFFFFFFFF parses as -1.
		assertEquals(-1, IntValue.valueOf("0xFFFFFFFF").value);
		assertEquals(5, IntValue.valueOf(text("0b101")).value);
		assertEquals(3, IntValue.valueOf(new IntValue(3)).value);
		// A prefix without digits and a non-integer number both give null.
		assertNull(IntValue.valueOf("0x"));
		assertNull(IntValue.valueOf(1.5));

		IntValue sixteen = IntValue.valueOf(16);
		assertTrue(sixteen.equals(Integer.valueOf(16)));
		assertTrue(sixteen.equals("16"));
		assertTrue(sixteen.equals(text("16")));
		// Equality with a string compares decimal text only, so the hex form of the same value
		// does not match.
		assertFalse(sixteen.equals("0x10"));
		assertFalse(sixteen.equals(text(null)));
	}
}
