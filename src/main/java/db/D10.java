/*
 * One D10 table row, keyed by RequestReferenceNumber, with its time and other fields held as text.
 */
package db;

import java.util.Date;

public class D10 {
	public Date Tarih;
	public String BATCH_NO;
	public String STAN_NO;
	public String ACQUIRER_ID;
	public String RequestReferenceNumber;
	public String PaymentDataList;

}
