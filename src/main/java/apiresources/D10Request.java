/*
 * Holds one operation request as read from JSON and handed on to the D10 integration. Jackson
 * binds the private fields through their annotated getters and setters, and the later public
 * fields through their own @JsonProperty names. Three setters normalize their text through
 * Utilities.ClearTurkishCharahtersLowerCase, so those getters return the converted form rather
 * than the raw input. Most fields carry a numeric @Tag, and a few public fields such as SlipOption
 * and d10Record have no JSON name at all. toString gives a multi-line text dump.
 */
package apiresources;

import d10.EcrOptions;
import d10.Tag;
import d10.TestSenaryolari;

import db.D10;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import utils.Utilities;

/**
 * With ignoreUnknown, a request may contain keys this class does not declare without failing
 * deserialization; those keys are simply dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class D10Request implements Serializable {

    /**
     * D10ApiResource compares this value against eot with equalsIgnoreCase and sends every other
     * value on to D10Integration.
     */
    private String IslemTipi;
    private String SatisTipi;
    private String IstekReferansNumarasi;
    /**
     * The amount is kept as text exactly as received, as are TaksitSayisi and the other string
     * fields; no parsing or range check happens in this class.
     */
    @Tag(tag = 14675470)
    private String Tutar;
    @Tag(tag = 14675475)
    private String TaksitSayisi;
    private String GelismisOdemeAdimi;
    /**
     * This is a primitive boolean, so a request that omits it reads as false.
     */
    private boolean GelismisOdemedePuanBilgileriAlinsin;
    @Tag(tag = 14675463)
    private String IssuerId;
    @Tag(tag = 14675542)
    private String BakimModu;
    @Tag(tag = 14676516)
    public Integer SlipSatiriKarakterSayisi;
    @Tag(tag = 14675227)
    private KullanilacakPuanBilgi[] KullanilacakPuanBilgi;
    @Tag(tag = 14675462)
    private String AcquirerBankaId;
    @Tag(tag = 14675465)
    private String TerminalId;
    @Tag(tag = 14675473)
    private String IslemTarihi;
    @Tag(tag = 14675485)
    private String OtorizasyonKodu;
    @Tag(tag = 14675464)
    private String MerchantId;
    @Tag(tag = 14675474)
    private String IslemSaati;
    @Tag(tag = 14675467)
    private String StanNo;
    /**
     * This is a primitive boolean, so when it is absent from the request it is false.
     */
    private boolean DurumMesajlariAlinsin;
    @Tag(tag = 14675466)
    private String BatchNo;
    @Tag(tag = 14675504)
    private String ReferansNo;
    @Tag(tag = 14675468)
    private String KurKodu;
    @Tag(tag = 14675486)
    private String SlipType;

    @Tag(tag = 14675458)
    public int OperationType;

    @Tag(tag = 14675458)
    public Integer TagSaleType;


    public boolean isSale;


    @JsonProperty("IslemTipi")
    public String getIslemTipi() {
        return IslemTipi;
    }

    public void setIslemTipi(String IslemTipi) {
        // Normalizing on write means getIslemTipi returns the converted text, since only this
        // setter assigns the private field; that converted text is what the eot check in
        // D10ApiResource sees.
        this.IslemTipi = Utilities.ClearTurkishCharahtersLowerCase(IslemTipi);
    }

    @JsonProperty("SatisTipi")
    public String getSatisTipi() {
        return SatisTipi;
    }

    public void setSatisTipi(String SatisTipi) {
        // This applies the same normalization as IslemTipi, so getSatisTipi returns the converted
        // form.
        this.SatisTipi = Utilities.ClearTurkishCharahtersLowerCase(SatisTipi);
    }

    @JsonProperty("IstekReferansNumarasi")
    public String getIstekReferansNumarasi() {
        return IstekReferansNumarasi;
    }

    public void setIstekReferansNumarasi(String istekReferansNumarasi) {
        IstekReferansNumarasi = istekReferansNumarasi;
    }

    @JsonProperty("Tutar")
    public String getTutar() {
        return Tutar;
    }

    public void setTutar(String Tutar) {
        this.Tutar = Tutar;
    }

    @JsonProperty("TaksitSayisi")
    public String getTaksitSayisi() {
        return TaksitSayisi;
    }

    public void setTaksitSayisi(String TaksitSayisi) {
        this.TaksitSayisi = TaksitSayisi;
    }

    @JsonProperty("GelismisOdemeAdimi")
    public String getGelismisOdemeAdimi() {
        return GelismisOdemeAdimi;
    }

    public void setGelismisOdemeAdimi(String GelismisOdemeAdimi) {
        // This uses the same normalization, so getGelismisOdemeAdimi never returns the raw JSON
        // text.
        this.GelismisOdemeAdimi = Utilities.ClearTurkishCharahtersLowerCase(GelismisOdemeAdimi);
    }

    @JsonProperty("GelismisOdemedePuanBilgileriAlinsin")
    public boolean getGelismisOdemedePuanBilgileriAlinsin() {
        return GelismisOdemedePuanBilgileriAlinsin;
    }

    public void setGelismisOdemedePuanBilgileriAlinsin(boolean GelismisOdemedePuanBilgileriAlinsin) {
        this.GelismisOdemedePuanBilgileriAlinsin = GelismisOdemedePuanBilgileriAlinsin;
    }

    public int SlipOption = -1;
    public boolean rrnExist = false;
    public boolean IsInternalConfigCall;
    /**
     * It stays null until a db.D10 record is attached to this request.
     */
    public D10 d10Record = null;

    @Tag(tag = 14663946)
    @JsonProperty("HariciCihazUreticiMarkasi")
    public String HariciCihazUreticiMarkasi;

    @Tag(tag = 14663947)
    @JsonProperty("HariciCihazModeli")
    public String HariciCihazModeli;

    @Tag(tag = 14663948)
    @JsonProperty("HariciCihazSeriNumarasi")
    public String HariciCihazSeriNumarasi;

    @Tag(tag = 14675520)
    @JsonProperty("HariciCihazUygulamaVersiyonu")
    public String HariciCihazUygulamaVersiyonu;

    @Tag(tag = 14676497)
    @JsonProperty("HariciReferansNo")
    public String HariciReferansNo;

    @Tag(tag = 14676498)
    @JsonProperty("HariciIsyeriNo")
    public String HariciIsyeriNo;

    @Tag(tag = 14676484)
    @JsonProperty("KurumKodu")
    public String KurumKodu;

    @Tag(tag = 14676485)
    @JsonProperty("AltIslemTipi")
    public Integer AltIslemTipi;

    @Tag(tag = 14676502)
    @JsonProperty("ProfitCenter")
    public String ProfitCenter;

    @Tag(tag = 14676503)
    @JsonProperty("HariciIslemIsmi")
    public String HariciIslemIsmi;

    @Tag(tag = 14676488)
    @JsonProperty("SaticiIbanNumarasi")
    public String SaticiIbanNumarasi;

    @Tag(tag = 14676489)
    @JsonProperty("SaticiUnvanBilgisi")
    public String SaticiUnvanBilgisi;

    @Tag(tag = 14676515)
    @JsonProperty("TemassizOncelikliBankaListesi")
    public TemassizOncelikliBanka[] TemassizOncelikliBankaListesi;

    @Tag(tag = 14676505)
    @JsonProperty("BelbimCommandData")
    public String BelbimCommandData;

    @Tag(tag = 14675507)
    @JsonProperty("OrjinalIslemTutari")
    public String OrjinalIslemTutari;

    @Tag(tag = 14675544)
    @JsonProperty("BilgiSorguTipi")
    public Integer BilgiSorguTipi;

    @JsonProperty("EcrOption")
    @Tag(tag = 14675490)
    public EcrOptions EcrOption;

    @JsonProperty("EcrSecenekleriHex")
    public String EcrSecenekleriHex;

    @Tag(tag = 14675540)
    @JsonProperty("CardPrefix")
    public String CardPrefix;

    @Tag(tag = 14675230)
    @JsonProperty("EsnekVeri")
    public String EsnekVeri;

    @Tag(tag = 14676520)
    @JsonProperty("GuvenliKoparmaSifresi")
    public String GuvenliKoparmaSifresi;

    @JsonProperty("GuvenliKoparmaSifresiniSifirla")
    public boolean GuvenliKoparmaSifresiniSifirla;

    @JsonProperty("TestSenaryolari")
    public TestSenaryolari TestSenaryolari;

    @Tag(tag = 14676521)
    @JsonProperty("HariciKurumKodu")
    public String HariciKurumKodu;



    @JsonProperty("IssuerId")
    public String getIssuerId() {
        return IssuerId;
    }

    public void setIssuerId(String IssuerId) {
        this.IssuerId = IssuerId;
    }

    @JsonProperty("BakimModu")
    public String getBakimModu() {
        return BakimModu;
    }

    public void setBakimModu(String BakimModu) {
        this.BakimModu = BakimModu;
    }

    @JsonProperty("KullanilacakPuanBilgi")
    public KullanilacakPuanBilgi[] getKullanilacakPuanBilgi() {
        // Returns the stored array itself, so changes to its elements are seen by this request.
        return KullanilacakPuanBilgi;
    }

    public void setKullanilacakPuanBilgi(KullanilacakPuanBilgi[] KullanilacakPuanBilgi) {
        // Keeps the caller's array reference rather than a copy.
        this.KullanilacakPuanBilgi = KullanilacakPuanBilgi;
    }

    @JsonProperty("AcquirerBankaId")
    public String getAcquirerBankaId() {
        return AcquirerBankaId;
    }

    public void setAcquirerBankaId(String AcquirerBankaId) {
        this.AcquirerBankaId = AcquirerBankaId;
    }

    @JsonProperty("TerminalId")
    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String TerminalId) {
        this.TerminalId = TerminalId;
    }

    @JsonProperty("IslemTarihi")
    public String getIslemTarihi() {
        return IslemTarihi;
    }

    public void setIslemTarihi(String IslemTarihi) {
        this.IslemTarihi = IslemTarihi;
    }

    @JsonProperty("OtorizasyonKodu")
    public String getOtorizasyonKodu() {
        return OtorizasyonKodu;
    }

    public void setOtorizasyonKodu(String OtorizasyonKodu) {
        this.OtorizasyonKodu = OtorizasyonKodu;
    }

    @JsonProperty("MerchantId")
    public String getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(String MerchantId) {
        this.MerchantId = MerchantId;
    }

    @JsonProperty("IslemSaati")
    public String getIslemSaati() {
        return IslemSaati;
    }

    public void setIslemSaati(String IslemSaati) {
        this.IslemSaati = IslemSaati;
    }

    @JsonProperty("StanNo")
    public String getStanNo() {
        return StanNo;
    }

    public void setStanNo(String StanNo) {
        this.StanNo = StanNo;
    }

    @JsonProperty("DurumMesajlariAlinsin")
    public boolean getDurumMesajlariAlinsin() {
        return DurumMesajlariAlinsin;
    }

    public void setDurumMesajlariAlinsin(boolean DurumMesajlariAlinsin) {
        this.DurumMesajlariAlinsin = DurumMesajlariAlinsin;
    }

    @JsonProperty("BatchNo")
    public String getBatchNo() {
        return BatchNo;
    }

    public void setBatchNo(String BatchNo) {
        this.BatchNo = BatchNo;
    }

    @JsonProperty("ReferansNo")
    public String getReferansNo() {
        return ReferansNo;
    }

    public void setReferansNo(String ReferansNo) {
        this.ReferansNo = ReferansNo;
    }

    @JsonProperty("KurKodu")
    public String getKurKodu() {
        return KurKodu;
    }

    public void setKurKodu(String KurKodu) {
        this.KurKodu = KurKodu;
    }

    @JsonProperty("SlipType")
    public String getSlipType() {
        return SlipType;
    }

    public void setSlipType(String slipType) {
        this.SlipType = slipType;
    }

    @Override
    public String toString() {
        // Writes one "name = value" line per field, padded with spaces, with tabs in the last four
        // lines, and a null prints as null. Only the fields listed here appear; the Harici fields,
        // KurumKodu, EcrOption and the other later public fields are not printed, so a new field
        // needs its own line here to show up.
        StringBuilder str = new StringBuilder();
        str.append("IslemTipi                           = ").append(IslemTipi).append("\n")
                .append("SatisTipi                           = ").append(SatisTipi).append("\n")
                .append("IstekReferansNumarasi               = ").append(IstekReferansNumarasi).append("\n")
                .append("Tutar                               = ").append(Tutar).append("\n")
                .append("TaksitSayisi                        = ").append(TaksitSayisi).append("\n")
                .append("GelismisOdemeAdimi                  = ").append(GelismisOdemeAdimi).append("\n")
                .append("GelismisOdemedePuanBilgileriAlinsin = ").append(GelismisOdemedePuanBilgileriAlinsin).append("\n")
                .append("KullanilacakPuanBilgi               = ").append(KullanilacakPuanBilgi).append("\n")
                .append("BatchNo                             = ").append(BatchNo).append("\n")
                .append("StanNo                              = ").append(StanNo).append("\n")
                .append("AcquirerBankaId                     = ").append(AcquirerBankaId).append("\n")
                .append("IssuerId                            = ").append(IssuerId).append("\n")
                .append("OtorizasyonKodu                     = ").append(OtorizasyonKodu).append("\n")
                .append("ReferansNo                          = ").append(ReferansNo).append("\n")
                .append("IslemTarihi                         = ").append(IslemTarihi).append("\n")
                .append("IslemSaati                          = ").append(IslemSaati).append("\n")
                .append("TerminalId                          = ").append(TerminalId).append("\n")
                .append("MerchantId                          = ").append(MerchantId).append("\n")
                .append("KurKodu                             = ").append(KurKodu).append("\n")
                .append("BakimModu                           = ").append(BakimModu).append("\n")
                .append("DurumMesajlariAlinsin               = ").append(DurumMesajlariAlinsin).append("\n")
                .append("EcrSecenekleriHex                   = ").append(EcrSecenekleriHex).append("\n")
                .append("BelbimCommandData                   = ").append(BelbimCommandData).append("\n")
                .append("SlipSatiriKarakterSayisi            = ").append(SlipSatiriKarakterSayisi).append("\n")
                .append("OrjinalIslemTutari                  = ").append(OrjinalIslemTutari).append("\n")
                .append("CardPrefix                  \t\t = ").append(CardPrefix).append("\n")
                .append("EsnekVeri\t\t\t\t\t\t\t = ").append(EsnekVeri).append("\n")
                .append("GuvenliKoparmaSifresi\t\t\t\t = ").append(GuvenliKoparmaSifresi).append("\n")
                .append("GuvenliKoparmaSifresiniSifirla\t\t = ").append(GuvenliKoparmaSifresiniSifirla).append("\n");
        return str.toString();
    }
}
