/*
 * Holds fixed Turkish consent texts for money transfer transactions as arrays of lines, one array
 * per transaction kind, all built once when the class is initialised. Each array opens with a
 * title passed through GdRegis.center with width 38 and a space fill, then literal lines that are
 * mostly padded with spaces to 40 characters. The phone number fields are joined into some lines,
 * and the two placeholder strings sit as whole elements near the end of every array, so these
 * fields must stay declared above the arrays. There are no methods; readers take the arrays
 * straight from the static fields.
 */
package com.talmeno.asr;

/**
 * All eleven fields are public, static and non-final, and the arrays are mutable, so a write to
 * any element is seen by every later reader of that array in the same class loader. In each of the
 * six arrays the name placeholder is the fifth element from the end and the date placeholder the
 * second from the end, each right after its label line.
 */
public class MTInformingTexts{


	/**
	 * Ad soyad ve tarih icin yer tutucular
	 */
	
	public static String NameAndSurnameInfo="$NAME$SURNAME";
	/**
	 * The arrays store this string as an element, read during class initialisation, so a later
	 * assignment to this field leaves the arrays holding the old value; the same holds for the
	 * name placeholder.
	 */
	public static String DateInfo="$DATE"; 
	
	/**
	 * Java rejects a simple-name use of a static field in an initializer placed before its
	 * declaration, so this and the other two numbers must stay above the arrays that use them. The
	 * joining runs once at class initialisation, so a later assignment does not change the built
	 * lines. The line built from this field has no trailing padding: "arasi " (6) plus this
	 * 15-character number plus ", hafta ici" (11) gives 32 characters, and a number of another
	 * length changes that width.
	 */
	public static String DomesticTelephoneNumber = "0 850 000 00 01";
	
	/**
	 * Appears in both domestic send arrays, the second being a copy, in "arasi " + number + "
	 * numarali Aktarnet"; with this 15-character value that line is 6 + 15 + 18 = 39 characters,
	 * so a number two characters longer makes it 41, wider than the padded lines.
	 */
	public static String DomesticMobileNumber = "0 500 000 00 02";

	
	/**
	 * Used only in the foreign send text, in "taleplerinin " + number + " numarali": 13 + 15 + 9 =
	 * 37 characters with this value, so unlike the padded lines its width follows the number's
	 * length.
	 */
	public static String ForeignTelephoneNumber = "0 212 000 00 03";

	
	/**
	 * Yurt İçi Para Gönderme
	 */
	public static String[] DomesticRemitmentTextWithAmount={
		GdRegis.center("YURT iCi PARA GONDERME",38,' '),
	"                                        ",
	"Yapmis oldugunuz islem Tekmar Magaza    ",
	"A.S. tarafindan Aktarnet Odeme          ",
	"Hizmetleri A.S. ad ve hesabina          ",
	"yapilmakta olup; isleme iliskin iptal   ",
	"taleplerinin hafta ici 09:00-18:00      ",
	"arasi "+DomesticTelephoneNumber+", hafta ici",
	"18:00-21:00 ve hafta sonu 10:00-21:00   ",
	"arasi "+DomesticMobileNumber+" numarali Aktarnet",
	"Cagri Merkezi'ne yoneltilmesi           ",
	"gerekmektedir. Aktarnet Cagri Merkezi   ",
	"araciligiyla onaylanan iptal            ",
	"taleplerinize ait iade islemleri        ",
	"yalnizca islem yapmis oldugunuz         ",
	"Tekmar Magazasi'ndan                    ",
	"gerceklestirilebilecektir.              ",
	"Komisyon tutarinin iadesi icin bu islem ",
	"sirasinda tarafiniza verilen kasa       ",
	"fisinin ibrazi zorunludur.              ",
	"                                        ",
	"En guncel ve kapsamli kullanim          ",
	"kosullarini iceren Aktarnet Tek         ",
	"Seferlik Odeme Hizmeti Sozlesmesini     ",
	"www.aktarnet.example web sitesinde      ",
	"bulabilirsiniz.                         ",
    "                                        ",
	"Yukaridaki islemi ve islem sartlarini   ",
	"onayliyorum.                            ",
    "                                        ",
	"Ad Soyad ve Imza:                       ",
	NameAndSurnameInfo,
	"                                        ",
	"Tarih:                                  ",
	DateInfo,
	"                                        "
};

	/**
	 * Static initializers run in textual order, so this clone is taken after the amount array is
	 * fully built and must stay below it. The clone is a new array of the same length holding the
	 * same String references, so both start identical; replacing an element in one does not change
	 * the other.
	 */
	public static String[] DomesticRemitmentTextWithIBAN=DomesticRemitmentTextWithAmount.clone();

	/**
	 * Yurt Dışı Para Gönderme
	 */
	public static String[] ForeignRemitmentText=
	{
        
		GdRegis.center("YURT DISI PARA GONDERME",38,' '),
		"                                        ",
		"Yapmis oldugunuz islem Tekmar Magaza    ",
		"A.S. tarafindan Aktarnet Odeme          ",
		"Hizmetleri A.S. ad ve hesabina          ",
		"yapilmakta olup; isleme iliskin iptal   ",
		"taleplerinin "+ForeignTelephoneNumber+" numarali",
		"Cagri Merkezi'ne yoneltilmesi           ",
		"gerekmektedir.                          ",
		"                                        ",
		"Cagri Merkezi araciligiyla onaylanan    ",
		"iptal taleplerinize ait iade islemleri  ",
		"yalnizca islem yapmis oldugunuz Tekmar  ",
		"Magazasi'ndan gerceklestirilecektir.    ",
		"Komisyon tutarinin iadesi icin bu islem ",
		"sirasinda tarafiniza verilen kasa       ",
		"fisinin ibrazi zorunludur.              ",
		"                                        ",
		"En guncel ve kapsamli kullanim          ",
		"kosullarini iceren Aktarnet Tek         ",
		"Seferlik Odeme Hizmeti Sozlesmesini     ",
		"www.aktarnet.example web sitesinde      ",
		"bulabilirsiniz.                         ",
		"                                        ",
		"DOViZ KURU: Gonderim tutari doviz       ",
		"cinsinden olsa dahi, komisyon tutari    ",
		"Turk Lirasi cinsinden ve islem          ",
		"tarihindeki TCMB doviz alis kuru esas   ",
		"alinarak tahsil edilir. Islemin iptal   ",
		"edilmesi halinde, anapara tutari,       ",
		"Gonderim isleminin yapildigi tarihteki  ",
		"TCMB doviz alis kuru uzerinden          ",
		"hesaplanarak tarafiniza Turk Lirasi     ",
		"olarak odenir.                          ",
		"                                        ",
		"Yukaridaki islemi ve islem sartlarini   ",
		"onayliyorum.                            ",
		"                                        ",
		"Ad Soyad ve Imza:                       ",
		NameAndSurnameInfo,
		"                                        ",
		"Tarih:                                  ",
		DateInfo,
		"                                        "
		};

	/**
	 * Yurt içi Para Çekme
	 */
	public static String[] DomesticDrawingCashTextWithAmount=
	{
		GdRegis.center("YURT iCi PARA CEKME",38,' '),
		"                                        ",
		"Yapmis oldugunuz islem Tekmar Magaza    ",
		"A.S. tarafindan Aktarnet Odeme          ",
		"Hizmetleri ad ve hesabina yapilmakta    ",
		"olup; en guncel ve kapsamli kullanim    ",
		"kosullarini iceren Aktarnet Tek         ",
		"Seferlik Odeme Hizmeti Sozlesmesini     ",
		"www.aktarnet.example web sitesinde      ",
		"bulabilirsiniz.                         ",
		"                                        ",
		"Yukaridaki islemi ve islem sartlarini   ",
		"onayliyorum. Bu kapsamda yukarida       ",
		"belirtilen tutarda tarafima odeme       ",
		"yapildigini, islemi gerceklestiren      ",
		"kurulustan baska hicbir hak ve          ",
		"alacagimin kalmadigini kabul ve beyan   ",
		"ederim.                                 ",
		"                                        ",
		"Ad Soyad ve Imza:                       ",
		NameAndSurnameInfo,
		"                                        ",
		"Tarih:                                  ",
		DateInfo,
		"                                        "
	};

	

	
	/**
	 * Yurt Dışı Para Çekme
	 */
	public static String[] ForeignDrawingCashText=
	{
	GdRegis.center("YURT DISI PARA CEKME",38,' '),
	"                                        ",
	"Yapmis oldugunuz islem Tekmar Magaza    ",
	"A.S. tarafindan Aktarnet Odeme          ",
	"Hizmetleri A.S. ad ve hesabina          ",
	"yapilmakta olup; en guncel ve kapsamli  ",
	"kullanim kosullarini iceren Aktarnet    ",
	"Tek Seferlik Odeme Hizmeti Sozlesmesini ",
	"www.aktarnet.example web sitesinde      ",
	"bulabilirsiniz.                         ",
	"                                        ",
	"DOViZ KURU: Yurt disindan gonderim      ",
	"islemi doviz cinsinden yapilmis olsa    ",
	"dahi, tarafiniza odeme tarihindeki      ",
	"TCMB doviz alis kuru esas alinarak      ",
	"Turk Lirasi cinsinden odeme yapilir.    ",
	"                                        ",
	"Yukaridaki islemi ve islem sartlarini   ",
	"onayliyorum. Bu kapsamda yukarida       ",
	"belirtilen tutarda tarafima odeme       ",
	"yapildigini, islemi gerceklestiren      ",
	"kurulustan baska hicbir hak ve          ",
	"alacagimin kalmadigini kabul ve beyan   ",
	"ederim.                                 ",
	"                                        ",
	"Ad Soyad ve Imza:                       ",
	NameAndSurnameInfo,
	"                                        ",
	"Tarih:                                  ",
	DateInfo,
	"                                        "
	};

	/**
	 * Para Transfer İptali
	 */
	public static String[] CancelText=
	{
		GdRegis.center("PARA TRANSFER iPTALi",38,' '),
		"                                        ",
		"Yapmis oldugunuz islem Tekmar Magaza    ",
		"A.S. tarafindan Aktarnet Odeme          ",
		"Hizmetleri A.S. ad ve hesabina          ",
		"yapilmakta olup en guncel kullanim      ",
		"kosullarini iceren Aktarnet Tek         ",
		"Seferlik Odeme Hizmeti Sozlesmesi'ni    ",
		"www.aktarnet.example web sitesinde      ",
		"bulabilirsiniz.                         ",
		"                                        ",
		"Komisyon tutarinin iadesi icin gonderim ",
		"islemi sirasinda tarafiniza verilen     ",
		"kasa fisinin ibrazi zorunludur.         ",
		"                                        ",
		"Yukaridaki islemi ve islem sartlarini   ",
		"onayliyorum. Bu kapsamda yukarida       ",
		"belirtilen tutarin tarafima iade        ",
		"edildigini, islemi gerceklestiren       ",
		"kurulustan baska hicbir hak ve          ",
		"alacagimin kalmadigini kabul ve beyan   ",
		"ederim.                                 ",
		"                                        ",
		"Ad Soyad ve Imza:                       ",
		NameAndSurnameInfo,
		"                                        ",
		"Tarih:                                  ",
		DateInfo,
		"                                        "
	};
	    
}
