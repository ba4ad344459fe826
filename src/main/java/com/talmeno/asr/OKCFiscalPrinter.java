/*
 * Models fiscal printer commands and replies as inner classes whose public fields are field
 * objects from OKCFiscalPrinterFields. Request classes build their fields in a no-argument
 * constructor and are serialized by BaseClass.getBytes, either as plain concatenated bytes or as
 * TLV records tagged from a MessageTypeCommand. Reply classes take a byte array, cut it at fixed
 * offsets, store each slice in a field and usually log it; most set isParsedCorrectly only when
 * every required read succeeded. getFiscalSingletonObject builds any of these reflectively, with
 * Util.okc as the enclosing instance, and keeps the result in fiscalSingletonObject. setBytes
 * fills an object's public fields from a TLV reply by matching tags, so public field declaration
 * order must line up with the order of the matching requestFields vector.
 */
package com.talmeno.asr;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;


public class OKCFiscalPrinter {

	/**
	 * cmd is an implicit public static final constant, so every implementer sees the same value 0
	 * and cannot change it.
	 */
	public interface ICommand{
		int cmd = 0;
		int job();
	}
	/**
	 * Marker type for every command and reply class here; getFiscalSingletonObject returns it, so
	 * callers cast the result to the concrete inner class they asked for.
	 */
	public interface IBaseClass	{
	}

	
	/**
	 * Shared serialization and parsing helpers for all inner command classes. It is a non-static
	 * inner class, so each subclass instance needs an OKCFiscalPrinter outer instance, which
	 * supplies fiscalPrinterFields to the subclass constructors. getBytes and getText reflect on
	 * currentClass, so a subclass constructor must set currentClass = this before either is
	 * called.
	 */
	abstract class BaseClass implements IBaseClass{
		
			/**
			 * Builds a nested TLV message. Public field i is tagged with
			 * requestFields.elementAt(i). A field that is skipped (null, flagged not-send, or with
			 * null bytes) still uses up its index, so later fields keep their tag. For example,
			 * with fields A and B the result is TLV(requestMessageType, TLV(tagA, bytesA) +
			 * TLV(tagB, bytesB)). Every public field must implement IBaseField or the cast throws
			 * ClassCastException. requestFields must have an entry for every index that is sent,
			 * or elementAt throws.
			 */
			public byte[] getBytes(OKCUtils.GMPCommands.MessageTypeCommand mtc) throws Exception { 
				Field[] fields = currentClass.getClass().getFields();
				Vector requestFields = mtc.requestFields;
				
				byte[] tlvByteArray = null;
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				for (int i = 0; i < fields.length; i++) {
					// The field value is read through reflection on currentClass, so only public
					// fields take part, including public fields inherited by the runtime class.
					OKCFiscalPrinterFields.IBaseField iBaseField = (OKCFiscalPrinterFields.IBaseField) fields[i].get(currentClass);
					if(iBaseField == null || iBaseField.getFieldNotSendFlag()) continue;
					if(iBaseField.getBytes() == null) continue;
					int arrayLength = iBaseField.getBytes().length;
					byte[] part = new byte[arrayLength];
					part = ((OKCFiscalPrinterFields.IBaseField) fields[i].get(currentClass)).getBytes();
					// each field is tagged with the request field at the same position
					OKCUtils.GMPCommands.FieldTypeCommand command = (OKCUtils.GMPCommands.FieldTypeCommand) requestFields.elementAt(i);
					// Each field becomes its own TLV record, and the records are appended in field
					// order into arrayOutputStream.
					tlvByteArray = OKCRequest.getSingletonObject().toTLVFormat(command.tag, part);
					arrayOutputStream.write(tlvByteArray);
				}
				// The inner records are wrapped once more under the message type, so the caller
				// gets a single self-delimiting block.
				tlvByteArray = OKCRequest.getSingletonObject().toTLVFormat(mtc.requestMessageType, arrayOutputStream.toByteArray());
				return tlvByteArray;
			}
			
		    /**
		     * The object whose public fields getBytes and getText walk. Constructors set it to
		     * this. A class that never sets it makes those methods throw NullPointerException.
		     */
		    Object currentClass;
			/**
			 * Serializes without tags in two passes. The first pass sums getLength() over the
			 * fields that are sent, to size the buffer. The second pass copies each field's
			 * getBytes() in order. For example, fields of length 2 and 4 give a 6-byte array, with
			 * the first at 0..1 and the second at 2..5. Each field's getBytes().length must match
			 * its getLength(). Longer bytes make arraycopy overflow, and shorter bytes leave zero
			 * bytes at the end. Unlike the TLV version, a field whose getBytes returns null is not
			 * skipped, so it throws here.
			 */
			public byte[] getBytes() throws Exception {
				byte[] ret = null;
				
				Field[] fields = currentClass.getClass().getFields();
				
				int count = fields.length;
				int len = 0, index = 0;

				
				for (int u = 0; u < fields.length; u++) {
					OKCFiscalPrinterFields.IBaseField iBaseField = (OKCFiscalPrinterFields.IBaseField) fields[u].get(currentClass);
					if(iBaseField == null || iBaseField.getFieldNotSendFlag()) {
						
					}
					else{
						len += iBaseField.getLength();
					}
				}

				ret = new byte[len];
				
				for (int u = 0; u < fields.length; u++) {
					OKCFiscalPrinterFields.IBaseField iBaseField = (OKCFiscalPrinterFields.IBaseField) fields[u].get(currentClass);
					if(iBaseField == null || iBaseField.getFieldNotSendFlag()) {
						
					}
					else{
						int arrayLength = iBaseField.getBytes().length;
						byte[] part = new byte[arrayLength];
						part = ((OKCFiscalPrinterFields.IBaseField) fields[u].get(currentClass)).getBytes();
						// index is the write position and grows by the length actually copied, not
						// by getLength().
						System.arraycopy(part, 0, ret, index, part.length);
						index += part.length;
					}
				}

				return ret;
			}
			
			
			/**
			 * Joins the getValue() text of every public field in declaration order with no
			 * separator. It does not check the not-send flag, and a null field throws
			 * NullPointerException.
			 */
			public String getText() throws Exception {
				String ret = "";
				Field[] fields = currentClass.getClass().getFields();
				int i = 0;
				int count = fields.length;
				
				for (i = 0; i < fields.length; i++) {
					ret += ((OKCFiscalPrinterFields.IBaseField) fields[i].get(currentClass)).getValue();
				}

				return ret;
			}
			
			/**
			 * Shorthand for the four-argument form with hex conversion turned off.
			 */
			private String getParam(byte[] arry, int start, int finish) {
				return getParam(arry, start, finish, false);
			}
			
			/**
			 * Takes the bytes from start up to finish and turns them into text with
			 * OKCUtils.Converter. With hextoInt set, the text is read as hex and written back as a
			 * decimal of at least two digits: "0A" becomes 10 and then "10", and "05" becomes 5
			 * and then "05". Text that is not hex falls back to the raw string instead of
			 * throwing. Callers advance their offset by the same width they pass, so fields sit
			 * back to back.
			 */
			private String getParam(byte[] arry, int start, int finish, boolean hextoInt) {
				String ret;
				byte[] arr = Util.copyOfRange(arry, start, finish);
				String st = OKCUtils.Converter.convertString(arr);
				
				if (hextoInt)
					try {
						ret = Util.leftFill(""+Integer.parseInt(st, 16), 2, '0');
					} 
				catch (Exception e) { ret = st; } 
				else ret = st;
				return ret;
			}
		
			/**
			 * Set to true by reply constructors once all required parts were read. It stays false
			 * when a parse exception was caught earlier, so callers can tell a partial object from
			 * a complete one.
			 */
			boolean isParsedCorrectly = false;
	};

	public class AppVersionInfo extends BaseClass {
		public OKCFiscalPrinterFields.AppVersionField FiscalApp;
		public OKCFiscalPrinterFields.AppVersionField EventLog;
		public OKCFiscalPrinterFields.AppVersionField FiscalMemory;
		public OKCFiscalPrinterFields.AppVersionField SecureIC;
		public OKCFiscalPrinterFields.AppVersionField KernelVersion;
		public OKCFiscalPrinterFields.AppVersionField SystemDate;

		/**
		 * Reads four fixed-width version fields one after another, each field's len moving the
		 * offset. Then it reads two more only when the reply is long enough for all six. Any
		 * exception is caught and logged, so a short array leaves the later fields empty instead
		 * of failing the construction.
		 */
		private AppVersionInfo(byte[] arr) {
			currentClass = this;
			
			FiscalApp = fiscalPrinterFields.new AppVersionField(12);
			EventLog = fiscalPrinterFields.new AppVersionField(30);
			FiscalMemory = fiscalPrinterFields.new AppVersionField(30);
			SecureIC = fiscalPrinterFields.new AppVersionField(30);
			KernelVersion = fiscalPrinterFields.new AppVersionField(30);
			SystemDate = fiscalPrinterFields.new AppVersionField(30);
			
			final String LogTag = "AppVersionInfo:";
			try {
				int index = 0;
				String temp = super.getParam(arr, index, index+FiscalApp.len);
				LogManager.ErrorLog(LogTag + "fiscal app:" + temp);
				FiscalApp.setValue(temp);
				index += FiscalApp.len;
				
				temp = super.getParam(arr, index, index+EventLog.len);
				LogManager.ErrorLog(LogTag + "event log:" + temp);
				EventLog.setValue(temp);
				index += EventLog.len;
				
				temp = super.getParam(arr, index, index+FiscalMemory.len);
				LogManager.ErrorLog(LogTag + "fiscal memory:" + temp);
				FiscalMemory.setValue(temp);
				index += FiscalMemory.len;
				
				temp = super.getParam(arr, index, index+SecureIC.len);
				LogManager.ErrorLog(LogTag + "SecureIC:" + temp);
				SecureIC.setValue(temp);
				index += SecureIC.len;
				
				// Set before the optional tail, so a reply holding only the first four fields
				// still counts as parsed.
				isParsedCorrectly = true;
				
				// kernel version and system date are only sent by newer devices
				if (arr.length >= FiscalApp.len + EventLog.len + FiscalMemory.len + SecureIC.len + KernelVersion.len + SystemDate.len) {
					temp = super.getParam(arr, index, index+KernelVersion.len);
					LogManager.ErrorLog(LogTag + "KernelVersion:" + temp);
					KernelVersion.setValue(temp);
					index += KernelVersion.len;
					
					temp = super.getParam(arr, index, index+SystemDate.len);
					LogManager.ErrorLog(LogTag + "SystemDate:" + temp);
					SystemDate.setValue(temp);
					index += SystemDate.len;
				} else {
					// When the reply is too short, both fields get the fixed "<Not available>"
					// text, so readers always find a value instead of an empty field.
					KernelVersion.setValue("<Not available>               ");
					SystemDate.setValue("<Not available>               ");
				}				
			} catch (Exception e) {
				// An exception before isParsedCorrectly was set leaves the flag false. Fields
				// parsed up to that point keep their values.
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}

	}

	/**
	 * Request body whose two public fields are serialized in declaration order, PIN first and then
	 * init type. Reordering them changes both the wire order and the requestFields tag each field
	 * is paired with.
	 */
	public class FiscalInitInfo extends BaseClass {
		public OKCFiscalPrinterFields.SmartCardPin SmartCardPin;
		public OKCFiscalPrinterFields.InitType InitType;

		private FiscalInitInfo() {
			currentClass = this;
			SmartCardPin = fiscalPrinterFields.new SmartCardPin();
			InitType = fiscalPrinterFields.new InitType();
		}
	}

	public class ChangePINInfo extends BaseClass {
		public OKCFiscalPrinterFields.SmartCardPin SmartCardPin;

		private ChangePINInfo() {
			currentClass = this;
			SmartCardPin = fiscalPrinterFields.new SmartCardPin();
		}
	}

	/**
	 * Request carrying a Z number and sales and VAT totals. The three fields are sent in this
	 * order.
	 */
	public class NewFiscalMemoryInfo extends BaseClass {
		public OKCFiscalPrinterFields.ZNo Zno;
		public OKCFiscalPrinterFields.TotalSales TotalSales;
		public OKCFiscalPrinterFields.TotalVAT TotalVAT;

		private NewFiscalMemoryInfo() {
			currentClass = this;
			Zno = fiscalPrinterFields.new ZNo();
			TotalSales = fiscalPrinterFields.new TotalSales();
			TotalVAT = fiscalPrinterFields.new TotalVAT();
		}
	}

	public class NewFiscalBoardInfo extends BaseClass {
		public OKCFiscalPrinterFields.SmartCardPin SmartCardPin;
		public OKCFiscalPrinterFields.InitType InitType;

		private NewFiscalBoardInfo() {
			currentClass = this;
			SmartCardPin = fiscalPrinterFields.new SmartCardPin();
			InitType = fiscalPrinterFields.new InitType();
		}
	}

	public class ConnectionParamInfo extends BaseClass {
		public OKCFiscalPrinterFields.IPFormat PrimaryIP;
		public OKCFiscalPrinterFields.PortFormat PrimaryPort;
		public OKCFiscalPrinterFields.IPFormat SecondaryIP;
		public OKCFiscalPrinterFields.PortFormat SecondaryPort;

		private ConnectionParamInfo() {
			currentClass = this;
			PrimaryIP = fiscalPrinterFields.new IPFormat();
			PrimaryPort = fiscalPrinterFields.new PortFormat();
			SecondaryIP = fiscalPrinterFields.new IPFormat();
			SecondaryPort = fiscalPrinterFields.new PortFormat();
		}
		
		/**
		 * Calls this() first, so the four field objects exist and their len values can set the
		 * offsets. Ports go through Integer.parseInt, so non-numeric port text throws, ends the
		 * parse and leaves isParsedCorrectly false.
		 */
		private ConnectionParamInfo(byte[] arr) {
			this();
			
			final String LogTag = "GetConnectionParamInfo:";
			try {
				int index = 0;
				String temp = super.getParam(arr, index, index+PrimaryIP.len);
				LogManager.ErrorLog(LogTag + "Primary IP:" + temp);
				PrimaryIP.setValue(temp);
				index += PrimaryIP.len;
				
				temp = super.getParam(arr, index, index+PrimaryPort.len);
				LogManager.ErrorLog(LogTag + "Primary Port:" + temp);
				PrimaryPort.setValue(Integer.parseInt(temp));
				index += PrimaryPort.len;
				
				temp = super.getParam(arr, index, index+SecondaryIP.len);
				LogManager.ErrorLog(LogTag + "Secondary IP:" + temp);
				SecondaryIP.setValue(temp);
				index += SecondaryIP.len;
				
				temp = super.getParam(arr, index, index+SecondaryPort.len);
				LogManager.ErrorLog(LogTag + "Secondary Port:" + temp);
				SecondaryPort.setValue(Integer.parseInt(temp));
				index += SecondaryPort.len;
				
				isParsedCorrectly = true;
				
			} catch (Exception e) {
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}
	}

	/**
	 * Request class with one init-type field reused for the DHCP setting, followed by four IP
	 * address fields in wire order.
	 */
	public class ConnectionSettingInfo extends BaseClass {
		public OKCFiscalPrinterFields.InitType DHCP;
		public OKCFiscalPrinterFields.IPAddress IpAddress;
		public OKCFiscalPrinterFields.IPAddress SubnetMask;
		public OKCFiscalPrinterFields.IPAddress Network;
		public OKCFiscalPrinterFields.IPAddress Gateway;

		private ConnectionSettingInfo() {
			currentClass = this;
			DHCP = fiscalPrinterFields.new InitType();
			IpAddress = fiscalPrinterFields.new IPAddress();
			SubnetMask = fiscalPrinterFields.new IPAddress();
			Network = fiscalPrinterFields.new IPAddress();
			Gateway = fiscalPrinterFields.new IPAddress();
		}
	}

	public class VATInfo extends BaseClass {
		public OKCFiscalPrinterFields.VATRateInfo[] CurrentVATRates;
		public OKCFiscalPrinterFields.VATRateInfo[] NextDayVATRates;
		public OKCFiscalPrinterFields.VATNameInfo[] VATNames;

		/**
		 * Builds 8 entries in each of three arrays before parsing, so every slot holds an object
		 * even when the reply is short. This constructor has no try/catch, so a non-numeric rate
		 * throws out of it. getFiscalSingletonObject then logs the error and returns its previous
		 * object.
		 */
		private VATInfo(byte[] arr) {
			currentClass = this;
			
			CurrentVATRates = new OKCFiscalPrinterFields.VATRateInfo[8];
			NextDayVATRates = new OKCFiscalPrinterFields.VATRateInfo[8];
			VATNames = new OKCFiscalPrinterFields.VATNameInfo[8];
			
			int i = 0;
			for ( ;i < CurrentVATRates.length; i++) {
				CurrentVATRates[i] = fiscalPrinterFields.new VATRateInfo();
				NextDayVATRates[i] = fiscalPrinterFields.new VATRateInfo();
				VATNames[i] = fiscalPrinterFields.new VATNameInfo();
			}
			
			// 8 current rates, 8 next day rates (4 bytes each), then 8 names (20 bytes each)
			i = 0;
			int k = 0;
			// i counts entries and k is the byte offset, while j follows k to stop the loop at the
			// end of the array. Each 4-byte rate entry reads the three bytes after its first byte.
			// For example, rate 0 uses bytes 1..3, next-day rate 0 starts at k=32 and uses 33..35,
			// and name 0 uses bytes 64..83. The last name ends at 64 + 8*20 = 224. Entries past a
			// short array keep their default values, and the loop breaks at i = 24.
			for (int j =0; j < arr.length; ) {
              if(i < 8) {	
                CurrentVATRates[i].setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, k+1, k+4))));
                k = k + 4;
              }
              else if(i < 16) {
                NextDayVATRates[i - 8].setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, k+1, k+4))));
                k = k + 4;
              }
              else if(i < 8 * 3) {
                VATNames[i - 8 * 2].setValue(OKCUtils.Converter.convertString(Arrays.copyOfRange(arr, k, k + 20)));
                k = k + 20;
              }
              else {
            	break;
              }
              j = k;
              i++;
            }
		}
	}

	/**
	 * Request with a single VatRates field. SetVatRatesAndNamesInfo below adds the names after the
	 * rates in wire order.
	 */
	public class SetVatRatesInfo extends BaseClass {
		public OKCFiscalPrinterFields.VatRates vatRates;

		private SetVatRatesInfo() {
			currentClass = this;
			vatRates = fiscalPrinterFields.new VatRates();
		}
	}

	public class SetVatRatesAndNamesInfo extends BaseClass {
		public OKCFiscalPrinterFields.VatRates vatRates;
		public OKCFiscalPrinterFields.VatNames vatNames;

		private SetVatRatesAndNamesInfo() {
			currentClass = this;
			vatRates = fiscalPrinterFields.new VatRates();
			vatNames = fiscalPrinterFields.new VatNames();
		}
	}
	
	public class OKCInfo extends BaseClass {
		public OKCFiscalPrinterFields.StoreID StoreID;
		public OKCFiscalPrinterFields.TerminalID TerminalID;
		public OKCFiscalPrinterFields.TaxID TaxID;
		public OKCFiscalPrinterFields.Altitude Altitude;
		public OKCFiscalPrinterFields.Longitude Longtitude;

		private OKCInfo() {
			currentClass = this;
			StoreID = fiscalPrinterFields.new StoreID();
			TerminalID = fiscalPrinterFields.new TerminalID();
			TaxID = fiscalPrinterFields.new TaxID();
			Altitude = fiscalPrinterFields.new Altitude();
			Longtitude = fiscalPrinterFields.new Longitude();
		}
		
		/**
		 * Parses store, terminal and tax IDs and then two location values back to back, each
		 * advancing the offset by its field's len. A failure is only logged and leaves
		 * isParsedCorrectly false.
		 */
		private OKCInfo(byte[] arr) {
			this();
			
			final String LogTag = "GetOKCParameters:";
			try {
				int index = 0;
				String temp = super.getParam(arr, index, index+StoreID.len);
				LogManager.ErrorLog(LogTag + "store id:" + temp);
				StoreID.setValue(temp);
				index += StoreID.len;
				
				temp = super.getParam(arr, index, index+TerminalID.len);
				LogManager.ErrorLog(LogTag + "terminal id:" + temp);
				TerminalID.setValue(temp);
				index += TerminalID.len;
				
				temp = super.getParam(arr, index, index+TaxID.len);
				LogManager.ErrorLog(LogTag + "tax id:" + temp);
				TaxID.setValue(temp);
				index += TaxID.len;
				
				temp = super.getParam(arr, index, index+Altitude.len);
				LogManager.ErrorLog(LogTag + "altitude:" + temp);
				Altitude.setValue(temp);
				index += Altitude.len;
				
				temp = super.getParam(arr, index, index+Longtitude.len);
				LogManager.ErrorLog(LogTag + "longitude:" + temp);
				Longtitude.setValue(temp);
				index += Longtitude.len;
				
				isParsedCorrectly = true;
				
			} catch (Exception e) {
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}
	}

	public class GetDepartmentInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.DepartmentVATRatesInfo[] CurrentDeptVATRates;
		public OKCFiscalPrinterFields.DepartmentVATRatesInfo[] NextDayDeptVATRates;
		public OKCFiscalPrinterFields.DepartmentNamesInfo[] DeptNames;

		/**
		 * Same layout as VATInfo but with 12 departments. Current rates take bytes 0..47 and
		 * next-day rates take 48..95, each using the three bytes after the entry's first byte.
		 * Names take 20 bytes each from 96 to 335. Parse errors are not caught here, so they reach
		 * the reflective caller.
		 */
		private GetDepartmentInfo(byte[] arr) {
			currentClass = this;
			
			int countLength = 12;
			CurrentDeptVATRates = new OKCFiscalPrinterFields.DepartmentVATRatesInfo[countLength];
			NextDayDeptVATRates = new OKCFiscalPrinterFields.DepartmentVATRatesInfo[countLength];
			DeptNames = new OKCFiscalPrinterFields.DepartmentNamesInfo[countLength];
			
			int i = 0;
			for ( ;i < countLength; i++) {
				CurrentDeptVATRates[i] = fiscalPrinterFields.new DepartmentVATRatesInfo();
				NextDayDeptVATRates[i] = fiscalPrinterFields.new DepartmentVATRatesInfo();
				DeptNames[i] = fiscalPrinterFields.new DepartmentNamesInfo();
			}
			
			i = 0;
			int k = 0;
			for (int j =0; j < arr.length; ) {
              if(i < countLength) {	
                CurrentDeptVATRates[i].setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, k+1, k+4))));
                k = k + 4;
              }
              else if(i < 2*countLength) {
                NextDayDeptVATRates[i - countLength].setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, k+1, k+4))));
                k = k + 4;
              }
              else if(i < 3*countLength) {
                DeptNames[i - 2*countLength].setValue(OKCUtils.Converter.convertString(Arrays.copyOfRange(arr, k, k + 20)));
                k = k + 20;
              }
              else {
            	break;
              }
              j = k;
              i++;
            }
		}

	}

	/**
	 * Request pairing department VAT rates with department names. Rates are sent first because
	 * they are declared first.
	 */
	public class SetDepartmentInfo  extends BaseClass {
		public OKCFiscalPrinterFields.DepartmentVATRates DeptVATRates;
		public OKCFiscalPrinterFields.DepartmentNames DeptNames;

		private SetDepartmentInfo() {
			currentClass = this;
			DeptVATRates = fiscalPrinterFields.new DepartmentVATRates();
			DeptNames = fiscalPrinterFields.new DepartmentNames();
		}
	}

	/**
	 * Header line request: line number, print options, then the text. SetFooterInfo below has the
	 * same layout for footer lines.
	 */
	public class SetHeaderInfo extends BaseClass {
		public OKCFiscalPrinterFields.LineNumber LineNo;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.SetterText Text;

		private SetHeaderInfo() {
			currentClass = this;
			LineNo = fiscalPrinterFields.new LineNumber();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			Text = fiscalPrinterFields.new SetterText();
		}
	}

	public class SetFooterInfo extends BaseClass {
		public OKCFiscalPrinterFields.LineNumber LineNo;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.SetterText Text;

		private SetFooterInfo() {
			currentClass = this;
			LineNo = fiscalPrinterFields.new LineNumber();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			Text = fiscalPrinterFields.new SetterText();
		}
	}

	/**
	 * Login request. The four public fields are sent as type, user ID, user name and password, in
	 * that order.
	 */
	public class UserInfo extends BaseClass {
		public OKCFiscalPrinterFields.LoginType type;
		public OKCFiscalPrinterFields.LoginUserID userID;
		public OKCFiscalPrinterFields.LoginUserName userName;
		public OKCFiscalPrinterFields.UserPassword password;

		/**
		 * Text codes "1" to "4" for the user roles, kept as strings so they can be put straight
		 * into a text field.
		 */
		static final String CASHIER = "1", SUPERVISOR = "2", TECHNICIAN = "3", ADMIN = "4";

		private UserInfo() {
			currentClass = this;
			type = fiscalPrinterFields.new LoginType();
			userID = fiscalPrinterFields.new LoginUserID();
			userName = fiscalPrinterFields.new LoginUserName();
			password = fiscalPrinterFields.new UserPassword();
		}
	}

	public class ActiveUserInfo extends BaseClass {
		public OKCFiscalPrinterFields.UserName[] UserName;
		public OKCFiscalPrinterFields.UserType[] UserType;

		/**
		 * Splits the reply into 13-byte records. A trailing partial record is dropped by the
		 * integer division, so 30 bytes give 2 users. The offsets assume UserName.len +
		 * UserType.len equals 13; otherwise records drift out of step. The user type goes through
		 * parseInt with no catch, so a non-numeric value throws out of the constructor.
		 */
		private ActiveUserInfo(byte[] arr) {
			currentClass = this;
			int index = 0;
			// each user entry is 13 bytes long
			int size = 13;
			int length = arr.length / size;
			UserName = new OKCFiscalPrinterFields.UserName[length];
			UserType = new OKCFiscalPrinterFields.UserType[length];
			for (int i = 0; i < length; i++) {
				UserName[i] = fiscalPrinterFields.new UserName();
				UserType[i] = fiscalPrinterFields.new UserType();
			}
			for (int i = 0; i < length; i++) {
				UserName[i].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + UserName[i].len)));
				index += UserName[i].len;
				UserType[i].setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + UserType[i].len))));
				index += UserType[i].len;
			}
		}
	}

	/**
	 * Reply describing the current transaction state. Most values are kept as plain Java fields
	 * rather than field objects, so the reflective getBytes and getText do not see them.
	 */
	public class TransactionInfo extends BaseClass {
		String TransactionState;
		String TransactionType;
		String TransactionAttribute;
		String Flag;
		int DocumentNumber;
		String TransactionTotal;
		String VatTotal;
		String BalanceDue;
		int ZNumber;
		int EJNumber;
		String SerialNumber;
		String IpV4;
		String IpV6;
		int FirstSectRecCount;
		int SecondSectRecCount;
		int FiscalMode;
		int InitType;
		int CustDisp;
		int UserType;
		int NeedReboot=0;
		boolean isParsedCorrectly = false;
		/**
		 * Keys are the two-character codes that getParam returns. A code missing from a table
		 * makes the lookup return null, and that null is stored as-is.
		 */
		private Hashtable TransactionStateTable = new Hashtable() {{
			put("01", "STATE_MONITOR");
			put("02", "STATE_RECEIPT");
			put("03", "STATE_NONFISCAL");
			put("04", "STATE_TOTAL");
			put("05", "STATE_BLOCKED");
			put("06", "STATE_RECEIPT_ENDING");
			put("07", "STATE_REPORT");
			put("08", "STATE_SERVICE");
			put("09", "STATE_PICKUP_LOAN");
		}};
		
		/**
		 * The keys contain uppercase hex letters such as "4E". The lookup uppercases the raw code
		 * first, so "4e" in the reply still matches.
		 */
		private Hashtable TransactionTypeTable = new Hashtable() {{
			put("01", "RECEIPT");
			put("02", "INVOICE");
			put("03", "RETURN");
			put("04", "DIPLOMATIC");
			put("05", "CATALOG");
			put("06", "E_INVOICE");
			put("41", "E_ARCHIEVE");
			put("4E", "NON FISCAL");
			put("58", "X REPORT");
			put("5A", "Z REPORT");
			put("43", "COLLECTION");
			put("49", "INVOICE PAYMENT");
			put("4D", "FISCAL REPORT");
			put("52", "RECEIPT_RETURN");
			put("53", "RECEIPT_INVOICE");
			put("54", "TICKET");
		}};
		
		private Hashtable TransactionAttributeTable = new Hashtable() {{
			put("00", "GROSS_SALES");
			put("01", "ABORT_TRANSACTION");
		}};
		
		private Hashtable FlagTable = new Hashtable() {{
			put(""," ");
			put("E","End of day");
		}};

		/**
		 * Maps two-character EFT result codes to readable messages. This class only declares the
		 * table, and callers look codes up themselves.
		 */
		Hashtable eftErrorCodes = new Hashtable() {{
			put("10", "Connection failed");
			put("11", "Get response failure");
			put("20", "End of day must be executed");
			put("21", "End of day error");
			put("30", "Terminal keys must be installed");
			put("31", "Terminal must be installed");
			put("32", "Terminal key exchange must be executed");
			put("33", "Terminal must load/reload parameters");
			put("40", "Transaction could not be found in batch");
			put("41", "Transaction could not be saved to batch");
			put("42", "Transaction exists in batch but copy slip cannot be obtained");
		}};

		private TransactionInfo(byte[] arr) {			 
			final String LogTag = "TransactionInfo:";
			try {
				// Widths of the reply fields. The read order below differs from this declaration
				// order. Base layout: state 2, type 2, attribute 2, flag 1, document 4, total 8,
				// VAT 8, balance 8, Z 4, EJ 2, serial 12, IPv4 15, IPv6 39, which is 107 bytes. In
				// GMP3 mode, two record counts of 10 plus three 1-byte fields bring it to 130, and
				// user type and reboot make 132.
				int 
				_flagLength					= 1,
				_transactionStateLength		= 2,
				_transactionTypeLength		= 2,
				_transactionAttributeLength	= 2,
				_ejNumberLength				= 2,
				_documentNumberLength		= 4,
				_zNumberLength				= 4,
				_transactionTotalLength		= 8,
				_vatTotalLength				= 8,
				_balanceDueLength			= 8,
				_serialNumberLength			= 12,
				_IpV4Length					= 15,
				_IpV6Length					= 39,
				_1stSectRecCountLength		= 10,
				_2ndSectRecCountLength		= 10,
				_FiscalModeLength		= 1,
				_InitTypeLength		= 1,
				_CustDispLength		= 1,
				_UserTypeLenght			= 1,
				_NeedRebootLenght		=1;
				
				int index = 0;
				
				// The offset grows by each width whether or not the table lookup found a match, so
				// an unknown code does not shift later fields.
				TransactionState = (String) TransactionStateTable.get(super.getParam(arr, index, index+_transactionStateLength)); 
				index += _transactionStateLength;
				
				TransactionType = (String) TransactionTypeTable.get(super.getParam(arr, index, index+_transactionTypeLength).toUpperCase());
				index += _transactionTypeLength;
				
				TransactionAttribute = (String) TransactionAttributeTable.get(super.getParam(arr, index, index+_transactionAttributeLength));
				index += _transactionAttributeLength;
				
				Flag = (String) FlagTable.get(super.getParam(arr, index, index+_flagLength));
				// A flag code that is not in FlagTable becomes an empty string rather than null,
				// so toString never prints "null" for it.
				Flag = (Flag == null)? "" : Flag;
				index += _flagLength;
				
				// Numeric fields go through parseInt. Non-digit text throws, skips every later
				// field and leaves isParsedCorrectly false.
				DocumentNumber = Integer.parseInt(super.getParam(arr, index, index + _documentNumberLength));
				index += _documentNumberLength;
					
				TransactionTotal = super.getParam(arr, index, index+_transactionTotalLength);
				index += _transactionTotalLength;
				
				VatTotal = super.getParam(arr, index, index+_vatTotalLength);
				index += _vatTotalLength;
				
				BalanceDue = super.getParam(arr, index, index+_balanceDueLength);
				index += _balanceDueLength;
				
				ZNumber	= Integer.parseInt(super.getParam(arr, index, index+_zNumberLength));
				index += _zNumberLength;
				
				EJNumber = Integer.parseInt(super.getParam(arr, index, index+_ejNumberLength));
				index += _ejNumberLength;
				
				SerialNumber = super.getParam(arr, index, index+_serialNumberLength);
				index += _serialNumberLength;
				
				IpV4 = super.getParam(arr, index, index+_IpV4Length);
				index += _IpV4Length;
				
				IpV6 = super.getParam(arr, index, index+_IpV6Length);
				index += _IpV6Length;
				
				// The extra counters and mode bytes are read only when Util.isGMP3 is set.
				// Otherwise the parse ends after IPv6 at byte 107.
				if(Util.isGMP3)
				{
					FirstSectRecCount = Integer.parseInt(super.getParam(arr, index, index + _1stSectRecCountLength));
					index += _1stSectRecCountLength;
					
					SecondSectRecCount = Integer.parseInt(super.getParam(arr, index, index + _2ndSectRecCountLength));
					index += _2ndSectRecCountLength;
					
					FiscalMode = Integer.parseInt(super.getParam(arr, index, index + _FiscalModeLength));
					index += _FiscalModeLength;
					
					InitType = Integer.parseInt(super.getParam(arr, index, index + _InitTypeLength));
					index += _InitTypeLength;
					
					CustDisp = Integer.parseInt(super.getParam(arr, index, index + _CustDispLength));
					index += _CustDispLength;
					// user type and reboot flag are missing in older responses
					try {
						UserType = Integer.parseInt(super.getParam(arr, index, index + _UserTypeLenght));
						index += _UserTypeLenght;
						
						NeedReboot = Integer.parseInt(super.getParam(arr, index, index + _NeedRebootLenght));
						index += _NeedRebootLenght;
					} catch(Exception e) {
						LogManager.ErrorLog("No reboot parameter");
					}
				}
				
				isParsedCorrectly = true;
				
			} catch (Exception e) {
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}
	
		/**
		 * Joins the main fields with ':' and adds a leading ':'. The GMP3 counters and IP
		 * addresses are not included.
		 */
		@Override
		public String toString() {
			return ":" +
			TransactionState + ":" +
			TransactionType + ":" +
			TransactionAttribute + ":" +
			Flag + ":" +
			DocumentNumber + ":" +
			TransactionTotal + ":" +
			VatTotal + ":" +
			BalanceDue + ":" +
			ZNumber + ":" +
			EJNumber + ":" +
			SerialNumber;
		} 
	}

	/**
	 * Printer sensor and error flags, each kept in its own status field, plus three summary texts
	 * derived from them.
	 */
	public class PrinterStatusInfo extends BaseClass {
		OKCFiscalPrinterFields.PrinterStatusField
			DrawerState, 
			CoverOpen, 
			SlipJam,
			KnifeErr, 
			UnrecoverableErr, 
			VoltageErr,
			PaperLow1, 
			PaperLow2, 
			PaperOut,
			ReceiptOrSlipSelected, 
			WaitingForSlip, 
			SlipLeadingEdgeSensor, 
			SlipTrailingEdgeSensor,
			
			HasSlipStation,
			ActivePrinter;

		/**
		 * Stays -1 when the reply has no remaining-lines part or the value cannot be parsed.
		 */
		int
		reaminingLines = -1;
		String 
		errorText, infoText, errorSlipText;
		
		/**
		 * The incoming p is not used; a fresh field is always created and returned, so callers
		 * must assign the result. The log shows p.len bytes as text, but the stored value is only
		 * the single byte at position i.
		 */
		private OKCFiscalPrinterFields.PrinterStatusField setField(OKCFiscalPrinterFields.PrinterStatusField p, int i, byte[] arr, String logTitle) throws Exception {
			final String LogTag = "PrinterStatusInfo:setField:";
			
			p = fiscalPrinterFields.new PrinterStatusField();
			String temp = super.getParam(arr, i, i+p.len);
			LogManager.ErrorLog(LogTag + logTitle + temp);
			p.setValue(arr[i]);
			return p;
		}
		
		private PrinterStatusInfo(byte[] arr) {
			final String LogTag = "PrinterStatusInfo:";
			try {
				int i = 0;
				this.errorText = null;
	
				// Each status field moves the offset by its own len, so the sensors are read in
				// this fixed order.
				DrawerState = setField(DrawerState, i, arr, "CEKMECE DURUMU:");
				i += DrawerState.len;
				
				CoverOpen = setField(CoverOpen, i, arr, "KAPAK ACIK:");
				i += CoverOpen.len;
				
				SlipJam = setField(SlipJam, i, arr, "FATURA SIKISMIS:");
				i += SlipJam.len;
				
				KnifeErr = setField(KnifeErr, i, arr, "BICAK HATASI:");				
				i += KnifeErr.len;
				
				UnrecoverableErr = setField(UnrecoverableErr, i, arr, "DUZELTILEMEYEN HATA:");				
				i += UnrecoverableErr.len;
				
				VoltageErr = setField(VoltageErr, i, arr, "ISI/VOLTAJ HATASI:");				
				i += VoltageErr.len;
				
				PaperLow1 = setField(PaperLow1, i, arr, "KAGIT AZALDI 1:");				
				i += PaperLow1.len;
				
				PaperLow2 = setField(PaperLow2, i, arr, "KAGIT AZALDI 2:");				
				i += PaperLow2.len;
				
				PaperOut = setField(PaperOut, i, arr, "KAGIT KALMADI:");				
				i += PaperOut.len;
				
				ReceiptOrSlipSelected = setField(ReceiptOrSlipSelected, i, arr, "FIS SECILDI:");				
				i += ReceiptOrSlipSelected.len;
				
				WaitingForSlip = setField(WaitingForSlip, i, arr, "FATURA BEKLENIYOR:");				
				i += WaitingForSlip.len;
				
				SlipLeadingEdgeSensor = setField(SlipLeadingEdgeSensor, i, arr, "FATURA ON KENAR SENSORU:");				
				i += SlipLeadingEdgeSensor.len;
				
				SlipTrailingEdgeSensor = setField(SlipTrailingEdgeSensor, i, arr, "FATURA ARKA KENAR SENSORU:");				
				i += SlipTrailingEdgeSensor.len;
				
				// newer devices append slip station, active printer and remaining lines
				if (i + 5 <= arr.length) {
					try {
						HasSlipStation = setField(HasSlipStation, i, arr, "FATURA iSTASYONU MEVCUT");				
						i += HasSlipStation.len;
						
						ActivePrinter = setField(ActivePrinter, i, arr, "ENTEGRE PRiNTER");				
						i += ActivePrinter.len;
						
						reaminingLines = Integer.parseInt(super.getParam(arr, i, i + 3));
						i += 3;
					} catch (Exception e) {
						LogManager.ErrorLog("PrinterStatus new lines:" + e);
					}
					
				}
				
				
				// Each check overwrites the text only when its flag matches, so the last matching
				// line wins. For errorText, an open cover beats a slip jam, which beats the
				// drawer, and so on back to paper out. For errorSlipText, waiting for slip wins,
				// and for infoText, paper low 1 wins. ActivePrinter is null-checked because the
				// optional tail may not have set it.
				this.infoText = (ActivePrinter != null && "1".equalsIgnoreCase(new String(ActivePrinter.value)))? "ENTEGRE PRiNTER!":this.infoText;
				this.errorSlipText = ("1".equalsIgnoreCase(new String(SlipTrailingEdgeSensor.value)))? "FATURA KAGIDI KALMADI 2!":this.errorSlipText;
				this.errorSlipText = ("1".equalsIgnoreCase(new String(SlipLeadingEdgeSensor.value)))? "FATURA KAGIDI KALMADI!":this.errorSlipText;
				this.errorSlipText = ("1".equalsIgnoreCase(new String(WaitingForSlip.value)))? "FATURA TAK!":this.errorSlipText;
				
				this.errorText = ("1".equalsIgnoreCase(new String(PaperOut.value)))? "FIS KAGIDI BITTI!":this.errorText;
				this.infoText = ("1".equalsIgnoreCase(new String(PaperLow2.value)))? "KAGIT AZALDI HATASI 2!":this.infoText;
				this.infoText = ("1".equalsIgnoreCase(new String(PaperLow1.value)))? "KAGIT AZALDI HATASI 1!":this.infoText;
				this.errorText = ("1".equalsIgnoreCase(new String(VoltageErr.value)))? "ISI/VOLTAJ HATASI!":this.errorText;
				this.errorText = ("1".equalsIgnoreCase(new String(UnrecoverableErr.value)))? "DUZELTILEMEYEN HATA!":this.errorText;
				this.errorText = ("1".equalsIgnoreCase(new String(KnifeErr.value)))? "BICAK HATASI!":this.errorText;
				// The drawer check is the reverse of the others: a value of "0" produces the
				// drawer message.
				this.errorText = ("0".equalsIgnoreCase(new String(DrawerState.value)))? "CEKMECE ACIK!":this.errorText;
				this.errorText = ("1".equalsIgnoreCase(new String(SlipJam.value)))? "FATURA SIKISMIS!":this.errorText;
				this.errorText = ("1".equalsIgnoreCase(new String(CoverOpen.value)))? "KAPAK ACIK!":this.errorText;
				isParsedCorrectly = true;
				
			} catch (Exception e) {
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}
	}

	/**
	 * Security status reply. Four hex status words, a soft error code, the PIN and two serial
	 * numbers are read in sequence, then turned into readable lines in infoMessages.
	 */
	public class SecurityInfo extends BaseClass {
		public OKCFiscalPrinterFields.SecurityInfoField EventAndSecurityFlag;
		public OKCFiscalPrinterFields.SecurityInfoField EventsOccured;
		public OKCFiscalPrinterFields.SecurityInfoField CurrentEnvironmentStatus;
		public OKCFiscalPrinterFields.SecurityInfoField FiscalMemoryStatus;
		public OKCFiscalPrinterFields.SoftErrorCode SoftErrorCode;
		public OKCFiscalPrinterFields.SmartCardPin SmartCardPin;
		public OKCFiscalPrinterFields.SecurityInfoSerialNumber SerialNumber;
		public OKCFiscalPrinterFields.SecurityInfoSerialNumber CertSerialNumber;
		/**
		 * Readable status lines in the order setInfoMessages adds them. They are filled only when
		 * the whole reply parsed.
		 */
		Vector infoMessages = new Vector<>();

		private SecurityInfo(byte[] arr) {
			currentClass = this;
			EventAndSecurityFlag = fiscalPrinterFields.new SecurityInfoField();
			EventsOccured = fiscalPrinterFields.new SecurityInfoField();
			CurrentEnvironmentStatus = fiscalPrinterFields.new SecurityInfoField();
			FiscalMemoryStatus = fiscalPrinterFields.new SecurityInfoField();
			SoftErrorCode = fiscalPrinterFields.new SoftErrorCode();
			SmartCardPin = fiscalPrinterFields.new SmartCardPin();
			SerialNumber = fiscalPrinterFields.new SecurityInfoSerialNumber();
			CertSerialNumber = fiscalPrinterFields.new SecurityInfoSerialNumber();
			
			final String LogTag = "SecurityInfo:";
			try {
				int index = 0;
				String temp = super.getParam(arr, index, index+EventAndSecurityFlag.len);
				LogManager.ErrorLog(LogTag + "event and security flag:" + temp);
				EventAndSecurityFlag.setValue(temp);
				index += EventAndSecurityFlag.len;
				
				temp = super.getParam(arr, index, index+EventsOccured.len);
				LogManager.ErrorLog(LogTag + "events occured:" + temp);
				EventsOccured.setValue(temp);
				index += EventsOccured.len;
				
				temp = super.getParam(arr, index, index+CurrentEnvironmentStatus.len);
				LogManager.ErrorLog(LogTag + "current environment status:" + temp);
				CurrentEnvironmentStatus.setValue(temp);
				index += CurrentEnvironmentStatus.len;
				
				temp = super.getParam(arr, index, index+FiscalMemoryStatus.len);
				LogManager.ErrorLog(LogTag + "fiscal memory status:" + temp);
				FiscalMemoryStatus.setValue(temp);
				index += FiscalMemoryStatus.len;
				
				temp = super.getParam(arr, index, index+SoftErrorCode.len);
				LogManager.ErrorLog(LogTag + "soft error code:" + temp);
				SoftErrorCode.setValue(temp);
				index += SoftErrorCode.len;
				
				temp = super.getParam(arr, index, index+SmartCardPin.len);
				// The PIN value is stored in the field, but the log line masks it.
				LogManager.ErrorLog(LogTag + "smart card pin:****");
				SmartCardPin.setValue(temp);
				index += SmartCardPin.len;
				
				temp = super.getParam(arr, index, index+SerialNumber.len);
				LogManager.ErrorLog(LogTag + "serial number:" + temp);
				SerialNumber.setValue(temp);
				index += SerialNumber.len;
				
				temp = super.getParam(arr, index, index+CertSerialNumber.len);
				LogManager.ErrorLog(LogTag + "cert serial number:" + temp);
				CertSerialNumber.setValue(temp);
				index += CertSerialNumber.len;
				
				isParsedCorrectly = true;
				// Runs only after every field was read. A parse exception jumps past it, so
				// infoMessages stays empty.
				setInfoMessages(this);
			} catch (Exception e) {
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}
		
		// status values are hex bit masks
		private void setInfoMessages(SecurityInfo si) {
			try {
				int easf = Integer.parseInt(si.EventAndSecurityFlag.getValue(), 16);
				int eo = Integer.parseInt(si.EventsOccured.getValue(), 16);
				int ces = Integer.parseInt(si.CurrentEnvironmentStatus.getValue(), 16);
				int fms = Integer.parseInt(si.FiscalMemoryStatus.getValue(), 16);
				
				if ((easf & 1) > 0) infoMessages.add("SABOTAJ / MALI UNITE BLOKE");
				if ((easf & 2) > 0) infoMessages.add("OLAY MODULU PILI AZ");
				if ((easf & 4) > 0) infoMessages.add("CIHAZ EGITIM MODUNDA");
				else infoMessages.add("CIHAZ MALI MODDA");
				if ((easf & 8) > 0) infoMessages.add("TARIH / ZAMAN HATASI");
				if ((easf & 0x10) > 0) infoMessages.add("OLAY MODULU ILKLENDIRILMEMIS");
				else infoMessages.add("OLAY MODULU ILKLENDIRILMIS");
				if ((easf & 0x20) > 0) infoMessages.add("GUNLUK HAFIZA BUTUNLUK HATASI");
				if ((easf & 0x40) > 0) infoMessages.add("OLAY HAFIZASI BUTUNLUK HATASI");
				
				if ((eo & 1) > 0) infoMessages.add("MALI UNITE KAPAGI ACIK DURUMDAYDI");
				if ((eo & 2) > 0) infoMessages.add("MALI UNITE KAPAGI ACIK DURUMDAYDI");
				if ((eo & 4) > 0) infoMessages.add("MALI HAFIZA MASHI BOZUK(EL)");
				if ((eo & 8) > 0) infoMessages.add("OLAY MODULU MESHI SABOTAJDAYDI");
				if ((eo & 0x20) > 0) infoMessages.add("MALI HAFIZA CIKARTILMISTI");
				if ((eo & 0x40) > 0) infoMessages.add("SD KART CIKARTILMISTI");
				
				if ((ces & 1) > 0) infoMessages.add("MALI UNITE KAPAGI ACIK");
				if ((ces & 2) > 0) infoMessages.add("MALI UNITE KAPAGI ACIK");
				if ((ces & 4) > 0) infoMessages.add("MALI HAFIZA MASHI HALA BOZUK(EL)");
				if ((ces & 8) > 0) infoMessages.add("OLAY MODULU MESHI SABOTAJDA");
				if ((ces & 0x20) > 0) infoMessages.add("MALI HAFIZA TAKILI DEGIL");
				if ((ces & 0x40) > 0) infoMessages.add("SD KART TAKILI DEGIL");
				if ((ces & 0x80) > 0) infoMessages.add("MALI UNITE SERVIS MODUNDA");
				
				if ((fms & 1) > 0) infoMessages.add("MALI HAFIZA MESHI SABOTAJDA");
				if ((fms & 2) > 0) infoMessages.add("MALI HAFIZA MODULU PILI AZ");
				if ((fms & 4) > 0) infoMessages.add("MALI HAFIZA 1. BOLGE BUTUNLUK HATASI");
				if ((fms & 8) > 0) infoMessages.add("MALI HAFIZA 2. BOLGE  BUTUNLUK HATASI");
				if ((fms & 0x10) > 0) infoMessages.add("MALI HAFIZA ILKLENDIRILMEMIS");
				else infoMessages.add("MALI HAFIZA ILKLENDIRILMIS");
				
				// "0000" means there is no software error. Any other code is read as hex and
				// looked up in FiscalErrorCode.
				if (!"0000".equals(si.SoftErrorCode.getValue())) {
					int errorCode = Integer.parseInt(si.SoftErrorCode.getValue(), 16);
					String errorMessage = FiscalErrorCode.getErrorText(errorCode);
					infoMessages.add("YAZILIM HATASI:" + errorMessage);
				} else {
					infoMessages.add("YAZILIM HATASI MEVCUT DEGIL");
				}
				infoMessages.add("SMART KART PIN:" + si.SmartCardPin.getValue());
				infoMessages.add("SERI NUMARASI:" + si.SerialNumber.getValue());
				infoMessages.add("SERTIFIKA SERI NUMARASI:" + si.CertSerialNumber.getValue());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Like UserInfo but without a user ID, so it sends type, name and password only.
	 */
	public class AddUserInfo extends BaseClass {
		static final String CASHIER = "1", SUPERVISOR = "2", TECHNICIAN = "3", ADMIN = "4";

		public OKCFiscalPrinterFields.LoginType type;
		public OKCFiscalPrinterFields.LoginUserName userName;
		public OKCFiscalPrinterFields.UserPassword password;

		private AddUserInfo() {
			currentClass = this;
			type = fiscalPrinterFields.new LoginType();
			userName = fiscalPrinterFields.new LoginUserName();
			password = fiscalPrinterFields.new UserPassword();
		}
	}
	
	/**
	 * Report request made of start and end points, a document type and a report type, sent in that
	 * order.
	 */
	public class GetReceiptDocumentReportInfo extends BaseClass {
		public OKCFiscalPrinterFields.ReportStartAndEnd StartDate;
		public OKCFiscalPrinterFields.ReportStartAndEnd EndDate;
		public OKCFiscalPrinterFields.DocumentType DocumentType;
		public OKCFiscalPrinterFields.ReportType ReportType;

		private GetReceiptDocumentReportInfo() {
			currentClass = this;
			StartDate = fiscalPrinterFields.new ReportStartAndEnd();
			EndDate = fiscalPrinterFields.new ReportStartAndEnd();
			DocumentType = fiscalPrinterFields.new DocumentType();
			ReportType = fiscalPrinterFields.new ReportType();
		}
	}

	/**
	 * Sale line request. PrintOptions and PrintOptions2 are separate objects, so each can hold its
	 * own options. Wire order follows the public field declarations, not the order the constructor
	 * creates them.
	 */
	public class PrintRecItemInfo extends BaseClass {
		public OKCFiscalPrinterFields.ItemNumber ItemNumber;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.ItemText ItemText;
		public OKCFiscalPrinterFields.NumberOfUnits NumberOfUnits;
		public OKCFiscalPrinterFields.UnitPrice UnitPrice;
		public OKCFiscalPrinterFields.VATGroup VatGroup;
		public OKCFiscalPrinterFields.UnitType UnitType;
		public OKCFiscalPrinterFields.ItemDiscount ItemDiscount;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions2;
		public OKCFiscalPrinterFields.DiscountText DiscountText;
		public OKCFiscalPrinterFields.DiscountType DiscountType;
		public OKCFiscalPrinterFields.DepartmentNo DepartmentNo;

		private PrintRecItemInfo() {
			currentClass = this;
			ItemNumber = fiscalPrinterFields.new ItemNumber();
			ItemText = fiscalPrinterFields.new ItemText();
			NumberOfUnits = fiscalPrinterFields.new NumberOfUnits();
			UnitPrice = fiscalPrinterFields.new UnitPrice();
			VatGroup = fiscalPrinterFields.new VATGroup();
			UnitType = fiscalPrinterFields.new UnitType();
			ItemDiscount = fiscalPrinterFields.new ItemDiscount();
			DiscountText = fiscalPrinterFields.new DiscountText();
			DiscountType = fiscalPrinterFields.new DiscountType();
			DepartmentNo = fiscalPrinterFields.new DepartmentNo();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			PrintOptions2 = fiscalPrinterFields.new PrintOptions();
		}
	}

	/**
	 * Void-line request with the same fields as PrintRecItemInfo plus ItemVoidTextType at the end.
	 */
	public class PrintRecItemVoidInfo extends BaseClass {
		public OKCFiscalPrinterFields.ItemNumber ItemNumber;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.ItemText ItemText;
		public OKCFiscalPrinterFields.NumberOfUnits NumberOfUnits;
		public OKCFiscalPrinterFields.UnitPrice UnitPrice;
		public OKCFiscalPrinterFields.VATGroup VatGroup;
		public OKCFiscalPrinterFields.UnitType UnitType;
		public OKCFiscalPrinterFields.ItemDiscount ItemDiscount;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions2;
		public OKCFiscalPrinterFields.DiscountText DiscountText;
		public OKCFiscalPrinterFields.DiscountType DiscountType;
		public OKCFiscalPrinterFields.DepartmentNo DepartmentNo;
		public OKCFiscalPrinterFields.ItemVoidTextType ItemVoidTextType;

		private PrintRecItemVoidInfo() {
			currentClass = this;
			ItemNumber = fiscalPrinterFields.new ItemNumber();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			ItemText = fiscalPrinterFields.new ItemText();
			NumberOfUnits = fiscalPrinterFields.new NumberOfUnits();
			UnitPrice = fiscalPrinterFields.new UnitPrice();
			VatGroup = fiscalPrinterFields.new VATGroup();
			UnitType = fiscalPrinterFields.new UnitType();
			ItemDiscount = fiscalPrinterFields.new ItemDiscount();
			DiscountText = fiscalPrinterFields.new DiscountText();
			PrintOptions2 = fiscalPrinterFields.new PrintOptions();
			DiscountType = fiscalPrinterFields.new DiscountType();
			DepartmentNo = fiscalPrinterFields.new DepartmentNo();
			ItemVoidTextType = fiscalPrinterFields.new ItemVoidTextType();
		}
	}

	public class PrintRecItemAdjustmentInfo extends BaseClass {
		public OKCFiscalPrinterFields.ItemDiscount ItemDiscount;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.DiscountText DiscountText;
		public OKCFiscalPrinterFields.DiscountType DiscountType;
		public OKCFiscalPrinterFields.VATGroup VatGroup;

		private PrintRecItemAdjustmentInfo() {
			currentClass = this;
			ItemDiscount = fiscalPrinterFields.new ItemDiscount();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			DiscountText = fiscalPrinterFields.new DiscountText();
			DiscountType = fiscalPrinterFields.new DiscountType();
			VatGroup = fiscalPrinterFields.new VATGroup();
		}
	}

	/**
	 * Request for voiding an adjustment, with text fields before and after the item, each preceded
	 * by its own print options.
	 */
	public class PrintRecItemAdjustmentVoid extends BaseClass {
		public OKCFiscalPrinterFields.ItemDiscount ItemDiscount;
		public OKCFiscalPrinterFields.DiscountText DiscountText;
		public OKCFiscalPrinterFields.DiscountType DiscountType;
		public OKCFiscalPrinterFields.VATGroup VATGroup;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.PreText PreItemText;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions2;
		public OKCFiscalPrinterFields.PostText PostItemText;

		private PrintRecItemAdjustmentVoid() {
			currentClass = this;
			ItemDiscount = fiscalPrinterFields.new ItemDiscount();
			DiscountText = fiscalPrinterFields.new DiscountText();
			DiscountType = fiscalPrinterFields.new DiscountType();
			VATGroup = fiscalPrinterFields.new VATGroup();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			PreItemText = fiscalPrinterFields.new PreText();
			PrintOptions2 = fiscalPrinterFields.new PrintOptions();
			PostItemText = fiscalPrinterFields.new PostText();
		}
	}

	public class PrintRecSubTotalAdjustment extends BaseClass {
		public OKCFiscalPrinterFields.ItemDiscount ItemDiscount;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.DiscountText DiscountText;
		public OKCFiscalPrinterFields.DiscountType DiscountType;

		private PrintRecSubTotalAdjustment() {
			currentClass = this;
			ItemDiscount = fiscalPrinterFields.new ItemDiscount();
			DiscountText = fiscalPrinterFields.new DiscountText();
			DiscountType = fiscalPrinterFields.new DiscountType();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
		}
	}
	
	/**
	 * The constructor assigns fields that are declared below it. This is legal Java, and since
	 * those fields have no initializers, the assigned values stay.
	 */
	public class PrintRecTotalInfo extends BaseClass {
		private PrintRecTotalInfo() {
			currentClass = this;
			Tender = fiscalPrinterFields.new Tender();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			Text = fiscalPrinterFields.new FreeText();
			TenderType = fiscalPrinterFields.new TenderType();
			CashBackType = fiscalPrinterFields.new CashBackType();
		}
		public OKCFiscalPrinterFields.Tender Tender;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.FreeText Text;
		public OKCFiscalPrinterFields.TenderType TenderType;
		public OKCFiscalPrinterFields.CashBackType CashBackType;
	}
	
	public class PrintRecMessageInfo extends BaseClass {
		private PrintRecMessageInfo() {
			currentClass = this;
			FreeText = fiscalPrinterFields.new FreeText();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
		}
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.FreeText FreeText;
		
		/**
		 * Overrides getBytes without the throws clause. Any serialization error is swallowed and
		 * null is returned, so callers must check for null.
		 */
		@Override
		public byte[] getBytes() {
			byte[] arr = null;
			try {
				arr = super.getBytes();
			} catch (Exception e) {
			}
			return arr;
		}
	}
	
	public class BeginReceiptInvoiceInfo extends BaseClass {
		private BeginReceiptInvoiceInfo() {
			currentClass = this;
			DocumentType = fiscalPrinterFields.new DocumentType();
			TaxNumber = fiscalPrinterFields.new TaxID();
			NameSurname = fiscalPrinterFields.new NameSurname();
			BusinessName = fiscalPrinterFields.new BusinessName();
			Address = fiscalPrinterFields.new Address();
			TaxOffice = fiscalPrinterFields.new TaxOffice();
			RelatedDocumentNumber = fiscalPrinterFields.new RelatedDocumentNumber();
			RelatedDocumentDate = fiscalPrinterFields.new RelatedDocumentDate();
			WithHoldingRate = fiscalPrinterFields.new WithHoldingRate();
			ExtraCopyCount = fiscalPrinterFields.new ExtraCopyCount();
		}
		/**
		 * This reply form creates only CurrentDocumentSerialNumber, so the request fields stay
		 * null and the reflective getBytes skips them. Errors are swallowed, and isParsedCorrectly
		 * is never set here.
		 */
		private BeginReceiptInvoiceInfo(byte[] arr) {
			currentClass = this;			
			CurrentDocumentSerialNumber = fiscalPrinterFields.new CurrentDocumentSerialNumber();
			try {
				int index = 0;
				int length = CurrentDocumentSerialNumber.len;
				String temp = super.getParam(arr, index, index+length);
				CurrentDocumentSerialNumber.setValue(temp);
				index += length;
			} catch (Exception e) {
			}
		}
		public OKCFiscalPrinterFields.DocumentType DocumentType;
		public OKCFiscalPrinterFields.TaxID TaxNumber;
		public OKCFiscalPrinterFields.NameSurname NameSurname;
		public OKCFiscalPrinterFields.BusinessName BusinessName;
		public OKCFiscalPrinterFields.Address Address;
		public OKCFiscalPrinterFields.TaxOffice TaxOffice;
		public OKCFiscalPrinterFields.RelatedDocumentNumber RelatedDocumentNumber;
		public OKCFiscalPrinterFields.RelatedDocumentDate RelatedDocumentDate;
		public OKCFiscalPrinterFields.WithHoldingRate WithHoldingRate;
		public OKCFiscalPrinterFields.ExtraCopyCount ExtraCopyCount;
		public OKCFiscalPrinterFields.CurrentDocumentSerialNumber CurrentDocumentSerialNumber;
	}
	
	public class BeginFiscalReceiptInfo extends BaseClass {
		private BeginFiscalReceiptInfo() {
			currentClass = this;
			DocumentType = fiscalPrinterFields.new DocumentType();
			TaxNumber = fiscalPrinterFields.new TaxID();
			RefNo = fiscalPrinterFields.new ReferenceNo();
			InvoiceDate = fiscalPrinterFields.new InvoiceDate();
			InvoiceAmount = fiscalPrinterFields.new InvoiceAmount();
			TransportDocument = fiscalPrinterFields.new TransportDocument();
			Commission = fiscalPrinterFields.new Commission();
			CommissionDepIndex = fiscalPrinterFields.new CommissionDepIndex();
			SecondCopy = fiscalPrinterFields.new SecondCopy();
			InvoiceInformation = fiscalPrinterFields.new InvoiceInformation();
			BSMV = fiscalPrinterFields.new BSMV();
		}
		public OKCFiscalPrinterFields.DocumentType DocumentType;
		public OKCFiscalPrinterFields.TaxID TaxNumber;
		public OKCFiscalPrinterFields.ReferenceNo RefNo;
		public OKCFiscalPrinterFields.InvoiceDate InvoiceDate;
		public OKCFiscalPrinterFields.InvoiceAmount InvoiceAmount;
		public OKCFiscalPrinterFields.TransportDocument TransportDocument;
		public OKCFiscalPrinterFields.Commission Commission;
		public OKCFiscalPrinterFields.CommissionDepIndex CommissionDepIndex;
		public OKCFiscalPrinterFields.SecondCopy SecondCopy;
		public OKCFiscalPrinterFields.InvoiceInformation InvoiceInformation;
		public OKCFiscalPrinterFields.BSMV BSMV;
	}

	/**
	 * Slip document request. The eight fields are sent as document type, slip mode, line counts,
	 * options, serial and customer numbers, then header.
	 */
	public class BeginFiscalDocumentInfo extends BaseClass {
		public OKCFiscalPrinterFields.DocumentType DocumentType;
		public OKCFiscalPrinterFields.SlipMode SlipMode;
		public OKCFiscalPrinterFields.TotalLineCount TotalLineCount;
		public OKCFiscalPrinterFields.FeedLineCount FeedLineCount;
		public OKCFiscalPrinterFields.SlipOptions SlipOptions;
		public OKCFiscalPrinterFields.SlipSerialNumber SlipSerialNumber;
		public OKCFiscalPrinterFields.SlipCustomerNumber SlipCustomerNumber;
		public OKCFiscalPrinterFields.SlipHeader SlipHeader;

		private BeginFiscalDocumentInfo() {
			currentClass = this;
			DocumentType = fiscalPrinterFields.new DocumentType();
			SlipMode = fiscalPrinterFields.new SlipMode();
			TotalLineCount = fiscalPrinterFields.new TotalLineCount();
			FeedLineCount = fiscalPrinterFields.new FeedLineCount();
			SlipOptions = fiscalPrinterFields.new SlipOptions();
			SlipSerialNumber = fiscalPrinterFields.new SlipSerialNumber();
			SlipCustomerNumber = fiscalPrinterFields.new SlipCustomerNumber();
			SlipHeader = fiscalPrinterFields.new SlipHeader();
		}
	}

	/**
	 * Merchant data request. Tax number, name, business name, address, tax office, mersis number,
	 * phone and sign type are sent in that order.
	 */
	public class SetMerchantInvoiceInfo extends BaseClass {
		public OKCFiscalPrinterFields.TaxID TaxNumber;
		public OKCFiscalPrinterFields.NameSurname NameSurname;
		public OKCFiscalPrinterFields.BusinessName BusinessName;
		public OKCFiscalPrinterFields.Address Address;
		public OKCFiscalPrinterFields.TaxOffice TaxOffice;
		public OKCFiscalPrinterFields.MersisNumber MersisNumber;
		public OKCFiscalPrinterFields.PhoneNumber PhoneNumber;
		public OKCFiscalPrinterFields.SignType SignType;

		private SetMerchantInvoiceInfo() {
			currentClass = this;
			TaxNumber = fiscalPrinterFields.new TaxID();
			NameSurname = fiscalPrinterFields.new NameSurname();
			BusinessName = fiscalPrinterFields.new BusinessName();
			Address = fiscalPrinterFields.new Address();
			TaxOffice = fiscalPrinterFields.new TaxOffice();
			MersisNumber = fiscalPrinterFields.new MersisNumber();
			PhoneNumber = fiscalPrinterFields.new PhoneNumber();
			SignType = fiscalPrinterFields.new SignType();
		}
	}

	public class SetReceiptLimit extends BaseClass {
		public OKCFiscalPrinterFields.ReceiptLimit ReceiptLimit;
		public OKCFiscalPrinterFields.EffectiveDate EffectiveDate;

		private SetReceiptLimit() {
			currentClass = this;
			ReceiptLimit = fiscalPrinterFields.new ReceiptLimit();
			EffectiveDate = fiscalPrinterFields.new EffectiveDate();
		}
	}
		
	public class EftBankListInfo extends BaseClass {
		public OKCFiscalPrinterFields.AcquirerID BankIDs[];
		public OKCFiscalPrinterFields.BankIndex BankIndexs[];
		
		/**
		 * Records are 6 bytes: a 2-byte bank index followed by a 4-byte acquirer ID as text. With
		 * fewer than 6 bytes, both arrays stay null. For example, "010062" followed by "020000"
		 * stores index 1 with ID 62, then stops at the zero ID, leaving later slots as empty field
		 * objects.
		 */
		private EftBankListInfo(byte[] arr) {
			currentClass = this;
			int lengthOfLine = 6;
			int length = (arr.length/lengthOfLine);
			if(length == 0)
				return;
			
			BankIDs = new OKCFiscalPrinterFields.AcquirerID[length];
			BankIndexs = new OKCFiscalPrinterFields.BankIndex[length];
			int count=0;
			for (; count < length; count++) {
				BankIDs[count] = fiscalPrinterFields.new AcquirerID();
				BankIndexs[count] = fiscalPrinterFields.new BankIndex();
			}
			
			int len = arr.length;
			count = 0;
			// each line: 2 bytes bank index, 4 bytes acquirer id; a zero id ends the list
			for(int j = 0; j < len; j += lengthOfLine) {
				int aquirerID = 0;
				try {
					// An unreadable ID becomes 0 and so ends the list like a real zero.
					aquirerID = Integer.parseInt(super.getParam(arr, j+2, j+6));
				} catch (Exception e) {}
				
				if(aquirerID == 0) {
					break;
				}
				
				// The bank index has no catch, so non-digit text throws out of the constructor.
				int index  = Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j, j+2)));
				BankIndexs[count].setValue(index);
				BankIDs[count].setValue(aquirerID);
				
				count ++;
			}
		}
	}
	
	public class EftBankList extends BaseClass {
		public List<BankInfo> bankList;
		
		/**
		 * Records are 12 bytes. The acquirer ID is taken from two BCD bytes, each turned into its
		 * digit text and joined before parseInt. A zero or unreadable ID skips only that record,
		 * unlike EftBankListInfo, which stops at the first zero. Only records whose 2-byte result
		 * is "00" are added with their 8-byte version text. bankList stays null when the reply is
		 * shorter than one record.
		 */
		private EftBankList(byte[] arr) {
			currentClass = this;			
			int lengthOfLine = 12;
			int length = (arr.length/lengthOfLine);
			if(length == 0)
				return;
			bankList = new ArrayList<BankInfo>();			
			
			int len = arr.length;
			// each line: 2 bytes BCD acquirer id, 2 bytes error code, 8 bytes version
			for(int j = 0; j < len; j += lengthOfLine) {
				int aquirerID = 0;
				try {
					byte[] aquirerIDBytes = Util.copyOfRange(arr, j, j+2);
					String temp = "";
					for(int k = 0; k < aquirerIDBytes.length; k++) {
						temp += OKCUtils.BCDtoString(aquirerIDBytes[k]);
					}
					aquirerID = Integer.parseInt(temp);
				} catch (Exception e) {
					LogManager.ErrorLog(e);
				}
				
				if(aquirerID == 0) {
					continue;
				}
				OKCFiscalPrinterFields.AcquirerID acquirerID = fiscalPrinterFields.new AcquirerID();
				String result = OKCUtils.Converter.convertString(Util.copyOfRange(arr, j+2, j+4));
				if(result.equals("00"))
				{
					OKCFiscalPrinterFields.BankAppVersionInfo bankAppVersionInfo = fiscalPrinterFields.new BankAppVersionInfo();
					acquirerID.setValue(aquirerID);
					result = OKCUtils.Converter.convertString(Util.copyOfRange(arr, j+4, j+12));
					bankAppVersionInfo.setValue(result);
					
					BankInfo bi = new BankInfo();
					bi.acquirerID = acquirerID;
					bi.bankAppVersionInfo = bankAppVersionInfo;
					
					bankList.add(bi);
				}				
			}
		}
	}
	
	/**
	 * Plain holder pairing an acquirer ID with its bank application version for EftBankList.
	 */
	public class BankInfo {
		OKCFiscalPrinterFields.AcquirerID acquirerID;
		OKCFiscalPrinterFields.BankAppVersionInfo bankAppVersionInfo;
	}
	
	/**
	 * Request with a single amount field.
	 */
	public class EftPermissionInfo extends BaseClass {					
		public OKCFiscalPrinterFields.Amount Amount;
		
		private EftPermissionInfo() {
			currentClass = this;
			Amount = fiscalPrinterFields.new Amount();
		}
	
	}
		
	
	public class TimeInfo extends BaseClass {
		public OKCFiscalPrinterFields.DateTimeInfo dateAndTime;		
		
		private TimeInfo() {
			currentClass = this;
			dateAndTime = fiscalPrinterFields.new DateTimeInfo(); 
		}
		
		/**
		 * Reuses the no-argument constructor to create the date-time field, then fills it from the
		 * first dateAndTime.len bytes.
		 */
		private TimeInfo(byte[] arr) {
			this();
			final String LogTag = "GetTimeInfo:";
			try {
				int index = 0;
				String temp = super.getParam(arr, index, index+dateAndTime.len);
				LogManager.ErrorLog(LogTag + "DateTime:" + temp);
				dateAndTime.setValue(temp);
				index += dateAndTime.len;
				
				isParsedCorrectly = true;
				
			} catch (Exception e) {
				LogManager.ErrorLog("OKCFiscalPrinter:" + LogTag + e.toString());
			}
		}
	}
	
	public class EventLogInfo extends BaseClass {
		public OKCFiscalPrinterFields.EventLogReportInputType LogReportInputType;
		public OKCFiscalPrinterFields.EventLogField StartDay;
		public OKCFiscalPrinterFields.EventLogField EndDay;
		public OKCFiscalPrinterFields.EventLogReportPrintOption LogReportPrintOption;
		
		private EventLogInfo() {
			currentClass = this;
			LogReportInputType = fiscalPrinterFields.new EventLogReportInputType();
			StartDay = fiscalPrinterFields.new EventLogField();
			EndDay = fiscalPrinterFields.new EventLogField();
			LogReportPrintOption = fiscalPrinterFields.new EventLogReportPrintOption(); 
		}
	}

	/**
	 * Event log query and reply. The no-argument form builds the three request fields. The byte
	 * form splits the reply into 30-byte records and fills parallel arrays of raw fields and
	 * display strings.
	 */
	public class GetLogInfo extends BaseClass {
		private GetLogInfo() {
			currentClass = this;
			DayIndex = fiscalPrinterFields.new GetLogDayIndex();
			StartIndex = fiscalPrinterFields.new GetLogStartIndex();
			LogCount = fiscalPrinterFields.new GetLogLogCount();			
		}
		
		
		private GetLogInfo(byte[] arr) {
			currentClass = this;
			
			// lineLength is already 30 here, because field initializers run before the constructor
			// body even though they appear later in the class. A trailing partial record is
			// dropped by the integer division.
			repetition = arr.length/lineLength;		
			
			LogDate = new OKCFiscalPrinterFields.GetLogLogDate[repetition];
			LogTime = new OKCFiscalPrinterFields.GetLogLogTime[repetition];
			LogEventReason = new OKCFiscalPrinterFields.GetLogLogEventReason[repetition];
			LogCriticallyLevel = new OKCFiscalPrinterFields.GetLogLogCriticallyLevel[repetition];
			LogEventType = new OKCFiscalPrinterFields.GetLogLogEventType[repetition];
			LogCashierName = new OKCFiscalPrinterFields.GetLogLogCashierName[repetition];
			LogOKCLocation = new OKCFiscalPrinterFields.GetLogLogOKCLocation[repetition];
			LogFlags = new OKCFiscalPrinterFields.GetLogLogFlags[repetition];
			LogReserve = new OKCFiscalPrinterFields.GetLogLogReserve[repetition];
			LogDayIndex = new OKCFiscalPrinterFields.GetLogLogDayIndex[repetition];
			LogRepeatCount = new OKCFiscalPrinterFields.GetLogLogRepeatCount[repetition];
			count = 0;
			for (; count < repetition; count++) {
				LogDate[count] = fiscalPrinterFields.new GetLogLogDate();
				LogTime[count] = fiscalPrinterFields.new GetLogLogTime();
				LogEventReason[count] = fiscalPrinterFields.new GetLogLogEventReason();
				LogCriticallyLevel[count] = fiscalPrinterFields.new GetLogLogCriticallyLevel();
				LogEventType[count] = fiscalPrinterFields.new GetLogLogEventType();
				LogCashierName[count]	 = fiscalPrinterFields.new GetLogLogCashierName();
				LogOKCLocation[count] = fiscalPrinterFields.new GetLogLogOKCLocation();
				LogFlags[count] = fiscalPrinterFields.new GetLogLogFlags();
				LogReserve[count] = fiscalPrinterFields.new GetLogLogReserve();
				LogDayIndex[count] = fiscalPrinterFields.new GetLogLogDayIndex();
				LogRepeatCount[count] = fiscalPrinterFields.new GetLogLogRepeatCount();
			}
			count = 0;
			tarihArr = new String[repetition];
			saatArr = new String[repetition];
			olayKaynagiArr = new String[repetition];
			kritiklikSeviyeArr = new String[repetition];
			olayTipiArr = new String[repetition];
			kasiyerAdArr = new String[repetition];
			okckonumuArr = new String[repetition];
			flagArr = new String[repetition];
			reserveArr = new String[repetition];
			gunIndexiArr = new String[repetition];
			tekrarSayisiArr = new String[repetition];
			crc16Arr = new String[repetition];
			
			// Each record is laid out as date 0..2, time 3..5, reason 6, criticality 7, event type
			// 8..9, cashier 10..20, location 21, flags 22, reserve 23..27, day index 28 and repeat
			// count 29. All offsets are relative to j.
			for(int j = 0; j < arr.length; j += lineLength) {
				
				LogDate[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j, j+3)));
				// Each of the three date bytes is shown as two hex digits and joined with '/'. For
				// example, a byte 0x12 shows as "12". The time below is built the same way with
				// ':'.
				tarihArr[count] =	OKCUtils.Converter.byteArrayToHexString((LogDate[count].getValue().substring(0, 1)).getBytes()) + "/" +
									OKCUtils.Converter.byteArrayToHexString((LogDate[count].getValue().substring(1, 2)).getBytes()) + "/" +
									OKCUtils.Converter.byteArrayToHexString((LogDate[count].getValue().substring(2, 3)).getBytes());
				LogTime[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 3, j + 6)));
				saatArr[count] =	OKCUtils.Converter.byteArrayToHexString((LogTime[count].getValue().substring(0, 1)).getBytes()) + ":" +
									OKCUtils.Converter.byteArrayToHexString((LogTime[count].getValue().substring(1, 2)).getBytes()) + ":" +
									OKCUtils.Converter.byteArrayToHexString((LogTime[count].getValue().substring(2, 3)).getBytes());
				LogEventReason[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 6, j + 7)));
				olayKaynagiArr[count] = (String)LogEventReasonTable.get(OKCUtils.Converter.byteArrayToHexString(LogEventReason[count].getValue().getBytes()));
				LogCriticallyLevel[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 7, j + 8)));
				kritiklikSeviyeArr[count] = (String)LogCriticallyLevelTable.get(OKCUtils.Converter.byteArrayToHexString(LogCriticallyLevel[count].getValue().getBytes()));
				LogEventType[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 8, j + 10)));
				// the event type table depends on the criticality level
				if(OKCUtils.Converter.byteArrayToHexString(LogCriticallyLevel[count].getValue().getBytes()).equals("20")) {
					olayTipiArr[count] = (String)LogEventTypeTable1.get(Integer.toString(LogEventType[count].getValue().getBytes()[0]));
				}
				else if(OKCUtils.Converter.byteArrayToHexString(LogCriticallyLevel[count].getValue().getBytes()).equals("21")) {
					olayTipiArr[count] = (String)LogEventTypeTable2.get(Integer.toString(LogEventType[count].getValue().getBytes()[0]));
				}
				else if(OKCUtils.Converter.byteArrayToHexString(LogCriticallyLevel[count].getValue().getBytes()).equals("22")) {
					olayTipiArr[count] = (String)LogEventTypeTable3.get(Integer.toString(LogEventType[count].getValue().getBytes()[0]));
				}
				else if(OKCUtils.Converter.byteArrayToHexString(LogCriticallyLevel[count].getValue().getBytes()).equals("23")) {
					olayTipiArr[count] = (String)LogEventTypeTable4.get(Integer.toString(LogEventType[count].getValue().getBytes()[0]));
				}
				
				LogCashierName[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 10, j + 21)));
				// the cashier name ends at the first zero byte
				for(int k = 0; k < LogCashierName[count].getValue().length(); k++)
				{
					if(LogCashierName[count].getValue().getBytes()[k] != 0) {
						if(k == LogCashierName[count].getValue().length()-1)
							kasiyerAdArr[count] = LogCashierName[count].getValue();
					}
					else {
						if(k != 0)
							kasiyerAdArr[count] = LogCashierName[count].getValue().substring(0, k);
						else
							kasiyerAdArr[count] = "           ";
						break;
					}
				}
				LogOKCLocation[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 21, j + 22)));
				okckonumuArr[count] = (String)LogOKCLocationTable.get(OKCUtils.Converter.byteArrayToHexString(LogOKCLocation[count].getValue().getBytes()));
				LogFlags[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 22, j + 23)));
				flagArr[count] = OKCUtils.Converter.byteArrayToHexString(LogFlags[count].getValue().getBytes());
				LogReserve[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 23, j + 28)));
				reserveArr[count] = OKCUtils.Converter.byteArrayToHexString(LogReserve[count].getValue().getBytes());
				LogDayIndex[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 28, j + 29)));
				gunIndexiArr[count] = OKCUtils.Converter.byteArrayToHexString(LogDayIndex[count].getValue().getBytes());
				LogRepeatCount[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 29, j + 30)));
				tekrarSayisiArr[count] = OKCUtils.Converter.byteArrayToHexString(LogRepeatCount[count].getValue().getBytes());
				count++;
			}
		}
		
		/**
		 * These tables are initialized before the constructor body runs, even though they are
		 * declared after it, so the lookups above never see null tables.
		 */
		private Hashtable LogEventReasonTable = new Hashtable() {{
			put("10", "TERMINAL");
			put("11", "KULLANICI");
			put("12", "YETKILI SERVIS");
			put("13", "SISTEM DISI MUDAHALE");
		}};
		private Hashtable LogCriticallyLevelTable = new Hashtable() {{
			put("20", "BILGI");
			put("21", "UYARI");
			put("22", "YUKSEK");
			put("23", "ACIL");
		}};
		private Hashtable LogOKCLocationTable = new Hashtable() {{
			put("01", "TERMINAL KAPALI");
			put("02", "SATIS KONUMU");
			put("03", "YONETICI MENUSU");
			put("04", "SERVIS");
		}};
		
		/**
		 * Keys are decimal strings matching Integer.toString of the event type byte, and each
		 * table serves one criticality level.
		 */
		Hashtable LogEventTypeTable1 = new Hashtable() {{
			put("1", "CIHAZ CALISTIRILDI");
			put("2", "M.U. YZLM. BUTUNLUK KONTROLU SAGLANDI");
			put("3", "CIHAZ MALILESTIRILDI");
			put("4", "YONETICI KONUMUNA GIRILDI");
			put("5", "Z RAPORU YAZDIRILDI");
			put("6", "FIS BASLIGI DEGISTIRILDI");
			put("7", "VERGI ORANLARI DEGISTI");
			put("8", "KISIM BILGILERI DEGISTI");
			put("9", "DOVIZ KURU G\u00dcNCELLENDI");
			put("10", "KASIYER SIFRESI DEGISTIRILDI");
			put("11", "YONETICI SIFRESI DEGISTIRILDI");
			put("12", "EK\u00dc SONLANDIRILDI");
			put("13", "YENI EK\u00dc BASLATILDI");
			put("14", "CIHAZ KULLANICI KONUMUNA ALINDI ");
			put("15", "SAAT AYARLANDI");
			put("16", "TARIH AYARLANDI");
			put("17", "CIHAZ KAPATILDI");
			put("18", "M.U. PARAMETRELERI G\u00dcNCELLENDI");
		}};
		
		Hashtable LogEventTypeTable2 = new Hashtable() {{
			put("1", "Z RAPORU YAZDIRILMADI(24 SAAT GECTI)");
			put("2", "EKU TAKILI DEGIL");
			put("3", "Z RAPORU GONDERME ISLEMI BASARISIZ");
			put("4", "OLAY KAYIT GONDERME BASARISIZ");
			put("5", "FIS GONDERME ISLEMI BASARISIZ");
			put("6", "PARAMETRE YUKLEME ISLEMI BASARISIZ");
			put("7", "BASKA KASAYA AIT EKU");
			put("8", "TSM HABERLESME BILGILERI DEGISTI");
			put("9", "EKU DOLDU");
			put("10", "YONETICI SIFRESI YANLIS GIRILDI");
			put("11", "KASIYER SIFRESI YANLIS GIRILDI");
		}};
		
		Hashtable LogEventTypeTable3 = new Hashtable() {{
			put("1", "MALI HAFIZA DOLDU");
			put("2", "MALI YAZILIM GUNCELLENDI");
			put("3", "EKU ILETISIM HATASI");
			put("4", "GIB SERTIFIKASI DOGRULAMA HATASI");
			put("5", "MALI HAFIZA ILETISIM HATASI");
			put("6", "TANIMLANAN IP DISINA ERISMEYE CALISTI");
			put("7", "CIHAZ SERTIFIKASI YUKLENEMEDI");
			put("8", "MALI UYGULAMA YAZILIMI GUNCELLENEMEDI");
			put("9", "ETHERNET ILETISIM MODULU CALISMIYOR");
			put("10", "GPRS MODULU CALISMIYOR");
			put("11", "GPRS ILE SIM KART HABERLESEMIYOR");
			put("12", "GPRS APN HATASI");
			put("13", "GPRS SIM PIN HATASI");
			put("14", "GPRS SIM PIN BLOKE OLDU");
			put("15", "M.U. PARAMETRELERI BUTUNLUK HATASI");
			put("16", "SERVIS SIFRESI YANLIS GIRILDI");
			put("17", "SERVISTE 24 SAATTEN UZUN KALINDI");
			put("18", "CIHAZ YETKILI SERVIS TARAFINDAN ACILDI");
			put("19", "CIHAZ TAMIR SURESI ASILDI");
			put("20", "TSM SERTIFIKASI DOGRULAMA HATASI");
			put("21", "CIHAZ SERVIS KONUMUNA ALINDI");
		}};
		
		Hashtable LogEventTypeTable4 = new Hashtable() {{
			put("1", "MALI HAFIZA DEGISTIRILDI");
			put("2", "BASKA KASAYA AIT MALI HAFIZA");
			put("3", "MALI HAFIZA BUTUNLUK KONTROL HATASI");
			put("4", "GUNLUK HFZ. BTNLK. KNTRL. SAGLANAMADI");
			put("5", "EKU BUTUNLUK KONTROL HATASI");
			put("6", "OLAY KAYIT BTNLK. KNTRL. HATASI");
			put("7", "M.U. YZLM. BTNLK. KNTRL. SAGLANAMADI");
			put("8", "CIHAZ KAPAKLARI KONTROLSUZ ACILDI");
			put("9", "GUNLUK HAFIZA SILINDI");
			put("10", "CIHAZ SERTIFIKASI DOGRULAMA HATASI");
			put("11", "KOK SERTIFIKALAR GECERSIZ");
			put("12", "KOK SERTIFIKALAR SILINMIS");
			put("13", "CIHAZ SERTIFIKASI BULUNAMADI");
			put("14", "SATIS VERITABANI SILINMIS");
			put("15", "OLAY KAYIT DOSYASI SILINMIS");
			put("16", "MALI HAFIZA TAKILI DEGIL");
			put("17", "GUNLUK HAFIZA DOLDU");
		}};
		
		String[] tarihArr;
		String[] saatArr;
		String[] olayKaynagiArr;
		String[] kritiklikSeviyeArr;
		String[] olayTipiArr;
		String[] kasiyerAdArr;
		String[] okckonumuArr;
		String[] flagArr;
		String[] reserveArr;
		String[] gunIndexiArr;
		String[] tekrarSayisiArr;
		String[] crc16Arr;
		/**
		 * lineLength fixes the 30-byte record size shared by repetition and the parse loop.
		 */
		int count, lineLength = 30, repetition;
		int index;
		
		public OKCFiscalPrinterFields.GetLogDayIndex DayIndex;  
		public OKCFiscalPrinterFields.GetLogStartIndex StartIndex;
		public OKCFiscalPrinterFields.GetLogLogCount LogCount;
		
		public OKCFiscalPrinterFields.GetLogLogDate[] LogDate;
		public OKCFiscalPrinterFields.GetLogLogTime[] LogTime;
		public OKCFiscalPrinterFields.GetLogLogEventReason[] LogEventReason;
		public OKCFiscalPrinterFields.GetLogLogCriticallyLevel[] LogCriticallyLevel;
		public OKCFiscalPrinterFields.GetLogLogEventType[] LogEventType;
		public OKCFiscalPrinterFields.GetLogLogCashierName[] LogCashierName;
		public OKCFiscalPrinterFields.GetLogLogOKCLocation[] LogOKCLocation;
		public OKCFiscalPrinterFields.GetLogLogFlags[] LogFlags;
		public OKCFiscalPrinterFields.GetLogLogReserve[] LogReserve;
		public OKCFiscalPrinterFields.GetLogLogDayIndex[] LogDayIndex;
		public OKCFiscalPrinterFields.GetLogLogRepeatCount[] LogRepeatCount;

	}
	
	public class GetVATDistributionByDepartment extends BaseClass{

		/**
		 * Records are 18 bytes: a 2-byte department index, 8 bytes of sales total and 8 bytes of
		 * VAT total, all stored as text. The arrays stay null when fewer than 18 bytes arrive.
		 */
		private GetVATDistributionByDepartment(byte[] arr) {
			currentClass = this;	
			
			int lengthOfLine = 18;
			int length = (arr.length/lengthOfLine);
			if(length == 0)
				return;
			
			DeptIndex = new OKCFiscalPrinterFields.DeptIndex[length];
			DeptSalesTotal = new OKCFiscalPrinterFields.DeptSalesTotal[length];
			DeptVatTotal = new OKCFiscalPrinterFields.DeptVatTotal[length];
			
			int count = 0;
			for (; count < length; count++) {
				DeptIndex[count] = fiscalPrinterFields.new DeptIndex();
				DeptSalesTotal[count] = fiscalPrinterFields.new DeptSalesTotal();
				DeptVatTotal[count] = fiscalPrinterFields.new DeptVatTotal();
			}

			int len = arr.length;
			count = 0;
			for(int j = 0; j < len; j += lengthOfLine) {
				DeptIndex[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j, j+2)));
				DeptSalesTotal[count].setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, j + 2, j + 10)));
				DeptVatTotal[count].setValue(OKCUtils.Converter.convertString(Arrays.copyOfRange(arr, j + 10, j + 18)));
				count ++;
			}			
		}
		
		public OKCFiscalPrinterFields.DeptIndex DeptIndex[];
		public OKCFiscalPrinterFields.DeptSalesTotal DeptSalesTotal[];
		public OKCFiscalPrinterFields.DeptVatTotal DeptVatTotal[];
	}
	
	public class LoyalityCardInfo extends BaseClass {
		
		/**
		 * Reads the card prefix using its own length, then 6 bytes of card number, 4 bytes of bank
		 * ID and 1 byte of card type. The two numeric parts go through parseInt with no catch, so
		 * bad digits throw out of the constructor.
		 */
		private LoyalityCardInfo(byte[] arr) {
			currentClass = this;
			CardPrefix = fiscalPrinterFields.new CardPrefix();
			CardNo = fiscalPrinterFields.new CardNo();
			BankId = fiscalPrinterFields.new AcquirerID();
			CardType = fiscalPrinterFields.new CardType();
			int index = CardPrefix.getLength();
			CardPrefix.setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, 0, index)));
			CardNo.setValue(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + 6)));
			index += 6;
			BankId.setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + 4))));
			index += 4;
			CardType.setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + 1))));
		}
		
		public OKCFiscalPrinterFields.CardPrefix CardPrefix;  
		public OKCFiscalPrinterFields.CardNo CardNo;
		public OKCFiscalPrinterFields.AcquirerID BankId;
		public OKCFiscalPrinterFields.CardType CardType;		
	}
	
	public class GetPaymentRemainingInfo extends BaseClass{
		
		public OKCFiscalPrinterFields.TenderType TenderType;
		public OKCFiscalPrinterFields.Amount RemainingBalance;
		
		private GetPaymentRemainingInfo() {
			currentClass = this;
			TenderType = fiscalPrinterFields.new TenderType();
		}
		
		/**
		 * Only RemainingBalance exists in this reply form. A value that parseDouble rejects is
		 * swallowed, leaving the field at its default.
		 */
		private GetPaymentRemainingInfo(byte[] arr) {
			currentClass = this;
			RemainingBalance = fiscalPrinterFields.new Amount();
			try {
				int index = 0;
				int length = RemainingBalance.len;
				String temp = super.getParam(arr, index, index+length);
				RemainingBalance.setValue(Double.parseDouble(temp));
				index += length;
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * Monthly report request. Start is declared first, so it is sent before Type.
	 */
	public class MonthlyReport extends BaseClass {
		
		public OKCFiscalPrinterFields.ReportStartAndEnd Start;
		public OKCFiscalPrinterFields.ReportType Type;
		
		private MonthlyReport() {
			currentClass = this;
			Type = fiscalPrinterFields.new ReportType();
			Start = fiscalPrinterFields.new ReportStartAndEnd();
		}
		
	}
	
	/**
	 * VAT configuration request. Both the VAT index and the value reuse the DepartmentNo field
	 * type.
	 */
	public class FoodCardPaymentVatInfo extends BaseClass{
		
		public OKCFiscalPrinterFields.ConfigurationType ConfigurationType;
		public OKCFiscalPrinterFields.DepartmentNo CalculatedVatIndex;
		public OKCFiscalPrinterFields.DepartmentNo VatValue;
		
		private FoodCardPaymentVatInfo() {
			currentClass = this;
			ConfigurationType = fiscalPrinterFields.new ConfigurationType();
			CalculatedVatIndex = fiscalPrinterFields.new DepartmentNo();
			VatValue = fiscalPrinterFields.new DepartmentNo();
		}
	}
	
	/**
	 * Logo upload request: ID, data flag, then the logo bytes.
	 */
	public class SaveLogoInfo extends BaseClass{
		
		public OKCFiscalPrinterFields.LogoID logoID;
		public OKCFiscalPrinterFields.DataFlag dataFlag;
		public OKCFiscalPrinterFields.LogoData logoData;
		
		private SaveLogoInfo() {
			currentClass = this;
			logoID = fiscalPrinterFields.new LogoID();
			dataFlag = fiscalPrinterFields.new DataFlag();
			logoData = fiscalPrinterFields.new LogoData();
		}
		
	}

	public class DisplayCustomerMessage extends BaseClass{
		
		public OKCFiscalPrinterFields.CustomerLine CustomerLine;
		public OKCFiscalPrinterFields.CustomerMessage CustomerMessage;
		
		private DisplayCustomerMessage() {
			currentClass = this;
			CustomerLine = fiscalPrinterFields.new CustomerLine();
			CustomerMessage = fiscalPrinterFields.new CustomerMessage();
		}
	}
	
	public class PeriodicTotalsReportInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.ReportType Type;
		public OKCFiscalPrinterFields.ReportStartAndEnd Start;
		public OKCFiscalPrinterFields.ReportStartAndEnd End;
		
		private PeriodicTotalsReportInfo() {
			currentClass = this;
			Type = fiscalPrinterFields.new ReportType();
			Start = fiscalPrinterFields.new ReportStartAndEnd();
			End = fiscalPrinterFields.new ReportStartAndEnd();
		}
		
	}
	
	/**
	 * The no-argument form builds only PrintReport, so only that field is sent. The byte form
	 * builds the thirteen diagnostic fields and reads them back to back.
	 */
	public class TSMDiagnosticInfo extends BaseClass {
		public OKCFiscalPrinterFields.PrintReport PrintReport;
		public OKCFiscalPrinterFields.EthernetConnection EthernetConnected;
		public OKCFiscalPrinterFields.ConfigurationType ConfigurationType;
		public OKCFiscalPrinterFields.IPAddressInfo LocalIP;
		public OKCFiscalPrinterFields.IPAddressInfo LocalNetMask;
		public OKCFiscalPrinterFields.IPAddressInfo LocalGateway;
		public OKCFiscalPrinterFields.IPAddressInfo TSMPrimaryIP;
		public OKCFiscalPrinterFields.PortInfo TSMPrimaryPort;
		public OKCFiscalPrinterFields.IPAddressReachable TSMPrimaryIPReachable;
		public OKCFiscalPrinterFields.IPAddressInfo TSMSecondaryIP;
		public OKCFiscalPrinterFields.PortInfo TSMSecondaryPort;
		public OKCFiscalPrinterFields.IPAddressReachable TSMSecondaryIPReachable;
		public OKCFiscalPrinterFields.MACAddressInfo MACAddress;
		public OKCFiscalPrinterFields.TimeInfo FiscalReportingTime;
		
		private TSMDiagnosticInfo() {
			currentClass = this;
			PrintReport = fiscalPrinterFields.new PrintReport();
		}
		
		private TSMDiagnosticInfo(byte[] arr) {
			currentClass = this;
			EthernetConnected = fiscalPrinterFields.new EthernetConnection();
			ConfigurationType = fiscalPrinterFields.new ConfigurationType();
			LocalIP = fiscalPrinterFields.new IPAddressInfo();
			LocalNetMask = fiscalPrinterFields.new IPAddressInfo();
			LocalGateway = fiscalPrinterFields.new IPAddressInfo();
			TSMPrimaryIP = fiscalPrinterFields.new IPAddressInfo();
			TSMPrimaryPort = fiscalPrinterFields.new PortInfo();
			TSMPrimaryIPReachable = fiscalPrinterFields.new IPAddressReachable();
			TSMSecondaryIP = fiscalPrinterFields.new IPAddressInfo();
			TSMSecondaryPort = fiscalPrinterFields.new PortInfo();
			TSMSecondaryIPReachable = fiscalPrinterFields.new IPAddressReachable();
			MACAddress = fiscalPrinterFields.new MACAddressInfo();
			FiscalReportingTime = fiscalPrinterFields.new TimeInfo();
			
			// Each value is sliced with its field's len and the offset moves on. An exception
			// stops the parse silently, with no log and no isParsedCorrectly flag.
			try {
				int index = 0, length = 0;
				String value = "";
				
				length = EthernetConnected.len;
				value = super.getParam(arr, index, index+length);
				EthernetConnected.setValue(value);
				index += length;
				
				length = ConfigurationType.len;
				value = super.getParam(arr, index, index+length);
				ConfigurationType.setValue(value);
				index += length;

				length = LocalIP.len;
				value = super.getParam(arr, index, index+length);
				LocalIP.setValue(value);
				index += length;

				length = LocalNetMask.len;
				value = super.getParam(arr, index, index+length);
				LocalNetMask.setValue(value);
				index += length;

				length = LocalGateway.len;
				value = super.getParam(arr, index, index+length);
				LocalGateway.setValue(value);
				index += length;

				length = TSMPrimaryIP.len;
				value = super.getParam(arr, index, index+length);
				TSMPrimaryIP.setValue(value);
				index += length;

				length = TSMPrimaryPort.len;
				value = super.getParam(arr, index, index+length);
				TSMPrimaryPort.setValue(value);
				index += length;

				length = TSMPrimaryIPReachable.len;
				value = super.getParam(arr, index, index+length);
				TSMPrimaryIPReachable.setValue(value);
				index += length;

				length = TSMSecondaryIP.len;
				value = super.getParam(arr, index, index+length);
				TSMSecondaryIP.setValue(value);
				index += length;

				length = TSMSecondaryPort.len;
				value = super.getParam(arr, index, index+length);
				TSMSecondaryPort.setValue(value);
				index += length;

				length = TSMSecondaryIPReachable.len;
				value = super.getParam(arr, index, index+length);
				TSMSecondaryIPReachable.setValue(value);
				index += length;

				length = MACAddress.len;
				value = super.getParam(arr, index, index+length);
				MACAddress.setValue(value);
				index += length;

				length = FiscalReportingTime.len;
				value = super.getParam(arr, index, index+length);
				FiscalReportingTime.setValue(value);
				index += length;
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Request opening a pickup or loan transaction, carrying only the type.
	 */
	public class BeginPickUpLoan extends BaseClass {
		public OKCFiscalPrinterFields.BeginPickUpLoanType type;

		private BeginPickUpLoan() {
			currentClass = this;
			type = fiscalPrinterFields.new BeginPickUpLoanType();
		}
	}

	/**
	 * Request adding one currency amount: currency, count, bill amount and description, in that
	 * order.
	 */
	public class AddPickUpLoanAmount extends BaseClass {
		public OKCFiscalPrinterFields.AddPickUpLoanCurrency currency;
		public OKCFiscalPrinterFields.AddPickUpLoanCount count;
		public OKCFiscalPrinterFields.AddPickUpLoanBillAmount billAmount;
		public OKCFiscalPrinterFields.AddPickUpLoanDescription description;

		private AddPickUpLoanAmount() {
			currentClass = this;
			currency = fiscalPrinterFields.new AddPickUpLoanCurrency();
			count = fiscalPrinterFields.new AddPickUpLoanCount();
			billAmount = fiscalPrinterFields.new AddPickUpLoanBillAmount();
			description = fiscalPrinterFields.new AddPickUpLoanDescription();
		}
	}

	public class ReadZasXMLInfo extends BaseClass {
		public OKCFiscalPrinterFields.ZNo Zno;

		private ReadZasXMLInfo() {
			currentClass = this;
			Zno = fiscalPrinterFields.new ZNo();
		}
	}

	public class ServiceModeRequestInfo extends BaseClass {
		private OKCFiscalPrinterFields.PublicKey PublicKey;

		/**
		 * The key text is always taken from the first 8 bytes of the reply.
		 */
		private ServiceModeRequestInfo(byte[] arr) {
			PublicKey = fiscalPrinterFields.new PublicKey();
			PublicKey.setValue(super.getParam(arr, 0, 8));
		}

		public String getPublicKeyValue() {
			return PublicKey.getValue();
		}
	}

	public class ServiceModeVerificationInfo extends BaseClass {
		private OKCFiscalPrinterFields.ServiceModeTripleDESKey ServiceModeKey;

		/**
		 * The whole reply array is handed to the key field, and getServiceModeKey returns that
		 * field's key bytes.
		 */
		private ServiceModeVerificationInfo(byte[] arr) {
			ServiceModeKey = fiscalPrinterFields.new ServiceModeTripleDESKey();
			ServiceModeKey.setValue(arr);
		}

		public byte[] getServiceModeKey() {
			return ServiceModeKey.key;
		}
	}

	/**
	 * Software update block request: block count, current block index, the block data and the file
	 * name.
	 */
	public class smartSoftwareUpdate extends BaseClass {
		public OKCFiscalPrinterFields.BlockCount blockCount;
		public OKCFiscalPrinterFields.CurrentBlock currentBlock;
		public OKCFiscalPrinterFields.Data data;
		public OKCFiscalPrinterFields.FileName fileName;

		private smartSoftwareUpdate() {
			currentClass = this;
			blockCount = fiscalPrinterFields.new BlockCount();
			currentBlock = fiscalPrinterFields.new CurrentBlock();
			data = fiscalPrinterFields.new Data();
			fileName = fiscalPrinterFields.new FileName();
		}
	}
	
	public class EftTenderReceivedInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.TransactionBalance TransactionBalance;
		public OKCFiscalPrinterFields.ReturnType ReturnType;
		public OKCFiscalPrinterFields.InfoType InfoType;
		public OKCFiscalPrinterFields.InfoData InfoData;
		
		/**
		 * Layout: the balance uses TransactionBalance.getLength() bytes, then 1 byte of return
		 * type and 2 bytes of info type. Everything after that becomes InfoData. The numeric
		 * parses have no catch, so malformed bytes throw out of the constructor.
		 */
		private EftTenderReceivedInfo(byte[] arr) {
			currentClass = this;
			TransactionBalance = fiscalPrinterFields.new TransactionBalance();
			ReturnType = fiscalPrinterFields.new ReturnType();
			InfoType = fiscalPrinterFields.new InfoType();
			InfoData = fiscalPrinterFields.new InfoData();
			
			int index = TransactionBalance.getLength();
			TransactionBalance.setValue(Double.parseDouble(OKCUtils.Converter.convertString(Util.copyOfRange(arr, 0, index))));
			
			ReturnType.setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + 1))));
			index += 1;
			
			InfoType.setValue(Integer.parseInt(OKCUtils.Converter.convertString(Util.copyOfRange(arr, index, index + 2))));
			index += 2;
			
			InfoData.setValue(Util.copyOfRange(arr, index, arr.length));
		}
	}
	
	/**
	 * Request for voiding an EFT payment by transaction type, amount, acquirer, STAN and batch
	 * number.
	 */
	public class EftVoidTenderInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.TransactionType TransactionType;
		public OKCFiscalPrinterFields.Tender Amount;
		public OKCFiscalPrinterFields.AcquirerID AcquirerID;
		public OKCFiscalPrinterFields.STAN STAN;
		public OKCFiscalPrinterFields.BatchNo BatchNo;
		
		private EftVoidTenderInfo() {
			currentClass = this;
			TransactionType = fiscalPrinterFields.new TransactionType();
			Amount = fiscalPrinterFields.new Tender();
			AcquirerID = fiscalPrinterFields.new AcquirerID();
			STAN = fiscalPrinterFields.new STAN();
			BatchNo = fiscalPrinterFields.new BatchNo();
		}
	}
	
	public class EftInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.InfoData Info;
		
		/**
		 * The whole reply is stored unparsed in Info.
		 */
		private EftInfo(byte[] arr) {
			currentClass = this;
			Info = fiscalPrinterFields.new InfoData();
			Info.setValue(arr);
		}
	}
	
	public class EftInfoRequestMessage extends BaseClass {
		
		public OKCFiscalPrinterFields.EftMessageSquenceNumber eftMessageSquenceNumber;		
		public OKCFiscalPrinterFields.TransactionType transactionType;
		public OKCFiscalPrinterFields.EftTransactionAmount eftTransactionAmount;
		public OKCFiscalPrinterFields.CardPrefix cardPrefix;
		public OKCFiscalPrinterFields.AcquirerID acquirerID;
		public OKCFiscalPrinterFields.AcquirerID issuerID;
		public OKCFiscalPrinterFields.CardNo cardNo;
		public OKCFiscalPrinterFields.CardType cardType;
		public OKCFiscalPrinterFields.Info avaliableTransactionTypes;
		public OKCFiscalPrinterFields.PointInfo pointInfo;
		
		/**
		 * Public constructor, unlike most here. It builds the ten request fields, and the issuer
		 * ID reuses the AcquirerID field type.
		 */
		public EftInfoRequestMessage() {
			currentClass = this;			
			eftMessageSquenceNumber = fiscalPrinterFields.new EftMessageSquenceNumber();		
			transactionType = fiscalPrinterFields.new TransactionType();
			eftTransactionAmount = fiscalPrinterFields.new EftTransactionAmount();
			cardPrefix = fiscalPrinterFields.new CardPrefix();
			acquirerID = fiscalPrinterFields.new AcquirerID();
			issuerID = fiscalPrinterFields.new AcquirerID();
			cardNo = fiscalPrinterFields.new CardNo();
			
			cardType = fiscalPrinterFields.new CardType();
			avaliableTransactionTypes = fiscalPrinterFields.new Info();
			pointInfo = fiscalPrinterFields.new PointInfo();
		}
		
		/**
		 * Builds the same fields, then fills them from a TLV reply. setBytes matches each public
		 * field with the entry at the same index in EFT_OUTGOING_INFO_MESSAGE.requestFields.
		 * Failures are only logged, leaving unmatched fields at their defaults.
		 */
		public EftInfoRequestMessage(byte[] arr) {
			currentClass = this;			
			eftMessageSquenceNumber = fiscalPrinterFields.new EftMessageSquenceNumber();		
			transactionType = fiscalPrinterFields.new TransactionType();
			eftTransactionAmount = fiscalPrinterFields.new EftTransactionAmount();
			cardPrefix = fiscalPrinterFields.new CardPrefix();
			acquirerID = fiscalPrinterFields.new AcquirerID();
			issuerID = fiscalPrinterFields.new AcquirerID();
			cardNo = fiscalPrinterFields.new CardNo();
			
			cardType = fiscalPrinterFields.new CardType();
			avaliableTransactionTypes = fiscalPrinterFields.new Info();
			pointInfo = fiscalPrinterFields.new PointInfo();
			
			try {
				OKCFiscalPrinter.this.setBytes(arr, OKCUtils.GMPCommands.EFT_OUTGOING_INFO_MESSAGE.requestFields, this);
			} catch (Exception ex) {
				LogManager.ErrorLog(ex);
			}
		}
	}
	
	/**
	 * EFT payment request. Tender, print options and text come first, then the EFT-specific type,
	 * acquirer, installment, comment and info fields.
	 */
	public class EftTenderInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.Tender Tender;
		public OKCFiscalPrinterFields.PrintOptions PrintOptions;
		public OKCFiscalPrinterFields.FreeText Text;
		public OKCFiscalPrinterFields.TenderType TenderType;
		public OKCFiscalPrinterFields.CashBack CashBack;
		public OKCFiscalPrinterFields.TransactionType TransactionType;
		public OKCFiscalPrinterFields.AcquirerID AcquirerID;
		public OKCFiscalPrinterFields.InstallmentCount InstallmentCount;
		public OKCFiscalPrinterFields.CommentType CommentType;
		public OKCFiscalPrinterFields.Info Info;
				
		private EftTenderInfo() {
			currentClass = this;
			Tender = fiscalPrinterFields.new Tender();
			PrintOptions = fiscalPrinterFields.new PrintOptions();
			Text = fiscalPrinterFields.new FreeText();
			TenderType = fiscalPrinterFields.new TenderType();
			CashBack = fiscalPrinterFields.new CashBack();
			TransactionType = fiscalPrinterFields.new TransactionType();
			InstallmentCount = fiscalPrinterFields.new InstallmentCount();
			AcquirerID = fiscalPrinterFields.new AcquirerID();
			CommentType = fiscalPrinterFields.new CommentType();
			Info = fiscalPrinterFields.new Info();
		}
	}
	
	/**
	 * Request describing the EFT POS device by type and serial number.
	 */
	public class EftPosInfo extends BaseClass {
		
		public OKCFiscalPrinterFields.EftPosDeviceType DeviceType;
		public OKCFiscalPrinterFields.EftPosSerialNumber SerialNumber;
		
		public EftPosInfo() {
			currentClass = this;
			DeviceType = fiscalPrinterFields.new EftPosDeviceType();
			SerialNumber = fiscalPrinterFields.new EftPosSerialNumber();
		}
	}
	
	public class EftPointInfo extends BaseClass {
		
		public List<PointInfo> pointInfos;
		
		/**
		 * Records are 28 bytes. The point count is read from 6 BCD bytes, and an unreadable count
		 * is logged and left at 0. Records with zero points are dropped, so pointInfos holds only
		 * usable balances. It stays null when fewer than 28 bytes arrive.
		 */
		private EftPointInfo(byte[] arr) {
			currentClass = this;
			int lengthOfLine = 28;
			int length = (arr.length/lengthOfLine);
			if(length == 0)
				return;
			pointInfos = new ArrayList<PointInfo>();			
			
			int len = arr.length;
			// each line: 2 bytes type, 20 bytes definition, 6 bytes BCD points
			for(int j = 0; j < len; j += lengthOfLine) {
				int point = 0;
				byte[] pointTypeBytes = Util.copyOfRange(arr, j, j+2);
				OKCFiscalPrinterFields.PointType pointType = fiscalPrinterFields.new PointType();
				pointType.setValue(pointTypeBytes);
				
				String pointString = OKCUtils.Converter.convertString(Util.copyOfRange(arr, j+2, j+22));
				OKCFiscalPrinterFields.PointDefinition pointDefinition = fiscalPrinterFields.new PointDefinition();
				pointDefinition.setValue(pointString);
				try {
					byte[] pointBytes = Util.copyOfRange(arr, j+22, j+28);
					String temp = OKCUtils.BCDtoString(pointBytes);
					point = Integer.parseInt(temp);
				} catch (Exception e) {
					LogManager.ErrorLog(e);
				}		
				
				OKCFiscalPrinterFields.Point p = fiscalPrinterFields.new Point();
				p.setValue(point);
				
				PointInfo pointInfo = new PointInfo();
				pointInfo.pointType = pointType;
				pointInfo.pointDefinition = pointDefinition;
				pointInfo.point = p;				
				
				if(point != 0)
					pointInfos.add(pointInfo);				
			}
			
		}
	}

	/**
	 * Plain holder for one loyalty point record built by EftPointInfo.
	 */
	public class PointInfo {
		OKCFiscalPrinterFields.PointType pointType;
		OKCFiscalPrinterFields.PointDefinition pointDefinition;
		OKCFiscalPrinterFields.Point point;
	}
	
	public class EftPointInfoResponseMessage extends BaseClass {
		
		public OKCFiscalPrinterFields.EftMessageSquenceNumber eftMessageSquenceNumber;		
		public OKCFiscalPrinterFields.TransactionType transactionType;
		public OKCFiscalPrinterFields.InstallmentCount installmentCount;
		public OKCFiscalPrinterFields.EftTransactionAmount eftTransactionAmount;
		public OKCFiscalPrinterFields.CardPrefix cardPrefix;
		public OKCFiscalPrinterFields.CardNo cardNo;		
		public OKCFiscalPrinterFields.CardTrack2Data cardTrack2Data;
		public OKCFiscalPrinterFields.EftTransactionAmount eftCashbackAmount;
		
		public OKCFiscalPrinterFields.PointInfo pointInfo;
		
		/**
		 * Fills the nine fields from a TLV reply keyed by EFT_INCOMING_INFO_MESSAGE.requestFields,
		 * so public field order must match that vector. Errors are logged and unmatched fields
		 * keep their defaults.
		 */
		public EftPointInfoResponseMessage(byte[] arr) {
			currentClass = this;			
			eftMessageSquenceNumber = fiscalPrinterFields.new EftMessageSquenceNumber();		
			transactionType = fiscalPrinterFields.new TransactionType();
			installmentCount = fiscalPrinterFields.new InstallmentCount();
			eftTransactionAmount = fiscalPrinterFields.new EftTransactionAmount();
			cardPrefix = fiscalPrinterFields.new CardPrefix();
			cardNo = fiscalPrinterFields.new CardNo();
			
			cardTrack2Data = fiscalPrinterFields.new CardTrack2Data();
			eftCashbackAmount = fiscalPrinterFields.new EftTransactionAmount();
			
			pointInfo = fiscalPrinterFields.new PointInfo();
			
			try {
				OKCFiscalPrinter.this.setBytes(arr, OKCUtils.GMPCommands.EFT_INCOMING_INFO_MESSAGE.requestFields, this);
			} catch (Exception ex) {
				LogManager.ErrorLog(ex);
			}
		}
	}
	
	public class EftPointUseRequestMessage extends BaseClass {
		
		public OKCFiscalPrinterFields.EftMessageSquenceNumber eftMessageSquenceNumber;		
		public OKCFiscalPrinterFields.TransactionType transactionType;
		public OKCFiscalPrinterFields.InstallmentCount installmentCount;
		public OKCFiscalPrinterFields.EftTransactionAmount eftTransactionAmount;
		public OKCFiscalPrinterFields.CardPrefix cardPrefix;
		public OKCFiscalPrinterFields.CardNo cardNo;		
		public OKCFiscalPrinterFields.CardTrack2Data cardTrack2Data;
		public OKCFiscalPrinterFields.EftTransactionAmount eftCashbackAmount;
		
		public OKCFiscalPrinterFields.PointInfo pointInfo;
		
		/**
		 * Request form of the point-use message. It has the same fields as the response message
		 * and builds them all empty for the caller to fill.
		 */
		public EftPointUseRequestMessage() {
			currentClass = this;			
			eftMessageSquenceNumber = fiscalPrinterFields.new EftMessageSquenceNumber();		
			transactionType = fiscalPrinterFields.new TransactionType();
			installmentCount = fiscalPrinterFields.new InstallmentCount();
			eftTransactionAmount = fiscalPrinterFields.new EftTransactionAmount();
			cardPrefix = fiscalPrinterFields.new CardPrefix();
			cardNo = fiscalPrinterFields.new CardNo();
			
			cardTrack2Data = fiscalPrinterFields.new CardTrack2Data();
			eftCashbackAmount = fiscalPrinterFields.new EftTransactionAmount();
			
			pointInfo = fiscalPrinterFields.new PointInfo();
		}
	}
	
	/**
	 * Electronic journal copy request. Each of the four range fields is a separate object, so the
	 * start and end points can differ.
	 */
	public class EJCopyEKUDumpInfo extends BaseClass {
		
		private EJCopyEKUDumpInfo() {
			currentClass = this;
			Type = fiscalPrinterFields.new ReportType();
			StartPoint = fiscalPrinterFields.new ReportStartAndEnd();
			Start = fiscalPrinterFields.new ReportStartAndEnd();
			EndPoint = fiscalPrinterFields.new ReportStartAndEnd();
			End = fiscalPrinterFields.new ReportStartAndEnd();
		}
		
		public OKCFiscalPrinterFields.ReportType Type;
		public OKCFiscalPrinterFields.ReportStartAndEnd StartPoint;
		public OKCFiscalPrinterFields.ReportStartAndEnd Start;
		public OKCFiscalPrinterFields.ReportStartAndEnd EndPoint;
		public OKCFiscalPrinterFields.ReportStartAndEnd End;
	}
	
	public class EJReportInfo extends BaseClass {
		
		private EJReportInfo() {
			currentClass = this;
			EJType = fiscalPrinterFields.new EJReportType();
			Type = fiscalPrinterFields.new ReportType();
			Start = fiscalPrinterFields.new ReportStartAndEnd();
			End = fiscalPrinterFields.new ReportStartAndEnd();
		}
		
		public OKCFiscalPrinterFields.EJReportType EJType;
		public OKCFiscalPrinterFields.ReportType Type;
		public OKCFiscalPrinterFields.ReportStartAndEnd Start;
		public OKCFiscalPrinterFields.ReportStartAndEnd End;
	}
	
	
	private final String LogTag = "OKCFiscalPrinter:";
	/**
	 * Owner of every field object built with fiscalPrinterFields.new. Inner classes built by
	 * getFiscalSingletonObject use Util.okc's copy, not the caller's.
	 */
	private final OKCFiscalPrinterFields fiscalPrinterFields = new OKCFiscalPrinterFields();
	/**
	 * Holds the last object getFiscalSingletonObject built. A failed build leaves the previous
	 * object here, and that previous object is what gets returned.
	 */
	public IBaseClass fiscalSingletonObject;
	/**
	 * Static, so every OKCFiscalPrinter shares one serial number value.
	 */
	private static String SerialNumber;
	
	// falls back to a fixed 12 digit serial when none is set
	byte[] getSerialNumberBytes() {
		if (SerialNumber == null) {
			return new byte[]{49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50};
		}
		if (SerialNumber.length() > 12) {
			SerialNumber = SerialNumber.trim();
			if (SerialNumber.length() > 12) {
				SerialNumber = SerialNumber.substring(0, 12);
			} else if (SerialNumber.length() < 12) {
				SerialNumber = Util.editTxt(SerialNumber, 12);
			}
		}
		return SerialNumber.getBytes();
	}
	
	/**
	 * Looks for the class's constructor that takes only the enclosing OKCFiscalPrinter. A reply
	 * class with only a byte[] constructor fails the lookup, and the error is logged.
	 */
	public IBaseClass getFiscalSingletonObject(Class cls) {
		return getFiscalSingletonObject(cls, null, false);
	}

	public IBaseClass getFiscalSingletonObject(Class cls, byte[] requestBytes ) {
		return getFiscalSingletonObject(cls, requestBytes, true);
	}
	
	// isNoParameter selects the byte[] constructor of the inner class
	public IBaseClass getFiscalSingletonObject(Class cls, byte[] requestBytes, boolean isNoParameter) {
		try {
			if(BaseClass.class.isAssignableFrom(cls)){
					ArrayList myClassList = new ArrayList();
					ArrayList myObjectList = new ArrayList();
					
					myClassList.add(OKCFiscalPrinter.class);
					myObjectList.add(Util.okc);
					
					if(isNoParameter){
						myClassList.add(byte[].class);
						myObjectList.add(requestBytes);
					}
					
					Class[] myClassArr = new Class[myClassList.size()];
					
					Constructor ct = cls.getDeclaredConstructor((Class[])myClassList.toArray(myClassArr));
					// The constructors are private, so access is opened just for this call and
					// closed again after a successful newInstance.
					ct.setAccessible(true);
					fiscalSingletonObject = (IBaseClass) ct.newInstance(myObjectList.toArray());
					ct.setAccessible(false);
				}
			
		} catch (Exception e) {
			LogManager.ErrorLog("getFiscalSingletonObject method throw an exception:");
			LogManager.ErrorLog(e);
		}
		return fiscalSingletonObject;
	}
	
	/**
	 * For each public BaseField, the reply is decoded with getSingletonEftObjectGMP3. The tag
	 * string of the requestFields entry at the same index then selects the value to copy. A tag
	 * missing from the reply leaves the field unchanged. An exception is printed and the loop
	 * moves on to the next field, so one bad field does not stop the rest. The reply is decoded
	 * again on every iteration.
	 */
	public void setBytes(byte[] arr, Vector commandFields, Object currentClass ) {
		Field[] fields = currentClass.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				OKCFiscalPrinterFields.BaseField baseField = (OKCFiscalPrinterFields.BaseField) fields[i].get(currentClass);
				if(baseField == null || baseField.getFieldNotSendFlag()) continue;
				OKCResponse _okcResponse = OKCResponse.getSingletonEftObjectGMP3(arr);
				OKCResponse.FieldType _currentField = new OKCResponse.FieldType();
				OKCUtils.GMPCommands.FieldTypeCommand command = (OKCUtils.GMPCommands.FieldTypeCommand) commandFields.elementAt(i);
				_currentField = (OKCResponse.FieldType) _okcResponse.fields.get(command.tagString);
				if (_currentField != null) 
					baseField.value = _currentField.value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
 }
