/*
 * Exercises the register's network side against loopback sockets: the server listener answering
 * notes and record requests, NetIo's poll and chunked file fetch, TcpIo joining a split reply, and
 * RdrIo turning scanner and scale messages into posted actions. The helper ask plays a client, and
 * lcs plays a store server that answers requests in a fixed order. Both use server.receive and the
 * Struc.oem charset, so both ends frame text the same way. The tests share static state
 * (Struc.serverIP, Struc.trrl_txt, FmtIo.gui) and files under the working directory's data folder.
 */
package com.talmeno.asr;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;

public class NetTest {

	static String ask(int port, String req) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.getOutputStream().write(req.getBytes(Struc.oem));
			return server.receive(s.getInputStream());
		}
	}

	/**
	 * A store server giving the replies in turn; returns the requests it got. It takes a free port,
	 * set into net's link, as a running register polls 2011 on this machine too.
	 */
	static List<String> lcs(NetIo net, String... rpl) throws Exception {
		Struc.serverIP = "127.0.0.1";
		Struc.trrl_txt = "0000002";
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		ServerSocket ss = new ServerSocket(0);
		// The link is a private field, so reflection points its port at the free one before any
		// poll connects.
		Field lan = NetIo.class.getDeclaredField("lan");
		lan.setAccessible(true);
		((TcpIo) lan.get(net)).port = ss.getLocalPort();
		// Accepts one connection per reply, in order, recording each request before answering it.
		// After the last reply the socket closes, and errors are swallowed so the thread ends
		// quietly.
		new Thread(() -> {
			try (ServerSocket lcs = ss) {
				for (String r : rpl) try (Socket s = lcs.accept()) {
					got.add(server.receive(s.getInputStream()));
					s.getOutputStream().write(r.getBytes(Struc.oem));
				}
			} catch (Exception e) {}
		}).start();
		return got;
	}

	static Path file(String id, String text) throws IOException {
		// The name joins the id with Confg.REG, and the path is relative to the working directory.
		Path dat = Paths.get("data", "S_" + id + Confg.REG + ".DAT");
		Files.createDirectories(dat.getParent());
		return Files.write(dat, text.getBytes());
	}

	@Test
	public void listenerTakesNotesAndServesRecords() throws Exception {
		Path dat = file("ZZZ", "first\nsecond\n");
		server srv = new server(42021);
		srv.start();
		try {
			Thread.sleep(300);
			assertEquals("NOTE~D~0~", ask(42021, "S:NOTE~OFFICE~Kasa 3 acil!~"));
			assertArrayEquals(new String[] { "OFFICE", "Kasa 3 acil!" }, server.note);
			assertEquals("RSEQ~D~0~R~second~", ask(42021, "RSEQ~ZZZ~2~"));
			assertEquals("RSEQ~D~2~", ask(42021, "RSEQ~ZZZ~3~"));
			// A path-like id is answered with code 2, the same as a line past the end of the file.
			assertEquals("RSEQ~D~2~", ask(42021, "RSEQ~../x~1~"));
			assertEquals("XYZ~D~9~", ask(42021, "XYZ~"));
		} finally {
			srv.close();
			Files.delete(dat);
			dat.getParent().toFile().delete();
		}
	}

	@Test
	public void pollUploadsOnlyNewJournalLinesAndTakesState() throws Exception {
		Path dat = file("IDC", "line1\nline2\nline3\n");
		NetIo net = new NetIo();
		List<String> got = lcs(net, "S:NL00~D~0~H~STORE~I~1~", "NL01~D~0~I~3~", "NL00~D~5~");
		net.state = 1;
		net.poll();
		assertEquals(0, net.state);
		assertEquals("STORE", net.lanHost("1"));
		assertEquals("S:NL01~" + Confg.REG + "~2~line2\nline3\n~", got.get(1));
		assertTrue(net.isCopied(3));
		net.poll();
		assertEquals(2, net.state);
		assertFalse(net.isCopied(3));
		Files.delete(dat);
		dat.getParent().toFile().delete();
	}

	@Test
	public void copyF2fFetchesInChunksUntilNoFileLeft() throws Exception {
		String body = "12345;2;100\n";
		NetIo net = new NetIo();
		// The 12-byte body is split 7 + 5 across two replies whose L~12 gives the full length. A
		// D~2 reply follows them.
		lcs(net, "NL07~D~0~F~7.snl~L~12~B~" + body.substring(0, 7) + "~", "NL07~D~0~F~7.snl~L~12~B~" + body.substring(7) + "~",
				"NL07~D~2~");
		net.state = 0;
		new File("Oto").mkdirs();
		assertEquals(0, net.copyF2f("Box//Oto//*.snl", "", true));
		File tmp = new File("Oto/OTO_SNL.TMP");
		assertEquals(body, new String(Files.readAllBytes(tmp.toPath())));
		assertEquals("7.snl", NetIo.FileName);
		tmp.delete();
		// With the replies used up, the fetch returns -1 and leaves no temporary file behind.
		assertEquals(-1, net.copyF2f("Box//Oto//*.snl", "", true));
		assertFalse(tmp.exists());
		new File("Oto").delete();
	}

	@Test
	public void replyArrivingInPiecesIsTakenWhole() throws Exception {
		Struc.serverIP = "127.0.0.1";
		Struc.trrl_txt = "0000002";
		ServerSocket ss = new ServerSocket(0);
		TcpIo lan = new TcpIo("LCS", "NET", 1);
		lan.port = ss.getLocalPort();
		new Thread(() -> {
			// The reply is written in two parts 50 ms apart, and the socket is then held open.
			// SendReceive must therefore join the parts by itself, not wait for the connection to
			// close: 9 + 8 = 17 characters.
			try (ServerSocket lcs = ss; Socket s = lcs.accept()) {
				server.receive(s.getInputStream());
				OutputStream out = s.getOutputStream();
				out.write("NL00~D~0~".getBytes(Struc.oem));
				Thread.sleep(50);
				out.write("H~STORE~".getBytes(Struc.oem));
				Thread.sleep(1000);
			} catch (Exception e) {}
		}).start();
		lan.init(' ').push("S:NL00~");
		assertEquals(17, lan.SendReceive());
		assertEquals("NL00~D~0~H~STORE~", lan.pb);
	}

	@Test
	public void scannerScaleMessagesPostLabelsAndWeights() {
		List<String> posted = new ArrayList<>();
		Graphical old = FmtIo.gui;
		// A proxy stands in for the screen, recording postAction's first argument and returning 0
		// for int methods and null otherwise.
		FmtIo.gui = (Graphical) Proxy.newProxyInstance(Graphical.class.getClassLoader(), new Class<?>[] { Graphical.class },
				(p, m, a) -> {
					if (m.getName().equals("postAction")) posted.add((String) a[0]);
					return m.getReturnType() == int.class ? 0 : null;
				});
		RdrIo rdr = new RdrIo("NO_SUCH_PORT");
		rdr.dev2 = rdr.dev;
		rdr.message("S08F8690000000012");
		rdr.message("S08FF12345670");
		rdr.message("S110125");
		rdr.weighing = 5;
		rdr.message("S110125");
		rdr.weighing = 1;
		rdr.message("S143");
		rdr.message("S110300");
		rdr.weighing = 4;
		rdr.message("S143");
		rdr.setEnabled(false);
		rdr.message("S08A012345678905");
		FmtIo.gui = old;
		// Two barcode postings and three scale postings are expected. The barcode sent after
		// setEnabled(false) posts nothing.
		assertEquals(Arrays.asList("RDR18690000000012", "RDR112345670", "SCA45125", "SCA1300", "SCA440"), posted);
	}
}
