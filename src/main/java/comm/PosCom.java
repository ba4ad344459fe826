package comm;

import utils.D10Configuration;

/**
 * Holds the one link to the terminal that every request goes through.
 */
public class PosCom {
	private static PosCom instance;

	public EthernetCom posCom;

	public static synchronized PosCom getInstance() {
		if (instance == null)
			instance = new PosCom();
		return instance;
	}

	/**
	 * Builds the link of the configured type from the settings and tries to open it. It does not
	 * throw when the terminal is not up: each request opens the link again.
	 */
	public void StartPosCom() {
		if (posCom != null)
			posCom.Close();
		if (D10Configuration.connectionType == PosComType.Ethernet)
			posCom = new EthernetCom(D10Configuration.EthernetIp, D10Configuration.EthernetPort);
		posCom.OpenComminication();
	}
}
