/*
 * Checks DatIo's fixed-length records, numbered from 1: init and write append records that read
 * back padded to 10 characters, rewrite patches one in place, and a rewrite past the end fills the
 * gap with blank records.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatIoTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fixedRecordsFromOne()
	{
		String dir = tmp.getRoot().getPath();
		DatIo io = new DatIo("TST", 0, 12);
		assertEquals(0, io.open(dir, "S_TST.DAT", 1));
		io.init("first");
		io.write();
		io.init("second");
		io.write();
		assertEquals(2, io.getSize());
		assertEquals(10, io.read(2));
		assertEquals("second    ", io.pb);
		assertEquals('\n', io.record[11]);
		io.init(io.pb).onto(0, "SEC");
		io.rewrite(2, 0);
		io.init("fourth");
		io.rewrite(4, 0);
		assertEquals(4, io.getSize());
		// Four records of the 12 bytes given to the constructor make 4 × 12 = 48 bytes.
		assertEquals(48, new File(dir, "S_TST.DAT").length());
		io.read(2);
		assertEquals("SECond    ", io.pb);
		io.read(3);
		assertEquals("          ", io.pb);
		assertEquals(0, io.read(5));
		io.close();
		assertEquals(-1, io.read(1));
		assertEquals(0, io.open(dir, "S_TST.DAT", 0));
		assertEquals(4, io.getSize());
		// Opening with 2 leaves no records, while 0 kept all four; a missing file gives -1.
		assertEquals(0, io.open(dir, "S_TST.DAT", 2));
		assertEquals(0, io.getSize());
		assertEquals(-1, io.open(dir, "NONE.DAT", 0));
		assertNull(io.file);
	}
}
