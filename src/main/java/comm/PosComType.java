package comm;

/**
 * Kind of link to the terminal. Ethernet is TCP to D10Configuration.EthernetIp/EthernetPort.
 */
public enum PosComType {
	Ethernet
}
