/*
 * Runs one D10 device operation for a request and turns its outcome into a D10Response that
 * carries a numeric result code. D10OperationMethod copies request settings into static
 * D10Bootstrapper fields, boots, and lets D10MsgGenerator fill the response. It then checks the
 * last received response tag, the response code and the kaydet flags according to the transaction
 * type, and throws D10Exception with a result code when a check fails. Caught failures become a
 * Result, which CheckFinancialStatus may replace for operation type 16747122. Every path ends in
 * formatResponse, which attaches parsed values to known payment data tags, merges receipt blocks
 * per slip type into parsed lines, and sets a response type text.
 */
package api;

import apiresources.D10Request;
import apiresources.D10Response;
import apiresources.GunSonuBilgi;
import apiresources.ParsedSlipLine;
import apiresources.PaymentDataList;
import apiresources.Result;
import apiresources.SlipInfo;

import comm.CancellableStreamReader;
import comm.PosCom;

import d10.D10Bootstrapper;
import d10.D10Exception;
import d10.D10LogUtil;
import d10.D10MsgGenerator;
import d10.ErrorCodes;
import d10.ParseFunctions;
import d10.constants.TagsOfFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

import utils.ApiConstants;
import utils.StringHelper;
import utils.Utilities;

public class D10Integration {
    /**
     * Exceptions raised inside are caught, so the caller learns about failure from the Result code
     * and the payment completed flag rather than from a thrown exception.
     */
    public static D10Response D10OperationMethod(D10Request req) {
        D10LogUtil.StepLog("D10OperationMethod");

        // Both lists start empty and payment completed starts false, so a run that fails early
        // still returns non-null lists and reports no completed payment.
        D10Response resp = new D10Response();
        resp.setResult(new Result());
        resp.setPaymentDataList(new ArrayList<PaymentDataList>());
        resp.setReceiptInfo(new ArrayList<SlipInfo>());
        resp.setPaymentCompleted(false);

        // Created outside the try so that both catch blocks can hand it to CheckFinancialStatus.
        D10MsgGenerator op = new D10MsgGenerator(req);
        try {
            // These fields are static, so they hold only the values of the latest call; they are
            // assigned before Boot() and DoD10Operation run.
            D10Bootstrapper.CurrentTxnType = req.getIslemTipi();
            D10Bootstrapper.CurrentRrn = req.getIstekReferansNumarasi();
            D10Bootstrapper.CurrPosDurumBilgilendirmeGondersinMi = req.getDurumMesajlariAlinsin();
            D10Bootstrapper.CurrBilgiSorguIcindePuanGonderilsinMi = req.getGelismisOdemedePuanBilgileriAlinsin();
            D10Bootstrapper.CurrGelismisOdemeAdimi=req.getGelismisOdemeAdimi();
            D10Bootstrapper.PaymentRequest=req;
            D10Bootstrapper.Boot();
            op.DoD10Operation(resp);

            // The expected reply tag is the request's operation type plus 1024, so operation type
            // 16747122 expects tag 16748146.
            int expectedRespTag = 1024 + req.OperationType;
            
            // For operation type 16748153 with sale type belbimkartokuma and command data present,
            // the expected tag becomes 16747129, which is 16748153 minus 1024 rather than plus.
            if (req.OperationType == 16748153 && "belbimkartokuma".equalsIgnoreCase(req.getSatisTipi()) && !StringHelper.IsNullOrEmpty(req.BelbimCommandData)) {
                expectedRespTag = 16747129;
            }
            
            
            // Without command data, the operation counts as done and succeeded whatever came back:
            // the kaydet flags are set as if the exchange finished, and the expected tag is copied
            // from the last received tag so that the mismatch check further down cannot fail. The
            // single byte 4 is sent and any pending read is cancelled.
            if (req.OperationType == 16748153 && "belbimkartokuma".equalsIgnoreCase(req.getSatisTipi()) && StringHelper.IsNullOrEmpty(req.BelbimCommandData)) {
                   
                resp.setPaymentCompleted(true);   
                expectedRespTag = resp.lastReceivedResonseTag;
                resp.kaydetIstekYollandi = true;
                resp.kaydetCevapAlindi = true;
                resp.kaydetCevapDahiliHataKodu = 0;
                resp.setResult(new Result(0));
                PosCom.getInstance().posCom.Send(new byte[] { 4 });
                CancellableStreamReader.cancelRead();
            }
            // Payment-style flows are checked by response code rather than by reply tag: plain
            // odeme, gelismisodeme at its odemebitir step, or any response marked contactless.
            if (("odeme".equalsIgnoreCase(req.getIslemTipi())|| ("gelismisodeme".equalsIgnoreCase(req.getIslemTipi())&&"odemebitir".equalsIgnoreCase(req.getGelismisOdemeAdimi())))|| (resp.isContactless)) {

                // A last reply tag of 16747129 or 16748159 skips every payment check, and payment
                // completed stays false unless set earlier.
                if ((resp.lastReceivedResonseTag == 16747129) || resp.lastReceivedResonseTag == 16748159 )
                        {
                    // these response tags need no payment result check
                } else {

                    resp.setPaymentCompleted(true);
                    // An empty response code is turned into a result code from the generator's
                    // last status: -7 gives 5, -6 gives 7, -3 gives 20, -8 gives 6, and any other
                    // status gives 3.
                    if( "".equals(resp.cevapKodu))
                    {
                        D10LogUtil.log.info("Case 1");
                        D10LogUtil.log.info("LastResponseStatus: " + op.LastResponseStatus);
                        if(op.LastResponseStatus==-7)
                        {
                            D10LogUtil.log.info("EotError");
                            throw  new D10Exception(5, ErrorCodes.ResultDesc.get(5));
                        }
                        if(op.LastResponseStatus==-6)
                        {
                            D10LogUtil.log.info("MsgTimeoutError");
                            throw  new D10Exception(7, ErrorCodes.ResultDesc.get(7));
                        }
                        if(op.LastResponseStatus==-3)
                        {
                            D10LogUtil.log.info("FrameError");
                            throw  new D10Exception(20, ErrorCodes.ResultDesc.get(20));
                        }
                        if(op.LastResponseStatus==-8)
                        {
                            D10LogUtil.log.info("AckTimeoutError");
                            throw  new D10Exception(6, ErrorCodes.ResultDesc.get(6));
                        }
                        throw  new D10Exception(3, "\u00d6deme Ak\u0131\u015f\u0131 Tamamlanamad\u0131");
                    }
                       else if ("00".equals(resp.cevapKodu) || "08".equals(resp.cevapKodu) || "11".equals(resp.cevapKodu)) {
                        if (!resp.kaydetIstekYollandi) {
                            throw new D10Exception(3, "odeme akisi tamamlanamadi");
                        }

                        if (!resp.kaydetCevapAlindi) {
                            throw new D10Exception(12, "ddeme akisi  tamamlanamadi");
                        }
                    } else {
                        throw new D10Exception(8, "Banka \u00d6demeyi Onaylamad\u0131");
                    }
                }
            } else if(("gelismisodeme".equalsIgnoreCase(req.getIslemTipi())&&"odemebaslat".equalsIgnoreCase(req.getGelismisOdemeAdimi()))&& (!resp.isContactless)) {
                    if ((resp.isContactless || resp.lastReceivedResonseTag == 16748159) || resp.bilgiSorguGeldi) {
                        // payment start step completed
                    } else {
                        throw new D10Exception(3, "odeme akisi tamamlanamadi");
                    }
                
            } else if (expectedRespTag != resp.lastReceivedResonseTag) {

                
                if(!"bakimbaslat".equalsIgnoreCase(req.getIslemTipi())) {
                    D10LogUtil.log.info("Case 2");
                    D10LogUtil.log.info("LastResponseStatus: " + op.LastResponseStatus);
                    if(op.LastResponseStatus==-7)
                    {
                        D10LogUtil.log.info("EotError");
                        throw  new D10Exception(5, ErrorCodes.ResultDesc.get(5));
                    }
                    if(op.LastResponseStatus==-6)
                    {
                        D10LogUtil.log.info("MsgTimeoutError");
                        throw  new D10Exception(7, ErrorCodes.ResultDesc.get(7));
                    }
                    if(op.LastResponseStatus==-3)
                    {
                        D10LogUtil.log.info("FrameError");
                        throw  new D10Exception(20, ErrorCodes.ResultDesc.get(20));
                    }
                    if(op.LastResponseStatus==-8)
                    {
                        D10LogUtil.log.info("AckTimeoutError");
                        throw  new D10Exception(6, ErrorCodes.ResultDesc.get(6));
                    }
                    throw new D10Exception(3, "Akis Tamamlanamadi");
                }
            }
            if ("islemsorgu".equalsIgnoreCase(req.getIslemTipi()) || "eknusha".equalsIgnoreCase(req.getIslemTipi())) {
                // Entries restored from the stored record are appended, leaving out tag 14675497,
                // so the check below sees only the 14675497 entries that were already in the
                // response.
                if (req.d10Record != null) {

                    List<PaymentDataList> paymentDataList = (List<PaymentDataList>) Utilities.fromString(req.d10Record.PaymentDataList);
                    
                    for (PaymentDataList data : paymentDataList) {
                        if(Utilities.Bin2Int(Hex.decodeHex(data.getTag())) != 14675497 )
                        {
                            resp.getPaymentDataList().add(data);
                       }
                    }
                }
                String dahiliHataKoduValue = "";
                // When several entries carry tag 14675497, the last one wins; when none does, the
                // value stays empty and the check below throws 14.
                for (PaymentDataList data : resp.getPaymentDataList()) {
                    if (Utilities.Bin2Int(Hex.decodeHex(data.getTag())) == 14675497) {

                        dahiliHataKoduValue = data.getValue();
                    }
                }
                // Only 0000 and 0042 are accepted; any other value, including empty, fails with
                // 14.
                if (!"0000".equals(dahiliHataKoduValue) && !"0042".equals(dahiliHataKoduValue)) {

                    throw new D10Exception(14, "unexpected quert result " + dahiliHataKoduValue);
                }
            }
            if ("teknikiptal".equalsIgnoreCase(req.getIslemTipi())) {
                // Set before the checks, but both catch blocks reset it to false, so it stays true
                // only if the reversal succeeds.
                resp.setPaymentCompleted(true);
                String dahiliHataKoduValue = "";
                for (PaymentDataList data : resp.getPaymentDataList()) {
                    if (Utilities.Bin2Int(Hex.decodeHex(data.getTag())) == 14675497) {
                        dahiliHataKoduValue = data.getValue();
                    }
                }
                if (StringHelper.IsNullOrEmpty(dahiliHataKoduValue)) {
                    throw new D10Exception(18, "unexpected reversal response result " + dahiliHataKoduValue);
                }
                // The value must parse as an integer: a value such as 0042 parses to 42 and fails
                // with 18, while a non-numeric value throws NumberFormatException, which the
                // generic catch turns into 96.
                int dahiliHataKodu = Integer.parseInt(dahiliHataKoduValue);
                if (dahiliHataKodu != 0 ) {
                    throw new D10Exception(18, "unexpected reversal response result " + dahiliHataKoduValue);
                }
            }
            if(("odeme".equalsIgnoreCase(req.getIslemTipi())|| ("gelismisodeme".equalsIgnoreCase(req.getIslemTipi())&&"odemebitir".equalsIgnoreCase(req.getGelismisOdemeAdimi())))|| (resp.isContactless) )
            {
                // Only a kaydet reply with a nonzero internal error code gives 8; every other
                // outcome that reaches this point gives 0.
                if(resp.kaydetIstekYollandi && resp.kaydetCevapAlindi && (resp.kaydetCevapDahiliHataKodu != 0 )){
                    resp.setResult(new Result(8));
                }
                else if(resp.kaydetIstekYollandi && resp.kaydetCevapAlindi && !resp.yazdirIstekYollandi){
                    resp.setResult(new Result(0));
                }
                else{
                    resp.setResult(new Result(0));
                }
            } else {
                resp.setResult(new Result(0));
            }
        } catch (D10Exception e) {
            D10LogUtil.log.info("D10OperationMethod - D10Exception: " + e.errorCode + " (" + e.errorMsg + ")");
            resp.setPaymentCompleted(false);
            resp.setResult(new Result(e.errorCode));
            // The error code set just before can be replaced here when the kaydet exchange had
            // already started.
            CheckFinancialStatus(op, resp);
        } catch (Exception e) {
            D10LogUtil.log.error("D10OperationMethod Error", e);
            resp.setPaymentCompleted(false);
            // Any other exception is reported as 96.
            resp.setResult(new Result(96));
            CheckFinancialStatus(op, resp);
        } finally {
            // Runs on success and on failure; formatResponse catches Throwable itself, so it
            // cannot replace the result set above.
            formatResponse(resp);
        }

        return resp;
    }

    private static void formatResponse(D10Response resp) {
        boolean gunSonuRaporuMu = false;

        try {
            if (resp != null && resp.getPaymentDataList() != null && resp.getPaymentDataList().size() > 0) {
                int iTag = 0;
                for (int i = 0; i < resp.getPaymentDataList().size(); i++) {
                    // Tags are hex strings; a tag that does not parse throws, which the outer
                    // catch absorbs, and that skips the rest of the formatting, including receipts
                    // and response type.
                    iTag = Integer.parseInt(resp.getPaymentDataList().get(i).getTag(), 16);

                    switch (iTag) {
                        case 14675497: {
                            resp.getPaymentDataList().get(i).setParsedValue(ParseFunctions.ParseDahiliHataKodu(resp.getPaymentDataList().get(i).getValue()));
                            break;
                        }
                        case 14675213: {
                            resp.getPaymentDataList().get(i).setParsedValue(GunSonuBilgi.GetGunsonuList(resp.getPaymentDataList().get(i).getValue()));
                            gunSonuRaporuMu = true;
                            break;
                        }
                        case 14675211: {
                            resp.getPaymentDataList().get(i).setParsedValue(ParseFunctions.ParsePuanBilgi(resp.getPaymentDataList().get(i).getValue()));
                            break;
                        }
                        case 14675215: {
                            // This tag takes the response's own bank list as its parsed value
                            // instead of decoding the entry's value.
                            resp.getPaymentDataList().get(i).setParsedValue(resp.bankList);
                            break;
                        }
                        case 14675524: {
                            resp.getPaymentDataList().get(i).setParsedValue(ApiConstants.GetUygulamaAkisBilgisi(resp.getPaymentDataList().get(i).getValue()));
                            break;
                        }
                        case 14675230: {
                            // This tag is parsed only when the last received reply tag is
                            // 16748152; otherwise its parsed value is left unset.
                            if (resp.lastReceivedResonseTag == 16748152) {
                                resp.getPaymentDataList().get(i).setParsedValue(ParseFunctions.ParseSerbestEsnekVeri(resp.getPaymentDataList().get(i).getValue()));
                            }
                            break;
                        }
                    }
                }
            }
            if (resp != null && resp.getReceiptInfo() != null && resp.getReceiptInfo().size() > 0) {
                List<SlipInfo> concatedSlipBlocks = new ArrayList<SlipInfo>();
                // Receipt blocks are grouped by slip type. The merged groups come out in HashMap
                // iteration order, not in the order the blocks arrived.
                Map<Integer, List<SlipInfo>> slipGroups = new HashMap<Integer, List<SlipInfo>>();

                for (SlipInfo slip : resp.getReceiptInfo()) {
                    if (slipGroups.containsKey(slip.getType())) {
                        slipGroups.get(slip.getType()).add(slip);
                    } else {
                        List<SlipInfo> groupedSlips = new ArrayList<SlipInfo>();
                        groupedSlips.add(slip);

                        slipGroups.put(slip.getType(), groupedSlips);
                    }
                }

                for (List<SlipInfo> slipGroup : slipGroups.values()) {


                    SlipInfo slipInfo = new SlipInfo();
                    slipInfo.setType(slipGroup.get(0).getType());

                    List<ParsedSlipLine> slipLines = new ArrayList<ParsedSlipLine>();
                    // Blocks are put in blockNo order before merging, unless a 14675213 entry was
                    // seen above, in which case they are joined in arrival order.
                    if (!gunSonuRaporuMu) {
                        Collections.sort(slipGroup, new Comparator<SlipInfo>() {
                            @Override
                            public int compare(SlipInfo l, SlipInfo r) {
                                return (l.blockNo > r.blockNo ? 1 : (l.blockNo < r.blockNo ? -1 : 0));
                            }
                        });
                    }

                    for (SlipInfo slip : slipGroup) {
                        // The first block's data is taken as it is, and later blocks are appended
                        // to it.
                        if (StringHelper.IsNullOrEmpty(slipInfo.getSlipData())) {
                            slipInfo.setSlipData(slip.getSlipData());
                        } else {
                            slipInfo.setSlipData(slipInfo.getSlipData() + slip.getSlipData());
                        }
                    }

                    ParsedSlipLine slipLine;
                    int idx = 0;
                    int rowNumber = 0;
                    int slipDataLen = slipInfo.getSlipData().length();

                    // Each line is a hex-encoded record: two hex digits for format, two for order,
                    // two for length, then length times two hex digits of data. For example,
                    // 010203414243 gives format 1, order 2, length 3, data 414243, and idx moves
                    // forward by 12.
                    while (idx < slipDataLen) {
                        slipLine = new ParsedSlipLine();

                        try {
                            slipLine.setLineIndex(rowNumber);
                            slipLine.setFormat(Integer.parseInt(slipInfo.getSlipData().substring(idx, idx + 2), 16)); // format

                            idx += 2;
                            slipLine.setOrder(Integer.parseInt(slipInfo.getSlipData().substring(idx, idx + 2), 16)); //align

                            idx += 2;
                            slipLine.setLength(Integer.parseInt(slipInfo.getSlipData().substring(idx, idx + 2), 16)); //len

                            idx += 2;
                            slipLine.setData(slipInfo.getSlipData().substring(idx, idx + slipLine.getLength() * 2)); //data

                            idx += slipLine.getLength() * 2;
                            
                            
                           
                            slipLine.setDecodedData(Utilities.D10Bin2Str(Hex.decodeHex(slipLine.getData())));

                            slipLines.add(slipLine);

                            rowNumber++;
                        } catch (Exception e) {
                            D10LogUtil.log.warn("slip line parse error", e);
                            // the remaining data cannot be parsed
                            break;
                        }
                    }

                    slipInfo.setParsedSlipLines(slipLines);
                    concatedSlipBlocks.add(slipInfo);
                }

                // The original block list is replaced by one merged entry per slip type.
                resp.setReceiptInfo(concatedSlipBlocks);
            }

            // A reply tag without an entry in the table leaves the response type unchanged.
            if (TagsOfFields.tagTexts.containsKey(resp.lastReceivedResonseTag)) {
                resp.setResponseType(TagsOfFields.tagTexts.get(resp.lastReceivedResonseTag));
            }
        } catch (Throwable e) {
            D10LogUtil.log.warn("unexpected while formatting reponse", e);
        }
    }

    /**
     * Applies only to operation type 16747122. Once the kaydet request was sent, the result
     * depends on whether its reply arrived: no reply gives 12, a reply gives 0 whatever error was
     * thrown, or 8 when the reply carries a nonzero internal error code.
     */
    private static void CheckFinancialStatus(D10MsgGenerator op, D10Response resp) {
        if (op.PaymentReq.OperationType == 16747122) {
            if (resp.kaydetIstekYollandi && !resp.kaydetCevapAlindi) {
                resp.setResult(new Result(12));
            }
            if (resp.kaydetIstekYollandi && resp.kaydetCevapAlindi && !resp.yazdirIstekYollandi) {
                resp.setResult(new Result(0));
            }
            if (resp.kaydetIstekYollandi && resp.kaydetCevapAlindi && resp.yazdirIstekYollandi) {
                resp.setResult(new Result(0));
            }
            // This check comes last, so a nonzero internal error code in the kaydet reply
            // overrides the 0 set by the two checks above it.
            if (resp.kaydetIstekYollandi && resp.kaydetCevapAlindi && resp.kaydetCevapDahiliHataKodu != 0) {
                resp.setResult(new Result(8));
            }
        }
    }
}
