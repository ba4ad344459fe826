/*
 * Holds the static tables that describe a tag-based message format: for each message type, which
 * tags a message of that type carries, and for each tag, its length bounds, pad value, padding
 * style and value type. Message-type codes key AllRequiredMessagesForPaymentOps, whose values are
 * the RequiredMessage arrays declared first. The tags inside those arrays can then be looked up
 * one at a time through GetTagInfo, which scans TagInfos in order. All of this state is public
 * static and is built once, in textual order, while the class is initialized, so the arrays must
 * be declared before the map that refers to them. GetTagInfo returns null for any tag that has no
 * TagInfos entry.
 */
package d10.constants;

import java.util.HashMap;

/**
 * Has no instance state; every member is static and is used through the class name.
 */
public class TagInfo {


	/**
	 * Tag list for the payment request, stored under key 16747122 in the map below. Only
	 * TRN_SEQ_NO and DIGIT use the one-argument constructor; every other entry passes
	 * Boolean.FALSE. That flag is the only thing that tells the two kinds of entry apart, so keep
	 * it unchanged when moving an entry between lists.
	 */
	public static RequiredMessage[] paymentRequestReqiredMsgTags = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675458 , Boolean.FALSE),  // TRX_TYPE
		new RequiredMessage(14675470 , Boolean.FALSE),  // AMOUNT
		new RequiredMessage(14675462 , Boolean.FALSE),  // ACQUIRER_ID
		new RequiredMessage(14675463 , Boolean.FALSE),  // ISSUER_ID
		new RequiredMessage(14675485 , Boolean.FALSE),  // AUTH_CODE
		new RequiredMessage(14675504 , Boolean.FALSE),  // REF_NO
		new RequiredMessage(14675473 , Boolean.FALSE),  // TRX_DATE
		new RequiredMessage(14675474 , Boolean.FALSE),  // TRX_TIME
		new RequiredMessage(14675464 , Boolean.FALSE),  // MERCANT_ID
		new RequiredMessage(14675465 , Boolean.FALSE),  // TERMINAL_ID
		new RequiredMessage(14675468 , Boolean.FALSE),  // CURRENCY
		new RequiredMessage(14675475 , Boolean.FALSE),  // INS_COUNT
		new RequiredMessage(14675469),                  // DIGIT
		new RequiredMessage(14675466, Boolean.FALSE),   // BATCH_NO
		new RequiredMessage(14675467, Boolean.FALSE),   // STAN_NO
		new RequiredMessage(14676497, Boolean.FALSE),   // HariciReferansNo
		new RequiredMessage(14676498, Boolean.FALSE),   // HariciIsyeriNo
		new RequiredMessage(14676484, Boolean.FALSE),   // KurumKodu
		new RequiredMessage(14676485, Boolean.FALSE),   // AltIslemTipi
		new RequiredMessage(14676502, Boolean.FALSE),   // ProfitCenter
		new RequiredMessage(14676503, Boolean.FALSE),   // HariciIslemIsmi
		new RequiredMessage(14676521 , Boolean.FALSE),  // HariciKurumKodu
		new RequiredMessage(14676488, Boolean.FALSE),   // SaticiIbanNumarasi
		new RequiredMessage(14676489, Boolean.FALSE),   // SaticiUnvanBilgisi
		new RequiredMessage(14675507, Boolean.FALSE)    // Orjinal Islem Tutari
	};
	/**
	 * Tag list for the payment response, under key 16748146. Most entries here use the
	 * one-argument form, and only ten pass Boolean.FALSE: REF_NO, INTERNAL_ERR_CODE, CARD_TYPE,
	 * TRX_OUT_MSG, INS_COUNT, CURRENCY, DIGIT, DISCNT_INFO, BONUS_INFO and the last entry. The
	 * same tag can carry a different flag in different lists. For example, AMOUNT passes
	 * Boolean.FALSE in the request list but uses the one-argument form here.
	 */
	public static RequiredMessage[] paymentResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675504, Boolean.FALSE),   // REF_NO
		new RequiredMessage(14675485),                  // AUTH_CODE
		new RequiredMessage(14675497 , Boolean.FALSE),  // INTERNAL_ERR_CODE
		new RequiredMessage(14675470),                  // AMOUNT
		new RequiredMessage(14675545),                  // POSEM
		new RequiredMessage(14675458),                  // TRX_TYPE
		new RequiredMessage(14675462),                  // ACQUIRER_ID
		new RequiredMessage(14675463),                  // ISSUER_ID
		new RequiredMessage(14675464),                  // MERCANT_ID
		new RequiredMessage(14675465),                  // TERMINAL_ID
		new RequiredMessage(14675466),                  // BATCH_NO
		new RequiredMessage(14675467),                  // STAN_NO
		new RequiredMessage(14675473),                  // TRX_DATE
		new RequiredMessage(14675474),                  // TRX_TIME
		new RequiredMessage(14675472),                  // CARD_NO
		new RequiredMessage(14675471, Boolean.FALSE),   // CARD_TYPE
		new RequiredMessage(14675496, Boolean.FALSE),   // TRX_OUT_MSG
		new RequiredMessage(14675475, Boolean.FALSE),   // INS_COUNT
		new RequiredMessage(14675468, Boolean.FALSE),   // CURRENCY
		new RequiredMessage(14675469, Boolean.FALSE),   // DIGIT
		new RequiredMessage(14675212, Boolean.FALSE),   // DISCNT_INFO
		new RequiredMessage(14675211, Boolean.FALSE),   // BONUS_INFO
		new RequiredMessage(14675494),                  // RESP_CODE
		new RequiredMessage(14676514 , Boolean.FALSE)   // Imza Satiri
	};
	/**
	 * Save request, under key 16747131. It has four one-argument entries: TRN_SEQ_NO, then
	 * BATCH_NO, STAN_NO and ACQUIRER_ID. The comma after the last element is legal Java and adds
	 * no element.
	 */
	public static RequiredMessage[] saveRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675466),  // BATCH_NO
		new RequiredMessage(14675467),  // STAN_NO
		new RequiredMessage(14675462),  // ACQUIRER_ID
	};
	/**
	 * Save response, under key 16748155. The same two-entry shape, TRN_SEQ_NO plus
	 * INTERNAL_ERR_CODE both in the one-argument form, is repeated as separate arrays for the
	 * print, extraslip, configuration, processquery and reverse responses. They are distinct array
	 * objects, so editing one leaves the others unchanged.
	 */
	public static RequiredMessage[] saveResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675497)   // INTERNAL_ERR_CODE
	};
	/**
	 * Print request, under key 16747134, with both entries in the one-argument form.
	 * settlementRequestReqiredMsgTags lists the same two tags but passes Boolean.FALSE for
	 * ACQUIRER_ID.
	 */
	public static RequiredMessage[] printRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675462)   // ACQUIRER_ID
	};
	public static RequiredMessage[] printResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675497)   // INTERNAL_ERR_CODE
	};
	/**
	 * Stored under key 16747123. The map has no response array for this type, so only the request
	 * side has an entry. SLIP_BLOCK uses the one-argument form, while SLIP_TYPE and SLIP_BLOCK_NO
	 * pass Boolean.FALSE.
	 */
	public static RequiredMessage[] printerprintRequestReqiredMsgTags = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675486, Boolean.FALSE),   // SLIP_TYPE
		new RequiredMessage(14675488, Boolean.FALSE),   // SLIP_BLOCK_NO
		new RequiredMessage(14675489)                   // SLIP_BLOCK
	};
	/**
	 * Info query request, under key 16747129. Only TRN_SEQ_NO and INFO_QRY_TYPE use the
	 * one-argument form; the other eleven entries pass Boolean.FALSE, including Esnek Veri, which
	 * is a one-argument entry in the SerbestMesaj arrays.
	 */
	public static RequiredMessage[] infoqueryRequestReqiredMsgTags = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675544),                  // INFO_QRY_TYPE
		new RequiredMessage(14675462, Boolean.FALSE),   // ACQUIRER_ID
		new RequiredMessage(14675463, Boolean.FALSE),   // ISSUER_ID
		new RequiredMessage(14675540, Boolean.FALSE),   // Kart Prefix
		new RequiredMessage(14675214, Boolean.FALSE),   // TRX_TYPE_LIST
		new RequiredMessage(14675211, Boolean.FALSE),   // BONUS_INFO
		new RequiredMessage(14675559, Boolean.FALSE),   // Loyalty Kart Numarasi
		new RequiredMessage(14675560, Boolean.FALSE),   // Loyalty Kart Track2
		new RequiredMessage(14675569, Boolean.FALSE),   // Loyalty Kart Markasi
		new RequiredMessage(14676512, Boolean.FALSE),   // Belbim RequestData
		new RequiredMessage(14676485, Boolean.FALSE),   // AltIslemTipi
		new RequiredMessage(14675230, Boolean.FALSE)    // Esnek Veri
	};
	/**
	 * Info query response, under key 16748153. Every entry after TRN_SEQ_NO passes Boolean.FALSE.
	 * BONUS_CHOOSE_INFO, TAG_TELEFON_NO and the last entry appear in no other list.
	 */
	public static RequiredMessage[] infoqueryResponseReqiredMsgTags = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675458, Boolean.FALSE),   // TRX_TYPE
		new RequiredMessage(14675475, Boolean.FALSE),   // INS_COUNT
		new RequiredMessage(14675470, Boolean.FALSE),   // AMOUNT
		new RequiredMessage(14675211, Boolean.FALSE),   // BONUS_INFO
		new RequiredMessage(14675227, Boolean.FALSE),   // BONUS_CHOOSE_INFO
		new RequiredMessage(14675212, Boolean.FALSE),   // DISCNT_INFO
		new RequiredMessage(14675540, Boolean.FALSE),   // Kart Prefix
		new RequiredMessage(14676513, Boolean.FALSE),   // TAG_TELEFON_NO
		new RequiredMessage(14676505, Boolean.FALSE)    // Belbim CommandData
	};
	/**
	 * Extraslip request, under key 16747124. The first five entries use the one-argument form and
	 * the rest pass Boolean.FALSE. It matches processqueryRequestReqiredMsgTags entry for entry,
	 * flags included, except that it adds SLIP_TYPE.
	 */
	public static RequiredMessage[] extraslipRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675486),                  // SLIP_TYPE
		new RequiredMessage(14675466),                  // BATCH_NO
		new RequiredMessage(14675467),                  // STAN_NO
		new RequiredMessage(14675462),                  // ACQUIRER_ID
		new RequiredMessage(14675464, Boolean.FALSE),   // MERCANT_ID
		new RequiredMessage(14675465, Boolean.FALSE),   // TERMINAL_ID
		new RequiredMessage(14676485, Boolean.FALSE),   // AltIslemTipi
		new RequiredMessage(14675504, Boolean.FALSE)    // REF_NO
	};
	public static RequiredMessage[] extraslipResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675497)   // INTERNAL_ERR_CODE
	};
	/**
	 * Settlement request, under key 16747125. ACQUIRER_ID passes Boolean.FALSE here, unlike in the
	 * print request.
	 */
	public static RequiredMessage[] settlementRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675462, Boolean.FALSE)    // ACQUIRER_ID
	};
	/**
	 * Settlement response, under key 16748149. It requires BATCH_CLOSE_INFO, whose TagInfos entry
	 * has -1 for both bounds and PAD_NONE.
	 */
	public static RequiredMessage[] settlementResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675213)   // BATCH_CLOSE_INFO
	};
	/**
	 * Bank list request, under key 16747133. It carries TRN_SEQ_NO alone, the same single-entry
	 * shape as the status info request.
	 */
	public static RequiredMessage[] banklistRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
	};
	/**
	 * Bank list response, under key 16748157. It adds APPL_LIST, another tag whose format entry
	 * has -1 bounds.
	 */
	public static RequiredMessage[] banklistResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675215),  // APPL_LIST
	};
	public static RequiredMessage[] statusinfoRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
	};
	/**
	 * Status info response, under key 16748159. APPL_FLOW_INFO uses the one-argument form, while
	 * POSEM and ACQUIRER_ID pass Boolean.FALSE. The payment response lists POSEM in the
	 * one-argument form instead.
	 */
	public static RequiredMessage[] statusinfoResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675524),                  // APPL_FLOW_INFO
		new RequiredMessage(14675545, Boolean.FALSE),   // POSEM
		new RequiredMessage(14675462, Boolean.FALSE),   // ACQUIRER_ID
	};
	/**
	 * Configuration request, under key 16747120. Besides TRN_SEQ_NO, only ECR_OPTIONS and
	 * ECR_PROT_VERS use the one-argument form. TAG_TEMASSIZ_BANKA_SECIMI, SlipRowCharacterCount,
	 * the device-description tags and the last entry appear only in this list.
	 */
	public static RequiredMessage[] configurationRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675490),                  // ECR_OPTIONS
		new RequiredMessage(14675462 , Boolean.FALSE),  // ACQUIRER_ID
		new RequiredMessage(14675538),                  // ECR_PROT_VERS
		new RequiredMessage(14663946 , Boolean.FALSE),  // HariciCihazUreticiMarkasi
		new RequiredMessage(14663947 , Boolean.FALSE),  // HariciCihazModeli
		new RequiredMessage(14663948 , Boolean.FALSE),  // HariciCihazSeriNumarasi
		new RequiredMessage(14675520 , Boolean.FALSE),  // HariciCihazUygulamaVersiyonu
		new RequiredMessage(14676515 , Boolean.FALSE),  // TAG_TEMASSIZ_BANKA_SECIMI
		new RequiredMessage(14676516 , Boolean.FALSE),  // SlipRowCharacterCount
		new RequiredMessage(14676520 , Boolean.FALSE)   // Guvenli Koparma Sifresi
	};
	public static RequiredMessage[] configurationResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675497)   // INTERNAL_ERR_CODE
	};
	/**
	 * Maintenance request, under key 16747126. Like printerprint, it has no matching response
	 * array in the map.
	 */
	public static RequiredMessage[] maintenanceRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675542),                  // MAINT_TYPE
		new RequiredMessage(14675462 , Boolean.FALSE)   // ACQUIRER_ID
	};
	/**
	 * Process query request, under key 16747121. It is the extraslip request list without
	 * SLIP_TYPE.
	 */
	public static RequiredMessage[] processqueryRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675466),                  // BATCH_NO
		new RequiredMessage(14675467),                  // STAN_NO
		new RequiredMessage(14675462),                  // ACQUIRER_ID
		new RequiredMessage(14675464, Boolean.FALSE),   // MERCANT_ID
		new RequiredMessage(14675465, Boolean.FALSE),   // TERMINAL_ID
		new RequiredMessage(14676485, Boolean.FALSE),   // AltIslemTipi
		new RequiredMessage(14675504, Boolean.FALSE),   // REF_NO
	};
	public static RequiredMessage[] processqueryResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675497)   // INTERNAL_ERR_CODE
	};
	/**
	 * Reverse request, under key 16751217. Compared with processquery, it adds TRX_TYPE in the
	 * one-argument form and omits MERCANT_ID and TERMINAL_ID.
	 */
	public static RequiredMessage[] reverseRequestReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),                  // TRN_SEQ_NO
		new RequiredMessage(14675458),                  // TRX_TYPE
		new RequiredMessage(14675462),                  // ACQUIRER_ID
		new RequiredMessage(14675466),                  // BATCH_NO
		new RequiredMessage(14675467),                  // STAN_NO
		new RequiredMessage(14676485, Boolean.FALSE),   // AltIslemTipi
		new RequiredMessage(14675504, Boolean.FALSE),   // REF_NO
	};
	public static RequiredMessage[] reverseResponseReqiredMsgTags  = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675497)   // INTERNAL_ERR_CODE
	};

	/**
	 * Request list for key 16747128. Esnek Veri uses the one-argument form here and in the
	 * response list below, but passes Boolean.FALSE in the info query request.
	 */
	public static RequiredMessage[] SerbestMesajIstekTags = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675462),  // ACQUIRER_ID
		new RequiredMessage(14675230)   // Esnek Veri
	};
	public static RequiredMessage[] SerbestMesajCevapTags = new RequiredMessage[] {
		new RequiredMessage(14647816),  // TRN_SEQ_NO
		new RequiredMessage(14675230)   // Esnek Veri
	};

	// Message type -> tags expected in that message
	public static HashMap<Integer, RequiredMessage[]> AllRequiredMessagesForPaymentOps = new HashMap<Integer, RequiredMessage[]>()
			{{
				// These put calls run in the instance initializer of an anonymous HashMap
				// subclass, once, while TagInfo is statically initialized. They read the array
				// fields above, and Java initializes static fields in textual order, so moving
				// this map above them would store null values. The stored values are the same
				// array objects as the fields, not copies.
				put(16747122, paymentRequestReqiredMsgTags);
				// Each response key is its request key plus 1024. For payment, 16747122 + 1024 =
				// 16748146, and every other request/response pair in this map follows the same
				// offset.
				put(16748146, paymentResponseReqiredMsgTags);
				put(16747131, saveRequestReqiredMsgTags);
				put(16748155, saveResponseReqiredMsgTags);
				put(16747134, printRequestReqiredMsgTags);
				put(16748158, printResponseReqiredMsgTags);
				// Request-only type: no response key 16748147 is put.
				put(16747123, printerprintRequestReqiredMsgTags);
				put(16747129, infoqueryRequestReqiredMsgTags);
				put(16748153, infoqueryResponseReqiredMsgTags);
				put(16747124, extraslipRequestReqiredMsgTags);
				put(16748148, extraslipResponseReqiredMsgTags);
				put(16747125, settlementRequestReqiredMsgTags);
				put(16748149, settlementResponseReqiredMsgTags);
				put(16747133, banklistRequestReqiredMsgTags);
				put(16748157, banklistResponseReqiredMsgTags);
				put(16747135, statusinfoRequestReqiredMsgTags);
				put(16748159, statusinfoResponseReqiredMsgTags);
				put(16747120, configurationRequestReqiredMsgTags);
				put(16748144, configurationResponseReqiredMsgTags);
				// Request-only type: no response key 16748150 is put.
				put(16747126, maintenanceRequestReqiredMsgTags);
				put(16747121, processqueryRequestReqiredMsgTags);
				put(16748145, processqueryResponseReqiredMsgTags);
				// Key 4 maps to an empty array rather than being absent. get(4) returns a
				// zero-length array, so a loop over the result does nothing, while any key that
				// was never put returns null from get.
				put(4, new RequiredMessage[] {});
				// The reverse keys keep the same offset: 16751217 + 1024 = 16752241.
				put(16751217, reverseRequestReqiredMsgTags);
				put(16752241, reverseResponseReqiredMsgTags);
				put(16747128, SerbestMesajIstekTags);
				put(16748152, SerbestMesajCevapTags);

			}};


	/**
	 * Per-tag format table. Each element is an anonymous subclass of TagInfo_st whose instance
	 * initializer assigns the inherited fields Tag, minLength, maxLength, padValue, padType, type
	 * and definition; two entries also assign val. Every tag named in the required-tag arrays
	 * above has an entry here, so a tag newly added to one of those lists also needs an entry
	 * here, or GetTagInfo returns null for it.
	 */
	public static TagInfo_st[] TagInfos = new TagInfo_st[] {

			new TagInfo_st() {{
				// ISSUER_ID and the next entry, ACQUIRER_ID, share one shape: fixed length 2, bcd,
				// PAD_LEFT with '\0'. Most bcd entries use '\0' or '0' as their pad value, the
				// exceptions being BONUS_DEF and DISCNT_DEF, which use a space.
				Tag = 14675463;
				minLength = 2;
				maxLength = 2;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "ISSUER_ID";
			}},
			new TagInfo_st() {{
				Tag = 14675462;
				minLength = 2;
				maxLength = 2;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "ACQUIRER_ID";
			}},
			new TagInfo_st() {{
				// The bounds differ here, so any length from 10 to 15 is in range, with '0' as the
				// pad value. Fixed-size tags such as TERMINAL_ID below use the same value for both
				// bounds.
				Tag = 14675464;
				minLength = 10;
				maxLength = 15;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "MERCANT_ID";
			}},
			new TagInfo_st() {{
				Tag = 14675465;
				minLength = 8;
				maxLength = 8;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "TERMINAL_ID";
			}},
			new TagInfo_st() {{
				Tag = 14675494;
				minLength = 2;
				maxLength = 2;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "RESP_CODE";
			}},
			new TagInfo_st() {{
				// Pads with a space rather than '0', and allows lengths from 10 to 60.
				Tag = 14675496;
				minLength = 10;
				maxLength = 60;
				padValue = ' ';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "TRX_OUT_MSG";
			}},
			new TagInfo_st() {{
				// A one-byte BYTE value with PAD_LEFT. This is the shape shared by most
				// single-byte BYTE tags, such as SLIP_TYPE, TRX_TYPE, MAINT_TYPE and AltIslemTipi.
				Tag = 14675471;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "CARD_TYPE";
			}},
			new TagInfo_st() {{
				// REF_NO has -1 for both bounds, like the block-style entries further down, but it
				// keeps PAD_LEFT with '0', whereas most -1 entries use PAD_NONE.
				Tag = 14675504;
				minLength = -1;
				maxLength = -1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "REF_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675485;
				minLength = 6;
				maxLength = 6;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "AUTH_CODE";
			}},
			new TagInfo_st() {{
				// AMOUNT is fixed-length 6 bcd padded with '\0', the same shape as USED_BONUS,
				// AVLBL_BONUS, USED_DISCNT and AVLBL_DISCNT. CASHBACK AMOUNT and Orjinal Islem
				// Tutari also have length 6 and type bcd, but pad with '0'.
				Tag = 14675470;
				minLength = 6;
				maxLength = 6;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "AMOUNT";
			}},
			new TagInfo_st() {{
				Tag = 14675486;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "SLIP_TYPE";
			}},
			new TagInfo_st() {{
				Tag = 14675488;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "SLIP_BLOCK_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675469;
				minLength = 1;
				maxLength = 1;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "DIGIT";
			}},
			new TagInfo_st() {{
				// INS_COUNT and SlipRowCharacterCount are the only one-byte BYTE tags with
				// PAD_NONE; every other one-byte BYTE tag uses PAD_LEFT.
				Tag = 14675475;
				minLength = 1;
				maxLength = 1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "INS_COUNT";
			}},
			new TagInfo_st() {{
				Tag = 14675466;
				minLength = 3;
				maxLength = 3;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "BATCH_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675467;
				minLength = 3;
				maxLength = 3;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "STAN_NO";
			}},
			new TagInfo_st() {{
				// TRX_DATE and TRX_TIME are 3-length bcd padded with '\0'. TRN DATE and TRN TIME
				// further down have the same length and type, but pad with '0' and use different
				// tags.
				Tag = 14675473;
				minLength = 3;
				maxLength = 3;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRX_DATE";
			}},
			new TagInfo_st() {{
				Tag = 14675474;
				minLength = 3;
				maxLength = 3;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRX_TIME";
			}},
			new TagInfo_st() {{
				// CARD_NO is ascii with a range of 15 to 19. Loyalty Kart Numarasi later uses 14
				// to 19 with the same padding.
				Tag = 14675472;
				minLength = 15;
				maxLength = 19;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "CARD_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675478;
				minLength = 6;
				maxLength = 6;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "USED_BONUS";
			}},
			new TagInfo_st() {{
				Tag = 14675476;
				minLength = 6;
				maxLength = 6;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "AVLBL_BONUS";
			}},
			new TagInfo_st() {{
				Tag = 14675539;
				minLength = 2;
				maxLength = 2;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "BONUS_TYPE";
			}},
			new TagInfo_st() {{
				// BONUS_DEF and DISCNT_DEF are the only entries with PAD_RIGHT. Both are fixed at
				// 20, typed bcd, and pad with a space.
				Tag = 14675479;
				minLength = 20;
				maxLength = 20;
				padValue = ' ';
				padType = PaddingStyle.PAD_RIGHT;
				type = ValueType.bcd;
				definition = "BONUS_DEF";
			}},
			new TagInfo_st() {{
				Tag = 14675480;
				minLength = 6;
				maxLength = 6;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "USED_DISCNT";
			}},
			new TagInfo_st() {{
				Tag = 14675477;
				minLength = 6;
				maxLength = 6;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "AVLBL_DISCNT";
			}},
			new TagInfo_st() {{
				Tag = 14675481;
				minLength = 20;
				maxLength = 20;
				padValue = ' ';
				padType = PaddingStyle.PAD_RIGHT;
				type = ValueType.bcd;
				definition = "DISCNT_DEF";
			}},
			new TagInfo_st() {{
				Tag = 14675552;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "DISCNT_TYPE";
			}},
			new TagInfo_st() {{
				Tag = 14675468;
				minLength = 2;
				maxLength = 2;
				padValue = '\0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "CURRENCY";
			}},
			new TagInfo_st() {{
				// A 4-length BYTE value. Its tag is a one-argument entry in the configuration
				// request list.
				Tag = 14675490;
				minLength = 4;
				maxLength = 4;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "ECR_OPTIONS";
			}},
			new TagInfo_st() {{
				Tag = 14675458;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "TRX_TYPE";
			}},
			new TagInfo_st() {{
				Tag = 14675536;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "TOTAL_TRX_COUNT";
			}},
			new TagInfo_st() {{
				Tag = 14675524;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "APPL_FLOW_INFO";
			}},
			new TagInfo_st() {{
				// One of two entries that preset val, here a one-element array holding 1, which
				// matches its fixed length of 1. GetTagInfo returns this stored object itself, so
				// the same val is seen by every caller that looks up this tag.
				Tag = 14675538;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "ECR_PROT_VERS";
				val = new byte[]{1};
			}},
			new TagInfo_st() {{
				Tag = 14675206;
				minLength = 2;
				maxLength = 2;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "Z_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675207;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "RECEIPT_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675208;
				minLength = 2;
				maxLength = 2;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "EKU_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675542;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "MAINT_TYPE";
			}},
			new TagInfo_st() {{
				// INTERNAL_ERR_CODE is 2-length bcd. It is the second entry of every two-entry
				// response list (save, print, extraslip, configuration, processquery and reverse).
				Tag = 14675497;
				minLength = 2;
				maxLength = 2;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "INTERNAL_ERR_CODE";
			}},
			new TagInfo_st() {{
				Tag = 14675541;
				minLength = 8;
				maxLength = 8;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "APPL_VERS_INFO";
			}},
			new TagInfo_st() {{
				Tag = 14675545;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "POSEM";
			}},
			new TagInfo_st() {{
				Tag = 14675543;
				minLength = 14;
				maxLength = 14;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "AID";
			}},
			new TagInfo_st() {{
				Tag = 14675544;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "INFO_QRY_TYPE";
			}},
			new TagInfo_st() {{
				// TRN_SEQ_NO is the first tag of every non-empty array in the map. It is 3-length
				// bcd padded with '0'.
				Tag = 14647816;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN_SEQ_NO";
			}},
			new TagInfo_st() {{
				Tag = 14675540;
				minLength = 6;
				maxLength = 6;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "Kart Prefix";
			}},
			new TagInfo_st() {{
				Tag = 14675568;
				minLength = 6;
				maxLength = 6;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "CASHBACK AMOUNT";
			}},
			new TagInfo_st() {{
				// One of several bcd entries with a range instead of a fixed size; NTCM allows 1
				// to 10. REF NO, MERCHANT ID and INVOICE NO below are others.
				Tag = 14675561;
				minLength = 1;
				maxLength = 10;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "NTCM";
			}},
			new TagInfo_st() {{
				Tag = 14675559;
				minLength = 14;
				maxLength = 19;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "Loyalty Kart Numarasi";
			}},
			new TagInfo_st() {{
				// Fixed at 20 and typed BYTE. Its tag is requested only in the info query request,
				// where it passes Boolean.FALSE.
				Tag = 14675560;
				minLength = 20;
				maxLength = 20;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "Loyalty Kart Track2";
			}},
			new TagInfo_st() {{
				Tag = 14675569;
				minLength = 1;
					maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "Loyalty Kart Markasi";
			}},
			new TagInfo_st() {{
				Tag = 14676274;
				minLength = 10;
				maxLength = 10;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "MEMBER NO";
			}},
			new TagInfo_st() {{
				// This tag differs from REF_NO above, and its format is bcd with a range of 6 to
				// 20. GetTagInfo matches on Tag alone, never on definition, so similar-looking
				// names such as this one, REF_NO, MERCHANT ID and MERCANT_ID do not collide.
				Tag = 14676481;
				minLength = 6;
				maxLength = 20;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "REF NO";
			}},
			new TagInfo_st() {{
				Tag = 14676482;
				minLength = 10;
				maxLength = 20;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "MERCHANT ID";
			}},
			new TagInfo_st() {{
				Tag = 14676483;
				minLength = 7;
				maxLength = 16;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "INVOICE NO";
			}},
			new TagInfo_st() {{
				Tag = 14676486;
				minLength = 4;
				maxLength = 4;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "PROFIT CENTER";
			}},
			new TagInfo_st() {{
				Tag = 14676487;
				minLength = 8;
				maxLength = 8;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "EXTERNAL TRAN NAME";
			}},
			new TagInfo_st() {{
				// -1 bounds with PAD_NONE and '\0'. The same pattern continues through SLIP_BLOCK,
				// except that the entries in between vary between BYTE and bcd types.
				Tag = 14672129;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.bcd;
				definition = "ECHODATA BLOCK";
			}},
			new TagInfo_st() {{
				Tag = 14671873;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.bcd;
				definition = "NF CONTAINER";
			}},
			new TagInfo_st() {{
				Tag = 14675213;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "BATCH_CLOSE_INFO";
			}},
			new TagInfo_st() {{
				Tag = 14675212;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "DISCNT_INFO";
			}},
			new TagInfo_st() {{
				Tag = 14675211;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "BONUS_INFO";
			}},
			new TagInfo_st() {{
				Tag = 14675214;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.bcd;
				definition = "TRX_TYPE_LIST";
			}},
			new TagInfo_st() {{
				Tag = 14675227;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "BONUS_CHOOSE_INFO";
			}},
			new TagInfo_st() {{
				Tag = 14675215;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.bcd;
				definition = "APPL_LIST";
			}},
			new TagInfo_st() {{
				Tag = 14675489;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.bcd;
				definition = "SLIP_BLOCK";
			}},
			new TagInfo_st() {{
				// The second entry that presets val: a new two-byte array whose elements Java
				// initializes to zero. Its length equals the fixed length of 2.
				Tag = 14675718;
				minLength = 2;
				maxLength = 2;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "ERROR RESPONSE CODE";
				val = new byte[2];
			}},
			new TagInfo_st() {{
				// TRN TIME and the following TRN DATE use 3-length bcd with '0' padding.
				// TRN_SEQ_NO has the same shape.
				Tag = 14647818;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN TIME";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				// This entry and the next are ascii with -1 bounds, yet they keep PAD_LEFT and
				// '0', unlike the PAD_NONE block entries above.
				Tag = 14663946;
				minLength = -1;
				maxLength = -1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciCihazUreticiMarkasi";
			}},
			new TagInfo_st() {{
				Tag = 14663947;
				minLength = -1;
				maxLength = -1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciCihazModeli";
			}},
			new TagInfo_st() {{
				Tag = 14663948;
				minLength = 12;
				maxLength = 16;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciCihazSeriNumarasi";
			}},
			new TagInfo_st() {{
				Tag = 14675520;
				minLength = 8;
				maxLength = 10;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciCihazUygulamaVersiyonu";
			}},
			new TagInfo_st() {{
				// An ascii range of 6 to 20. It is flagged Boolean.FALSE in the payment request,
				// as are all the entries from here through SaticiUnvanBilgisi, except
				// AltIslemTipi.
				Tag = 14676497;
				minLength = 6;
				maxLength = 20;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciReferansNo";
			}},
			new TagInfo_st() {{
				Tag = 14676498;
				minLength = 1;
				maxLength = 15;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciIsyeriNo";
			}},
			new TagInfo_st() {{
				Tag = 14676484;
				minLength = 4;
				maxLength = 4;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "KurumKodu";
			}},
			new TagInfo_st() {{
				// A one-byte BYTE value. It appears with Boolean.FALSE in the payment, info query,
				// extraslip, processquery and reverse request lists.
				Tag = 14676485;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.BYTE;
				definition = "AltIslemTipi";
			}},
			new TagInfo_st() {{
				Tag = 14676502;
				minLength = 1;
				maxLength = 6;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "ProfitCenter";
			}},
			new TagInfo_st() {{
				Tag = 14676503;
				minLength = 1;
				maxLength = 32;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciIslemIsmi";
			}},
			new TagInfo_st() {{
				Tag = 14676521;
				minLength = 1;
				maxLength = 4;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "HariciKurumKodu";
			}},
			new TagInfo_st() {{
				// Fixed at 26 ascii characters. The next entry allows a range of 40 to 160.
				Tag = 14676488;
				minLength = 26;
				maxLength = 26;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "SaticiIbanNumarasi";
			}},
			new TagInfo_st() {{
				Tag = 14676489;
				minLength = 40;
				maxLength = 160;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "SaticiUnvanBilgisi";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				Tag = 14647817;
				minLength = 3;
				maxLength = 3;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "TRN DATE";
			}},
			new TagInfo_st() {{
				// -1 bounds with the BYTE type and PAD_NONE. It is listed only in the
				// configuration request, with Boolean.FALSE.
				Tag = 14676515;
				minLength = -1;
				maxLength = -1;
				padValue = '\0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "TAG_TEMASSIZ_BANKA_SECIMI";
			}},
			new TagInfo_st() {{
				Tag = 14676513;
				minLength = 10;
				maxLength = 14676513;
				padValue = '0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.ascii;
				definition = "TAG_TELEFON_NO";
			}},
			new TagInfo_st() {{
				// A one-byte BYTE value with PAD_NONE, requested only in the configuration
				// request.
				Tag = 14676516;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.BYTE;
				definition = "SlipRowCharacterCount";
			}},
			new TagInfo_st() {{
				// This entry and the next share an ascii range of 1 to 490. The first is listed in
				// the info query response and the second in the info query request.
				Tag = 14676505;
				minLength = 1;
				maxLength = 490;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "Belbim CommandData";
			}},
			new TagInfo_st() {{
				Tag = 14676512;
				minLength = 1;
				maxLength = 490;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "Belbim RequestData";
			}},
			new TagInfo_st() {{
				// Fixed at 1 and typed bcd. Its tag is the last entry of the payment response
				// list, flagged Boolean.FALSE.
				Tag = 14676514;
				minLength = 1;
				maxLength = 1;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "Imza Satiri";
			}},
			new TagInfo_st() {{
				Tag = 14675507;
				minLength = 6;
				maxLength = 6;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.bcd;
				definition = "Orjinal Islem Tutari";
			}},
			new TagInfo_st() {{
				// The only RawByte entry and the only one with minLength 0, so its range runs from
				// 0 to 2048. It is used by the info query request and by both SerbestMesaj arrays.
				Tag = 14675230;
				minLength = 0;
				maxLength = 2048;
				padValue = '0';
				padType = PaddingStyle.PAD_NONE;
				type = ValueType.RawByte;
				definition = "Esnek Veri";
			}},
			new TagInfo_st() {{
				// An ascii range of 1 to 6. Its tag is requested only in the configuration
				// request, with Boolean.FALSE.
				Tag = 14676520;
				minLength = 1;
				maxLength = 6;
				padValue = '0';
				padType = PaddingStyle.PAD_LEFT;
				type = ValueType.ascii;
				definition = "Guvenli Koparma Sifresi";
			}},
	};

	/**
	 * A linear search of TagInfos in array order. It returns the stored TagInfo_st object itself,
	 * not a copy, for the first element whose Tag equals the argument, so if two elements share a
	 * tag, the earlier one is always returned. Callers must check the result for null before
	 * reading its fields.
	 */
	public static TagInfo_st GetTagInfo(int Tag) {
		for (int i = 0; i < TagInfos.length; i++) {
			if (TagInfos[i].Tag == Tag) { return TagInfos[i]; }
		}
		// Reached when no entry matches. One case is a message-type code such as map key 16747122,
		// which appears nowhere in TagInfos as a Tag.
		return null;
	}

}
