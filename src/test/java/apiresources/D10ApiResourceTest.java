package apiresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmeno.eftpos.D10ApiMessages;
import com.talmeno.eftpos.D10DefaultBank;
import com.talmeno.eftpos.D10Pos;

import comm.PosCom;

import d10terminal.D10TerminalStub;

import db.D10DbOperations;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import utils.D10Configuration;

/**
 * Every operation of the D10 API as the POS runs it: D10Pos.init() starts the API in-process, its
 * D10ApiMessages calls it over HTTP, and the API talks to the terminal stand-in on a free port.
 */
public class D10ApiResourceTest {
	static D10ApiMessages pos;
	static boolean dbExisted;

	@BeforeClass
	public static void start() throws Exception {
		// Recorded before init(), so removeDb deletes the database file only when this run created
		// it.
		dbExisted = new File(D10DbOperations.DB_NAME).exists();
		D10Pos.Logger.setDontWriteAnyLog(true);
		D10TerminalStub terminal = new D10TerminalStub("127.0.0.1", 0);
		D10Pos d10Pos = new D10Pos();
		d10Pos.init();
		for (int i = 0; i < 50; i++) // init() waits 5 s; a slow machine may need longer
			try (java.net.Socket s = new java.net.Socket("localhost", D10Configuration.ApiPort)) {
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(500);
			}
		D10Configuration.EthernetPort = terminal.getPort();
		PosCom.getInstance().StartPosCom();
		pos = d10Pos.messagges;
	}

	@AfterClass
	public static void removeDb() {
		if (!dbExisted)
			new File(D10DbOperations.DB_NAME).delete();
	}

	static int code(D10Response r) {
		return r.getResult().getResultCode();
	}

	static List<String> slipLines(D10Response r) {
		List<String> lines = new ArrayList<>();
		// Flattens the decoded lines of every slip in the response into one list, so a test can
		// look for a line without knowing which slip holds it.
		for (SlipInfo slip : r.getReceiptInfo())
			for (ParsedSlipLine line : slip.getParsedSlipLines())
				lines.add(line.getDecodedData());
		return lines;
	}

	static D10Request request(String islemTipi, String rrn) {
		D10Request req = new D10Request();
		req.setIslemTipi(islemTipi);
		req.setIstekReferansNumarasi(rrn);
		return req;
	}

	@Test
	public void saleIsStoredQueriedAndCopied() throws Exception {
		D10Response sale = pos.StartBasicPayment("12,50");
		assertEquals(0, code(sale));
		assertTrue(sale.getPaymentCompleted());
		// The amount 12,50 comes back in tag DFEE0E as twelve digits of minor units: 1250 padded
		// on the left with zeros.
		assertEquals("000000001250", pos.getD10ByTagValue("DFEE0E", sale));
		assertTrue(slipLines(sale).contains("TUTAR: 12,50 TL"));
		assertTrue(D10DbOperations.IsRequestReferenceNumberExist(pos.fields.getLastReferenceNumber()));

		D10Response query = pos.QueryProcess();
		assertEquals(0, code(query));
		assertEquals("0000", pos.getD10ByTagValue("DFEE29", query));
		D10Response copy = pos.getAdditionalCopy();
		assertEquals(0, code(copy));
		assertTrue(slipLines(copy).contains("TUTAR: 12,50 TL"));
	}

	@Test
	public void advancedPaymentWithInstallments() {
		D10Response start = pos.StartAdvancedPayment("40,00");
		assertEquals(0, code(start));
		assertFalse(start.getPaymentCompleted());
		D10Response end = pos.UseInstallmentOnAdvancedPayment("40,00", 3);
		assertEquals(0, code(end));
		assertTrue(end.getPaymentCompleted());
		assertEquals("03", pos.getD10ByTagValue("DFEE13", end));
	}

	@Test
	public void voidOnceThenRefund() {
		D10Response sale = pos.StartBasicPayment("20,00");
		String acq = pos.getD10ByTagValue("DFEE06", sale), stan = pos.getD10ByTagValue("DFEE0B", sale);
		assertEquals(0, code(pos.CancelPayment("20,00", acq, stan)));
		// Voiding the same acquirer and STAN a second time is expected to give code 8.
		assertEquals(8, code(pos.CancelPayment("20,00", acq, stan)));
		assertEquals(0, code(pos.ReturnPayment("5,00", acq, "", "", "", "20,00", "", "")));
	}

	@Test
	public void dayEndReportsTheBatchAndItsCopy() {
		pos.StartBasicPayment("7,00");
		D10Response dayEnd = pos.EndOfDayProcess("0062", 30);
		assertEquals(0, code(dayEnd));
		// The day-end response is expected to carry exactly one day-end record.
		List<?> records = (List<?>) pos.parseMessages.getParsedValuePaymentDataList("GunsonuBilgileri", dayEnd.getPaymentDataList());
		assertEquals(1, records.size());
		D10Response copy = pos.getAdditionalCopyEOD();
		assertEquals(0, code(copy));
		assertTrue(slipLines(copy).contains("GÜNSONU RAPORU"));
	}

	@Test
	public void bankListStatusInfoQueryAndConfiguration() {
		assertEquals("Garanti Bankası", pos.TakeBankList().get(0).getBankName());
		D10Response status = pos.StatusInformationProcess();
		assertEquals(0, code(status));
		assertEquals("00", pos.getD10ByTagValue("DFEE44", status));
		assertEquals(0, code(pos.TakePhoneNumber(10)));
		assertEquals(0, code(pos.SetECROptions("", "0")));
	}

	@Test
	public void configurationWithContactlessBanksSkipsBlankAidLines() throws Exception {
		File aid = new File("config.AID");
		// Refuses to run over an existing config.AID, because the test deletes the file at the
		// end.
		assertFalse(aid.exists());
		Files.write(aid.toPath(), "VISA=A0000000031010\n\nMC=A0000000041010\n".getBytes("US-ASCII"));
		// Set only for this one call. The finally block puts it back to 0 and deletes the file, so
		// other tests run with neither.
		D10DefaultBank.contactlessBankEftCode = 62;
		try {
			assertEquals(0, code(pos.SetECROptions("", "0")));
		} finally {
			D10DefaultBank.contactlessBankEftCode = 0;
			aid.delete();
		}
	}

	@Test
	public void technicalCancellation() {
		D10Response sale = pos.StartBasicPayment("9,90");
		String ref = pos.fields.getLastReferenceNumber();
		D10Response cancel = pos.TechnicalCancellation(pos.getD10ByTagValue("DFEE06", sale),
				pos.getD10ByTagValue("DFEE0A", sale), pos.getD10ByTagValue("DFEE0B", sale));
		assertEquals(0, code(cancel));
		assertTrue(cancel.getPaymentCompleted());
		// reversed, the sale is gone from the terminal's batch: nothing left to reverse, its query not found
		assertEquals(18, code(pos.TechnicalCancellation(pos.getD10ByTagValue("DFEE06", sale),
				pos.getD10ByTagValue("DFEE0A", sale), pos.getD10ByTagValue("DFEE0B", sale))));
		D10Response query = pos.QueryProcess(ref);
		assertEquals(14, code(query));
		assertEquals("0040", pos.getD10ByTagValue("DFEE29", query));
	}

	@Test
	public void freeMessageAndMaintenance() throws Exception {
		D10Request msg = request("serbestmesaj", "fm" + System.nanoTime());
		msg.EsnekVeri = "{\"masa\":7}";
		D10Response free = new D10ApiResource().D10Payment(msg);
		assertEquals(0, code(free));
		// The free-form JSON is expected back inside the parsed value of the second payment data
		// entry.
		assertTrue(String.valueOf(free.getPaymentDataList().get(1).getParsedValue()).contains("{\"masa\":7}"));
		assertEquals(0, code(new D10ApiResource().D10Payment(request("bakimbaslat", "mt" + System.nanoTime()))));
	}

	@Test
	public void eotEndsAReadWaitingForTheTerminal() throws Exception {
		// A declined payment is not stored, so sending its reference again only waits for the terminal.
		D10Request declined = request("odeme", "eot" + System.nanoTime());
		declined.setSatisTipi("iptal");
		declined.setTutar("1,00");
		assertEquals(8, code(new D10ApiResource().D10Payment(declined)));
		D10Response[] waiting = new D10Response[1];
		Thread t = new Thread(() -> {
			try {
				waiting[0] = new D10ApiResource().D10Payment(declined);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		// The one-second pause lets the second request reach its blocked read, because cancelRead
		// does nothing while no read is in progress. SendEOT then cancels the read, and the
		// waiting call returns code 19.
		Thread.sleep(1000);
		assertEquals(0, code(pos.SendEOT()));
		t.join(5000);
		assertEquals(19, code(waiting[0]));
	}

	@Test
	public void requestErrors() throws Exception {
		// A query without a request reference is expected to fail with 9, an unknown reference
		// with 11, and an amount with one decimal digit, 12,5, with 4.
		assertEquals(9, code(new D10ApiResource().D10Payment(request("islemsorgu", null))));
		assertEquals(11, code(pos.QueryProcess("unknown" + System.nanoTime())));
		D10Request badAmount = request("odeme", "ba" + System.nanoTime());
		badAmount.setTutar("12,5");
		assertEquals(4, code(new D10ApiResource().D10Payment(badAmount)));
	}
}
