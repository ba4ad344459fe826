/*
 * Drives one payment operation against the POS device from a D10Request, filling the caller's
 * D10Response as replies come in. DoD10Operation validates the request, then calls doD10 once or
 * more. Each doD10 call builds a message with PrepareD10Msg, sends it and reads the reply through
 * the shared D10Protocol singleton, then parses the reply. Which message comes next depends on the
 * previous reply's ResponseType, the response code and the last tag and request reference number
 * held in D10Bootstrapper. Failures end in LastResponseStatus codes, rethrown exceptions, or an
 * EOT byte sent to the device.
 */
package d10;

import apiresources.D10Request;
import apiresources.D10Response;

import comm.PosCom;
import comm.PosComType;

import d10.constants.RequiredMessage;
import d10.constants.TagInfo;
import d10.constants.TagInfo_st;

import db.D10;
import db.D10DbOperations;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

import utils.D10Configuration;
import utils.StringHelper;
import utils.Utilities;

public class D10MsgGenerator {
	public D10Request PaymentReq;
	private D10Protocol d10Protocol;
	static int SequenceNumber = 0;
	/**
	 * Set here only to -8 when every ACK retry fails and to -7 when the device ends the flow with
	 * EOT; it is otherwise left as it was.
	 */
	public int LastResponseStatus;

	public D10MsgGenerator(D10Request d10Request) {
		PaymentReq = d10Request;
		// Every generator shares this one protocol object, so its send buffer is rebuilt for each
		// message.
		d10Protocol = D10Protocol.getInstance();
	}

	public void DoD10Operation(D10Response d10Response) throws Exception {
		D10LogUtil.StepLog("DoD10Operation");
		D10ResponseParser d10ResponseParser;
		try {
			// Runs before any bytes are sent, so a bad request fails without touching the device.
			doPreChecks();
			d10ResponseParser = null;
			if ("gelismisodeme".equalsIgnoreCase(PaymentReq.getIslemTipi())
					&& ("odemebitir".equalsIgnoreCase(PaymentReq.getGelismisOdemeAdimi()))) {
				// In the extended-payment finish step, the next action depends on the last tag
				// D10Bootstrapper recorded. After 0x00FF8A79 a 0x00FF8E79 message is built and
				// sent. After 0x00FF8E7F nothing is sent and only the pending reply is read. Any
				// other tag fails with code 3.
				if (D10Bootstrapper.LastResponseTag == 0x00FF8A79) {
					d10ResponseParser = doD10(0x00FF8E79, true, d10Response);
				} else if (D10Bootstrapper.LastResponseTag == 0x00FF8E7F) {
					d10ResponseParser = doD10(-1, false, d10Response);
				} else {
					throw new D10Exception(3, "Beklenmeyen Pos Cevabi - Tag: " + D10Bootstrapper.LastResponseTag);
				}
			} else {

				if ("odeme".equalsIgnoreCase(PaymentReq.getIslemTipi())
						&& D10Bootstrapper.LastRrn.equalsIgnoreCase(PaymentReq.getIstekReferansNumarasi())) {
					D10LogUtil.log.info("\u00d6nceki IstekReferansNumarasi ile son IstekReferansNumarasi ayn\u0131...");
					d10ResponseParser = doD10(-1, false, d10Response);
				} else {
					if (D10Configuration.connectionType == PosComType.Ethernet) {
						int ResendAckTimeout = D10Configuration.ResendAckTimeout;
						int ResendAckTryCount = D10Configuration.ResendAckTryCount;
						D10LogUtil.log.warn("Resend AckTimeout: " + ResendAckTimeout);
						D10LogUtil.log.warn("Resend AckTryCount: " + ResendAckTryCount);
						// Example with ResendAckTryCount 3: attempts 1 and 2 time out, each
						// followed by TryCount++ and an EOT. Attempt 3 times out with TryCount at
						// 3, so the method stops with -8. That makes three sends in all.
						int TryCount = 1;
						do {
							try {
								D10LogUtil.log.warn("SendMessage");
								d10ResponseParser = doD10(PaymentReq.OperationType, true, d10Response,
										ResendAckTimeout);
								break;
							} catch (D10Exception de) {
								// sadece ACK zaman aşımında yeniden gönderilir
								if (de.errorCode != 6)
									throw de;
							}
							if (TryCount == ResendAckTryCount) {
								D10LogUtil.log.info("Yeniden Gonderme Islemi Zaman Asimina Ugradi");
								// Returns without updating LastRrn, so a later call with the same
								// reference number sends the sale again.
								LastResponseStatus = -8;
								return;
							}
							TryCount++;
							D10LogUtil.log.info("ACK Alinamadi. Mesaj Yeniden Gonderilecek. TryCount: " + TryCount);
							SendEot();
						} while (true);
					} else {
						d10ResponseParser = doD10(PaymentReq.OperationType, true, d10Response);
					}
				}

			}
			// eğer işlem başarılı ise
			if ("00".equals(d10Response.cevapKodu) || "08".equals(d10Response.cevapKodu)
					|| "11".equals(d10Response.cevapKodu)) {
				// A successful 0x00FF8E72 reply starts the save request and then the print
				// request. The test-scenario flags cut this chain short by sending EOT or sleeping
				// 10 seconds. Those exits also skip the LastRrn update.
				if (d10ResponseParser.ResponseType == 0x00FF8E72) {
					if ("belbimkartokuma".equalsIgnoreCase(d10ResponseParser.PaymentReq.getSatisTipi()))
						return;
					// OdemeCevabindaEOTKesintisi için kodlama
					if (PaymentReq.TestSenaryolari != null && PaymentReq.TestSenaryolari.OdemeCevabindaEOTKesintisi) {
						D10LogUtil.log.info("OdemeCevabindaEOTKesintisi");
						PosCom.getInstance().posCom.Send(new byte[] { 0x04 });
						D10LogUtil.log.info("Sent: 04");
						return;
					}
					// OdemeCevabindaTIMEOUTKesintisi için kodlama
					if (PaymentReq.TestSenaryolari != null
							&& PaymentReq.TestSenaryolari.OdemeCevabindaTIMEOUTKesintisi) {
						D10LogUtil.log.info("OdemeCevabindaTIMEOUTKesintisi");
						Thread.sleep(10000);
						return;
					}
					d10ResponseParser = doD10(0x00FF8A7B, true, d10Response); // kaydet iste

					// KaydetCevabindaEOTKesintisi için kodlama
					if (PaymentReq.TestSenaryolari != null && PaymentReq.TestSenaryolari.KaydetCevabindaEOTKesintisi) {
						D10LogUtil.log.info("KaydetCevabindaEOTKesintisi");
						PosCom.getInstance().posCom.Send(new byte[] { 0x04 });
						D10LogUtil.log.info("Sent: 04");
						return;
					}
					// KaydetCevabindaTIMEOUTKesintisi için kodlama
					if (PaymentReq.TestSenaryolari != null
							&& PaymentReq.TestSenaryolari.KaydetCevabindaTIMEOUTKesintisi) {
						D10LogUtil.log.info("KaydetCevabindaTIMEOUTKesintisi");
						Thread.sleep(10000);
						return;
					}
					d10ResponseParser = doD10(0x00FF8A7E, true, d10Response); // yazdir iste
				}

				// Runs whether 0x00FF8E7B came back directly or from the save request above, so a
				// print request follows in both cases.
				if (d10ResponseParser.ResponseType == 0x00FF8E7B) {
					d10ResponseParser = doD10(0x00FF8A7E, true, d10Response); // yazdir iste
				}
			}
			else {
				// On a failing response code only the print request follows; no save is requested.
				if (d10ResponseParser.ResponseType == 0x00FF8E72) {
					d10ResponseParser = doD10(0x00FF8A7E, true, d10Response); // yazdir iste
				}
			}

			// Each 0x00FF8A73 reply is followed by another read with nothing sent, until a
			// different reply type arrives.
			while (d10ResponseParser.ResponseType == 0x00FF8A73) {
				d10ResponseParser = doD10(0, false, d10Response);
			}

			// Reached only when the whole flow completes; the next call compares against this
			// value to detect a repeated sale.
			D10Bootstrapper.LastRrn = PaymentReq.getIstekReferansNumarasi();
		} catch (D10Exception de) {
			D10LogUtil.log.info("DoD10Operation D10Exception: " + de.errorCode + " (" + de.errorMsg + ")");
			// An EOT from the device is not rethrown; the caller sees a normal return with
			// LastResponseStatus -7.
			if (de.errorCode == 5) {
				D10LogUtil.log.info("EOT Alindi");
				LastResponseStatus = -7;
			} else {
				SendEotExtendedPayment(PaymentReq, d10Response);
				throw de;
			}
		} catch (Exception e) {
			D10LogUtil.log.error("DoD10Operation Error", e);
			SendEotExtendedPayment(PaymentReq, d10Response);
			throw e;
		}
	}

	private D10ResponseParser doD10(int mainTag, boolean sendCurrentData, D10Response d10Response) throws Exception {
		int AckTimeout = D10Configuration.AckTimeout;
		return doD10(mainTag, sendCurrentData, d10Response, AckTimeout);
	}

	/**
	 * When sendCurrentData is false, nothing is built or sent, and the call only waits for and
	 * reads the next message.
	 */
	private D10ResponseParser doD10(int mainTag, boolean sendCurrentData, D10Response d10Response, int AckTimeout)
			throws Exception {
		D10LogUtil.StepLog("doD10");
		if (sendCurrentData)
			PrepareD10Msg(mainTag);

		// The database record is written before the save request is sent. It uses acquirer, batch
		// and STAN values taken from the payment data list that earlier replies filled.
		if (mainTag == 0x00FF8A7B) {
			D10 dbRecord = new D10();
			dbRecord.Tarih = new Date();
			dbRecord.ACQUIRER_ID = ParseFunctions.GetValFromPaymentDataList(0x00DFEE06,
					d10Response.getPaymentDataList());
			dbRecord.BATCH_NO = ParseFunctions.GetValFromPaymentDataList(0x00DFEE0A, d10Response.getPaymentDataList());
			dbRecord.STAN_NO = ParseFunctions.GetValFromPaymentDataList(0x00DFEE0B, d10Response.getPaymentDataList());
			dbRecord.RequestReferenceNumber = PaymentReq.getIstekReferansNumarasi();
			dbRecord.PaymentDataList = Utilities.toString((Serializable) d10Response.getPaymentDataList());
			D10DbOperations.AddD10Operation(dbRecord);
		}

		byte[] resp = d10Protocol.SendReceiveD10Message(mainTag, sendCurrentData, d10Response, AckTimeout);
		D10ResponseParser d10ResponseParser = new D10ResponseParser(resp, mainTag, PaymentReq, d10Response);
		// D10Protocol returns null for these two tags, so parsing is skipped for them.
		if ((mainTag != 0x00FF8A76) && (mainTag != 4)) {
			d10ResponseParser.parseData();
		}
		return d10ResponseParser;
	}

	// gelişmiş ödeme bitir adımında hata olursa EOT gönderilir
	private void SendEotExtendedPayment(D10Request PaymentReq, D10Response d10Response) {
		try {
			// Only the extended-payment finish step gets an EOT. Any error while sending it is
			// logged and swallowed, so the caller still receives the original exception.
			if ("gelismisodeme".equalsIgnoreCase(PaymentReq.getIslemTipi())
					&& ("odemebitir".equalsIgnoreCase(PaymentReq.getGelismisOdemeAdimi()))) {
				D10LogUtil.log.error("unexcpected sending eot");
				doD10(4, true, d10Response);
			}
		} catch (Exception ex) {
			D10LogUtil.log.error("Error while sending eot ", ex);
		}
	}

	/**
	 * Checks run in this order: the reference number is required (code 9), its existence is looked
	 * up, the request is replaced by its converted form, sales amounts are validated, and an
	 * operation of type 0x00FF8A72 with an already stored reference number fails with code 10.
	 */
	public void doPreChecks() throws Exception {
		if (StringHelper.IsNullOrEmpty(PaymentReq.getIstekReferansNumarasi())) {
			throw new D10Exception(9,
					"istek referans numarasi bos olmamali");
		}
		PaymentReq.rrnExist = D10DbOperations.IsRequestReferenceNumberExist(PaymentReq.getIstekReferansNumarasi());
		PaymentReq = Utilities.ConvertD10RequestFields(PaymentReq);
		if (PaymentReq.isSale) {
			if (!StringHelper.IsNullOrEmpty(PaymentReq.getTutar())) {
				tutarControl();
			} else {
				// A sale with no amount is rejected only when the type is not gelismisodeme and
				// the step is not odemebitir at the same time.
				if (!"gelismisodeme".equalsIgnoreCase(PaymentReq.getIslemTipi())
						&& !"odemebitir".equalsIgnoreCase(PaymentReq.getGelismisOdemeAdimi())) {

					throw new D10Exception(16,
							"tutar alan\u0131 zorunludur");
				}
			}
		}
		if ((PaymentReq.OperationType == 0x00FF8A72) && PaymentReq.rrnExist)
			throw new D10Exception(10);
	}

	private void tutarControl() throws Exception {
		if (StringHelper.IsNullOrEmpty(PaymentReq.getTutar())) {
			throw new D10Exception(16);
		}
		// Dots become commas first, so "12.50" and "12,50" are checked the same way.
		if (PaymentReq.getTutar().contains(".")) {
			PaymentReq.setTutar(PaymentReq.getTutar().replace(".", ","));
		}
		if (PaymentReq.getTutar().contains(",")) {
			if (StringUtils.countMatches(PaymentReq.getTutar(), ',') <= 1) {
				String[] tutarKurusField = PaymentReq.getTutar().split(",");
				// Example: "12,50" splits into "12" and "50", is at most 12 characters and is not
				// negative, so it passes. "12,5", "1,2,3" or "1250" fail with code 4.
				if (tutarKurusField.length != 2 || tutarKurusField[1].length() != 2 || PaymentReq.getTutar().length() > 12
						|| PaymentReq.getTutar().startsWith("-")) {
					throw new D10Exception(4,
							"tutar format hatas\u0131 " + PaymentReq.getTutar());
				}
				DecimalFormat df = new DecimalFormat();
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator(',');
				df.setDecimalFormatSymbols(symbols);
				df.setGroupingUsed(false);
				Number val = df.parse(PaymentReq.getTutar());
				// With grouping off and a comma separator, "0,00" parses to 0 and is rejected,
				// while "0,01" passes.
				if (val.doubleValue() < 0.01d) {
					throw new D10Exception(4);
				}
			} else {
				throw new D10Exception(4,
						"tutar format hatas\u0131 " + PaymentReq.getTutar());
			}
		} else {
			throw new D10Exception(4,
					"tutar format hatas\u0131 " + PaymentReq.getTutar());
		}
	}

	public void PrepareD10Msg(int mainTag) throws Exception {
		// Resetting first keeps tags from an earlier message out of this one.
		d10Protocol.ClearBuffers();
		RequiredMessage[] requiredTags = null;
		requiredTags = TagInfo.AllRequiredMessagesForPaymentOps.get(mainTag);
		byte[] tagBin = Utilities.Tag2Bin(mainTag);
		String tagDesc = ParseFunctions.ParseTagText(mainTag);
		D10LogUtil.log.info("PrepareMsg: " + Hex.encodeHexString(tagBin) + " " + tagDesc);
		// handle required tags
		for (RequiredMessage tag : requiredTags) {
			// dahili konfigürasyon çağrısında bazı tag'ler gönderilmez
			if (mainTag == 0x00FF8A70 && PaymentReq.IsInternalConfigCall) {
				if (tag.tag == 0x00DFF224)
					continue;
				if (tag.tag == 0x00DFEE06 && !D10Configuration.SendAcquirerIdOnInternalConfigMsg)
					continue;
			}
			TagInfo_st tagInfo = TagInfo.GetTagInfo(tag.tag);
			if (tagInfo == null) {
				// A required tag with no TagInfo entry fails with code 96 before anything is sent.
				throw new D10Exception(96, "unknown tag: " + tag.tag);
			}
			Object fieldVal = D10RequestTagValueConverter.GetObjFromTag(PaymentReq, tag.tag);
			byte[] data = D10RequestTagValueConverter.D10RequestField2BinValue(PaymentReq, tagInfo, fieldVal);
			// A field that converts to null is left out of the message.
			if (data != null) {
				d10Protocol.AddTag(tagInfo, data);
			}
		}
	}

	/**
	 * Errors are only logged, so a failed EOT does not stop the ACK retry loop.
	 */
	private void SendEot() {
		try {
			D10LogUtil.log.info("Send Eot");
			PosCom.getInstance().posCom.Send(new byte[] { 4 });
		} catch (Exception ex) {
			D10LogUtil.log.error("Send Eot Error", ex);
		}
	}
}
