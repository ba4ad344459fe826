/*
 * The fields of the single config row; D10DbOperations neither writes nor reads the Key field, and
 * uses the EcrCfgKey constant instead.
 */
package db;

public class D10Config {
	public String EcrOptions;
	public String AcquirerId;
	public String Key;
	public String HariciCihazUreticiMarkasi;
	public String HariciCihazModeli;
	public String HariciCihazSeriNumarasi;
	public String HariciCihazUygulamaVersiyonu;

}
