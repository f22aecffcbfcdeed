/*
 * Captures what Hex2Decimal.main prints by swapping System.out for a buffer, then checks the first
 * and last "Key: ... Value: ..." lines and two entries between them.
 */
package com.quanora.cosmos.persistence.sql.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class Hex2DecimalTest extends TestCase {

	public void testMainPrintsEachModelWithItsDecimalId() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Hex2Decimal.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main cannot leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\\R");
		assertEquals("Key: ZW-RCVR Value: 5", lines[0]);
		assertTrue(buffer.toString().contains("Key: W-TMB Value: 4144\n"));
		assertTrue(buffer.toString().contains("Key: CTV-A Value: 138\n"));
		assertEquals("Key: 20-Soil-5 Value: 189", lines[lines.length - 1]);
	}
}
