/*
 * Holds four public boolean flags, false until set, whose names pair a reply with EOT or TIMEOUT.
 */
package d10;

public class TestSenaryolari {
	public boolean OdemeCevabindaEOTKesintisi;
	public boolean OdemeCevabindaTIMEOUTKesintisi;
	public boolean KaydetCevabindaEOTKesintisi;
	public boolean KaydetCevabindaTIMEOUTKesintisi;
}
