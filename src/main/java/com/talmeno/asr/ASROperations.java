/*
 * Loads the register's department VAT rates, receipt header lines and footer lines from local data
 * files and, at start of day, writes whichever of them differ from the fiscal printer's values.
 * main turns the first argument into process flags and a log path, creates the printer through
 * Util, and runs StartOfDay on the shared Util.ASROperations instance. StartOfDay calls
 * compareNeededParameters, which resets the instance arrays, fills them from P_REGPAR.DAT and the
 * S_REG file, and compares them with what the printer reports. It then logs in as supervisor,
 * sends the changed parts, prints a non-fiscal confirmation slip and logs out. Several helpers end
 * the whole process with System.exit when a file is missing or a printer query returns null.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ASROperations
{
	/**
	 * A fast-lane prefix on the first argument is rewritten into the old-to-new prefix, so the
	 * second check below strips it and sets OldToNewGenProcess. Fast-lane mode therefore always
	 * implies old-to-new mode. Whatever text follows the prefix becomes the log file path.
	 */
	public static void main(String[] args) {
		
		try{
			if(args.length > 0){
				if(args[0].startsWith(Util.fastLaneNewGenParameter)){
					Util.isFastLane = true;
					args[0] = args[0].replace(Util.fastLaneNewGenParameter, Util.OldToNewGenParameter);
				} 
			}
			
			// Util.isGMP3 is copied from the static GMP3Controller.isGMP3 only after a
			// GMP3Controller has been constructed.
			new GMP3Controller();
			Util.isGMP3 = GMP3Controller.isGMP3;		

			if (args.length > 0)
			{
				if(args[0].startsWith(Util.OldToNewGenParameter)){
					// Only the text after the prefix is kept, so a prefix followed by a file name
					// leaves just that file name as the log path.
					args[0] = args[0].substring(Util.OldToNewGenParameter.length());
					Util.OldToNewGenProcess = true;
				}
				
				LogManager.setLogFilePath(args[0]);
			}

			Util.createFiscalPrinterObject();

			// ret stays -1 when no printer object could be created, and in old-to-new mode that
			// case exits with 28.
			int ret = -1;
			if (Util.fiscalPrinter != null){
				
				ret = Util.ASROperations.StartOfDay();
			}
			
			// The log path goes back to LogFile.txt after the run, whatever path the argument set.
			LogManager.setLogFilePath("LogFile.txt");
			
			
			// Exit codes are produced only in old-to-new mode: 27 when StartOfDay returned 0 and
			// 28 otherwise. In other modes main just returns.
			if(Util.OldToNewGenProcess){				
				
				if(ret == 0){
					System.exit(27);
				}
				else{
					System.exit(28);
				}
				
			}		
			
		} catch (Exception e){
			// An exception ends main without an exit code, after logging it and resetting the log
			// path.
			LogManager.ErrorLog("ASROperations --> main() Hatasi !");
			LogManager.ErrorLog(e);
			LogManager.setLogFilePath("LogFile.txt");
		
		}
	}

	/**
	 * These flags are set by compareNeededParameters and read by StartOfDay's set steps and by its
	 * return value. FooterSet is set to true without any comparison, so under TYPE_SET_ALL the
	 * footer is always sent.
	 */
	private boolean VATInfoChanged = false;
	private boolean HeaderChanged = false;
	private boolean FooterSet = false;
	
	/**
	 * There are eight department slots. The file values are in tenths of a percent (180 is shown
	 * as %18), and 999 marks an undefined slot. StartOfDay divides these values by ten in place
	 * before sending them.
	 */
	private short[] CurrentVATRates = new short[8];
	private short[] NextDayVATRates = new short[8];
	private String[] VATNames = new String[8];
	/**
	 * HeaderInfo and FooterInfo hold 16 lines each, indexed by the hex digit in CHDR and MEMS
	 * lines, so indexes 0 to F fit.
	 */
	private String[] HeaderInfo = new String[16];
	private String[] FooterInfo = new String[16];
	public String[] SpecialHeaderInfo = new String[8];
	/**
	 * Built by setHeader as the plain concatenation of HeaderInfo, before compareHeader rewrites
	 * that array.
	 */
	private String ReceiptHeader = "";
	/**
	 * These defaults are replaced by the first two lines of SVInfo.DAT whenever that file exists.
	 */
	private String SupervisorID  = "80101"; 
	private String SupervisorPass = "<SUPERVISOR_PASSWORD>";

	
	/**
	 * Caps how many department lines are read from the S_REG file. A KISIM line in P_REGPAR.DAT
	 * sets it, and a parsed 0 falls back to 4.
	 */
	private int VatRatesCount = 4;
	
	/**
	 * Only TYPE_SET_ALL makes compareNeededParameters reload and compare anything.
	 */
	public class StartOfDayOperation {
		static final int TYPE_HEADER = 1;
		static final int TYPE_SPECIALHEADER = 2;
		static final int TYPE_SET_ALL = 3;
	}
	
	/**
	 * Holds one colon-separated line of P_REGUSR.DAT.
	 */
	public class User {
		String UserName = "";
		String Password = "";
		String AddOrDelete = "";
	}
	
	public int getVatRatesCount() {
		return VatRatesCount;
	}

	
	public short[] getCurrentVATRates() {
		return CurrentVATRates;
	}
	
	public String[] getVATNames() {
		return VATNames;
	}
	
	/**
	 * Returns true when ListAllUsers(false) returns non-null without throwing. StartOfDay calls it
	 * before logging in, so that it logs out afterward only when no supervisor session was active
	 * already.
	 */
	public boolean isSupervisor() {
		LogManager.logMethodName('+');
		boolean res = false;
		try {
			OKCFiscalPrinter.ActiveUserInfo auInfo = Util.fiscalPrinter.ListAllUsers(false);
			if (auInfo != null){
				res = true;
			}
			
		} catch (Exception e) {
			res = false;
		}
		
		LogManager.logMethodName('-');
		return res;
	}
	
	/**
	 * Credentials are reread from SVInfo.DAT on each call. Success means Login returned exactly 0;
	 * an exception leaves ret at -1 and gives false.
	 */
	public boolean loginAsSupervisor() {
		LogManager.logMethodName('+');
		int ret = -1;
		neededSVInfoParameters();
		try{
			ret = Util.fiscalPrinter.Login("2","",SupervisorID,SupervisorPass);
		}
		catch (Exception e) 
	 	{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
	    }	
		LogManager.logMethodName('-');
		return (ret==0);		
	}

	/**
	 * A missing file keeps the current credentials, and a file with only one line updates just the
	 * ID.
	 */
	private void neededSVInfoParameters()
	  {
			LogManager.logMethodName('+');  
				  try
					{
					  File file = new File("SVInfo.DAT");    
				      if(file.exists())
				      {  
				    	  String line = null;
				          BufferedReader br = new BufferedReader(new FileReader(file));
				          
				          if((line = br.readLine()) != null)  //Supervisor ID
				              SupervisorID = line;
					        
				          if((line = br.readLine()) != null)  //Supervisor Pass
				        	  SupervisorPass = line;
			
				          
				          br.close();                               
				      }
					}
			 catch (Exception e) 
	 	    {
				LogManager.logMethodName('*');
				LogManager.ErrorLog(e);
	        }
			LogManager.logMethodName('-');     
		}
	
	
	/**
	 * Runs the full reload, compare and set cycle.
	 */
	public int StartOfDay() {
		return StartOfDay(StartOfDayOperation.TYPE_SET_ALL);		
	}
	
	/**
	 * Returns 0 when nothing changed or when every changed part was sent, and -1 otherwise.
	 */
	public int StartOfDay(int executionType)
	{
		LogManager.logMethodName('+');
		boolean isSV;
		boolean setVATRates=false;
		boolean setHeader=false;
		boolean setFooter=false;
	    int i1;
	    String message = "";
		
	    // For any type other than TYPE_SET_ALL the three flags keep the values from an earlier
	    // call, which start as false, so with no earlier call nothing is sent.
	    compareNeededParameters(executionType);
	    
	    //if nothing has changed, do not set ASR
	    if (VATInfoChanged==false && HeaderChanged==false && FooterSet==false)
	    {
	    	LogManager.ErrorLog( "KISIM - KDV ve Fis Basligi Bilgilerinde Herhangi Bir Degisiklik Bulunmamaktadir...");
	    } 
	    else
	    {
		    // The supervisor state must be captured before loginAsSupervisor, since it decides
		    // whether the logout at the end runs.
		    isSV=isSupervisor();
		    if(loginAsSupervisor())
		    {
		    	if (VATInfoChanged==true)
		    	{
		    		
		        LogManager.ErrorLog( "KISIM - KDV Bilgileri Set Ediliyor...");
		        // Undefined 999 slots are skipped, so 180 becomes 18 and 999 stays 999. This does
		        // not compound across calls, because each TYPE_SET_ALL run resets and rereads the
		        // arrays first.
		        for (i1=0;i1<CurrentVATRates.length;i1++)
		        {
		        	if (CurrentVATRates[i1] != 999){
		        		CurrentVATRates[i1] = (short) (CurrentVATRates[i1] / 10);
		        	}
		        }
		        if(Util.fiscalPrinter.SetVATRates(CurrentVATRates, VATNames)==0)
		        {
		    	  LogManager.ErrorLog( "KISIM - KDV Bilgileri Set Edildi...");
		    	  
		    	  setVATRates=true;
		        }
		        else
		        	LogManager.ErrorLog( "KISIM - KDV Bilgileri Set Edilemedi !!!");
		    	}
				
				if (HeaderChanged==true){
	    		LogManager.ErrorLog( "Fis Basligi Bilgileri Set Ediliyor...");
		        // The concatenated header is passed through Util.rightFill with length 640 and
		        // fill character 0x00 before sending.
		        if(Util.fiscalPrinter.SetHeader(Util.rightFill(ReceiptHeader, 640, (char) 0x00))==0)
		        {
		            LogManager.ErrorLog( "Fis Basligi Bilgileri Set Edildi...");
		            setHeader=true;
		        }
		        else
		        	LogManager.ErrorLog( "Fis Basligi Bilgileri Set Edilemedi !!!");
		    	}
				
				if (FooterSet==true){

		            LogManager.ErrorLog( "Belge Sonu Mesaji Bilgileri Set Ediliyor...");
			        if(Util.fiscalPrinter.SetFooter(FooterInfo)==0)
			        {
			            LogManager.ErrorLog( "Belge Sonu Mesaji Bilgileri Set Edildi...");
			            setFooter=true;
			        }
			        else
			        	LogManager.ErrorLog( "Belge Sonu Mesaji Bilgileri Set Edilemedi !!!");
		    	}
			    
		        // Changing the footer alone prints neither a Z report nor a slip. The Z report
		        // runs only in old-to-new mode. If it fails, the error is logged and the slip is
		        // still printed.
		        if(setVATRates || setHeader){
		        	try{
		        		if (Util.OldToNewGenProcess == true){
		        			Util.fiscalPrinter.PrintReportZ();
		        		}
		        	}
		        	catch(Exception e){
		        		LogManager.ErrorLog("Z Raporu Basilirken Hata Alindi !!!");
		    			LogManager.ErrorLog(e);
		        	}
		        	
		        	try {
		    			// The slip lists which of the two parts were updated.
		    			Util.fiscalPrinter.BeginNonFiscalReceipt();
		    			message = "";
		    			if(setVATRates)
		    				Util.fiscalPrinter.PrintRecMessage("KISIM - KDV GUNCELLENDI.",false);
		    			
		    			if(setHeader)
		    				Util.fiscalPrinter.PrintRecMessage("FIS BASLIGI GUNCELLENDI.",false);
		    			
		    			Util.fiscalPrinter.EndFiscalReceiptOrDocument(false);					
		    			
		    		} catch (Exception e) 
		    	 	{
		    			LogManager.logMethodName('*');
		    			LogManager.ErrorLog(e);
		    	    }	
	  			}
		        
		    	try
				{
					LogManager.ErrorLog( "Supervisor Cikisi Yapiliyor...");
					// Logout is skipped when a supervisor session existed before the login. The
					// "done" message is logged either way unless logout throws.
					if (!isSV) 
						Util.fiscalPrinter.logout();	
				    LogManager.ErrorLog( "Supervisor Cikisi Yapildi...");
	   			}
				catch(Exception ex)
				{
					LogManager.ErrorLog( "Supervisor Cikisi Yapilamadi !!!");
					LogManager.ErrorLog(ex);
			    }
		    	
		    }
	    	else
	    		LogManager.ErrorLog( "Supervisor Girisi Yapilamadi !!!");
	    }
		
		LogManager.logMethodName('-');
		
		// A failed supervisor login, or a changed part that could not be set, is a failure (-1).
		return (VATInfoChanged && !setVATRates) || (HeaderChanged && !setHeader) || (FooterSet && !setFooter) ? -1 : 0;
	}
	
	/**
	 * Clearing the arrays before rereading keeps values from a previous call, or slots a file
	 * leaves out, from carrying over.
	 */
	private void initializeNeededParameters()
	{
		LogManager.logMethodName('+');
		initializeVATInfo();
		initializeHeader();
		initializeFooter();
		HeaderChanged=false;
		VATInfoChanged=false;
		FooterSet = false;
		LogManager.logMethodName('-');
	}
	
	/**
	 * 999 marks every rate slot as undefined until a department line fills it.
	 */
	public void initializeVATInfo(){
		for(int k = 0; k < CurrentVATRates.length; k++){
			CurrentVATRates[k] = 999;
		}
		for(int k = 0; k < NextDayVATRates.length; k++){
			NextDayVATRates[k] = 999;
		}
		for(int k = 0; k < VATNames.length; k++){
			VATNames[k] = "";
		}
	}
	
	private void initializeHeader()
	{
		for(int k = 0; k < HeaderInfo.length; k++ )
	    	HeaderInfo[k] = "";
	}
	
	private void initializeFooter()
	{
		for(int k = 0; k < FooterInfo.length; k++ )
	    	FooterInfo[k] = "";
	}
	
	private void setNeededParameters()
	{
		LogManager.logMethodName('+');
        setHeader();
		LogManager.logMethodName('-');
	}
	
	/**
	 * Empty entries add nothing, so the result is the non-empty lines joined in index order with
	 * no separator.
	 */
	private void setHeader()
	{
	    ReceiptHeader = "";
	    for(int i=0; i<HeaderInfo.length; i++) {
	    	ReceiptHeader = ReceiptHeader + HeaderInfo[i];
	    }
	}
	
	/**
	 * The order matters. Reset, then read the files, then build ReceiptHeader, and only then
	 * compare. compareHeader rewrites HeaderInfo in place, so ReceiptHeader keeps the unconverted
	 * lines.
	 */
	private void compareNeededParameters(int executionType)
	 {
	     if (executionType == StartOfDayOperation.TYPE_SET_ALL) {
			initializeNeededParameters();
			getNeededParameters();
			setNeededParameters();
			VATInfoChanged=compareVATInfo(CurrentVATRates, VATNames);
	        HeaderChanged=compareHeader(HeaderInfo);
	        FooterSet = true;
		}
		
	}
	 
	
	/**
	 * Each defined rate from the file must equal one of the printer's current rates exactly. The
	 * first one that does not is reported on the console and gives false. An exception also gives
	 * false, which makes compareVATInfo exit with 11.
	 */
	private boolean isVatExists(short[] S_REGVATRates)
	{
        try
        {
            LogManager.logMethodName('+');
	        OKCFiscalPrinter.VATInfo gvi = Util.fiscalPrinter.GetVATIndexes();
	        // A null answer from the printer ends the process with exit code 13.
	        if (gvi == null)
	        	System.exit(13);
	        // This local array shadows the field of the same name, so the field is not touched
	        // here.
	        int[] CurrentVATRates = new int[gvi.CurrentVATRates.length];
	        for (int i=0; i<CurrentVATRates.length; i++) {
	        	CurrentVATRates[i] = Integer.parseInt(gvi.CurrentVATRates[i].getValue());
	        }
	        
			boolean found = false;
	        for (int i=0; i<S_REGVATRates.length; i++){
	        	if(S_REGVATRates[i] != 999){		        	
		        	for (int j=0; j<CurrentVATRates.length; j++){
		        		if(S_REGVATRates[i] == CurrentVATRates[j]){
		        			found = true;
		        			break;
		        		}
		        	}
		        	if (!found){	
		        		LogManager.ErrorLogWithConsole("S_REGXXX.DAT Dosyasindaki %"+S_REGVATRates[i]/10+" Orani, Mali Uygulamadaki KDV Tablosunda Bulunmuyor !!!");
		        		LogManager.ErrorLogWithConsole("Lutfen Gecerli Bir KDV Degeri Tanimlayin !!!");
		        		return false;	        		
		        	}
		        	found = false;
	        	}
	        }
	        
	        LogManager.logMethodName('-');        
	        return true;
		}
        catch (Exception e) {
        	LogManager.logMethodName('*');
        	LogManager.ErrorLog(e);
            return false;
	    }
	}
	
	/**
	 * Compares slot by slot, checking rate and trimmed name, and stops at the first mismatch after
	 * logging both sides. For example, printer rate 180 against file rate 80 in slot 2 logs %18
	 * against %8 and returns true. An exception also returns true, so StartOfDay still tries to
	 * send the rates.
	 */
	public boolean compareVATInfo(short[] S_REGVATRates, String[] S_REGVATNames)
	{
        LogManager.logMethodName('+');
		try{  
            if(!isVatExists(S_REGVATRates))
            	System.exit(11);
            OKCFiscalPrinter.VATInfo vi = Util.fiscalPrinter.GetVATIndexesWithDepartments();
            if (vi == null)
            	System.exit(13);
            
            // As in isVatExists, the printer's rate strings are parsed into a local array that
            // shadows the field.
            int[] CurrentVATRates = new int[vi.CurrentVATRates.length];
	        for (int i=0; i<CurrentVATRates.length; i++) {
	        	CurrentVATRates[i] = Integer.parseInt(vi.CurrentVATRates[i].getValue());
	        }
	        String[] VATNames = new String[vi.VATNames.length];
	        for (int i=0; i<VATNames.length; i++) {
	        	VATNames[i] = vi.VATNames[i].getValue();
	        }
            boolean changed = false;
            for(int i=0; i<CurrentVATRates.length; i++)
            	if(!((CurrentVATRates[i] == S_REGVATRates[i]) && VATNames[i].trim().equals(S_REGVATNames[i].trim())))
            	{
					String	message = "KISIM UYUMSUZLUGU !!! (Indis : "+(i+1)+")\n";
					message += ("[PRINTER]  KISIM ADI:  "+VATNames[i]+"  ,   KISIM ORANI  :  "+CurrentVATRates[i]+" ("+
							(CurrentVATRates[i] == 999?"Tanimsiz!":("%"+CurrentVATRates[i]/10))+
							")\n");
					message += ("[KASA]   KISIM ADI:  "+S_REGVATNames[i]+"  ,   KISIM ORANI  :  "+S_REGVATRates[i]+" ("+
								(S_REGVATRates[i] == 999?"Tanimsiz!":("%"+S_REGVATRates[i]/10))+")");
					LogManager.logBlock(message);
                    changed = true;
                    break;
            	}
            	        	
            
            // Logs whether a difference was found.
            LogManager.ErrorLog("Degisen Deger Var mi --> " + (changed?"VAR":"YOK"));
            LogManager.logMethodName('-');
            
            return changed;
        } catch (Exception e) {
        	LogManager.logMethodName('*');
        	LogManager.ErrorLog(e);
            return true;
        }   
	}
	
	/**
	 * Rereads both files first, then reads as many printer header lines as the argument has. Only
	 * entries 6 and 7 are compared, each against the printer line with its first two characters
	 * dropped. Any exception, including an argument shorter than eight entries, counts as changed.
	 */
	public boolean compareHeaderSpecial(String[] P_REGPARHeaderInfo) {
		boolean changed = false;
		getNeededParameters();
		try{
			LogManager.logMethodName('+');
			
		    String[] PrinterHeaderInfo = new String[P_REGPARHeaderInfo.length];
		    for(int i=0; i<PrinterHeaderInfo.length; i++)
		    {
		    	PrinterHeaderInfo[i] = Util.fiscalPrinter.GetHeader(i);
		    	if(PrinterHeaderInfo[i] == null)
				    PrinterHeaderInfo[i] = "";
		    }
			
		    changed = false;
		    PrinterHeaderInfo[6].substring(2).toString();
		    if (!P_REGPARHeaderInfo[6].equals(PrinterHeaderInfo[6].substring(2)) ||
		    	!P_REGPARHeaderInfo[7].equals(PrinterHeaderInfo[7].substring(2)) ) {
		    	changed = true;
		    }
	       
		    LogManager.ErrorLog("Degisen CHDR parametre : " + (changed?"VAR":"YOK") );
		    LogManager.logMethodName('-');
		    
		    return changed;
		}catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
			return true;
		}
	}
	
	/**
	 * The argument is modified in place. Non-empty lines are converted and moved to the front, and
	 * the rest are blanked. For example, "", "-ABC", "", "XYZ" becomes "00ABC", "00XYZ", "", "".
	 * Comparison is trimmed and case-insensitive, and every mismatch is logged. An exception
	 * returns false, so the header is then not sent.
	 */
	public boolean compareHeader(String[] P_REGPARHeaderInfo)
	{
		try{
			LogManager.logMethodName('+');
			
		    String[] PrinterHeaderInfo = new String[P_REGPARHeaderInfo.length];
		    for(int i=0; i<PrinterHeaderInfo.length; i++)
		    {
		    	PrinterHeaderInfo[i] = Util.fiscalPrinter.GetHeader(i);
		    	if(PrinterHeaderInfo[i] == null)
				    PrinterHeaderInfo[i] = "";
		    }
			// j counts the non-empty lines kept so far and is always at or below i, so writing to
			// index j never overwrites a line not yet read.
			int j=0;
			for(int i=0; i<P_REGPARHeaderInfo.length; i++) 
			{
               if("".equals(P_REGPARHeaderInfo[i])==false)
               {
                   P_REGPARHeaderInfo[j] = convert(P_REGPARHeaderInfo[i]);
                   j++;
               }
            }
			
            for(int i=0; i<P_REGPARHeaderInfo.length; i++)
                if(i >= j)
                    P_REGPARHeaderInfo[i] = "";
           
		    boolean changed = false;
		    for(int i=0; i<P_REGPARHeaderInfo.length; i++)
		    {
                String compare1=P_REGPARHeaderInfo[i].trim();
                String compare2=PrinterHeaderInfo[i].trim();
                
                if(compare1.equalsIgnoreCase(compare2)==false)
		    	{
			    	LogManager.ErrorLog("pregpar:   " + P_REGPARHeaderInfo[i].trim());
			    	LogManager.ErrorLog("printer:   " + PrinterHeaderInfo[i].trim());
                    changed = true;
		    	}
		    }
		    
		    LogManager.ErrorLog("Degisen Deger Var mi --> " + (changed?"VAR":"YOK") );
		    LogManager.logMethodName('-');
		    
		    return changed;
		}catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
			return false;
		}
	}
	
	/**
	 * P_REGPAR.DAT must be read first, because its KISIM line sets VatRatesCount, which limits the
	 * S_REG read.
	 */
	public void getNeededParameters() {
		LogManager.logMethodName('+');
		neededP_REGPARParameters();
		neededS_REGXXXParameters();
		LogManager.logMethodName('-');
	}
    
	/**
	 * Replaces some character variants at each position with fixed letters. Every replacement
	 * swaps one character for one character, so index i stays aligned with the string. The checks
	 * run in sequence on the same position, so a character written by an earlier check is tested
	 * again by the later ones.
	 */
	public static String reverseTrCharacter(String data)
	{
		try{
			
			byte tmp[] = new byte[data.length()];
			// tmp holds the bytes in the platform default encoding. If there are fewer bytes than
			// characters, arraycopy throws and the input is returned unchanged after logging.
			System.arraycopy( data.getBytes(), 0, tmp, 0, data.length() );	    
			for(int i = 0 ; i < data.length() ; i++){
				String s = "";
				if(data.charAt(i) == '\u00de' || data.charAt(i) == '\u009e' || data.charAt(i) == '\u00b8' || data.charAt(i) == '\u00d7' ||  data.charAt(i) == '\u00a9' || data.charAt(i) == '?')
					data = data.substring(0, i) +"S"+  data.substring(i + 1);
	    	
				s = "";
				// This check reads the byte at the same index in tmp instead of the character.
				if(data.charAt(i) == '\u015e' || data.charAt(i) == '\u015f' || tmp[i] == -72)
					data = data.substring(0, i) +"\u015e"+  data.substring(i + 1);
				s = "";
				if(data.charAt(i) == '\u011e' || data.charAt(i) == '\u011f' || data.charAt(i) == '\u011e' || data.charAt(i) == '\u00a6')
				{
					s = "G";
					data = data.substring(0, i) +s+  data.substring(i + 1);
				}
				s = "";
				if(data.charAt(i) == '\u00dc' || data.charAt(i) == '\u00fc' || data.charAt(i) == '\u00dc' || data.charAt(i) == '\u009a')
					data = data.substring(0, i) +"\u00dc"+  data.substring(i + 1);
				s = "";
				if(data.charAt(i) == '\u0130' || data.charAt(i) == '\u0131' || data.charAt(i) == '\u0098' || data.charAt(i) == '\u0130')
					data = data.substring(0, i) + "i" + data.substring(i + 1);
				s = "";
	    		    	
				if(data.charAt(i) == '\u00d6' || data.charAt(i) == '\u00f6' || data.charAt(i) == '\u00f6' || data.charAt(i) == '\u00d6' || data.charAt(i) == '\u0099')
					data = data.substring(0, i) + "\u00d6" + data.substring(i + 1);
			}
			return data;
		}catch(Exception e){
			Struc.ErrorLog("reverseTrCharacter error!");
    		Struc.ErrorLog(e);
		}
		return data;
	}

	/**
	 * Reads with the Struc.oem charset. A missing file is only logged, and the fields keep their
	 * reset values. An exception stops reading, but lines already applied stay in place.
	 */
	public void neededP_REGPARParameters() 
	{
		LogManager.logMethodName('+');  
		try{  
			File file = new File("P_REGPAR.DAT");
			if(file.exists())
			{  
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), Struc.oem));
			try {
			String line;    
			while((line = br.readLine()) != null)
			{		
						if(line.startsWith("KISIM"))
						{
							// Characters 6 and 7 give the count, so "KISIM 06" sets 6.
							VatRatesCount = Integer.parseInt(line.substring(6,8));
						}
						
						if(line.startsWith("CHDR") || line.startsWith("MEMS")){
							//single hex digit line index, a blank counts as 0
							int index = Integer.parseInt(line.substring(4,5).replace(' ', '0') , 16);
							if (line.startsWith("CHDR")) {
								try
								{
									HeaderInfo[index] = reverseTrCharacter(line.substring(6));	
								}
								catch(Exception ex1)
								{
									HeaderInfo[index] = line.substring(6);
								}
								
							   if (index < 8)
							   {
								   SpecialHeaderInfo[index] = line.substring(6);
							   }
							}
							if(line.startsWith("MEMS")){
								FooterInfo[index] = line.substring(6);
							}
						}
				
			}
			} finally {
				br.close();
			}

			// A KISIM value of 00 falls back to four departments.
			if (VatRatesCount==0)
				VatRatesCount = 4;
			 LogManager.ErrorLog("Toplam Tanimlanan Kisim Sayisi : "+VatRatesCount );
			}
			else
			{
			    LogManager.ErrorLog(file.toString()+" Dosyasi Bulunamadi !");
			}
		 }
	    catch (Exception ex) 
		 {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(ex);
	    }        
		LogManager.logMethodName('-');     
	}
	
    /**
     * Returns one User per line that has at least three colon-separated fields; extra fields are
     * ignored. Shorter lines are logged and skipped. A missing file or a read error ends the
     * process with -1.
     */
    public List<User> getUsers()
	{
    	List<User> users = new ArrayList<User>();
    	LogManager.logMethodName('+');  
	    String line = "";
	    try{  
	    	
	    	File file = new File("P_REGUSR.DAT");
	        if(file.exists())
	        {  
	        	BufferedReader br = new BufferedReader(new FileReader(file));    
	            int count = 0;
	            while ((line = br.readLine()) != null) 
				{
	            	User usr = new User();
	            	try {
						int lineNum = 0;
						// Splitting a line such as "A:name:pw" gives the action, name and password
						// in that order.
						String[] arrayString = line.split(":");
						usr.AddOrDelete = arrayString[0];
						usr.UserName = arrayString[1];
						usr.Password = arrayString[2];
					} catch (Exception e) {
						LogManager.ErrorLog(e);
						continue;
					}
	            	users.add(usr);
				}
	            
	            br.close();                               
	        } 
	        else
	    	{
	    		// Sends "." through Basis.fisio before reporting the missing file.
	    		Basis.fisio.Send(".");
		        String error = file.getAbsolutePath() + " Dosyasi Bulunamadi !!!";
		        LogManager.ErrorLogWithConsole(error);
		
	    		System.exit(-1);
	    	}   	        
		    
	       }
	     catch (Exception ex) 
        {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(ex);
	        System.exit(-1);
        }
        LogManager.logMethodName('-');
        return users;
	}
	
	/**
	 * Fills the rate and name slots from lines starting with "070" in the file named by Struc.REG.
	 * A missing file, a short line or a bad number ends the process with -1.
	 */
	public void neededS_REGXXXParameters() 
	{
    	LogManager.logMethodName('+');  
        String line = "";
        try
        {  
	    	File file = new File("./data/S_REG"+Struc.REG+".DAT");
	        if(file.exists())
	        {  
	        	BufferedReader br = new BufferedReader(new FileReader(file));    
	             int count = 0;
	             while ((line = br.readLine()) != null) 
					{
						int lineNum = 0;
	            		if(line.startsWith("070"))
	            		{
	            			//fourth character is the department number 1..8
	            			char ch = line.charAt(3);
	
	            			// Only '1' to '8' are accepted, and ch&0xF gives the digit, so '3'
	            			// maps to slot 2.
	            			if(ch < '9' && ch > '0')
	            			{
	                			
	        					lineNum = (ch&0xF) - 1;
	        		            
	        					// count counts accepted lines, not distinct slots, so a repeated
	        					// department number uses up the limit and overwrites the earlier
	        					// values.
	        					if(count >= VatRatesCount)
	        		                    break; 		
	        					
	        					// The rate comes from characters 21 to 24 and the name from
	        					// characters 5 to 16.
	        					CurrentVATRates[lineNum] = Short.parseShort(line.substring(21,25));                
	        					VATNames[lineNum] = line.substring(5,17);        					
	        					count++;
	    				    }
	                	}
					}
	             
				br.close();                               
	        } 
	        else
	    	{
	    		Basis.fisio.Send(".");
		        String error = file.getAbsolutePath() + " Dosyasi Bulunamadi !!!";
		        LogManager.ErrorLogWithConsole(error);
		
	    		System.exit(-1);
	    	}
    	}catch(Exception ex){
    		LogManager.logMethodName('*');
			LogManager.ErrorLog(ex);
	        System.exit(-1);
    	}
        LogManager.logMethodName('-');
	}
	
	/**
	 * The cast keeps the low 8 bits of the first character. '-', '<' and '>' are replaced by "00",
	 * "01" and "20", and -91 by "08". Any other first character is kept, with "00" put in front.
	 * An empty line throws at charAt and yields just "00".
	 */
	public String convert(String line)
	{
		String s;        
        try
        {
             byte answer;
             answer = (byte)line.charAt(0);
             
             //replaces the leading print option character with its two-digit code
             switch(answer)
             {
                 case -91:
                	 return "08" + line.substring(1);
                 case 45:
                     return "00" + line.substring(1);
                 case 60:
                	 return "01" + line.substring(1);
                 case 62:
                	 return "20" + line.substring(1);
                 default:
                	 s = "00" + line;
                     break;
             }
        
        }catch(Exception ex){
                
            s=  "00" + line;
        }    
        
        return s;
	}			

	/**
	 * Returns true for the same four leading characters that convert replaces. An empty or null
	 * line returns false.
	 */
	public boolean checkPrintOptions(String line)
	{
		try
		{
			 byte answer;
	         answer = (byte)line.charAt(0);            
	         switch(answer)
	                  {
	                      case 45:  //-
	                     	 return true;
	                      case 60:  //<
	                          return true;
	                      case 62:  //>
	                          return true;
	                      case -91:
	                          return true;                      	 
	                      default:
	                    	  return false;
	                  }         
		}
		catch(Exception ex){    
		    return false;
		}
		
	}

}
