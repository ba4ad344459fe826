package utils;

public class ApiConstants {

	/**
	 * Text of the one-byte application flow info (DFEE44), given as hex: whether the terminal is
	 * idle or is showing its front or back user interface screens for a card.
	 */
	public static String GetUygulamaAkisBilgisi(String hexVal) {
		if ("00".equals(hexVal))
			return "POS Hazir";
		if ("01".equals(hexVal))
			return "On Kullanici Arabirimi Ekranlari";
		if ("02".equals(hexVal))
			return "Son Kullanici Arabirimi Ekranlari";
		return "Tanimsiz Uygulama Akis Bilgisi: " + hexVal;
	}
}
