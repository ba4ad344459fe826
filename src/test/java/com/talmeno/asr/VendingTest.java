package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

import d10terminal.D10TerminalStub;

/**
 * Vending-machine register (-DVMK=7: cashier 507, the VmOto/ folder, MV* messages to the store server stand-in),
 * idle at the sign-on screen: the product query (VMCHF: MVI0, then MVI1 one barcode at a time as the store
 * server asks, an unknown barcode reported as such), the customer card (VmOto/mkart.cfg the machine writes, the
 * card from the D10 terminal, MVCF) and the login a box file (VmOto/<box>.BOX) starts (MVAF).
 */
public class VendingTest {
	@Test(timeout = 300000)
	public void vending() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		t.loyaltyCard = "9000555123456700";
		PosDriver d = new PosDriver();
		Path ctl = d.dir.resolve("data/S_CTL001.DAT"), vm = d.dir.resolve("VmOto");
		Files.write(ctl, new String(Files.readAllBytes(ctl)).replace("0801:", "0507:OTOMAT 7            :00000507:0000:57:00:000000:0000:0000\r\n0801:").getBytes());
		Files.write(d.dir.resolve("P_REGSTO.DAT"), ("MEFT0:0311000000000000000000000000000000000000\r\nVMCHF:115115115115" + "0".repeat(22) + "000101\r\n")
				.getBytes(), StandardOpenOption.APPEND); // the product query from 00:01 once a day
		Path tbl = d.dir.resolve("EVENT.TBL"); // the sign-on prompt with its 3 digits masked: KASiYER ***, as the machine expects
		Files.write(tbl, new String(Files.readAllBytes(tbl)).replace("\n10    0    0   0   0   1    0  0", "\n10    0    0   0   0   1    0  3").getBytes());
		LcsServerStub lcs = d.lcs("vm.ask=8690000000012,8690000000999\nvm.batch=1\n");
		d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
		try {
			d.signOn = false; // the machine works from the sign-on screen
			d.start("VMK=7", "ORTAK_POS=ECR");
			assertTrue("MVI0", PosDriver.sent(lcs, "MVI0~M~", 60));
			assertTrue("known", PosDriver.sent(lcs, "~D~0~U~8690000000012~0~MAKARNA 500 GR~", 30));
			assertTrue("unknown", PosDriver.sent(lcs, "~D~1~U~8690000000999~1~~~~", 30));
			d.r.delay(1000);
			assertTrue(d.read("lcssim.state").contains("vm.plu.8690000000012=MAKARNA 500 GR\\:") && d.read("lcssim.state").contains("vm.miss.8690000000999"));
			Files.write(vm.resolve("mkart.cfg"), "SEQNO:000123\r\nBOXNO:4711\r\n".getBytes());
			assertTrue("MVCF", PosDriver.sent(lcs, "~K~9000555123456700~S~000123~B~4711~", 60) && !Files.exists(vm.resolve("mkart.cfg")));
			Files.write(vm.resolve("4711.BOX"), "".getBytes());
			assertTrue("MVAF", PosDriver.sent(lcs, "MVAF~M~0000~001~0507~", 60) && d.waitFor("507 No'lu Kasiyer Girisi Onaylandi", 10));
			for (int i = 0; i < 40 && Files.exists(vm.resolve("4711.BOX")); i++) Thread.sleep(250);
			assertTrue("box taken", !Files.exists(vm.resolve("4711.BOX")) && d.read("lcssim.state").contains("vm.login.001=0507"));
		} finally {
			d.stop();
		}
	}
}
