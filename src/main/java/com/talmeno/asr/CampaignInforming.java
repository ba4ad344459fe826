package com.talmeno.asr;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Müşteri satışı cevabında gelen anket (AY) bilgilerinin kullanıcıya gösterilip
 * seçilen cevapların TCP ile sunucuya gönderilmesi.
 */
public class CampaignInforming extends Basis
{
	final boolean PROJECT_ACTIVE = true;
	// Anket Bilgisinin Mesaj İçerisinde Gönderileceği Başlığı ifade eden bilgi.
	final String SURVEY_HEADER = "AY";
	// Hatalı giriş yapılan senaryolarda Geri Dönüş Mesajı.
	final String TRY_AGAIN = "HATALI GiRiS !\nTEKRAR DENEYiNiZ...";
	// Anketler listesi tutan Dizi
	List<Survey> surveyResponse = new ArrayList<Survey>();
	// TCP Mesaj içinde gönderilecek situation değeri.
	int situation = 0;
	// Anket Sorularının gruplandırıldığı Class Yapısı.
	public class Survey
	{
		String surveyCode = "";
		String surveyQuestion = "";
		List<String> surveyAnswers = new ArrayList<String>();
		String surveyChoice = "";
	}

	/**
	 * Gerekli bilgileri sıfırlar.
	 */
	private void clearFields()
	{
		surveyResponse.clear();
		situation = 0;
	}

	/**
	 * Gelen TCP Mesajı İçerisinde "AY" Başlığının(header) kontrol edilmesi.
	 * 
	 * @param message
	 * @return surveyExists
	 */
	protected boolean controlHeaderExists(String message)
	{
		// This clears earlier surveys and the situation as a side effect. A null message is caught
		// and gives false.
		String methodName = "controlHeaderExists (CampaignInforming)";
		String prefix = "~";
		boolean ret = false;
		try
		{
			// Karşılıkları tekrar doldurabilmek için clearFields() işlemi yapılıyor.
			clearFields();
			// Appending "~" lets a trailing "AY" still match "~AY~". A message starting with "AY"
			// has no leading "~" and does not match.
			if (!message.endsWith(prefix))
				message += prefix;

			ret = message.contains(prefix + SURVEY_HEADER + prefix);
			ErrorLog("Musteri Satisi Cevabinda " + SURVEY_HEADER + " Tagi " + (ret ? "Mevcut." : "Bulunamadi."));
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Gelen Cevap içinde ki "Anket Başlığı" dikkate alınıp Parse işlemleri yapılıyor.
	 */
	protected void startProcesses()
	{
		String methodName = "startProcesses (CampaignInforming)";
		try
		{
			LogMethodNameOnStart(methodName);
			if (controlHeaderExists(tcpio.pb))
			{
				// Parse Surveys Information
				parseSurveyInfo(tcpio.pb);
				/**
				 * Anketteki Sorular yapının doğrulanması. 
				 * Eğer successfull ise kullanıcıya ankete ilişkin cevaplanabilmesi için cevaplandırma action'u başlatılmaktadır.
				 */
				if (situation == 0 && surveyResponse.size() > 0)
					showSurveyInfo();
				// The server is told whenever the header exists, including situations 2 and 3 or
				// when no survey was shown.
				sendFinalMessage();
			}
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	/**
	 * Anket Sorularının "MsgDlg" kullanılarak gösterilip
	 * Kullanıcı tarafından cevaplandırılması sağlanıyor.
	 */
	private void showSurveyInfo()
	{
		String methodName = "showSurveyInfo";
		try
		{
			LogMethodNameOnStart(methodName);
			String temp = dspLine.toString();
			for (Survey survey : surveyResponse)
				survey.surveyChoice = takeChoice(survey);
			panel.clearLink("CEVAPLARINIZ iCiN TESEKKUR EDERiZ.\nSATIS SURECiNE DEVAM\nEDEBiLiRSiNiZ.", 3, true, true, Color.green);
			dspLine.init(temp).show(1);
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	/**Anket Bilgisini ifade eden bölümün 
	 * parse edilmesi işlemi yapılıp,
	 * daha sonrasında kullanılmak üzere surveyResponse listesinde tutulmaktadır.
	 * Başlık aşağıdaki gibidir.
	 * <br>
	 * AY~1~Krediniz Var Mı?~EVET:HAYIR~
	 * "AY" karakterlerinden sonra anket kodu,
	 * sonrasında ise "anket sorusu" ve ":" ayracı kullanılarak "anket cevapları" gelmektedir.
	 * Mesajda birden fazla AY başlığı bulunabilir.
	 * @param message
	 */
	private void parseSurveyInfo(String message)
	{
		String methodName = "parseSurveyInfo";
		String prefix = "~";
		try
		{
			LogMethodNameOnStart(methodName);
			if (!message.endsWith(prefix))
				message += prefix;
			String[] response = MigEFT.Split(message, prefix, false);
			// Response dizisi içerisinde "AY" indexi tespit edilip bundan sonraki indexler okunur.
			for (int i = 0; i < response.length; i++)
			{
				if (response[i] == null)
					continue;
				if (response[i].equals(SURVEY_HEADER))
				{
					try
					{
						Survey survey = new Survey();
						// i is advanced past the code, question and answers, so the outer loop
						// resumes after this survey.
						++i;
						// Anket Kod Bilgilerinin Kontrolü
						if (i >= response.length || response[i] == null || response[i].trim().length() <= 0)
						{
							// Parsing stops here. Surveys already parsed stay in the list but are
							// not sent, because the situation is no longer 0.
							situation = 2;
							break;
						}
						survey.surveyCode = response[i].trim();
						// Anket Soruları ve Cevaplarının Kontrolü 
						// (Eğer ilgili anket tagının altında soru cevap yoksa situation 3 olarak işaretlenip parse işlemi sonlandırılıyor.)
						boolean ret = false;
						if (++i < response.length && response[i] != null && response[i].trim().length() > 0)
						{
							survey.surveyQuestion = response[i].trim();
							if (++i < response.length && response[i] != null && response[i].trim().length() > 0)
							{
								String[] options = MigEFT.Split(response[i].trim(), ":", false);
								for (int j = 0; j < options.length; j++)
									if (options[j] != null && options[j].trim().length() > 0)
										survey.surveyAnswers.add(options[j].trim());
								if (survey.surveyAnswers.size() > 0)
									ret = true;
							}
						}
						if (!ret)
						{
							situation = 3;
							break;
						}
						surveyResponse.add(survey);
					}
					catch (Exception e)
					{
						LogMethodNameOnException(methodName, e);
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * tcpio değişkenine setleme yapılıp daha sonrasından TCP mesajı gönderilmektedir, cevap beklenmez.
	 * 
	 * TCP ile yollanan mesaj yapısı:
	 * MN0F 
	 * ~SITEID(4) 
	 * ~MACHINEID(3) 
	 * ~CASHIERID(3) 
	 * ~TRANSACTIONID(4) 
	 * ~YYYYMMDDHHMMSS
	 * ~D 
	 * ~SITUATION_CODE
	 * (0 - Anket soru/cevapları alındı ve herhangi bir hata olmamış.
	 *  1 - Anket bulunmakta lakin inUseInactiveCustomer ve musteri_kayit "2" olduğundan işleme devam edilmedi.
	 *  2 - Anket kodu bilgisi eksik.
	 *  3 - Anket soruları ve cevapları bulunamadı.)
	 * ~M
	 * ~MUSTERI NO 
	 * ~AY
	 * ~ANKET KODU 
	 * ~ANKET SORUSU
	 * ~KULLANICI SECIMI
	 * ~ (situation 0 ise AY bilgisi her anket için tekrar eder.)
	 */
	protected void sendFinalMessage()
	{
		String methodName = "sendFinalMessage";
		try
		{
			LogMethodNameOnStart(methodName);
			String prefix = "~";
			String tag = "MN0F";
			String data = tag + prefix + createPreMessage() + situationInfo() + cusInfo() + surveyInfo();
			ErrorLog("[REQ] [" + tag + "] : " + data);
			// ----------------------------------------------------------------------------------------
			// tcpio değişkenine set işlemleri yapılıp gönderiliyor.
			// ----------------------------------------------------------------------------------------
			tcpio.init( (char) 32).push(data);
			tcpio.Send();
			// ----------------------------------------------------------------------------------------
			ErrorLog("[RES] [" + tag + "] : " + "Cevap Beklenmedi.");
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Önemli transaction bilgilerinin kırılması.
	 * @return
	 */
	private String createPreMessage()
	{
		String prefix = "~";
		// A six-digit date plus 20000000 gives an eight-digit year-first date. The six-digit time
		// follows it with no separator.
		return editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix
				+ editNum(ctl.ckr_nbr, 3) + prefix
				+ editNum(ctl.tran, 4) + prefix
				+ editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix;
	}

	/**
	 * Gönderilen Message Satırındaki "D" tagının karşılığına kadar devam eden mesaj yapısını tamamlıyoruz.
	 * @return
	 */
	private String situationInfo()
	{
		String prefix = "~";
		return "D" + prefix + situation + prefix;
	}

	/**
	 * D~0~M~KARTNUMARASI~ mesaj kırılımndaki en son prefix'e kadar olan diziliş, müşteri numarasına göre sağlanıyor.
	 * @return
	 */
	private String cusInfo()
	{
		String prefix = "~";
		// A missing customer or number still sends an empty field, so the field count stays fixed.
		return "M" + prefix
				+ (cus != null && cus.number != null ? cus.number.trim() : "") + prefix;
	}

	/**
	 * situation 0 ise her anket için AY~KOD~SORU~SECIM~ bilgisini döner.
	 * @return
	 */
	private String surveyInfo()
	{
		String prefix = "~";
		String data = "";
		if (situation == 0)
			for (Survey survey : surveyResponse)
				data += SURVEY_HEADER + prefix
						+ survey.surveyCode + prefix
						+ survey.surveyQuestion + prefix
						+ survey.surveyChoice + prefix;
		else
			return data;
		return data;
	}

	/**
	 * Ankete ilişkin cevapların screen mesajı olarak dizilip,
	 * Kullanıcıya seçim yaptırılmasını bekleyen action'dur.
	 * @param survey
	 * @return
	 */
	private String takeChoice(Survey survey)
	{
		String methodName = "takeChoice";
		int ret = 0;
		try
		{
			LogMethodNameOnStart(methodName);
			String answers = "";
			// This is the display width each line is padded or split to.
			int length = 38;
			int count = 0;
			for (String answer : survey.surveyAnswers)
				answers += "\n"
						+ rightFill(" " + FmtIo.leftFill(++count + "", 2, ' ') + " : " + answer, length, ' ');
			String screenMsg = "\n"
					+ rightFill(" KOD  : " + survey.surveyCode, length, ' ')
					+ "\n"
					+ splitSurveyQuestion(" SORU : " + survey.surveyQuestion, length)
					+ "\n "
					+ answers;
			String headMsg = "SEÇİMİNİZ :";
			// This loops until a number from 1 to the answer count is entered. ESC and DEL only
			// re-prompt.
			do
			{
				ret = 0;
				Thread.sleep(250);
				MsgDlg msgDlg = new MsgDlg(screenMsg, headMsg);
				input.init(0, 2, 1, 0);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				if (input.key == 0x0b) /* del-key */
					continue;
				if (input.key == 0x1b)
				{
					panel.clearLink("SECiM YAPILMASI\n ZORUNLUDUR !", 1);
					continue;
				}
				if (!GdTndrs.checkNumberIncludeDot())
					continue;
				if (input.key == 0x0d)
				{
					String value = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + value);
					try
					{
						ret = Integer.parseInt(value);
					}
					catch (Exception e)
					{
					}

					if (ret > 0 && ret <= survey.surveyAnswers.size())
					{
						Thread.sleep(250);
						LogMethodNameOnFinish(methodName);
						break;
					}
				}
				panel.clearLink(TRY_AGAIN, 1);
			}
			while (true);
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return survey.surveyAnswers.get(ret - 1);
	}
	/**
	 * Ekrana basılabilir sorunun ( varsa ) geçtiği satırda line_length değerini aşan kısımlarının bir sonraki satıra otomatik olarak geçmesi sağlanıyor.
	 * @param screenMsg
	 * @param length
	 * @return
	 */
	private String splitSurveyQuestion(String screenMsg, int length)
	{
		String methodName = "splitSurveyQuestion";
		String value = "";
		try
		{
			// Double division makes ceil round up. For example, 45 characters at width 38 give 2
			// lines; an empty string gives none.
			int count = (int) Math.ceil(screenMsg.length() / new Double(length));
			String[] lines = new String[count];
			for (int i = 0; i < count; i++)
			{
				if (i == (count - 1))
					lines[i] = screenMsg.substring(i * length, screenMsg.length());
				else
					lines[i] = screenMsg.substring(i * length, (i + 1) * length);
			}
			for (int i = 0; i < lines.length; i++)
			{
				value += rightFill(lines[i], length, ' ') + "\n";
			}
			return value;
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		return value;
	}

	/**
	 * Müşteri sanal işlemlerinde kullanılabilecek method.
	 */
	protected void checkVirtualFileProcess()
	{
		String methodName = "checkVirtualFileProcess (CampaignInforming)";
		try
		{
			// inUseInactiveCustomer ve musteri_kayit "2" ise anket gösterilmeden situation 1 ile mesaj gönderiliyor.
			if (inUseInactiveCustomer && musteri_kayit.equals("2"))
			{
				if (controlHeaderExists(tcpio.pb))
				{
					situation = 1;
					sendFinalMessage();
				}
			}
			else
			{
				startProcesses();
			}
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
}
