package com.talmeno.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shipped event table: each sale job is bound, from the sign-on screen on, to its group. */
public class SaleTest
{
	static final Class<?>[] GROUPS = {GdSigns.class, GdRegis.class, NewCusto.class, GdTrans.class, GdSales.class,
		GdPrice.class, GdMoney.class, GdTndrs.class, GdCashc.class, GdSuper.class, GdMaint.class};

	final Motor m = new Motor(System.getProperty("basedir", ".") + "/register/EVENT.TBL");
	int base;

	/** walks the state as GdPos.eventMain does (lock N/R) and goes to the entry's next state */
	int press(int key, int digits)
	{
		for (int line = m.next(base); m.key > 0; line = m.next(line))
			if (m.key == key && (digits > 0 ? m.max > 0 : m.min == 0) && (m.lck & 1) > 0 && digits <= m.max) {
				int act = m.act;
				base = m.nxt;
				return act * 100 + m.spc;
			}
		return -1;
	}

	/** the entry key of menu state menu */
	int choose(int menu, int key)
	{
		for (int line = m.next(m.read(menu)); m.key > 0; line = m.next(line))
			if (m.key == key) {
				base = m.nxt;
				return m.act * 100 + m.spc;
			}
		return -1;
	}

	@Test
	public void saleFromSignOnToSignOff()
	{
		assertEquals(0, press(11, 0));
		assertEquals(300, press(13, 3));
		assertEquals(5100, press(16, 2));
		assertEquals(5200, press(13, 13));
		assertEquals(5200, press(20303, 13));
		assertEquals(5002, press(17, 0));
		assertEquals(5001, press(177, 0));
		assertEquals(2407, press(7, 3));
		assertEquals(5300, press(210, 4)); // price look-up: its state keeps the price shown (0x80), CLEAR ends it
		assertTrue(m.read(base) > 0 && (m.lck & 0x80) > 0);
		assertEquals(5300, press(13, 4));
		assertEquals(0, press(11, 0));
		assertEquals(3200, press(24, 0));
		assertEquals(3300, press(25, 0));
		assertEquals(7302, press(2, 3));
		assertEquals(70, base);
		assertEquals(7301, press(1, 4));
		assertEquals(402, press(4, 0));
		assertEquals(10, base);
	}

	/** the menu texts (Mnemo.menus_tbl) whose job has a handler */
	static final int[] JOBS = {0, 1, 2, 4, 5, 6, 7, 9, 11, 12, 14, 15, 16, 17, 18, 21, 22, 23, 24, 25, 27, 28, 32, 33,
		37, 38, 44, 49, 52, 53, 57, 73, 75, 80, 81, 83, 84, 87, 88, 89, 94, 97, 100, 101, 102, 103, 104, 107, 108, 110,
		111, 112, 113, 114, 115, 116, 117, 118, 119, 120};

	@Test
	public void everyMenuJobIsReachedFromTheSignOnScreen()
	{
		java.util.BitSet seen = new java.util.BitSet(), items = new java.util.BitSet();
		java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>(java.util.List.of(10));
		while (!todo.isEmpty()) {
			int state = todo.pop();
			if (state <= 0 || seen.get(state))
				continue;
			seen.set(state);
			boolean menu = m.read(state) > 0 && m.lck >= 240;
			for (int line = m.next(state); m.key > 0; line = m.next(line)) {
				if (menu)
					items.set(m.dec);
				todo.push(m.nxt);
				todo.push(m.alt);
			}
		}
		for (int job : JOBS)
			assertTrue("menu item " + job, items.get(job));
	}

	static boolean declares(Class<?> c, int ind)
	{
		try {
			return c.getDeclaredMethod("action" + ind, int.class) != null;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	@Test
	public void everyActionIsAMemberOfItsGroup() throws Exception
	{
		for (int line = 1; line < 300; line++) {
			m.read(line);
			if (m.key == 0)
				continue;
			Class<?> c = GROUPS[m.act / 10];
			while (c.getSuperclass() != Action.class && !declares(c, m.act % 10))
				c = c.getSuperclass();
			assertTrue("line " + line, declares(c, m.act % 10));
			if (m.act == 1)
				assertTrue("menu " + line, m.read(m.read(line) > 0 ? m.nxt : 0) > 0 && m.key == 0 && m.lck >= 240);
		}
		assertEquals(9000, choose(260, 1));
		assertEquals(9119, choose(260, 2));
		assertEquals(6004, choose(170, 1));
		assertEquals(180, base);
		assertEquals(3849, choose(160, 3)); // the invoice shows its menu text, its state (alt) takes the tax number
		base = m.alt;
		assertEquals(3800, press(13, 10));
		assertEquals(70, base);
	}
}
