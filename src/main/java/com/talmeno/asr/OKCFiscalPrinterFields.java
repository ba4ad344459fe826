/*
 * Builds the byte payloads of fixed-width command fields. Each nested class sets a width in len
 * and offers one or more setValue overloads that turn a string, number, char or byte array into
 * the value bytes, mostly through Util helpers. Every field shares BaseField's state and is read
 * back through IBaseField: getBytes for the payload, getLength for the declared width,
 * getFieldNotSendFlag to decide whether to leave the field out, and getValue to decode the bytes
 * as text. Call setValue before reading the field, because value starts as null. Some setters
 * change len or keep the caller's array, so the width and the payload length can differ.
 */
package com.talmeno.asr;

import java.io.UnsupportedEncodingException;

public class OKCFiscalPrinterFields {
	/**
	 * Read side shared by every field class below; all of them reach it through BaseField, so a
	 * caller can handle any field the same way once its setValue has run.
	 */
	interface IBaseField{
		public byte[] getBytes();
		public int getLength();
		public boolean getFieldNotSendFlag();
		public String getValue();
	}
	/**
	 * Holds the state every field writes: len from the constructor, value from setValue, and the
	 * skip flag. BaseField and its subclasses are non-static inner classes, so each instance needs
	 * an enclosing OKCFiscalPrinterFields object.
	 */
	abstract class BaseField implements IBaseField{
		/**
		 * Declared width. Most subclasses set it once in their constructor, but FreeText, Data,
		 * InfoData, Info, PointInfo and InvoiceInformation assign it inside setValue. Fields such
		 * as SlipHeader and LineNumber never match it against the stored bytes, so getLength and
		 * getBytes().length can disagree.
		 */
		int len;
		/**
		 * FileName is the only class that sets this, and only on null input. Nothing here ever
		 * clears it, so once set it stays true for that instance.
		 */
		boolean isFieldNotSend=false;
		/**
		 * Stays null until a setValue runs: getBytes then returns null and getValue returns an
		 * empty string.
		 */
		byte[] value=null;

		/**
		 * Because this constructor is private, only classes nested in OKCFiscalPrinterFields can
		 * extend BaseField.
		 */
		private BaseField(){
		}

		@Override
		public byte[] getBytes() {
			return value;
		}

		@Override
		public int getLength() {
			return len;
		}

		@Override
		public boolean getFieldNotSendFlag() {
			return isFieldNotSend;
		}

		@Override
		public String getValue() {
			String value1="";
			if(value!=null)
				try {
					value1 = new String(value,Struc.oem);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			return value1;
		}
	};
	
	/*
	 * <PrintReport> ::= [0] <boolean>
	 */
	public class PrintReport extends BaseField {
		/**
		 * One-byte field: the string goes to Util.editByteArray together with a fresh buffer of
		 * len bytes. Most text fields below follow the same pattern with their own widths.
		 */
		PrintReport(){
			len = 1;
		}
		public void setValue(String i){
			value = Util.editByteArray(i, new byte[len]);
		}
	}
	
	/*
	 * <SignType> ::= [1] <ASCII B[1]>
	 */
	public class SignType extends BaseField {
		SignType(){
			len = 1;
		}
		public void setValue(String i){
			value = Util.editByteArray(i, new byte[len]);
		}
	}
	
	/*
	 * <LoginUserID> ::= [0] <ASCII D[8]>
	 */
	public class LoginUserID extends BaseField{
		LoginUserID(){
			len=8;
		}
		/**
		 * String.getBytes() encodes with the platform default charset, while getValue decodes with
		 * Struc.oem, so text outside ASCII may not come back unchanged.
		 */
		public void setValue(String value){
			this.value = Util.editTxt(value,len).getBytes();
		}
	}
	
	/*
	 * <LoginType> ::= [1] <ASCII D[1]>
	 */
	public class LoginType extends BaseField{
		LoginType(){
			len=1;
		}
		public void setValue(String value){
			this.value = Util.editTxt(value,len).getBytes();
		}
	}	
	
	public class LoginUserName extends BaseField{
		LoginUserName(){
			len=11;
		}
		/**
		 * Eleven-byte text written into a fresh buffer through editByteArray; the constructor is
		 * the only place the width is set.
		 */
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	/*
	 * <UserName> ::= [0] <ASCII B[12]>
	 */
	public class UserName extends BaseField{
		UserName(){
			len=12;
		}
		public void setValue(String value){
			// Uses Util.rightFill with a space fill character and width 12, not editByteArray.
			this.value = Util.rightFill(value,len,' ').getBytes();
		}
	}
	
		
	/*
	 * <ConfigurationType> ::= [0] <ASCII B[1]>
	 */
	public class ConfigurationType extends BaseField{
		ConfigurationType(){
			len=1;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	public class AddPickUpLoanDescription extends BaseField{
		AddPickUpLoanDescription(){
			len=10;
		}
		public void setValue(String value){
			this.value = Util.editTxt(value,len).getBytes();
		}
	}
	
	/*
	 * <AddPickUpLoanCount> ::= [0] <ASCII D[3]>
	 */
	public class AddPickUpLoanCount extends BaseField{
		AddPickUpLoanCount(){
			len=3;
		}
		
		/**
		 * Integer input formatted by Util.editNum with width 3.
		 */
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	/*
	 * <AddPickUpLoanCurrency> ::= [0] <ASCII D[1]>
	 */
	public class AddPickUpLoanCurrency extends BaseField{
		AddPickUpLoanCurrency(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	/*
	 * <AddPickUpLoanBillAmount> ::= [0] <ASCII d[8]>
	 */
	public class AddPickUpLoanBillAmount extends BaseField{
		AddPickUpLoanBillAmount(){
			len=8;
		}
		
		public void setValue(String value){
			// Takes the amount as a string and hands it to leftFill with '0', so any numeric
			// formatting must be done by the caller before this call.
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}	
	
	/*
	 * <BeginPickUpLoanType> ::= [0] <ASCII D[1]>
	 */
	public class BeginPickUpLoanType extends BaseField{
		BeginPickUpLoanType(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.editTxt(value,len).getBytes();
		}
	}
	
	/*
	 * <PrintOptions> ::= [0] <ASCII D[2]>
	 */
	public class PrintOptions extends BaseField{
		PrintOptions(){
			len=2;
		}
		
		/**
		 * Maps a one-byte command code to a two-character option string, then passes it through
		 * righteditTxt at width 2.
		 */
		public void setValue(byte value){
			String converted = "" ;
			//convert this to ASCII value
			switch(value){
				case 60: converted = "01"; break;	//Receipt
				case 62: converted = "20"; break;	//Cashdrawer pulse  
				// The cast is needed because byte is signed: this label matches -91. A bare 0xA5
				// (165) is not a byte constant and would not compile as a case label.
				case (byte)0xA5: converted = "08"; break;	//Eject Slip
				// Any other code, including 0, is sent as "00".
				default: converted = "00"; break;
			}	
			this.value = Util.righteditTxt(converted, len).getBytes();
		}
	}
	
	/*
	 * <CommentType> ::= [0] <ASCII D[1]>
	 */
	public class CommentType extends BaseField{
		CommentType(){
			len=1;
		}
		public void setValue(int value){
			// Uses the int overload of righteditTxt at width 1.
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <BlockCount> ::= [0] <ASCII D[6]>
	 */
	public class BlockCount extends BaseField{
		BlockCount(){
			len=6;
		}
		
		public void setValue(int value){
			// Counts are formatted by editNum at width 6; CurrentBlock further down uses the same
			// width and helper.
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	/*
	 * <FreeText> ::= [0] <ASCII B[40]>
	 */
	public class FreeText extends BaseField{
		FreeText(){
			len=40;
		}
		public void setValue(String value){
			if(value.length() < len)
				len = value.length();
			len = len < 40? 40: len;
			// Texts tagged with [BARCODE] or [LOGO] get a buffer sized to their full character
			// count, so they can exceed 40 (for example, "[LOGO]" plus 50 characters gives a
			// 56-byte buffer). All other texts get a 40-byte buffer.
			if(value.startsWith("[BARCODE]")||value.startsWith("[LOGO]"))
				this.value = Util.editByteArray(value,new byte[value.length()]);
			else
				this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	public class SecondCopy extends BaseField{
		SecondCopy(){
			len=1;
		}
		
		public void setValue(int value){
			// Integer copy flag formatted by editNum at width 1.
			this.value = Util.editNum(value, len).getBytes();	
		}
	}
	
	public class PrinterStatusField extends BaseField{
		PrinterStatusField(){
			len=1;
		}			
		public void setValue(byte value){
			// The byte is stored raw, with no conversion to an ASCII digit, unlike the
			// editNum-based one-byte fields.
			this.value = new byte[]{value};			
		}
	}	
	
	/*
	 * <CurrentDocumentSerialNumber> ::= [0] <ASCII B[20]>
	 */
	public class CurrentDocumentSerialNumber extends BaseField{
		CurrentDocumentSerialNumber(){
			len=20;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	/*
	 * <DateTimeInfo> ::= [1] <ASCII D[14]>
	 */
	public class DateTimeInfo extends BaseField{
		DateTimeInfo(){
			len=14;
		}
		public void setValue(String value){
			this.value = Util.editTxt(value,len).getBytes();
		}
	}
	
	/*
	 * <Customer Line> ::= [0] <ASCII X[1]>
	 */
	public class CustomerLine extends BaseField{
		CustomerLine(){
			len=1;
		}
		public void setValue(String value){
			// The buffer size comes from the string that rightFill returns, not from len, so the
			// stored length depends on that helper's result.
			value = Util.rightFill(value,len,' ');
			this.value = Util.editByteArray(value,new byte[value.length()]);
		}
	}
	
	/*
	 * <Customer Message> ::= [0] <ASCII X[20]>
	 */
	public class CustomerMessage extends BaseField{
		CustomerMessage(){
			len=20;
		}
		public void setValue(String value){
			// Same two-step path as CustomerLine, at width 20.
			value = Util.rightFill(value,len,' ');
			this.value = Util.editByteArray(value,new byte[value.length()]);
		}
	}	
	
	/*
	 * <Slip Serial Number> ::= [0] <ASCII B[9]>
	 */
	public class SlipSerialNumber extends BaseField{
		SlipSerialNumber(){
			len=9;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);				
		}
	}
	
	/*
	 * <Number Of Units> ::= [0] <ASCII D[8]>
	 */
	public class NumberOfUnits extends BaseField{
		NumberOfUnits(){
			len=8;
		}
		public void setValue(String value){
			this.value = Util.righteditTxt(value, len).getBytes();							
		}
	}
	
	public class UnitType extends BaseField{
		UnitType(){
			len=4;
		}
		public void setValue(String value){
			// righteditTxt is called with the input's own length, and its result is then placed
			// into a 4-byte buffer by editByteArray.
			this.value = Util.editByteArray(Util.righteditTxt(value, value.length()), new byte[len]);								
		}
	}
	
	/*
	 * <Related Document Date> ::= [0] <ASCII D[16]>
	 */
	public class RelatedDocumentDate extends BaseField{
		RelatedDocumentDate(){
			len=16;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Related Document Number> ::= [0] <ASCII B[20]>
	 */
	public class RelatedDocumentNumber extends BaseField{
		RelatedDocumentNumber(){
			len=20;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Customers Name Surname> ::= [0] <ASCII B[40]>
	 */
	public class NameSurname extends BaseField{
		NameSurname(){
			len=40;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Tax Office> ::= [0] <ASCII B[20]>
	 */
	public class TaxOffice extends BaseField{
		TaxOffice(){
			len=20;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <WithHoldingRate> ::= [0] <ASCII B[2]>
	 */
	public class WithHoldingRate extends BaseField{
		WithHoldingRate(){
			len=2;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Customer Number> ::= [0] <ASCII B[11]>
	 */
	public class SlipCustomerNumber extends BaseField{
		SlipCustomerNumber(){
			len=11;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <TimeInfo> ::= [0] <ASCII B[4]>
	 */
	public class TimeInfo extends BaseField{
		TimeInfo(){
			len=4;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <ErrorCode> ::= [0] <ASCII B[4]>
	 */
	public class SoftErrorCode extends BaseField{
		SoftErrorCode(){
			len=4;
		}
		public void setValue(String value){
			this.value = Util.editTxt(value,len).getBytes();							
		}
	}
	
	/*
	 * <File Name> ::= [0] <ASCII X [32]>
	 */
	public class FileName extends BaseField{
		FileName(){
			len=32;
		}
		public void setValue(String value){
			// On null, value keeps whatever an earlier call stored and only the skip flag is
			// raised. Non-null names are filled with the character (char)0 through rightFill at
			// width 32.
			if(value==null)
				isFieldNotSend = true;
			else
				this.value = Util.rightFill(value, len,(char)0).getBytes();							
		}
	}
	
	/*
	 * <BSMV> ::= [0] <ASCII D[12]>
	 */
	public class BSMV extends BaseField{
		BSMV(){
			len=12;
		}
		public void setValue(long value){
			// The long overload allows values beyond int range to reach editNum at width 12.
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	/*
	 * <IPAddress> ::= [0] <ASCII B[15]>
	 */
	public class IPAddress extends BaseField{
		IPAddress(){
			len=15;
		}
		
		public void setValue(String ipAddress){
			// The address string goes through righteditTxt at width 15 rather than editByteArray.
			value = Util.righteditTxt(ipAddress, len).getBytes();
		}
	}
	
	/*
	 * <PrintCopies> ::= [0] <ASCII B[1]>
	 */
	public class ExtraCopyCount extends BaseField{
		ExtraCopyCount(){
			len=1;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	public class ReferenceNo extends BaseField{
		ReferenceNo(){
			len=30;
		}
		public void setValue(String value){
			// Reference text formatted by righteditTxt at width 30, then encoded with the default
			// charset.
			this.value = Util.righteditTxt(value,len).getBytes();							
		}
	}
	
	/*
	 * <BusinessName> ::= [0] <ASCII C>
	 */
	public class BusinessName extends BaseField{
		BusinessName(){
			len=40;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <TaxID> ::= [0] <ASCII B[16]>
	 */
	public class TaxID extends BaseField{
		TaxID(){
			len=16;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <StoreID> ::= [0] <ASCII B[16]>
	 */
	public class StoreID extends BaseField{
		StoreID(){
			len=16;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <TerminalID> ::= [0] <ASCII B[8]>
	 */
	public class TerminalID extends BaseField{
		TerminalID(){
			len=8;
		}
		public void setValue(String i){
			value = Util.editByteArray(i, new byte[len]);							
		}
	}
	
	/*
	 * <MersisNumber> ::= [0] <ASCII B[20]>
	 */
	public class MersisNumber extends BaseField{
		MersisNumber(){
			len=20;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Address> ::= [0] <ASCII C>
	 */
	public class Address extends BaseField{
		Address(){
			len=160;
		}
		public void setValue(String value){
			// Widest plain text field here: 160 bytes through editByteArray.
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Longitude> ::= [0] <ASCII X[12]>
	 */
	public class Longitude extends BaseField{
		Longitude(){
			len=12;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	/*
	 * <Altitude> ::= [0] <ASCII X[12]>
	 */
	public class Altitude extends BaseField{
		Altitude(){
			len=12;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);							
		}
	}
	
	public class FeedLineCount extends BaseField{
		FeedLineCount(){
			len=2;
		}
		public void setValue(int value){
			// Integer line count formatted by editNum at width 2.
			this.value = Util.editNum(value, len).getBytes();									
		}
	}
	
	/*
	 * <BankAppVersionInfo> ::= [0] <ASCII D[8]>
	 */
	public class BankAppVersionInfo extends BaseField{
		BankAppVersionInfo(){
			len=8;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class BankIndex extends BaseField{
		BankIndex(){
			len=2;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	public class BatchNo extends BaseField{
		BatchNo(){
			len=6;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <LogoID> ::= [-] <byte[1]>
	 */
	public class LogoID extends BaseField{
		/**
		 * Values callers can pass to setValue; setValue itself accepts any int.
		 */
		public static final int ALWAYS_PRINT = 0;
		public static final int OTHERWISE = 1;
		
		LogoID(){
			len=1;
		}
		
		public void setValue(int value){
			this.value=new byte[len];
			// The cast keeps only the low 8 bits: 1 becomes 0x01, and 257 also becomes 0x01.
			this.value[0] = (byte)value;
		}
	}
	
	/*
	 * <CardNo> ::= [0] <ASCII D[19]>
	 */
	public class CardNo extends BaseField{
		CardNo(){
			len=19;
		}
		
		public void setValue(String value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <CardPrefix> ::= [0] <ASCII D[6]>
	 */
	public class CardPrefix extends BaseField{
		CardPrefix(){
			len=6;
		}
		
		public void setValue(String value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	public class TenderType extends BaseField{
		TenderType(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
			
		}
	}
	
	public class CardType extends BaseField{
		CardType(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();			
		}
	}
	
	/*
	 * <Amount> ::= [0] <ASCII D[8]>
	 */
	public class Amount extends BaseField{
		Amount(){
			len=8;
		}
		
		public void setValue(double value){
			// The (long) cast truncates toward zero and never rounds: 1234.9 becomes 1234 and -5.7
			// becomes -5. ItemDiscount, UnitPrice, ForeignCurrencyAmount, TransactionBalance,
			// EftTransactionAmount and Tender convert the same way at their own widths.
			this.value = Util.editNum((long)value, len).getBytes();
		}
	}
	
	public class ItemDiscount extends BaseField{
		ItemDiscount(){
			len=8;
		}
		
		public void setValue(double value){
			this.value = Util.editNum((long)value, len).getBytes();
		}
	}
	
	public class UnitPrice extends BaseField{
		UnitPrice(){
			len=8;
		}
		
		public void setValue(double value){
			this.value = Util.editNum((long)value, len).getBytes();
		}
	}
	
	public class ForeignCurrencyAmount extends BaseField{
		ForeignCurrencyAmount(){
			len=8;
		}
		
		public void setValue(double value){
			this.value = Util.editNum((long)value, len).getBytes();
		}
	}
	
	public class TransactionBalance extends BaseField{
		TransactionBalance(){
			len=12;
		}
		
		public void setValue(double value){
			this.value = Util.editNum((long)value, len).getBytes();
		}
	}
	
	/*
	 * <DataFlag> ::= [0] <ASCII D[1]>
	 */
	public class DataFlag extends BaseField{
		/**
		 * Values callers can pass to setValue; setValue formats whatever int it gets with editNum
		 * at width 1.
		 */
		public static final int FIRST_PACKET_OF_DATA = 0;
		public static final int REMAINING_DATA = 1;
		
		DataFlag(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	/*
	 * <Data> ::= [0] <ASCII D[1720]>
	 */
	public class Data extends BaseField{
		Data(){
			len=1720;
		}
		
		/**
		 * len follows each call's array, capped at 1720, and value holds that many bytes: after a
		 * 100-byte call, a later 500-byte call reports 500, and 2000 bytes are cut to 1720.
		 */
		public void setValue(byte[] data){
			len = data.length > 1720 ? 1720 : data.length;
			value = Util.copyOfRange(data, 0, len);
		}
	}
	
	/*
	 * <PortFormat> ::= [0] <ASCII B[6]>
	 */
	public class PortFormat extends BaseField{
		PortFormat(){
			len=6;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
		
		public void setValue(int value){
			// Long.toString gives the plain decimal digits (8080 becomes "8080"), which
			// editByteArray places into a 6-byte buffer. The String overload goes through leftFill
			// with '0' instead, so the two overloads can produce different bytes for the same
			// port.
			this.value = Util.editByteArray(Long.toString(value), new byte[len]);
		}
	}
	
	/*
	 * <IPFormat> ::= [0] <ASCII D[12]>
	 */
	public class IPFormat extends BaseField{
		IPFormat(){
			len=12;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	/*
	 * <EthernetConnection> ::= [0] <boolean>
	 */
	public class EthernetConnection extends BaseField{
		EthernetConnection(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);														
		}
	}
	
	public class IPAddressReachable extends BaseField{
		IPAddressReachable(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);														
		}
	}
	
	/*
	 * <SetterText> ::= [0] <ASCII D[40]>
	 */
	public class SetterText extends BaseField{
		SetterText(){
			len=40;
		}
		
		public void setValue(String value){
			// The text is first formatted by righteditTxt at width 40, and the result is then
			// copied into a fresh 40-byte buffer.
			String str = Util.righteditTxt(value, len);
			this.value = Util.editByteArray(str,new byte[len]);														}
	}
	
	public class PreText extends BaseField{
		PreText(){
			len=40;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	public class PostText extends BaseField{
		PostText(){
			len=40;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	/*
	 * <MACAddressInfo> ::= [0] <ASCII X[17]>
	 */
	public class MACAddressInfo extends BaseField{
		MACAddressInfo(){
			len=17;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);														
		}
	}
	
	/*
	 * <IPAddressInfo> ::= [0] <ASCII X[16]>
	 */
	public class IPAddressInfo extends BaseField{
		IPAddressInfo(){
			len=16;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);														
		}
	}
	
	/*
	 * <LogoData> ::= [0] <ASCII X[512]>
	 */
	public class LogoData extends BaseField{
		LogoData(){
			len=512;
		}
		
		public void setValue(byte[] logoData){
			// Copies at most 512 bytes into a new array, so the caller may reuse its own array
			// afterwards. len stays 512 even for short input: 100 bytes give a 100-byte value
			// while getLength still returns 512, and 2000 bytes are cut to 512.
			int copyLength = logoData.length > len ? len : logoData.length;
			value = new byte[copyLength];
			System.arraycopy(logoData, 0, value, 0, copyLength);
		}
	}
	
	/*
	 * <SlipMode> ::= [0] <ASCII D[2]>
	 */
	public class SlipMode extends BaseField{
		SlipMode(){
			len=2;
		}
		
		public void setValue(String value){
			this.value = Util.righteditTxt(value, len).getBytes();														
		}
	}
	
	/*
	 * <PortInfo> ::= [0] <ASCII X[6]>
	 */
	public class PortInfo extends BaseField{
		PortInfo(){
			len=6;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);														
		}
	}
	
	/*
	 * <ServiceModeTripleDESKey> ::= [0] <BCD[24]>
	 */
	public class ServiceModeTripleDESKey extends BaseField{
		/**
		 * Allocated once per instance. Every setValue writes into this same array, so an array
		 * obtained from an earlier getBytes call also sees later writes.
		 */
		byte[] key;
		
		ServiceModeTripleDESKey(){
			len=24;
			key = new byte[len];
		}
		
		/**
		 * Bytes are copied into key, which value then shares, so getBytes returns them. Input
		 * shorter than 24 bytes overwrites only that many bytes, and the rest of key keeps what
		 * earlier calls left there.
		 */
		public void setValue(byte[] value){
			int copyLength = value.length > len ? len : value.length;
			System.arraycopy(value, 0, key, 0, copyLength);
			this.value = key;
		}
	}
	
	/*
	 * <EJReportType> ::= [0] <ASCII B[1]>
	 */
	public class EJReportType extends BaseField{
		EJReportType(){
			len=1;
		}
		
		public void setValue(char value){
			//convert this to ASCII value
			char converted = value;
			// 'Z' becomes '1', ' ' becomes '0', and any other character such as 'X' passes through
			// unchanged. The second test reads converted, not value, so a 'Z' already turned into
			// '1' is not touched again.
			converted = 'Z' == value ? '1' : value;	//Z report
			converted = ' ' == converted ? '0' : converted;	//X report
			this.value = Util.leftFill(converted + "", len, ' ').getBytes();														
		}
	}
	
	/*
	 * <ReportStartAndEnd> ::= [0] <ASCII D[8]>
	 */
	public class ReportStartAndEnd extends BaseField{
		ReportStartAndEnd(){
			len=8;
		}
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();														
		}
	}
	
	/*
	 * <ReportType> ::= [0] <ASCII B[1]>
	 */
	public class ReportType extends BaseField{
		ReportType(){
			len=1;
		}
		public void setValue(char value){
			//convert this to ASCII value
			this.value = Util.leftFill(value + "", len, ' ').getBytes();														
		}
	}
	
	/*
	 * <ReceiptLimit> ::= [0] <ASCII D[10]>
	 */
	public class ReceiptLimit extends BaseField{
		ReceiptLimit(){
			len=10;
		}
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();														
		}
	}
	
	/*
	 * <ItemText> ::= [0] <ASCII C>
	 */
	public class ItemText extends BaseField{
		ItemText(){
			len=40;
		}
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);														
		}
	}
	
	public class ItemNumber extends BaseField{
		ItemNumber(){
			len=20;
		}
		public void setValue(String value){
			// Same path as UnitType: righteditTxt at the input's own length, then a 20-byte buffer
			// through editByteArray.
			this.value = Util.editByteArray(Util.righteditTxt(value, value.length()), new byte[len]);
		}
	}
	
	/*
	 * <TransactionType> ::= [0] <ASCII D[1]>
	 */
	public class TransactionType extends BaseField{
		TransactionType(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();														
		}
	}
	
	/*
	 * <DocumentType> ::= [0] <ASCII B[1]>
	 */
	public class DocumentType extends BaseField{
		DocumentType(){
			len=1;
		}
		public void setValue(char value){
			//convert this to ASCII value
			this.value = (value + "").getBytes();														
		}
	}
	
	/*
	 * <EftMessageSquenceNumber> ::= [0] <ASCII D[6]>
	 */
	public class EftMessageSquenceNumber extends BaseField{
		EftMessageSquenceNumber(){
			len=6;
		}
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();														
		}
	}
	
	/*
	 * <EftTransactionAmount> ::= [0] <ASCII D[12]>
	 */
	public class EftTransactionAmount extends BaseField{
		EftTransactionAmount(){
			len=12;
		}
		public void setValue(double value){
			this.value = Util.editNum((long)value, len).getBytes();														
		}
	}
	
	/*
	 * <EftPosSerialNumber> ::= [0] <ASCII D[12]>
	 */
	public class EftPosSerialNumber extends BaseField{
		EftPosSerialNumber() {
			len=12;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	/*
	 * <EftPosDeviceType> ::= [0] <ASCII D[1]>
	 */
	public class EftPosDeviceType extends BaseField{
		EftPosDeviceType() {
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <STAN> ::= [0] <ASCII D[6]>
	 */
	public class STAN extends BaseField{
		STAN() {
			len=6;
		}
		
		public void setValue(int value){
			// Sequence number formatted by the int overload of righteditTxt at width 6, where
			// EftMessageSquenceNumber uses editNum.
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <ForeignCurrencyCode> ::= [0] <ASCII D[1]>
	 */
	public class ForeignCurrencyCode extends BaseField{
		ForeignCurrencyCode(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <ForeignCurrencyName> ::= [0] <ASCII D[8]>
	 */
	public class ForeignCurrencyName extends BaseField{
		ForeignCurrencyName(){
			len=8;
		}
		
		public void setValue(String value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <PublicKey> ::= [0] <ASCII D[8]>
	 */
	public class PublicKey extends BaseField{
		PublicKey(){
			len=8;
		}
		
		public void setValue(String value){
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	/*
	 * <ZNo> ::= [0] <ASCII D[4]>
	 */
	public class ZNo extends BaseField{
		ZNo(){
			len=4;
		}
		
		public void setValue(String value){
			// The String overload goes through editByteArray and the long overload through
			// editNum, both at width 4, so a Z number given as text and as a number may not
			// produce the same bytes.
			this.value = Util.editByteArray(value, new byte[len]);
		}
		
		public void setValue(long zNo){
			this.value = Util.editNum(zNo, len).getBytes();
		}
	}
	
	public class InstallmentCount extends BaseField{
		InstallmentCount(){
			len=2;
		}
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();														
		}
	}
	
	/*
	 * <CashBackType> ::= [0] <ASCII D[1]>
	 */
	public class CashBackType extends BaseField{
		CashBackType(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <CashBack> ::= [0] <ASCII D[1]>
	 */
	public class CashBack extends BaseField{
		CashBack(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	public class ReturnType extends BaseField{
		ReturnType(){
			len=1;
		}
		
		public void setValue(int value){
			// One-digit code formatted by the int overload of righteditTxt.
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 * <UserPassword> ::= [0] <ASCII B[6]>
	 */
	public class UserPassword extends BaseField{
		UserPassword(){
			len=6;
		}
		
		public void setValue(String value){
			// Up to the 6-byte width, the input goes into the buffer through editByteArray; any
			// masking or encoding must be done before this call.
			this.value = Util.editByteArray(value,new byte[len]);
		}
	}
	
	/*
	 * <UserType> ::= [0] <ASCII D[1]>
	 */
	public class UserType extends BaseField{
		UserType(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	
	
	/*
	 * <TransportDocument> ::= [1] <ASCII D[1]>
	 */
	public class TransportDocument extends BaseField{
		TransportDocument(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.righteditTxt(value, len).getBytes();
		}
	}
	
	/*
	 *  <DiscountText> ::= [0] <ASCII C>
	 */
	public class DiscountText extends BaseField{
		DiscountText(){
			len=40;
		}
		
		public void setValue(String value){
			String str = Util.righteditTxt(value, value.length());
			this.value = Util.editByteArray(str,new byte[len]);
		}
	}
	
	/*
	 *  <DiscountType> ::= [1] <ASCII B[1]>
	 */
	public class DiscountType extends BaseField{
		DiscountType(){
			len=1;
		}
		
		public void setValue(String value){
			if(value.length() > len)
			{
				// Keeps only the first character: "AB" is sent as "A". An empty string gives a
				// zero-length value, and null throws NullPointerException at the length check.
				value = value.substring(0, len);
			}
			this.value = value.getBytes();
		}
	}
	
	/*
	 * <InitType> ::= 0] <ASCII D[1]>
	 */
	public class InitType extends BaseField{
		InitType(){
			len = 1;			
		}
		
		public void setValue( int value ){
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	public class DeptIndex extends BaseField{
		DeptIndex(){
			len = 2;			
		}
		
		public void setValue( String value ){
			this.value = Util.rightFill(value, len, ' ').getBytes();
		}
	}
	
	
	public class VatNames extends BaseField{
		VatNames(){
			len = 8;
		}
		public void setValue(String[] name){
			String tmp = "";
			// Reads name[0] through name[7], so an array shorter than 8 throws
			// ArrayIndexOutOfBoundsException. Each name is formatted by righteditTxt at 20 and
			// appended, and len stays 8, the number of names rather than the byte count.
			for(int i = 0; i < len; i++)
			{
				tmp = tmp+Util.righteditTxt(name[i],20);
			}
			this.value = tmp.getBytes();
		}
	}
	
	public class DepartmentNames extends BaseField{
		DepartmentNames(){
			len = 12;
		}
		public void setValue(String[] name){
			String tmp = "";
			// Same scheme as VatNames with 12 names, so the array must hold at least 12 entries.
			for(int i = 0; i < len; i++)
			{
				tmp = tmp+Util.righteditTxt(name[i], 20);
			}
			this.value = tmp.getBytes();
		}
	}
	
	/*
	 * <VatRates> ::= [1] <ASCII 1[3]>
	 */
	public class VatRates extends BaseField{
		VatRates(){
			len = 8;			
		}
		
		public void setValue( short[] value ){
			String val = "";
			for(int i = 0; i < len; i++)
			{
				// Each slot starts with its index from editNum(i, 1), followed by a
				// three-character rate. For input {18, 8}, slot 0 carries 180, slot 1 carries 80,
				// and slots 2 to 7 carry 999.
				val = val+Util.editNum(i,1);
			
				// Each rate is sent multiplied by 10, except 999; the caller's array is left as it
				// is, so a second call with the same array sends the same rates.
				// Slots past the end of the array are filled with 999, so an array of two rates
				// still yields all eight slots.
				int tmp = (i >= value.length) ? 999 : (short)((value[i] == 999) ? value[i] : value[i] * 10); 
				val += Util.editNum(tmp, 3);
			}
			this.value = val.getBytes();
		}
	}
	
	public class DepartmentVATRates extends BaseField{
		DepartmentVATRates(){
			len = 12;
		}
		public void setValue(short[] value){
			String val = "";
			for(int i = 0; i < len; i++)
			{
				val = (val+Util.editNum(i,1));
				// Rates go to editNum exactly as given, with no ×10 step and no 999 filling as in
				// VatRates, and at least 12 entries are required. Index i runs up to 11 but is
				// still formatted at width 1.
				val+= Util.editNum(value[i], 3);
			}
			this.value = val.getBytes();
		}
	}
	
	public class DepartmentNamesInfo extends BaseField{
		DepartmentNamesInfo(){
			len = 20;
		}
		public void setValue(String departmentName){
			this.value = Util.rightFill(departmentName, len, ' ').getBytes();
		}
	}
	
	/*
	 * <DepartmentNo> ::= [0] <ASCII B[4]> 
	 */
	public class DepartmentNo extends BaseField{
		DepartmentNo(){
			len = 4;
		}
		public void setValue(int v){
			// The int becomes its decimal string (12 becomes "12"), which is written into a 4-byte
			// buffer.
			value = Util.editByteArray(v + "", new byte[len]);
		}
	}
	
	public class DepartmentVATRatesInfo extends BaseField{
		DepartmentVATRatesInfo(){
			len = 3;
		}
		public void setValue(int vatRate){
			// The rate goes to editNum unscaled at width 3; VATRateInfo below does the same.
			this.value = Util.editNum(vatRate, len).getBytes();
		}
	}
	
	public class VATNameInfo extends BaseField{
		VATNameInfo(){
			len = 20;
		}
		public void setValue(String vatName){
			this.value = Util.rightFill(vatName, len, ' ').getBytes();
		}
	}
	
	public class VATRateInfo extends BaseField{
		VATRateInfo(){
			len = 3;
		}
		public void setValue(int vatRate){
			this.value = Util.editNum(vatRate, len).getBytes();
		}
	}
	
	public class VATGroup extends BaseField{
		VATGroup(){
			len = 1;
		}
		public void setValue(byte value){
			// The group byte is stored raw, like PrinterStatusField.
			this.value = new byte[]{value};
		}
	}
	
	/*
	 * <Slip Options> ::= [0] <ASCII D[2]>
	 */
	public class SlipOptions extends BaseField{
		SlipOptions(){
			len = 2;
		}
		public void setValue(String i){
			value = Util.righteditTxt(i, len).getBytes();
		}
	}
	
	/*
	 * <SlipHeader> ::= [0] <ASCII B[320]>
	 */
	public class SlipHeader extends BaseField{
		SlipHeader(){
			len = 320;
		}
		public void setValue(String i){
			// The whole string is encoded with the default charset and no width is applied, so the
			// 320 in len is only what getLength reports.
			this.value = i.getBytes();
		}
	}
	
	public class CardTrack2Data extends BaseField{
		CardTrack2Data(){
			len = 40;
		}
		public void setValue(String i){
			value = Util.righteditTxt(i, len).getBytes();							
		}
	}
	
	/*
	 * <PhoneNumber> ::= [0] <ASCII B[20]>
	 */
	public class PhoneNumber extends BaseField{
		PhoneNumber(){
			len = 20;
		}
		public void setValue(String i){
			value = Util.editByteArray(i, new byte[len]);							
		}
	}
	
	/*
	 * <Tender> ::= [0] <ASCII D[8]>
	 */
	public class Tender extends BaseField{
		Tender(){
			len = 8;
		}
		public void setValue(double i){
			this.value = Util.editNum((long)i, len).getBytes();
		}
	}
	
	public class SecurityInfoField extends BaseField{
		String[] infos;
		
		SecurityInfoField(){
			len = 2;
		}
		public void setValue(String i){
			this.value = Util.editTxt(i, len).getBytes();
		}
	}
	
	/*
	 * <SecurityInfoSerialNumber> ::= [0] <ASCII B[12]> 
	 */
	public class SecurityInfoSerialNumber extends BaseField{
		SecurityInfoSerialNumber(){
			len = 12;
		}
		public void setValue(String i){
			this.value = Util.righteditTxt(i, len).getBytes();
		}
	}
	
	public class CurrentBlock extends BaseField{
		CurrentBlock(){
			len = 6;
		}
		public void setValue(int i){
			value = Util.editNum(i, len).getBytes();
			
		}
	}
	
	public class EffectiveDate extends BaseField{
		EffectiveDate(){
			len = 12;
		}
		public void setValue(String s){
			// Fills on the right with '0' through rightFill, whereas the amount fields use
			// leftFill.
			value = Util.rightFill(s, len, '0').getBytes();
		}
	}
	
	/*
	 * <InfoType> ::= [0] <ASCII D[2]>
	 */
	public class InfoType extends BaseField{
		InfoType(){
			len = 2;
		}
		public void setValue(int i){
			this.value = Util.righteditTxt(i, len).getBytes();
		}
	}
	
	public class InfoData extends BaseField{
		InfoData(){
			len = 1800;
		}
		public void setValue(byte[] i){
			// value is assigned before len is read, so a null argument stores null and then throws
			// NullPointerException on the next line. The caller's array is kept, not copied.
			this.value = i;
			len = i.length;
		}
	}
	
	/* <PointType> ::= [0] <char[2]>
	 * 
	 */
	public class PointType extends BaseField{
		PointType(){
			len = 2;
		}
		public void setValue(byte[] i){
			// The array is stored as given, and len stays 2 whatever its length.
			this.value = i;
		}
	}
	
	/* <ItemVoidTextType> ::= [0] <char[1]>
	 * 
	 */
	public class ItemVoidTextType extends BaseField{
		ItemVoidTextType(){
			len = 1;
		}
		public void setValue(char i){
			this.value = Util.leftFill(i + "", len, ' ').getBytes();
		}
	}
	
	public class LineNumber extends BaseField{
		LineNumber(){
			len = 1;
		}
		public void setValue(int i){
			// Integer.toHexString gives lower-case hex with no padding: 9 becomes "9", 10 becomes
			// "a", 255 becomes "ff" (two bytes although len is 1), and -1 becomes "ffffffff".
			this.value = Integer.toHexString(i).getBytes();
		}
	}
	
	public class SmartCardPin extends BaseField{
		SmartCardPin(){
			len = 8;
		}
		public void setValue(long i){
			this.value = Util.editNum(i, len).getBytes();
		}
		
		public void setValue(String i){
			this.value = Util.editTxt(i, len).getBytes();
		}
	}
	
	public class InvoiceInformation extends BaseField{
		/**
		 * Unlike most fields, the constructor is public and sets no width, so getLength returns 0
		 * until the first setValue.
		 */
		public InvoiceInformation(){
		}
		
		public void setValue(String s) {
			len = 512;
			// The width is set here rather than in the constructor; the text is then filled with
			// the character (char)0 through rightFill.
			this.value = Util.rightFill(s, len, (char)0).getBytes();
		}	
	}
	
	public class InvoiceAmount extends BaseField{
		InvoiceAmount(){
			len = 12;
		}
		
		public void setValue(String s){
			this.value = Util.leftFill(s, len, '0').getBytes();
		}
	}
	
	public class InvoiceDate extends BaseField{
		InvoiceDate(){
			len = 10;
		}
		
		public void setValue(String s){
			this.value = Util.rightFill(s, len, ' ').getBytes();
		}
	}

	public class EventLogField extends BaseField{
		
		EventLogField(){
			len=3;
		}
		
		public void setValue(int value){
			// The int path uses editNum and the String path uses leftFill with '0', both at width
			// 3.
			this.value = Util.editNum(value, len).getBytes();
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class AcquirerID extends BaseField{
		AcquirerID() {
			len = 4;
		}
		public void setValue(int v){
			value = Util.editNum(v, len).getBytes();
		}
	}
	
	public class AcquirerIDBCD extends BaseField{
		AcquirerIDBCD(){
			len = 2;
		}
		
		public void setValue(byte[] v){
			// Stores the caller's array as is, with no length check against len.
			this.value = v;
		}
	}
	
	public class EventLogReportInputType extends BaseField{
		EventLogReportInputType(){
			len = 1;
		}
		public void setValue(int v){
			value = Util.editNum(v, len).getBytes();
		}
	}
	
	public class EventLogReportPrintOption extends BaseField{
		EventLogReportPrintOption(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();
		}
	}	
	
	/*
	 * EventLogRecord
	 */
	public class GetLogLogEventType extends BaseField{
		GetLogLogEventType(){
			len=2;
		}
		
		/**
		 * Each GetLog field from here down to GetLogStartIndex takes a String and passes it to
		 * leftFill with '0' at its own width, including the 11-wide cashier name.
		 */
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogReserve extends BaseField{
		GetLogLogReserve(){
			len=5;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogDate extends BaseField{
		GetLogLogDate(){
			len=3;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogTime extends BaseField{
		GetLogLogTime(){
			len=3;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogCashierName extends BaseField{
		GetLogLogCashierName(){
			len=11;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogEventReason extends BaseField{
		GetLogLogEventReason(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogRepeatCount extends BaseField{
		GetLogLogRepeatCount(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogOKCLocation extends BaseField{
		GetLogLogOKCLocation(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	
	public class GetLogLogCriticallyLevel extends BaseField{
		GetLogLogCriticallyLevel(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogFlags extends BaseField{
		GetLogLogFlags(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogCRC16 extends BaseField{
		GetLogLogCRC16(){
			len=2;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogDayIndex extends BaseField{
		GetLogLogDayIndex(){
			len=1;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogLogCount extends BaseField{
		GetLogLogCount(){
			len=3;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogDayIndex extends BaseField{
		GetLogDayIndex(){
			len=3;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class GetLogStartIndex extends BaseField{
		GetLogStartIndex(){
			len=4;
		}
		
		public void setValue(String value){
			this.value = Util.leftFill(value, len, '0').getBytes();
		}
	}
	
	public class TransactionOrderNumber extends BaseField{
		TransactionOrderNumber(){
			// The width is read from the FieldTypeCommand constant, so this field follows any
			// change made there; OKCLocalIP below does the same.
			len = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER.length;
		}
		public void setValue(String s){
			value = Util.editTxt(s, len).getBytes();
		}
	}
	
	public class OKCLocalIP extends BaseField{
		OKCLocalIP(){
			len = OKCUtils.GMPCommands.FieldTypeCommand.HOST_LOCAL_IP.length;
		}
		public void setValue(String s){
			value = Util.editByteArray(s, new byte[len]);
		}
	}
	
	public class TotalSales extends BaseField{
		TotalSales(){
			len = 16;
		}
		public void setValue(long i){
			// The long overload uses editNum and the String overload uses leftFill with '0', both
			// at width 16; TotalVAT mirrors this.
			value = Util.editNum(i, len).getBytes();
		}
		public void setValue(String i){
			value = Util.leftFill(i , len, '0').getBytes();
		}
	}
	
	public class TotalVAT extends BaseField{
		TotalVAT(){
			len = 16;
		}
		public void setValue(long i){
			value = Util.editNum(i, len).getBytes();
		}
		public void setValue(String i){
			value = Util.leftFill(i , len, '0').getBytes();
		}
	}
	
	public class DeptSalesTotal extends BaseField{
		DeptSalesTotal(){
			len=8;
		}
		
		public void setValue(String value){
			// Uses rightFill with a space, whereas TotalSales uses leftFill with '0'.
			this.value = Util.rightFill(value,len,' ').getBytes();
		}
	}
	
	public class DeptVatTotal extends BaseField{
		DeptVatTotal(){
			len=8;
		}
		
		public void setValue(String value){
			this.value = Util.rightFill(value,len,' ').getBytes();
		}
	}
	
	public class Commission extends BaseField{
		Commission(){
			len=12;
		}
		
		public void setValue(int value){
			// Takes an int but is formatted at width 12 by editNum.
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	public class CommissionDepIndex extends BaseField{
		CommissionDepIndex(){
			len=1;
		}
		
		public void setValue(int value){
			this.value = Util.editNum(value, len).getBytes();
		}
	}
	
	/*
	 * <Info> ::= <== <BlockCount> 
	 */
	public class Info extends BaseField{
		Info(){
			len = 1024;
		}
		public void setValue(byte[] s){
			// len is set before value, so null input throws before any state changes. The caller's
			// array is kept, not copied.
			len = s.length;
			value = s;
		}
	}
	
	/*
	 * <PointInfo> ::= [0] <char[24]>
	 * 
	 */
	public class PointInfo extends BaseField{
		PointInfo(){
			len = 24;
		}
		public void setValue(byte[] i){
			// Same pattern as Info: the width follows the array length and the caller's array is
			// stored.
			len = i.length;
			this.value = i;
		}
	}
	
	/*
	 * <PointDefinition> ::= [0] <char D[20]>
	 * 
	 */
	public class PointDefinition extends BaseField{
		PointDefinition(){
			len = 20;
		}
		public void setValue(String i){
			value = Util.righteditTxt(i, len).getBytes();
		}
	}
	
	public class Point extends BaseField{
		Point(){
			len = 6;
		}
		public void setValue(int i){
			value = Util.editNum(i, len).getBytes();
		}
	}
	
	/*
	 * <OkcApplicationVersion> ::= [0] <char[?]>
	 * 
	 */
	public class AppVersionField extends BaseField{
		AppVersionField(int len) {
			// The only field whose width is chosen by the code that creates it instead of being
			// set in the class.
			this.len = len;
		}

		public void setValue(String s) {
			value = Util.editTxt(s, len).getBytes();
		}
	}
	
	/*
	 * <TotalLineCount> ::= [1] <ASCII D[2]>
	 */
	public class TotalLineCount extends BaseField{
		TotalLineCount(){
			len = 2;
		}
		
		public void setValue(int i){
			int min = 10;
			// Counts below 10 are raised to 10: 3 and any negative value become 10, while 10 and
			// 42 stay as they are.
			i = i < min ? min : i;
			value = Util.editNum(i, len).getBytes();
		}
	}
}
