/*
 * Holds the API and terminal link settings as static fields that the rest of the program reads
 * directly. Each starts at a built-in default, and LoadConfig overwrites it once the properties
 * are read. A caller that reads a field before LoadConfig, or after it throws, sees the default or
 * a partly loaded mix.
 */
package utils;

import comm.PosComType;

import d10.D10LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the D10 API and of its link to the terminal. LoadConfig reads D10Api.properties
 * from the working directory when there is one, otherwise the copy shipped on the classpath.
 * Timeouts are in milliseconds.
 */
public class D10Configuration {

	public static final String ConfigFileName = "D10Api.properties";

	public static int ApiPort = 12345;
	public static PosComType connectionType = PosComType.Ethernet;
	public static String EthernetIp = "127.0.0.1";
	public static int EthernetPort = 20010;
	public static int ConnectTimeout = 3000;
	public static int AckTimeout = 3000;
	public static int ResendAckTimeout = 3000;
	public static int ResendAckTryCount = 3;
	public static int MsgDurationTimeout = 60000;
	public static boolean SliplerPostaBasilacak = false;
	public static boolean SendAcquirerIdOnInternalConfigMsg = false;

	public static void LoadConfig() throws Exception {
		Properties prop = new Properties();
		File file = new File(ConfigFileName);
		try (InputStream is = file.isFile() ? new FileInputStream(file)
				: D10Configuration.class.getResourceAsStream("/" + ConfigFileName)) {
			prop.load(is);
		}
		// Every key must be present, since a missing one makes getProperty return null and trim
		// throw. Fields are set in this order, so those above a failing key keep their new values
		// and the rest keep their defaults.
		ApiPort = Integer.parseInt(prop.getProperty("ApiPort").trim());
		// valueOf matches the enum constant name exactly and is case-sensitive, so the value must
		// be Ethernet.
		connectionType = PosComType.valueOf(prop.getProperty("ConnectionType").trim());
		EthernetIp = prop.getProperty("EthernetIp").trim();
		EthernetPort = Integer.parseInt(prop.getProperty("EthernetPort").trim());
		ConnectTimeout = Integer.parseInt(prop.getProperty("ConnectTimeout").trim());
		AckTimeout = Integer.parseInt(prop.getProperty("AckTimeout").trim());
		ResendAckTimeout = Integer.parseInt(prop.getProperty("ResendAckTimeout").trim());
		ResendAckTryCount = Integer.parseInt(prop.getProperty("ResendAckTryCount").trim());
		MsgDurationTimeout = Integer.parseInt(prop.getProperty("MsgDurationTimeout").trim());
		// parseBoolean gives true only for the text true in any letter case; anything else,
		// misspellings included, gives false.
		SliplerPostaBasilacak = Boolean.parseBoolean(prop.getProperty("SliplerPostaBasilacak").trim());
		SendAcquirerIdOnInternalConfigMsg = Boolean.parseBoolean(prop.getProperty("SendAcquirerIdOnInternalConfigMsg").trim());
		D10LogUtil.log.info("Config: api port " + ApiPort + ", terminal " + connectionType + " " + EthernetIp + ":" + EthernetPort);
	}
}
