/*
 * Checks how Motor parses an event-table file and steps through it. Each numbered line carries a
 * state followed by columns, and the trailing text is kept as a 15-character comment. next(n)
 * reads the line after n and stops at the next state line. A copy walks on its own, and a missing
 * file leaves nothing read.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MotorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void walksAStateUpToTheNextStateLine() throws Exception
	{
		File f = tmp.newFile("EVENT.TBL");
		Files.write(f.toPath(), ("# sign on\n1 0 11 5 0 3 0 0 4 0 sign on\n2 13 21 7 10 12 0x0f 1 4 0 enter\n"
				+ "3 11 0 0 1 0 0 0 0 0\n\n10 0 0 0 0 0 240 0 0 0 price display\n").getBytes());
		Motor m = new Motor(f.getPath());
		assertEquals(4, m.nbr);
		assertEquals(1, m.base = m.read(1));
		assertEquals(3, m.alt);
		assertEquals(4, m.max);
		assertEquals("sign on        ", m.comment);
		int line = m.next(m.base);
		assertEquals(2, line);
		assertEquals(13, m.key);
		assertEquals(21, m.act);
		assertEquals(10, m.nxt);
		assertEquals(15, m.lck);
		Motor c = m.copy();
		m.next(line);
		assertEquals(11, m.key);
		assertEquals(13, c.key);
		c.next(3);
		assertEquals(0, c.key);
		m.read(10);
		assertEquals("price display  ", m.comment);
		m.next(10);
		assertEquals(0, m.key);
		Motor none = new Motor(new File(tmp.getRoot(), "NONE").getPath());
		none.read(1);
		assertEquals(0, none.nbr + none.key);
	}
}
