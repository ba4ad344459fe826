/*
 * Tests D10DbOperations against the SQLite file named by DB_NAME in the working directory. The
 * tests cover storing and reading back a record by request reference number, rejecting a repeated
 * reference, dropping old records when a new one is added, and keeping one ECR options row. The
 * class hooks delete the file afterwards only when the tests created it.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import apiresources.PaymentDataList;

import d10.D10Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import utils.Utilities;

/**
 * D10DbOperations on the D10.sqlite it creates in the working directory.
 */
public class D10DbOperationsTest {
	static boolean dbExisted;

	@BeforeClass
	public static void noteDb() {
		// This runs before any test, so a database that already existed is recorded and kept.
		dbExisted = new File(D10DbOperations.DB_NAME).exists();
	}

	@AfterClass
	public static void removeDb() {
		if (!dbExisted)
			new File(D10DbOperations.DB_NAME).delete();
	}

	/**
	 * Builds a D10 with fixed batch, STAN and acquirer values and one payment tag, which is
	 * serialized with Utilities.toString so the test can read it back.
	 */
	static D10 record(String rrn, Date date) throws Exception {
		D10 rec = new D10();
		rec.Tarih = date;
		rec.BATCH_NO = "000001";
		rec.STAN_NO = "000007";
		rec.ACQUIRER_ID = "0062";
		rec.RequestReferenceNumber = rrn;
		PaymentDataList amount = new PaymentDataList();
		amount.setTag("DFEE0E");
		amount.setValue("000000001250");
		List<PaymentDataList> list = new ArrayList<>();
		list.add(amount);
		rec.PaymentDataList = Utilities.toString((ArrayList<PaymentDataList>) list);
		return rec;
	}

	@Test
	public void storesOneRecordPerReference() throws Exception {
		// The nanoTime suffix keeps references unique, because the file can keep rows from earlier
		// runs.
		String rrn = "db" + System.nanoTime();
		assertFalse(D10DbOperations.IsRequestReferenceNumberExist(rrn));
		D10DbOperations.AddD10Operation(record(rrn, new Date()));
		assertTrue(D10DbOperations.IsRequestReferenceNumberExist(rrn));
		D10 back = D10DbOperations.GetD10Record(rrn);
		assertEquals("000007", back.STAN_NO);
		List<?> list = (List<?>) Utilities.fromString(back.PaymentDataList);
		assertEquals("000000001250", ((PaymentDataList) list.get(0)).getValue());
		try {
			D10DbOperations.AddD10Operation(record(rrn, new Date()));
			fail("a reference is stored once");
		} catch (D10Exception e) {
			// A repeated reference must fail with error code 96, not be stored twice.
			assertEquals(96, e.errorCode);
		}
	}

	@Test
	public void recordsOlderThanAMonthArePurgedOnAdd() throws Exception {
		String old = "old" + System.nanoTime();
		// The L suffix keeps this in long arithmetic: 62 days is 5,356,800,000 ms, which would
		// overflow an int.
		D10DbOperations.AddD10Operation(record(old, new Date(System.currentTimeMillis() - 62L * 24 * 3600 * 1000)));
		// The old row is expected to disappear only as a side effect of this later add.
		D10DbOperations.AddD10Operation(record("new" + System.nanoTime(), new Date()));
		assertNull(D10DbOperations.GetD10Record(old));
	}

	@Test
	public void ecrOptionsKeepOneRow() throws Exception {
		D10Config cfg = new D10Config();
		cfg.EcrOptions = "00000010";
		D10DbOperations.SaveEcrOptions(cfg);
		cfg.EcrOptions = "00000000";
		cfg.AcquirerId = "0062";
		D10DbOperations.SaveEcrOptions(cfg);
		// Two saves must leave one row holding the second call's values.
		assertEquals("00000000", D10DbOperations.GetEcrOptions().EcrOptions);
		assertEquals("0062", D10DbOperations.GetEcrOptions().AcquirerId);
	}
}
