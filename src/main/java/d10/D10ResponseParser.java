/*
 * Parses one framed response from a D10 device into the D10Response and D10Request passed to the
 * constructor, so it is built once per response and then parseData is called. The frame must start
 * with 0x02, followed by a two-byte big-endian length, then a packet holding a 12-byte serial
 * number, a 3-byte response tag and BER-TLV data. Each child of the response-tag TLV is decoded by
 * parseTag according to its TagInfo type, logged, copied into some request fields and merged by
 * hex tag into the response's payment data list. Handling specific to the response type then sets
 * error codes, the contactless flag, or static D10Bootstrapper state and saved ECR options.
 * Unexpected responses to main request tag 16747122 trigger ECR reconfiguration and a
 * D10Exception.
 */
package d10;

import apiresources.ApplicationInfo;
import apiresources.D10Request;
import apiresources.D10Response;
import apiresources.PaymentDataList;
import apiresources.SlipInfo;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.IBerTlvLogger;

import d10.constants.TagInfo;
import d10.constants.TagInfo_st;
import d10.constants.ValueType;

import db.D10Config;
import db.D10DbOperations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

import utils.BCDUtil;
import utils.StringHelper;
import utils.Utilities;

public class D10ResponseParser {
	/**
	 * Raw frame as received, including the start byte and length header.
	 */
	byte[] data;
	/**
	 * Public so callers can read the decoded response tag; before the start-byte check fails it is
	 * set to the first byte.
	 */
	public int ResponseType;
	/**
	 * Packet length from the two header bytes, for example 0x01 0x2C gives 1*256+44 = 300.
	 */
	int packetLen = 0;
	D10Response paymentResp;
	D10Request PaymentReq;
	/**
	 * Tag of the request that started the flow, compared against 16747122 in the final consistency
	 * check.
	 */
	int mainRequestTag;

	public D10ResponseParser(byte[] resp, int _mainReqTag,
			D10Request paymentReq, D10Response _paymentResp) {
		this.data = resp;
		this.packetLen = 0;
		this.ResponseType = 0;
		this.paymentResp = _paymentResp;
		this.PaymentReq = paymentReq;
		this.mainRequestTag = _mainReqTag;
	}

	public void parseData() throws Exception {

		if (this.data == null || this.data.length < 1) {
			throw new D10Exception(ErrorCodes.SystemError, "d10 data is null or empty");
		}
		
		int dataIdx = 0;

		if (data[dataIdx] != (byte) 0x02) {
			ResponseType = (int) (data[0] & 0xFF);
			throw new D10Exception(ErrorCodes.SystemError, "data shoul start with stx");
		}

		if (data.length < 3) {
			throw new D10Exception(ErrorCodes.SystemError, "d10 data is too short");
		}

		dataIdx++;
		this.packetLen += ((int) data[dataIdx] & 0xFF) * 256;
		dataIdx++;
		this.packetLen += ((int) data[dataIdx] & 0xFF);
		dataIdx++;

		// The packet must hold at least the 12-byte serial and the 3-byte tag, and must fit after
		// the 3 header bytes.
		if (this.packetLen < 15 || this.packetLen > data.length - 3) {
			throw new D10Exception(ErrorCodes.SystemError, "d10 packet length is invalid");
		}

		byte[] packetData = new byte[this.packetLen];
		System.arraycopy(data, 3, packetData, 0, this.packetLen);
		dataIdx += this.packetLen;
		// skip the two trailing bytes after the packet
		dataIdx += 2;

		int packetIdx = 0;

		byte[] serialNumber = new byte[12];
		System.arraycopy(packetData, packetIdx, serialNumber, 0, 12);
		packetIdx += 12;
		paymentResp.setTerminalSerialNumber(Utilities
				.D10Bin2Str(serialNumber));

		byte[] responseTag = new byte[4];
		// The three tag bytes go into indexes 1 to 3, so the high byte stays zero and the tag fits
		// in an int.
		System.arraycopy(packetData, packetIdx, responseTag, 1, 3);
		packetIdx += 3;
		this.ResponseType = Utilities.Bin2Int(responseTag);
		
		// Records the tag both on this response and in a static field of D10Bootstrapper, which
		// outlives this parser.
		paymentResp.lastReceivedResonseTag = this.ResponseType;
		D10Bootstrapper.LastResponseTag = this.ResponseType;
		
		// Marks the kaydet response as received with code -1 before parsing, so -1 remains if the
		// error-code tag turns out to be missing.
		if (ResponseType == 16748155) {
			paymentResp.kaydetCevapAlindi = true;
			paymentResp.kaydetCevapDahiliHataKodu = -1;
		}
		else if (ResponseType == 16747129)
			paymentResp.bilgiSorguGeldi = true;

		BerTlvParser parser = new BerTlvParser(logger);
		// Parsing starts at offset 12, just after the serial, so the response tag itself becomes
		// the tag of the outer TLV.
		BerTlvs tlvs = parser.parse(packetData, 12, packetData.length - 12);
		BerTag bertag = new BerTag(responseTag, 1, 3);

		List<BerTlv> allTlvs = tlvs.findAll(bertag);
		SlipInfo slipInfo = new SlipInfo();

		
		String dahiliHataKodu = "", posem = "";

		String tagDesc = ParseFunctions.ParseTagText(ResponseType);
		D10LogUtil.log.info(String.format("%s\t%s", String.valueOf(Hex.encodeHex(responseTag)), tagDesc));

		// Walks only the children of the first TLV that carries the response tag.
		for (BerTlv berTlv : allTlvs.get(0).getValues()) {
			StringBuffer tagVal = new StringBuffer();
			int tag = Utilities.Bin2Int(berTlv.getTag().bytes);
						
			TagInfo_st tagInfo = TagInfo.GetTagInfo(tag);
			if (parseTag(berTlv, tagInfo, slipInfo, tagVal)) {

				String tagdesc = ParseFunctions.ParseTagText(tagInfo.Tag);
				D10LogUtil.log.info(String.format("%s\t%s\t%s",	tagdesc, String.valueOf(Hex.encodeHex(berTlv.getTag().bytes)), tagVal));

				if (tagInfo.Tag == 14675497) {
					dahiliHataKodu = tagVal.toString();
				}
				else if (tagInfo.Tag == 14675545) 
					posem = tagVal.toString();
				else if (tagInfo.Tag == 14675462)
					this.PaymentReq.setAcquirerBankaId(tagVal.toString());
				else if(tagInfo.Tag == 14675466){
					this.PaymentReq.setBatchNo(tagVal.toString());	
				}
				else if(tagInfo.Tag == 14675467)
					this.PaymentReq.setStanNo(tagVal.toString());	 

				
				
				// Values of response type 16747123 are logged but never added to the payment data
				// list.
				if (this.ResponseType != 16747123) {
					if (StringHelper.IsNullOrEmpty(tagdesc))
						tagdesc = tagInfo.definition;

					boolean existingTag = false;

					String strTag = Hex.encodeHexString(berTlv.getTag().bytes)
							.toUpperCase();

					// Any entry with the same uppercase hex tag is updated in place instead of
					// being added a second time.
					for (int j = 0; j < this.paymentResp.getPaymentDataList()
							.size(); j++) {
						if (this.paymentResp.getPaymentDataList().get(j)
								.getTag().equals(strTag)) {

							existingTag = true;

							// the internal error code entry is only overwritten by a kaydet response
							if (tag == 14675497) {
								if (this.ResponseType == 16748155) {
									this.paymentResp.getPaymentDataList()
											.get(j).setDescription(tagdesc);
									this.paymentResp.getPaymentDataList()
											.get(j).setValue(tagVal.toString()); 
								}
							}

							else{
								this.paymentResp.getPaymentDataList().get(j)
										.setDescription(tagdesc);
								this.paymentResp.getPaymentDataList().get(j)
										.setValue(tagVal.toString());
							}
						}
					}

					if (!existingTag) {
						PaymentDataList paymentTag = new PaymentDataList();
						paymentTag.setTag(strTag);
						paymentTag.setDescription(tagdesc);
						paymentTag.setValue(tagVal.toString());
						this.paymentResp.getPaymentDataList().add(paymentTag);
					}
				}
			} else {
				D10LogUtil.log.warn("Could not parse tag {} val {} ",
						Hex.encodeHexString(berTlv.getTag().bytes),
						berTlv.getHexValue());
			}

		}

		// A slip is kept only when tag 14675489 supplied data; the type and block number alone do
		// not add one.
		if (!StringHelper.IsNullOrEmpty(slipInfo.getSlipData()))
			paymentResp.getReceiptInfo().add(slipInfo);

		// Error codes arrive as hex text, for example "0A" becomes 10.
		if (!StringHelper.IsNullOrEmpty(dahiliHataKodu))
			this.paymentResp.lastDahiliHataKodu = Integer.parseInt(
					dahiliHataKodu, 16);

		if (ResponseType == 16748155) {
			paymentResp.kaydetCevapAlindi = true;
			this.paymentResp.kaydetCevapDahiliHataKodu = -1;
			if (StringHelper.IsNullOrEmpty(dahiliHataKodu))
				throw new D10Exception(ErrorCodes.SystemError, "kaydet cevap dahili kodu parse edilemedi");
			
			this.paymentResp.kaydetCevapDahiliHataKodu = Integer.parseInt(
					dahiliHataKodu, 16);
			
		} 
		else if(ResponseType == 16748146) {
			// posem comes from tag 14675545 and is read as hex; if that tag was absent, the empty
			// string makes parseInt throw NumberFormatException.
			int iPosem = -1;
			iPosem = Integer.parseInt(posem, 16);

			if (iPosem == 5 || iPosem == 6){
				paymentResp.isContactless = true;
			}
		}
		else if (ResponseType == 16748144) { 

			// A value of 0 here marks the configuration as applied. That updates the static
			// bootstrap state and, except for internal config calls, saves the options to the
			// database.
			int confdahilihatakodu = -1;
			confdahilihatakodu = Integer.parseInt(dahiliHataKodu, 16);
			
			if(confdahilihatakodu == 0 ){
				// set the last bootstraped ecroptions
				
				D10Bootstrapper.BootstrapCalled = true;
				
				if(this.PaymentReq.EcrSecenekleriHex != null)
					D10Bootstrapper.LastEcrOptions = StringHelper.PadLeft(this.PaymentReq.EcrSecenekleriHex, 8, '0');
				
				if(!this.PaymentReq.IsInternalConfigCall){
					
					this.SaveEcrOptions();
				}
		
			}
			
		}

		// A belbimkartokuma read that ends in response 16747129 returns before the
		// unexpected-response check.
		if (PaymentReq.OperationType == 16747122 && "belbimkartokuma".equalsIgnoreCase(PaymentReq.getSatisTipi()) && ResponseType == 16747129) {
			return;
		}
		
		
		
		// Contactless gelismisodeme flows skip the check. Response tags 16747129, 16748159, 0 and
		// 0x00FFFFFF count as expected, and for odeme so does 16748146.
		if (PaymentReq.getIslemTipi().equals("gelismisodeme") && !paymentResp.isContactless) {
			if (this.mainRequestTag == 16747122
					&& this.ResponseType != 16747129
					&& this.ResponseType != 16748159
					&& this.ResponseType != 0
					&& ((this.ResponseType & 0xFFFFFFFF) != 0x00FFFFFF)) {
				ReconfigureEcrOptions();

				throw new D10Exception(ErrorCodes.D10FlowDidNotFinishedSuccessfully, "CASE 1 - D10 returned unexpected response to current configuration. "
								+ "ECR configuration might be changed manually. Please restart this application.");
			} 
		} else if (PaymentReq.getIslemTipi().equals("odeme") && this.mainRequestTag == 16747122
						&& this.ResponseType != 16748146
						&& this.ResponseType != 16747129
						&& this.ResponseType != 16748159
						&& this.ResponseType != 0
						&& ((this.ResponseType & 0xFFFFFFFF) != 0x00FFFFFF)) {

			ReconfigureEcrOptions();

			throw new D10Exception(ErrorCodes.D10FlowDidNotFinishedSuccessfully, "CASE 2 - D10 returned unexpected response to current configuration. "
							+ "ECR configuration might be changed manually. Please restart this application.");

		}
	}

	/**
	 * Tries up to 5 times, sleeping 3 seconds after each failure. If all attempts fail it returns
	 * silently. An interrupt ends the loop and keeps the thread's interrupt status.
	 */
	private void ReconfigureEcrOptions() {
		D10LogUtil.log.warn("Reconfiguration of ECR options needed. ECR config might be manually changed");
		// up to 5 attempts, 3 seconds apart
		for (int i = 0; i < 5; i++)
		try {
			D10Bootstrapper.SetInternalConfig();
			break;
		} catch (Exception e) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
				return;
			} 
		}
		
	}

	/**
	 * Copies only the non-empty request values into a new D10Config, leaving any other fields at
	 * D10Config's defaults, and then persists it.
	 */
	private void SaveEcrOptions() throws Exception {
		D10Config d10Config = new D10Config();
		if (!StringHelper.IsNullOrEmpty(this.PaymentReq.EcrSecenekleriHex))
			d10Config.EcrOptions = StringHelper.PadLeft(this.PaymentReq.EcrSecenekleriHex, 8, '0');
		
		if(!StringHelper.IsNullOrEmpty(this.PaymentReq.getAcquirerBankaId()))
			d10Config.AcquirerId = StringHelper.PadLeft(this.PaymentReq.getAcquirerBankaId(), 4, '0');
		
		
		if(!StringHelper.IsNullOrEmpty(this.PaymentReq.HariciCihazUreticiMarkasi))
			d10Config.HariciCihazUreticiMarkasi = this.PaymentReq.HariciCihazUreticiMarkasi;

		if(!StringHelper.IsNullOrEmpty(this.PaymentReq.HariciCihazModeli))
			d10Config.HariciCihazModeli = this.PaymentReq.HariciCihazModeli;
		
		
		if(!StringHelper.IsNullOrEmpty(this.PaymentReq.HariciCihazSeriNumarasi))
			d10Config.HariciCihazSeriNumarasi = this.PaymentReq.HariciCihazSeriNumarasi;
		
		
		if(!StringHelper.IsNullOrEmpty(this.PaymentReq.HariciCihazUygulamaVersiyonu))
			d10Config.HariciCihazUygulamaVersiyonu = this.PaymentReq.HariciCihazUygulamaVersiyonu;
		
		D10DbOperations.SaveEcrOptions(d10Config);
	}
	
	/**
	 * Sends BerTlvParser debug output to the trace level of the D10 log.
	 */
	static IBerTlvLogger logger = new IBerTlvLogger() {
		@Override
		public boolean isDebugEnabled() {
			return D10LogUtil.log.isTraceEnabled();
		}

		@Override
		public void debug(String aFormat, Object... aArgs) {
			D10LogUtil.log.trace(aFormat, aArgs);
		}
	};

	/**
	 * Appends the decoded text of one TLV to tagVal and returns false when the value cannot be
	 * handled. Special tags are checked first, then the TagInfo type. Slip type and block number
	 * leave tagVal empty, so their list entries carry an empty value.
	 */
	private boolean parseTag(BerTlv tlv, TagInfo_st tagInfo,
			SlipInfo slipInfo,
			StringBuffer tagVal
			) throws Exception {

		int tag = tagInfo.Tag;

		// These single-byte tags read only the first byte as unsigned, so 0xFF gives 255.
		if (tag == 14675486) {
			if (tlv.getBytesValue().length < 1)
				return false;
			slipInfo.setType((int) (tlv.getBytesValue()[0] & 0xFF));
			return true;
		}

		if (tag == 14675488) {
			if (tlv.getBytesValue().length < 1)
				return false;
			slipInfo.blockNo = (int) (tlv.getBytesValue()[0] & 0xFF);
			return true;
		}

		else if (tag == 14675489) {
			slipInfo.setSlipData(tlv.getHexValue());
			return true;
		}

		else if (tag == 14675215) {
			List<ApplicationInfo> applicationInfoList = new ArrayList<ApplicationInfo>();

			// each entry: 2 bytes acquirer id, 2 bytes status code, 8 bytes version
			int perAppLen = 12;
			byte[] appListData = tlv.getBytesValue();
			tagVal.append(Hex.encodeHex(appListData));

			for (int i = 0; i < appListData.length / perAppLen; i++) {
				ApplicationInfo appInfo = new ApplicationInfo();
				int idx = (i * perAppLen);

				byte[] acquirerId = new byte[2];
				acquirerId[0] = appListData[idx];
				idx++;
				acquirerId[1] = appListData[idx];
				idx++;

				appInfo.setBankAccId(Hex.encodeHexString(acquirerId));
				appInfo.setBankName(ParseFunctions.ParseBankName(acquirerId));

				byte[] bankStatusCode = new byte[2];
				bankStatusCode[0] = appListData[idx];
				idx++;
				bankStatusCode[1] = appListData[idx];
				idx++;

				appInfo.setBankStatusCode(Hex.encodeHexString(bankStatusCode));
				appInfo.setBankStatus(ParseFunctions
						.ParseBankStatusCodeText(bankStatusCode));

				byte[] bankVersion = new byte[8];
				System.arraycopy(appListData, idx, bankVersion, 0, 8);
				idx += 8;
				appInfo.setBankVersion(Utilities.D10Bin2Str(bankVersion));

				applicationInfoList.add(appInfo);
			}

			// Replaces any earlier bank list on the response.
			this.paymentResp.bankList = applicationInfoList;
			return true;
		}
		else if (tag == 14675494) {

			byte[] cevapKodu = tlv.getBytesValue();

			// Two ASCII digits map to text, so 0x30 0x30 gives "00"; any other value is
			// hex-encoded, so 0x35 0x31 gives "3531".
			if (cevapKodu.length >= 2 && cevapKodu[0] == (byte) 0x30 && cevapKodu[1] == (byte) 0x30)
				tagVal.append("00");
			else if (cevapKodu.length >= 2 && cevapKodu[0] == (byte) 0x30 && cevapKodu[1] == (byte) 0x38)
				tagVal.append("08");
			else if (cevapKodu.length >= 2 && cevapKodu[0] == (byte) 0x31 && cevapKodu[1] == (byte) 0x31)
				tagVal.append("11");
			else {
				tagVal.append(Hex.encodeHex(cevapKodu));
			}

			this.paymentResp.cevapKodu = tagVal.toString();
			return true;

		}

		else if (tagInfo.type == ValueType.ascii) {
			tagVal.append(Utilities.D10Bin2Str(tlv.getBytesValue()));

			return true;

		} else if (tagInfo.type == ValueType.bcd) {
			tagVal.append(BCDUtil.BCDtoString(tlv.getBytesValue()));
			return true;
		} else if (tagInfo.type == ValueType.BYTE) {
			tagVal.append(Hex.encodeHex(tlv.getBytesValue()));
			return true;
		} else if (tagInfo.type == ValueType.RawByte) {
			tagVal.append(Hex.encodeHex(tlv.getBytesValue()));
			return true;
		}
		return false;
	}
}
