/*
 * Checks the mapping from Excel column labels to one-based indexes and the put statements printed
 * by main. Only uppercase one- or two-letter labels resolve: A is 1, AA is 26 + 1 = 27, ZZ is 26 ×
 * 26 + 26 = 702.
 */
package com.ibm.io.excel.poi.excelutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Excel2007ColumnReflectTest {

	@Test
	public void getColumnIndexFindsOneAndTwoLetterLabelsOnly() {
		assertEquals(Integer.valueOf(1), Excel2007ColumnReflect.getColumnIndex("A"));
		assertEquals(Integer.valueOf(27), Excel2007ColumnReflect.getColumnIndex("AA"));
		assertEquals(Integer.valueOf(702), Excel2007ColumnReflect.getColumnIndex("ZZ"));
		assertNull(Excel2007ColumnReflect.getColumnIndex("a"));
		assertNull(Excel2007ColumnReflect.getColumnIndex("AAA"));
		assertNull(Excel2007ColumnReflect.getColumnIndex(""));
		assertNull(Excel2007ColumnReflect.getColumnIndex("A1"));
		assertNull(Excel2007ColumnReflect.getColumnIndex(null));
	}

	@Test
	public void mainPrintsTheTwoLetterEntries() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures System.out as UTF-8 with autoflush; the finally block always restores it.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Excel2007ColumnReflect.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString("UTF-8").split(System.getProperty("line.separator"));
		// 26 × 26 = 676 two-letter labels, one line each.
		assertEquals(676, lines.length);
		assertEquals("columnReflects.put(\"AA\", 27);", lines[0]);
		// Swapped loops would still begin with "AA" and end with "ZZ".
		assertEquals("columnReflects.put(\"BA\", 53);", lines[26]);
		// BA is 2 × 26 + 1 = 53, at index 26 right after AZ.
		assertEquals("columnReflects.put(\"ZZ\", 702);", lines[675]);
	}
}
