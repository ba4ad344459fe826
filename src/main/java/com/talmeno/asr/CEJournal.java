/*
 * Drives an electronic journal device over a serial link with a framed request and reply protocol,
 * and builds journal writing, searching, on-screen paging and reprinting on top of that link.
 * Every command goes out through SendMessage, and ReceiveMessage reads its reply into the shared
 * static ReturnData buffer. The getRec* readers and the other parsers then decode that buffer at
 * fixed byte offsets, so a reply must be used before the next command replaces it. Init must run
 * first, because it sets up the port and the input stream that every transfer uses. Writing goes
 * through HeaderWrite, IndexWrite and DataWrite, while searches combine device-side index scans
 * with a bisection over record positions and page the results to the display or the printer.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import purejavacomm.SerialPort;

public class CEJournal extends Basis {
	/**
	 * Set again by DataRead for each reply; while true, the received chunk is passed through
	 * CEJEnc.DecrypteData before callers parse it.
	 */
	boolean ekuSifreli = false;
	/**
	 * Payload of the most recent reply, without the 4-byte header, CRC and ETX. It is shared by
	 * every instance and every method, and each command replaces it, so a parser must read it
	 * right after its own command.
	 */
	static byte ReturnData[];

	static Device m_dev;
	static SerialPort m_port = null;
	InputStreamReader m_in;
	OutputStreamWriter m_out;
	/**
	 * Device name given to the journal Device only when Init opens its own port; it has no effect
	 * when the port is borrowed.
	 */
	private static String m_PortName = new String("/dev/ttyS4");
	int m_Status = 0;
	int m_TimeOut = 10;
	static InputStream in;
	/**
	 * Four key bytes taken from the tail of the header reply by ReadHeaderLine; they stay
	 * unchanged when fewer than four bytes follow the date.
	 */
	static byte[] m_keyInEJ = new byte[4];
	/**
	 * Key that DataWrite hands to CEJEnc before encrypting; HeaderWrite sets it after a new header
	 * has been accepted.
	 */
	static byte[] m_EJwritingKey = new byte[4];
	/**
	 * Index of the last record that showJournalData read successfully. It falls back to this
	 * record when a read returns nothing or a lone NAK. SearchEngine declares a local variable
	 * with the same name, which hides this field inside that method.
	 */
	static int LastIndexDisplayed = 0;
	private static int m_parity = 0;
	private static int m_dataBits = 0;
	private static int m_stopBits = 0;
	private static int m_comPort = 0;
	private static int m_baudRate = 0;
	/**
	 * Cached next Z number; -1 means getZNumber has not yet read it from CMOS.
	 */
	private static short m_Zno = -1;
	/**
	 * Cache filled by getSerialNumber2 only.
	 */
	private static byte[] m_SerialNumber = null;
	private static boolean m_encrypted = false;
	/**
	 * Z number and date of the newest journal record, refreshed by IndexWrite before each index
	 * write.
	 */
	private static int m_LastZNumber = 0;
	private static int m_LastZDate = 0;

	/**
	 * Only SOT, ETX and NAK take part in the framing shown here; EOT has the same value as ETX.
	 */
	static final byte SOT = 1;
	static final byte STX = 2;
	static final byte ETX = 3;
	static final byte EOT = 3;
	static final byte ACK = 6;
	static final byte CR  = 13;
	static final byte NAK = 21;
	static final byte FS = 28;

	static final int EJ_OK = 0;
	static final int EJ_OPENERROR 	 = 0x1000;
	static final int EJ_COMMERROR    = 0x2000;
	/**
	 * Combining the two high bits gives 0x3000, which differs from EJ_SEARCHNOTFOUND (0x3100), so
	 * callers can tell a failed read from a scan that stopped without a match.
	 */
	static final int EJ_ERROR 	 	 = EJ_OPENERROR | EJ_COMMERROR;
	static final int EJ_CLOSEERROR 	 = 0x1100;
	static final int EJ_WRITEERROR   = 0x1200;
	static final int EJ_READERROR 	 = 0x1300;
	static final int EJ_FULL 	 	 = 0x1400;
	static final int EJ_CHECKSUMWRONG 	 = 0x1500;
	static final int EJ_BLOCKNOTEMPTY 	 = 0x1600;
	static final int EJ_DISKERROR 	 = 0x1700;
	static final int EJ_NOENV 	 = 0x1900;
	static final int EJ_SEARCHNOTFOUND	 = 0x3100;

	/**
	 * Command bytes, sent right after the 2-byte length field in every request frame.
	 */
	static final byte INIT = 'I';
	static final byte HEADERREAD = 'H';
	static final byte INSERTINDEX = 'E';
	static final byte READLASTINDEX = 'J';
	static final byte READINDEX = 'B';
	static final byte READZINDEX = 'C';
	static final byte READRECEIPTINDEX = 'M';
	static final byte READRECEIPTHEADER = 'L';
	static final byte INSERTDATA = 'D';
	static final byte READDATA = 'K';
	static final byte CLEAREJ = 'A';
	static final byte READSTATUS = 'G';


	static final int MAX_LINE = 10;
	/**
	 * Bytes read first from every reply: SOT, the 2-byte length and one status byte, where a NAK
	 * value marks a refused command.
	 */
	static final int MESSAGE_HEADER_LEN = 4;
	static final short LINE_NUM = 768;		// number of bytes read per data request
	/**
	 * Used only as the number of leading bytes skipped before the reply's length field is read.
	 */
	static final short LINE_LENGTH = 1;
	static final int EJ_satir = 25;
	/**
	 * Ranges narrower than this many records are left to a device-side scan instead of being
	 * halved again by GetStartPoint or GetEndPoint.
	 */
	static final int M_MAXSEARCHLIMIT = 1000;
	/**
	 * Results of CheckRecordPosition: BEFORE means the wanted record lies before the probed one,
	 * and AFTER means it lies after it. showJournalData also returns M_RECORDOUTOFBOUNDS to ask
	 * for the previous record.
	 */
	static final int M_RECORDISBEFORE =  -1;
	static final int M_RECORDISAFTER  =  1;
	static final int M_RECORDMATHCES  =  0;
	static final int M_RECORDOUTOFBOUNDS = -2;
	public EJSearchInfo searchInfo;
	/**
	 * Set by GetSearchValues when a start time was entered instead of a receipt number; while set,
	 * both document type menus are skipped.
	 */
	static boolean TimeFlag = false;
	static EJrnDlg EJDialog;

	static String[] string_index = new String[EJ_satir];
	static{
		// Fills every slot with an empty string, so no element starts out as null.
		for ( int i = 0 ; i < EJ_satir ; i++ )
			string_index[i] = "";

	}
	/**
	 * XORs every byte except the last one, since the loop stops one position short. Example:
	 * {0x01, 0x02, 0x04} gives 0x01 ^ 0x02 = 0x03. Arrays of zero or one byte give 0.
	 */
	static byte CalculateLRC(byte[] data) {
		if( data.length < 1 )
			return 0;

		byte returnValue = 0;
		for ( int i = 0 ; i <  data.length-1 ; i++ )
			returnValue ^= data[i];

		return returnValue;
	}
	/**
	 * Loads the index record at Index and compares its Z number, or its date when no Z number is
	 * given, with the target. A record value larger than the target returns M_RECORDISBEFORE,
	 * which tells the caller that the target lies earlier. Packed dates are compared as plain
	 * ints. Without either key, or on any exception, it returns EJ_ERROR, which matches none of
	 * the position branches in its callers.
	 */
	private int CheckRecordPosition( int Index ,int ZNumber, int Date ){

		try{
		// Compare the record at Index with the searched Z number or date
		int RecordValue = 0;
		// The reply replaces ReturnData, and getRecZno and getRecDate then read offsets 36 and 38
		// from it.
		IndexRead( Index );
		if( ZNumber > 0 ){
			RecordValue = getRecZno( 0 );
			if( RecordValue > ZNumber  )
				return M_RECORDISBEFORE;
			else if( RecordValue == ZNumber )
				return M_RECORDMATHCES;
			else
				return M_RECORDISAFTER;
		}else if( Date > 0 ){
			RecordValue = getRecDate(  0 );
			if( RecordValue > Date )
				return M_RECORDISBEFORE;
			else if( RecordValue != Date )
				return M_RECORDISAFTER;
			else
				return M_RECORDMATHCES;
		}else
			return EJ_ERROR;
		}catch ( Exception e ){
			return EJ_ERROR;
		}
	}
	/**
	 * Bisects the index range [StartIndex, EndIndex] by probing the middle record until the range
	 * is narrower than M_MAXSEARCHLIMIT, then lets the device scan forward from StartIndex. A
	 * probe at or after the target moves the upper bound down, so a run of equal Z numbers keeps
	 * its first record in range. Any other probe result, such as EJ_ERROR, leaves the return value
	 * at 0.
	 */
	protected int GetStartPoint( int StartIndex, int EndIndex ,EJSearchInfo searchInfo ){
		// Binary search narrowing the range by the middle record
		int returnValue = 0;
		if( EndIndex - StartIndex < M_MAXSEARCHLIMIT ){
			// Direction 0 scans forward. 0xFF in both type bytes leaves the type open, so only the
			// Z number or the date guides this scan.
			ReceiptIndexRead( StartIndex ,0, (char)0xFF ,(char)0xFF, 0 ,searchInfo.StartZNo ,searchInfo.StartDate ,0 );
			return getRecIndex( 0 );
		}
		// Example with target Z 30: range 0..5000 probes 2500 and finds Z 40, which is BEFORE, so
		// the range becomes 0..2500. Probing 1250 finds Z 25, which is AFTER, so the range becomes
		// 1250..2500. Probing 1875 finds Z 33, which gives 1250..1875. That range is 625 wide, so
		// the device scans forward from 1250.
		int Position = CheckRecordPosition( ( EndIndex + StartIndex ) /2 ,searchInfo.StartZNo ,searchInfo.StartDate );
		if( Position == M_RECORDOUTOFBOUNDS )
			return  -1;
		else if( Position == M_RECORDISBEFORE || Position == M_RECORDMATHCES )
			returnValue = GetStartPoint( StartIndex ,( EndIndex + StartIndex ) /2 ,searchInfo );
		else if( Position == M_RECORDISAFTER )
			returnValue = GetStartPoint( ( EndIndex + StartIndex ) /2 ,EndIndex ,searchInfo );
		return returnValue;
	}
	/**
	 * Mirror of GetStartPoint for the end of a range. A probe at or before the end target moves
	 * the lower bound up, so ties keep the last matching record in range. The final scan starts at
	 * EndIndex and runs backwards.
	 */
	protected int GetEndPoint( int StartIndex, int EndIndex ,EJSearchInfo searchInfo ){
		// Binary search narrowing the range by the middle record
		int returnValue = 0;
		if( EndIndex - StartIndex < M_MAXSEARCHLIMIT ){
			// (int)0xFF becomes the byte 0xFF in ReceiptIndexRead, which is the same backward
			// direction that a Direction of 0xFFFF is cut down to.
			ReceiptIndexRead( EndIndex ,(int)0xFF, (char)0xFF ,(char)0xFF, 0 ,searchInfo.EndZno ,searchInfo.EndDate ,0 );
			return getRecIndex( 0 );
		}
		int Position = CheckRecordPosition( ( EndIndex + StartIndex ) /2  ,searchInfo.EndZno ,searchInfo.EndDate );
		if( Position == M_RECORDISBEFORE )
			returnValue = GetEndPoint( StartIndex ,( EndIndex + StartIndex ) /2 ,searchInfo );
		else if( Position == M_RECORDISAFTER || Position == M_RECORDMATHCES )
			returnValue = GetEndPoint( ( EndIndex + StartIndex ) /2 ,EndIndex ,searchInfo );
		return returnValue;
	}
	/**
	 * Prints the stored text of record IndexNo as a copy with banners. The low four bits of spec
	 * choose the print station. Bit 0x10 adds a receipt header at the end. When the top four bits
	 * are clear, the journal's header serial is compared with this terminal's serial first.
	 * readAgain is not read.
	 */
	public  void PrintDataCopy( int IndexNo, int spec ,boolean readAgain ){
		boolean StillExists = true;
		short offset = 0;
		String ReceiptData = "";
		String recLine = "";
		String serEKU = "x";
		String serCard= "x";
		int datalen = 0;
		int pos = 0;
		int len = 0;
		// With an fpManager, the copy is delegated as a one-record range and nothing is parsed
		// here.
		if( fpManager != null ){
			fpManager.PrintRecordEJ( Integer.toString( IndexNo ) ,Integer.toString( IndexNo ) ,(char)0xFF ,(char)0xFF );
			fpManager.countTranFileProcess = 0;
			return;
		}
		// ReadIndexLine below overwrites ReturnData, so the current reply reference is put back
		// once the record type is known.
		byte[] tmp = ReturnData;
		if( IndexNo != 0 ){
			prtLine.init(' ').push(">MALi DEGER\u0130 YOKTUR").type(2);
		}
		// The index reply is read only so that getRecType can take byte 33 from it.
		recLine = ReadIndexLine(IndexNo, true);
		char recType = getRecType(0);
		if( recType == 'X' || recType == 'M' || recType == 'Z'  ){
			prtLine.init(' ').push(">   RAPOR KOPYASI  ").type(2);
		}else if ( recType == 'F' ){
			prtLine.init(' ').push(">SATI\u015e Fi\u015ei KOPYASI").type(2);
			prtLine.init(' ').type( 2 );
		}
		ReturnData = tmp;
		if( ( spec & 0xF000 ) == 0 )
		{
			String[] hdrInfo = ReadHeaderLine();
			serEKU = hdrInfo[0].trim();
			serCard = new String( getSerialNumber() ).trim();


			// If the journal header names another serial, the nearest header record (main 'B',
			// type 'H') is searched backwards from IndexNo and printed first. The nested call
			// passes 0x1002, whose top bits are set, so that call skips this check and cannot
			// recurse again.
			if( serCard.startsWith( serEKU ) == false && IndexNo != 0 ){

				ReceiptIndexRead( IndexNo , 0xFF, (char)0x42 ,(char)0x48, 0 ,0 ,0 ,0);
				PrintDataCopy( getRecIndex( 0 ) ,0x1002 ,true );

			}
		}

		// Reads the record data in LINE_NUM-byte chunks until DataRead reports a short chunk.
		while(StillExists){
			StillExists = DataRead(IndexNo, offset, LINE_NUM );
			try{
				datalen = ReturnData.length;
				pos = 0;
				len = 0;
				// Each line ends at '\n'. The next line starts two bytes later, rounded up to a
				// multiple of 8; for example, a 10-byte line at pos 0 moves pos to 12 and then to
				// 16. Indexing past the chunk throws, which ends the scan with len holding the
				// length of the unterminated tail.
				while(pos < datalen){
					if( ReturnData[ pos + len ] == '\n' ){
						String NewLine = new String( ReturnData , pos , len );
						ReceiptData += NewLine;
						if( NewLine.indexOf("\n") < 0 )
							ReceiptData += "\n";
						pos = pos + len + 2;
						if(pos % 8  > 0)
							pos = pos + 8 - (pos % 8);
						len = 0;
					}
					else
						len ++;
				}

			}catch (Exception e){
			}
			// The next offset backs up by the unterminated tail, so that line is requested whole
			// in the next chunk. Example: with 20 tail bytes, the offset advances by 768 - 20 =
			// 748. offset is a short and can only count up to 32767.
			offset += LINE_NUM;
			offset -= len;
		}
		pos = -1;
		int LineNum =0; 
		// Splits the collected text into lines and drops empty lines. Each printed line is padded
		// to 42 characters, reduced to plain letters by J2S, and sent without its first character.
		while(  ( pos = ReceiptData.indexOf("\n") ) > -1 ) 
		{
			if( pos == 0 )
			{
				if( ReceiptData != null && ReceiptData.length() > 0 )
					ReceiptData = ReceiptData.substring(1);
				pos++;				
			}
			else
			{
				// Repeats the copy banner before the third printed line and every 15 lines after
				// that, that is at LineNum 2, 17, 32 and so on.
				if( LineNum == 2 || ( LineNum > 2 && ( LineNum-2 ) % 15 == 0 ) )
				{
					if( recType == 'X' || recType == 'M' || recType == 'Z'  ){
						prtLine.init(' ').push(">   RAPOR KOPYASI  ").type(2);
					}else if ( recType == 'F' ){
						prtLine.init(' ').push(">SATI\u015e Fi\u015ei KOPYASI").type(2);
					}
				}
				LineNum ++;
				String LineToPrint = ReceiptData.substring( 0 ,pos );
				LineToPrint =  rightFill( LineToPrint ,42 ,' ' );
				LineToPrint = ReverseTrBytes( LineToPrint ,"J2S");
				LineToPrint += "\n";
				len = 0;
				// A line starting with BARKOD: goes to the label output with its seven-character
				// prefix removed, instead of being printed.
				if( LineToPrint.trim().indexOf( "BARKOD:" ) == 0 )
					DevIo.tpmLabel(2, LineToPrint.trim().substring( 7 ) );
				else
					prtLine.init(LineToPrint.substring( 1 ) ).type(spec & 0x000F );
				ReceiptData = ReceiptData.substring(pos+1);
			}
		}


		// The closing banners follow the same record-type rules as the opening ones. Records of
		// type 'H' get neither the closing text nor the centred serial number.
		if( recType != 'H'  )
			prtLine.init(' ').push(">MALi DEGER\u0130 YOKTUR").type(2);

		if( recType == 'X' || recType == 'M' || recType == 'Z'  )
			prtLine.init(' ').push(">   RAPOR KOPYASI  ").type(2);
		else if( recType == 'F'  ){
			prtLine.init(' ').push(">SATI\u015e Fi\u015ei KOPYASI").type(2);
			prtLine.init(' ').type( 2 );
		}

		if( recType != 'H' )
			prtLine.init(' ').push( FmtIo.center( new String( getSerialNumber() ).trim() ,32 ,' ' ) ).type(2);


		if( fpManager != null ){
			if( IndexNo != 0 )
				fpManager.closeTransaction();
		}else if( ( spec & 0x0010 ) > 0 ){
			CFiscal.PrintReceiptHeader( 2 );
		}
	}
	/**
	 * Finds one record by receipt number, Z number and date, starting at index 0 in the given
	 * direction. The main type comes from getMainRecordType and the subtype is left open. The
	 * record is then printed on station 2. The method returns 0 whether or not the record was
	 * found; a miss is only reported through EJournalError.
	 */
	public  int PrintReceiptDetail(int ReceiptNumber, int Direction ,char type ,int ZNumber , int Date) {
		int StartIndex = 0;

		int ret = ReceiptIndexRead( 0 , Direction, (char)getMainRecordType( (byte)type ), (char)0xFF, ReceiptNumber ,ZNumber ,Date ,0);
		ErrorLog("Looking For Receipt:" + ReceiptNumber +" Z:" + ZNumber +" Date:" + Date );
		if( ret != 0 ){
			EJournalError( Mnemo.getInfo(76) ,false );
			return 0;
		}

		StartIndex = getRecIndex( 0 );

		PrintDataCopy(StartIndex ,2 , true );

		CFiscal.PrintReceiptHeader( 2 );

		return 0;
	}
	/**
	 * Reply layout: a 20-byte serial, a 2-byte sequence number, a 4-byte packed date and an
	 * optional 4-byte key. Fields left unread because the reply is short stay null in the returned
	 * array.
	 */
	public  String[] ReadHeaderLine() {

		String[] retStr = new String[3];
		int ret = SendMessage(HEADERREAD, null);
		ret = ReceiveMessage();
	 	ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			byte[] serial = new byte[20];
			data_in.read( serial );
			retStr[0] = new String( serial ).trim();
			retStr[1] = new StringBuilder().append(data_in.readShort()).toString();
			retStr[2] = CFiscal.PackedDateToString(data_in.readInt());
			if( data_in.available() >= 4 )
				data_in.read( m_keyInEJ );
			data_in.close();
			return retStr;
		}catch ( Exception e ){
			return retStr;
		}
	}
	/**
	 * Searches for a Z record (main 'F', type 'Z'). Skipping 32 bytes after the 4-byte index puts
	 * the stream at offset 36, so the Z number and date are read from the same offsets that
	 * getRecZno and getRecDate use.
	 */
	public  String[] ReadZLine(int Start ,int Direction, int iZNo, int Date,int Time) {
		ZIndexRead(  Start , Direction, iZNo, Date,Time);
	 	ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		String[] retStr = new String[3];
		try{
			retStr[0] = new StringBuilder().append(data_in.readInt()).toString();
			data_in.skip(32);
			retStr[1] = FmtIo.editNum(data_in.readShort(),4);
			retStr[2] = CFiscal.PackedDateToString(data_in.readInt());
			data_in.close();
			return retStr;
		}catch ( Exception e ){
			return retStr;
		}
	}
	/**
	 * Locates a record with ReceiptIndexRead, then reads it again by the index found in the first
	 * four bytes of the reply, and formats it through ReadIndexLine. Returns an empty string when
	 * that index cannot be read.
	 */
	public  String ReadReceiptLine(int Start ,int Direction, char Maintype ,char type ,int ReceiptNo ,int ZNo ,int Date ,int Time) {
		ReceiptIndexRead( Start ,Direction, Maintype ,type ,ReceiptNo ,ZNo ,Date, Time );
		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			byte[] buffer = new byte[40];
			int Index = data_in.readInt();

			data_in.close();
			return  ReadIndexLine(  Index ,true );
		}catch ( Exception e ){
			return "";
		}
	}
	/**
	 * GetStatus retries until the device answers, so the reply parsed here is a status block of 17
	 * bytes: one status byte followed by four ints. IndexWrite tests the first byte through
	 * ReturnData and the last int through slot 4 of the returned array.
	 */
	public  String[] ReadStatusLine()
	{
		GetStatus();
	 	ByteArrayInputStream bais;

		DataInputStream data_in = new DataInputStream( bais = new ByteArrayInputStream( ReturnData ));
		String[] retStr = new String[5];
		try{
			retStr[0] = new StringBuilder().append((char)data_in.readByte() ).toString();
			retStr[1] = new StringBuilder().append( data_in.readInt() ).toString(); 
			retStr[2] = new StringBuilder().append( data_in.readInt() ).toString();
			retStr[3] = new StringBuilder().append( data_in.readInt() ).toString();
			retStr[4] = new StringBuilder().append( data_in.readInt() ).toString();
			data_in.close();
			return retStr;
		}
		catch ( Exception e){
			return retStr;
		}
	}
	/**
	 * Writes an index record of type 0x48, the 'H' used as the header type elsewhere. Its text
	 * joins the transaction, time, store, register and cashier numbers. The receipt header is then
	 * printed on station 1.
	 */
	public int ReceiptHeaderWrite(){
		int ret = 0;
		String FreeText = FmtIo.editNum(ctl.tran , 4 )+" "+ editTime( Struc.objEJournal.getTime() )+ " "+FmtIo.editNum(ctl.sto_nbr , 4 )+" "+FmtIo.editKey(ctl.reg_nbr , 3 )+" "+FmtIo.editNum(ctl.ckr_nbr , 3 );
		ret = Struc.objEJournal.IndexWrite( FreeText, (byte)0x48, 0 );
		CFiscal.PrintReceiptHeader( 1 );
		return ret;
	}
	/**
	 * Asks the operator for the start keys, then either a direction (open-ended search) or the end
	 * keys and end type, and finally a record filter. Each menu repeats until a listed choice is
	 * entered. A non-numeric entry or an abort ends every path with valid set to false.
	 */
	public static EJSearchInfo GetSearchValues(){

		EJSearchInfo retVal = new EJSearchInfo();

		TimeFlag = false;
		int fisNo = 0;	
		int Time   = 0;
		int ZNo = 0;
		int Date = 0;
		int nChoice = 0;
		String Tarih = "";
		char type='F';
		int StartIndex = 0;
		int EndIndex   = 0;
		int Direction  = 0;

		try {
			// An entry longer than four characters is taken as a date string, and one of one to
			// four characters as a Z number; for example, 57 gives ZNo 57.
			String[] arrReturn = CFiscal.getParams( new String[] {"Z NO / TAR\u0130H"} );
			if( arrReturn[0] != null && arrReturn[0].length() > 4 )
				Tarih = (arrReturn[0]);
			else if( arrReturn[0] != null && arrReturn[0].length() > 0 )
				ZNo =  Integer.parseInt( arrReturn[0] );

			// Without a receipt number, a start time is asked for instead, and entering one sets
			// TimeFlag.
			arrReturn =  CFiscal.getParams( new String[] {"F\u0130\u015e / BELGE NO"} ) ;
			if( arrReturn[0] !=  null && arrReturn[0].length() > 0 )
				fisNo =  Integer.parseInt( arrReturn[0] );
			else{
				arrReturn =  CFiscal.getParams( new String[] {"SAAT"} ) ;
				if( arrReturn[0] !=  null && arrReturn[0].length() > 0 ){
					Time = Integer.parseInt( arrReturn[0]);
					TimeFlag = true;
				}
			}
			type='T';
			// Choices 1 and 2 both give 'F'; they are told apart afterwards through nChoice.
			if( TimeFlag == false )
				while( type == 'T' ){
					arrReturn =  CFiscal.getParams( new String[] {"BELGE TIPI :\n------------------------- \n1-MAL\u0130 F\u0130\u015e\n2-SATI\u015e F\u0130\u015e\u0130 \n3-Z RAPORU   \n4-MAL\u0130 HAFIZA RAPORU\n5-X RAPORU\n6-MAL\u0130 DEGERS\u0130Z BELGE\n7-FIS BASLIGI\n------------------------- " }) ;
					if( arrReturn[0] !=  null && arrReturn[0].length() > 0 )
						nChoice =  Integer.parseInt( arrReturn[0] );

					switch ( nChoice ){
					case 1 : 
						type = 'F';
						break;
					case 2 :
						type = 'F';
						break;
					case 3 :
						type = 'Z';
						break;
					case 4 : 
						type = 'M';
						break;
					case 5 :
						type = 'X';
						break;
					case 6 :
						type = 'B';
						break;
					case 7 :
						type = 'H';
						break;
					default:
						type = 'T';
						break;
					}
				}


			if( Tarih != null && Tarih.length() > 4 )
				Date = CFiscal.StringToPackedDate( Tarih );
			ErrorLog("fisNo:" + fisNo + " ZNo:" + ZNo +" Tarih:" + Tarih +" Tarihlen:" + Tarih.length() + " Date:" + Date );
			// Types map to main types as in getMainRecordType: 'F', 'Z' and 'M' fall under 'F',
			// and 'X' and 'H' fall under 'B'. Choice 1 leaves the subtype open (0xFF) within 'F'.
			// Choice 6 reaches the default branch and searches main 'B' with any subtype. With
			// TimeFlag set, type stays 'T' and both bytes are 0xFF.
			switch ( type ){
			case 'F':
				if( nChoice == 2 ){
					retVal.StartRecordType = 'F';
					retVal.MainRecordType = 'F';
				}else{
					retVal.StartRecordType = 0xFF;
					retVal.MainRecordType = 'F';
				}
				break;
			case 'Z':
				retVal.StartRecordType = 'Z';
				retVal.MainRecordType = 'F';
				break;
			case 'M':
				retVal.StartRecordType = 'M';
				retVal.MainRecordType = 'F';
				break;
			case 'X':
				retVal.StartRecordType = 'X';
				retVal.MainRecordType = 'B';
				break;
			case 'H':
				retVal.StartRecordType = 'H';
				retVal.MainRecordType = 'B';
				break;
			case 'T':
				retVal.StartRecordType = 0xFF;
				retVal.MainRecordType = 0xFF;
				break;
			default:
				retVal.MainRecordType = type;
				retVal.StartRecordType =  0xFF;
				break;
			}

			retVal.StartDate = Date;
			retVal.StartZNo = ZNo;
			retVal.StartReceiptNo = fisNo;
			retVal.Time = Time;
			retVal.Direction = 0;
			arrReturn =  new String[]{""} ;
			boolean EndDateExists = false;

			// With neither a Z number nor a date, there is no range end. Only the direction is
			// asked for, and the result returns at once with endExists false and no filter. Choice
			// 2 gives 0xFFFF, which ReceiptIndexRead cuts down to the backward byte 0xFF.
			if( ZNo == 0 && Date == 0 ){
				Direction = 2;
				while( Direction == 2 ){
					arrReturn =  CFiscal.getParams( new String[] {"Y\u00d6N:\n------------------\n1-BASTAN\n2-SONDAN"} ) ;
					if( arrReturn[0].length() > 0 &&  Integer.parseInt( arrReturn[0] ) == 2 )
						Direction = 0xFFFF;
					else if( arrReturn[0].length() > 0 &&  Integer.parseInt( arrReturn[0] ) == 1 )
						Direction = 0;
				}
				retVal.Direction = Direction;
				return retVal;
			}
			else
			{
				// The same Z/date prompt now sets the end of the range; leaving it empty returns a
				// start-only search without a filter.
				ZNo = 0;
				Date = 0;
				Tarih = "";
				arrReturn =  new String[]{""};
				arrReturn =  CFiscal.getParams( new String[] {"Z NO / TAR\u0130H"} ) ;
				if( arrReturn[0] != null && arrReturn[0].length() > 4 )
					Tarih = (arrReturn[0]);
				else if( arrReturn[0] != null && arrReturn[0].length() > 0 )
					ZNo =  Integer.parseInt( arrReturn[0] );

				if( Tarih != null && Tarih.length() > 4 )
					Date = CFiscal.StringToPackedDate( Tarih );


				if( Date != 0 || ZNo != 0 )
					EndDateExists = true;

				if( EndDateExists == false  )
					return retVal;

				retVal.endExists = true;
				retVal.EndDate = Date;
				retVal.EndZno = ZNo;

				arrReturn =  new String[]{""};

				// The end key follows the kind of start key: a receipt number when one was given,
				// otherwise an end time when a start time was given.
				if( fisNo != 0 )
				{
					arrReturn =  CFiscal.getParams( new String[] {"F\u0130\u015e  NO / BELGE NO" } ) ;
					if( arrReturn != null && ( arrReturn != null && arrReturn[0] != null && arrReturn[0].length() > 0 ))
						retVal.EndReceiptNo =  Integer.parseInt( arrReturn[0] );
				} else if( retVal.Time > 0 ){
					// Asks again until a nonzero end time is parsed.
					while( retVal.EndTime  == 0)
					{
						arrReturn =  CFiscal.getParams( new String[] {"SON SAAT " }) ;
						if( arrReturn != null && ( arrReturn != null && arrReturn[0] != null && arrReturn[0].length() > 0 )){
							retVal.EndTime =  Integer.parseInt( arrReturn[0] );
						}
					}
				}else if( TimeFlag == false ){
					arrReturn =  CFiscal.getParams( new String[] {"F\u0130\u015e / BELGE NO"} ) ;
					if( arrReturn != null && arrReturn[0] != null && arrReturn[0].length() > 0 )
						retVal.EndReceiptNo =  Integer.parseInt( arrReturn[0] );
				}
				else if( TimeFlag == true ){
					// Reached when a start time of 0 was entered. An empty end time throws, which
					// marks the whole result invalid.
					do	{
						arrReturn =  CFiscal.getParams( new String[] {"SON SAAT"}) ;
						if( arrReturn == null )
							throw new Exception( "User Abort" );
					}while( arrReturn == null );

					if( arrReturn[0] == null || arrReturn[0].length() <= 0 )
						throw new Exception( "User Abort" );
					retVal.EndTime =  Integer.parseInt( arrReturn[0] );
				}
				arrReturn =  new String[]{""};
				type='T';
				if( TimeFlag == false )
					while( type == 'T' ){
						nChoice = -1;
						arrReturn =  CFiscal.getParams( new String[] {"BELGE TIPI :\n------------------------- \n1-MAL\u0130 F\u0130\u015e\n2-SATI\u015e F\u0130\u015e\u0130 \n3-Z RAPORU   \n4-MAL\u0130 HAFIZA RAPORU\n5-X RAPORU\n6-MAL\u0130 DEGERS\u0130Z BELGE\n7-FIS BASLIGI\n------------------------- " }) ;
						if( arrReturn[0] !=  null && arrReturn[0].length() > 0 )
							nChoice =  Integer.parseInt( arrReturn[0] );
						switch ( nChoice ){
						case 1 : 
							type = 'F';
							break;
						case 2 :
							type = 'F';
							break;
						case 3 :
							type = 'Z';
							break;
						case 4 : 
							type = 'M';
							break;
						case 5 :
							type = 'X';
							break;
						case 6 :
							type = 'B';
							break;
						case 7 :
							type = 'H';
							break;
						default:
							type = 'T';
							break;
						}
					}
				switch ( type ){
				case 'F':
					if( nChoice == 2 ){
						retVal.EndRecordType = 'F';
						retVal.EndMainRecordType = 'F';
					}
					else
					{
						retVal.EndRecordType = 0xFF;
						retVal.EndMainRecordType = 'F';
					}
					break;
				case 'Z':
					retVal.EndRecordType = 'Z';
					retVal.EndMainRecordType = 'F';
					break;
				case 'M':
					retVal.EndRecordType = 'M';
					retVal.EndMainRecordType = 'F';
					break;
				case 'X':
					retVal.EndRecordType = 'X';
					retVal.EndMainRecordType = 'B';
					break;
				case 'H':
					retVal.EndRecordType = 'H';
					retVal.EndMainRecordType = 'B';
					break;
				case 'T':
					retVal.EndRecordType = 0xFF;
					retVal.EndMainRecordType = 0xFF;
					break;
				default:
					retVal.EndMainRecordType = type;
					retVal.EndRecordType =  0xFF;
					break;
				}
			}

			arrReturn =  new String[]{""};
			type='Q';
			nChoice = -1;

			// Choice 1 ('T') keeps every record, and 3 ('S') keeps only subtype 'F' within 'F'.
			// Choice 2 reaches the default branch and keeps main 'F' with any subtype.
			while( type == 'Q' ){
				arrReturn =  CFiscal.getParams( new String[] {"F\u0130LTRE TIPI :\n------------------------- \n1-T\u00dcM\u00dc\n2-MAL\u0130 F\u0130\u015e\n"
						+ "3-SATI\u015e F\u0130\u015e\u0130 \n4-Z RAPORU   \n5-MAL\u0130 HAFIZA RAPORU\n6-X RAPORU\n7-MAL\u0130 DEGERS\u0130Z BELGE\n8-FIS BASLIGI" } ) ;
				if( arrReturn[0] !=  null && arrReturn[0].length() > 0 )
					nChoice =  Integer.parseInt( arrReturn[0] );
				switch ( nChoice ){
				case 1 : 
					type = 'T';
					break;
				case 2 :
					type = 'F';
					break;
				case 3 :
					type = 'S';
					break;
				case 4 :
					type = 'Z';
					break;
				case 5 :
					type = 'M';
					break;
				case 6 :
					type = 'X';
					break;
				case 7 :
					type = 'B';
					break;
				case 8 :
					type = 'H';
					break;
				default:
					type = 'Q';
					break;
				}
			}

			switch ( type ){
			case 'T':
				retVal.FilterRecordType = 0xFF;
				retVal.MainFilterRecordType = 0xFF;
				break;
			case 'Z':
				retVal.FilterRecordType = 'Z';
				retVal.MainFilterRecordType = 'F';
				break;
			case 'S':
				retVal.FilterRecordType = 'F';
				retVal.MainFilterRecordType = 'F';
				break;
			case 'M':
				retVal.FilterRecordType = 'M';
				retVal.MainFilterRecordType = 'F';
				break;
			case 'X':
				retVal.FilterRecordType = 'X';
				retVal.MainFilterRecordType = 'B';
				break;
			case 'H':
				retVal.FilterRecordType = 'H';
				retVal.MainFilterRecordType = 'B';
				break;
			default:
				retVal.MainFilterRecordType = type;
				retVal.FilterRecordType =  0xFF;
				break;
			}
		}catch (Exception e ){
			// Parse errors from non-numeric input and the abort exceptions both end here;
			// SearchEngine answers an invalid result by returning to the journal list.
			e.printStackTrace();
			retVal.valid = false;
			return retVal;
		}
		return retVal;
	}
	/**
	 * Runs a search built by GetSearchValues in one of the modes "show", "print", "zprint" or
	 * "detayz". mode is compared by reference, so a branch is taken only when the caller passes
	 * the same interned literal. Failures report through EJournalError and then either return 0
	 * or, in show mode, reopen the journal list.
	 */
	public  int SearchEngine( String mode , EJSearchInfo searchInfo ){
		Struc.ErrorLog("Mode:" + mode );	
		if( searchInfo.valid == false )
			return DisplayEJournal();
		int ret = 0;
		int StartIndex = 0;
		int FirstItemIndex = 0;
		int EndIndex = 0;
		int LastIndex = 0;
		int StartPoint = 0;
		int EndPoint = 0;
		int print = 0;
		int Direction = searchInfo.Direction;

		// LastIndex is the first int of the reply to IndexRead(-1), or 0 when that read fails.
		LastIndex = getLastIndexNo();
		if( searchInfo.endExists == false){
			// Without a Z number or date, the device scan starts at record 0 going forward, or at
			// -1 for a backward search.
			if( searchInfo.StartDate == 0 && searchInfo.StartZNo == 0 ){
				if( searchInfo.Direction == 0 )
					StartIndex = 0;
				else
					StartIndex = -1;
				// A not-found reply still carries the index where the device stopped, and the scan
				// resumes from there. It stops resuming only at index 0 going backward or at
				// LastIndex going forward.
				while(true){
					ret = ReceiptIndexRead( StartIndex ,searchInfo.Direction , searchInfo.MainRecordType ,searchInfo.StartRecordType ,searchInfo.StartReceiptNo ,searchInfo.StartZNo ,searchInfo.StartDate ,searchInfo.Time );
					if( ret == 0 )
						StartIndex = getRecIndex ( 0 );
					else if (ret == EJ_SEARCHNOTFOUND ){
						StartIndex = getRecIndex ( 0 );
						if( ( StartIndex != 0 || ( searchInfo.Direction & 0xFF ) != 0xFF ) && ( StartIndex != LastIndex || searchInfo.Direction != 0x00 ) ){
							continue;
						}
					}
					if(ret != 0){
						EJournalError( Mnemo.getInfo(76) ,false);
						if( mode != "show" )
							return 0;
						else{
							return DisplayEJournal();
						}
					}
					break;
				}
			}else{
				// With a Z number or date, bisection first gives a start near the target. The
				// forward scan must then match every given key; a hit whose receipt, Z or date
				// differs counts as not found.
				StartIndex = GetStartPoint( 0 ,LastIndex ,searchInfo );
				while(true){
					ret = ReceiptIndexRead( StartIndex ,0 ,searchInfo.MainRecordType ,searchInfo.StartRecordType ,searchInfo.StartReceiptNo ,searchInfo.StartZNo ,searchInfo.StartDate ,searchInfo.Time  );
					if(ret == 0){
						StartIndex = getRecIndex ( 0 );
						if( ( searchInfo.StartReceiptNo != 0 && searchInfo.StartReceiptNo !=  getRecNo( 0 ) )
							|| ( searchInfo.StartZNo != 0 && searchInfo.StartZNo !=  getRecZno( 0 ) )
							|| ( searchInfo.StartDate != 0 && searchInfo.StartDate !=  getRecDate( 0 ) ) )
							ret = EJ_SEARCHNOTFOUND;
					}else if (ret == EJ_SEARCHNOTFOUND ){
						StartIndex = getRecIndex ( 0 );
						if( (StartIndex != 0 || searchInfo.Direction != 0xFF ) && ( StartIndex != LastIndex || searchInfo.Direction != 0x00 ) ){
							continue;
						}
					}
					if(ret != 0){
						EJournalError( Mnemo.getInfo(76) , false );
						if( mode != "show" )
							return 0;
						else{
							return DisplayEJournal();
						}
					}
					break;
				}
			}
			StartIndex = getRecIndex( 0 );
			// In show mode, the print key (return value 1) runs the same search again in print
			// mode.
			if( mode == "show" ){
				print = showJournalData( StartIndex );
				if( print == 1 )
					return SearchEngine("print" ,searchInfo );
			}
			if( mode == "print" && fpManager != null ){
				fpManager.PrintRecordEJ( Integer.toString( StartIndex ) ,Integer.toString( StartIndex ) ,(char)0xFF ,(char)0xFF );
				return 0;
			}
			else if( mode == "print" ){	
				// 0xF012 skips the serial check, prints on station 2 and adds a receipt header
				// afterwards.
				PrintDataCopy(StartIndex ,0xF012 , true );					
			}
			// Key 27 then opens the journal list ending at StartIndex + 9, so the found record is
			// the first of the ten lines.
			if( input.key == 27 )
				return DisplayEJournal( StartIndex + MAX_LINE - 1 );
			else
				return 0;
		}else{	
			// Range search: find the first record matching the start keys, find the last record
			// matching the end keys, then walk the records between them.
			Struc.ErrorLog("LastIndex:" + LastIndex );
			// Outside show mode, StartPoint stays 0 unless a start Z number or date was given, so
			// the start scan then begins at the first record.
			if( mode == "show" || searchInfo.StartZNo != 0 || searchInfo.StartDate != 0){	
				StartPoint = GetStartPoint( 0 ,LastIndex ,searchInfo );
				ErrorLog("StartPoint" + StartPoint );
			}
			// Outside show mode, an end Z number of 65535 with no end date means up to the last
			// record without bisecting. GetEndPoint is otherwise passed StartIndex, which is still
			// 0 here.
			if( mode != "show" && searchInfo.EndZno == 65535 && searchInfo.EndDate == 0 ){
				EndPoint = LastIndex;
			}else{
				EndPoint = GetEndPoint( StartIndex ,LastIndex ,searchInfo );
				ErrorLog("EndPoint" + EndPoint );
			}
			StartIndex = StartPoint;
			// Scans forward for the first record matching the start keys. It stops at a hit, at
			// LastIndex, or once it passes EndPoint.
			while(true){
				ret = ReceiptIndexRead( StartIndex ,0 ,searchInfo.MainRecordType ,searchInfo.StartRecordType ,searchInfo.StartReceiptNo ,searchInfo.StartZNo ,searchInfo.StartDate ,searchInfo.Time  );
				if(ret == 0){
					StartIndex = getRecIndex ( 0 );
					break;
				}else if (ret == EJ_SEARCHNOTFOUND){
					StartIndex = getRecIndex ( 0 );
					if( ( StartIndex == 0 && searchInfo.Direction == 0xFF ) || StartIndex >= LastIndex || StartIndex > EndPoint )
						break;
					else
						continue;
				}
				else{
					break;
				}
			}
			if(ret != 0){
				EJournalError( Mnemo.getInfo(76) , false);
				if( mode != "show" )
					return 0;
				else{
					return DisplayEJournal();
				}
			}
			StartIndex = getRecIndex( 0 );
			ErrorLog("StartIndex" + StartIndex );
			EndIndex = EndPoint;
			// Scans backwards from EndPoint for the last record matching the end keys. It stops at
			// a hit, at index 0, or when it falls to StartPoint.
			while(true){
				ret = ReceiptIndexRead( EndIndex ,(int)0xFF ,searchInfo.EndMainRecordType ,searchInfo.EndRecordType ,searchInfo.EndReceiptNo ,searchInfo.EndZno ,searchInfo.EndDate ,searchInfo.EndTime );
				if(ret == 0){
					EndIndex = getRecIndex ( 0 );
					break;
				}else if (ret == EJ_SEARCHNOTFOUND ){
					EndIndex = getRecIndex ( 0 );
					if( (EndIndex > StartPoint && EndIndex != 0))
						continue;
					else
						break;
				}else
					break;
			}
			if( ret == 0 )
				EndIndex = getRecIndex( 0 );
			// An end found before the start is replaced by EndPoint.
			if( EndIndex < StartIndex )
				EndIndex = EndPoint;
			ErrorLog("EndIndex" + EndIndex );
			int IndexTmp = StartIndex;
			int LastIndexDisplayed = -1;
			String Line = "";
			char RecType  = 0;
			int RecDate = 0;
			int RecTime = 0;
			int RecNo = 0;
			int RecZNo = 0;
			// With an fpManager, the whole range and its filter are delegated in one call.
			if( mode == "print" && fpManager != null ){
				fpManager.PrintRecordEJ( Integer.toString( StartIndex ) ,Integer.toString( EndIndex ) ,searchInfo.MainFilterRecordType ,searchInfo.FilterRecordType );
				return 0;
			}
			// Walks records from StartIndex towards EndIndex. Without a filter, each index is read
			// directly. With a filter, the device scans from IndexTmp in Direction for the next
			// match, limited to the range. Leaving the range ends the print modes, and "print"
			// adds a receipt header first; show mode stays on the last record shown.
			while(true){
				if( (searchInfo.MainFilterRecordType == 0xFF && searchInfo.FilterRecordType == 0xFF ) ){
					ret = IndexRead( IndexTmp );
				}else{
					while(true){
						if( IndexTmp < StartIndex || IndexTmp > EndIndex )
							break;
						ret = ReceiptIndexRead( IndexTmp ,Direction , searchInfo.MainFilterRecordType ,searchInfo.FilterRecordType , 0 ,0 ,0 , 0 );
						if(ret == 0){
							IndexTmp = getRecIndex ( 0 );
							break;
						}else if (ret == EJ_SEARCHNOTFOUND){
							IndexTmp = getRecIndex ( 0 );
							if( (IndexTmp == 0 && searchInfo.Direction == 0xFF ) || IndexTmp < StartPoint || ( IndexTmp >= EndIndex && searchInfo.Direction == 0x00 ) )
								break;
							else
								continue;
						}
						else
							break;
					}
				}

				// Each successful read inside the range is remembered. If the first read already
				// fails or falls outside the range, the search reports not found.
				if (ret == 0 && IndexTmp >= StartIndex && IndexTmp <= EndIndex )
					LastIndexDisplayed= IndexTmp;
				else if( LastIndexDisplayed < 0 ){
					EJournalError( Mnemo.getInfo(76) , false );
					if( mode != "show" )
						return 0;
					else{
						return DisplayEJournal();
					}
				}
				else
				{
					if( mode != "show" )
					{
						if( mode == "print" )
						{
							CFiscal.PrintReceiptHeader( 2 );
						}
						return 0;
					}
					else
					{
						IndexTmp = LastIndexDisplayed;
					}
				}
				RecDate = getRecDate(0);
				RecTime = getRecTime();
				RecNo = getRecNo(0);
				RecZNo = getRecZno(0);
				RecType = getRecType(0);
				// detayz prints one summary line per record instead of its text.
				if( mode == "detayz" ){
					prtLine.init( ' ' ).push( "Z NO: " + FmtIo.editNum( getRecZno(0) ,4) ).push( " F\u0130\u015e NO:" + FmtIo.editNum( getRecNo(0) ,4) ).push( " " + CFiscal.PackedDateToString( getRecDate(0) ) ).push( " " + editTime( getRecTime() ) ).type(2);
					IndexTmp++;
				}	
				// showJournalData results: 1 runs the search again in print mode.
				// M_RECORDOUTOFBOUNDS steps back one record and turns the filter scan backward. -1
				// steps forward. 0 ends, or with key 27 opens the journal list.
				if( mode == "show" ){
					if( FirstItemIndex == 0 )
						FirstItemIndex = IndexTmp;
					print = showJournalData( IndexTmp  , true );
					if( print == 1 )
						return SearchEngine("print" ,searchInfo );
					else if( print == M_RECORDOUTOFBOUNDS ){
						Direction = 0xFF;
						IndexTmp--;
					}else if( print == -1 ){
						Direction = 0;
						IndexTmp++;
					}
					else if( print == M_RECORDMATHCES ){
						if( input.key != 27 )
							return 0;
						else
							return DisplayEJournal( StartIndex + MAX_LINE - 1 );
					}
				}
				// Each record is printed without the serial check (0xF002) and followed by a
				// separator line.
				if( mode == "print" || mode == "zprint" ){
					PrintDataCopy( IndexTmp ,0xF002, false );
					CFiscal.print(2, "========================================");
					IndexTmp++;
				}
			}
		}
	}
	/**
	 * Reads the header again so that m_keyInEJ holds the key stored there, and returns that shared
	 * array itself.
	 */
	public byte[] getEnjKey(){
		ReadHeaderLine();
		return m_keyInEJ;
	}
	/**
	 * The last record's index is the first int of the reply to IndexRead(-1); the method returns 0
	 * when the read throws or the reply is shorter than four bytes.
	 */
	public int getLastIndexNo(){
		int LastIndexNo = 0;
		if( IndexRead(-1) != 0 )
			return 0;
		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			LastIndexNo = data_in.readInt();
		}catch(Exception e){

		}
		return LastIndexNo;
	}
	/**
	 * Loads the decryption key first when the journal is encrypted, then shows the list ending at
	 * the last record. Keys 30 and 31 reload the list around the dialog's current index. Enter
	 * opens the chosen record and ends. Any other key ends at once. Always returns 0.
	 */
	public int DisplayEJournal(){
		try{
			if( isEncrypted() )
				CEJEnc.setKey( getEnjKey() );
			boolean cont = true;
			int index = getLastIndexNo(); 
			while( !false ){
				int ret = DisplayEJournal( index) ; 
				switch( input.key ){
				case 30:
				case 31: 
					index = ret;
					break;
				case '\r':
					try {
						showJournalData( ret  );
					} catch( Exception e ){
					}
					cont = false;
					break;
				default:
					cont = false;
					break;
				}
				if( !cont )
					break;
			}
		}catch( Exception ex){ 
			System.out.println( ex.toString() );
		}
		return 0;
	}	
	/**
	 * Shows up to 10 index lines ending at IndexNo, numbered 1..LineCount, where line k is index
	 * IndexNo - LineCount + k. Example: IndexNo 50 and choice 3 give 43. An IndexNo above the last
	 * index is clamped, and a negative one becomes 10. Arrow keys 30/31 return the dialog's
	 * current index instead, CLEAR (nothing chosen) 0.
	 */
	public int  DisplayEJournal( int IndexNo ){
		int LastIndexNo = getLastIndexNo(); 

		if (LastIndexNo < 0) {
			gui.clearLink( "EJOURNAL BOS" ,1 );
			return 0;
		}
		else if( LastIndexNo < IndexNo )
			IndexNo = LastIndexNo;
		else if ( IndexNo < 0 ){
			// A negative request becomes 10, so the list covers indexes 1 to 10.
			IndexNo = 10;	
		}
		String Line = "";
		EJDialog = new EJrnDlg( "EJOURNAL" ,IndexNo );
		int LineCount = 10;
		if ( IndexNo < LineCount )
			LineCount = IndexNo + 1;
		for (int i= LineCount-1; i > -1 && (IndexNo - i) > -1; i--) {
			Line = "    " + ReadIndexLine( (IndexNo - i) , true).trim();
			EJDialog.add(2, editNum(LineCount-i, 2), Line );
		}
		try {
			EJDialog.show( "MNU" );

		} catch (Exception e) {
			ErrorLog("DisplayEJournal:" + e.toString() );
		}
		if( input.key == 30 || input.key == 31 )
			return EJDialog.CurrentIndex;
		else if( input.key == ConIo.CLEAR )
			return 0;
		else{
			int Selection = IndexNo - LineCount + Integer.parseInt( input.pb );
			return Selection;
		}
	}

	/**
	 * Starts a new journal. The INIT request carries the serial number, the CMOS sequence number
	 * plus one, today's packed date and, for encrypted journals, a random int. The new sequence
	 * number is stored only after the device accepts the request, and the key the device then
	 * holds is loaded for both reading and writing.
	 */
	public int HeaderWrite()
	{
		try
		{
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			int newSeqNo = getEJSequenceNumber() + 1;
			// A stored sequence number below 0 gives newSeqNo under 1, and the header is refused
			// with EJ_ERROR.
			if( newSeqNo < 1 )
			{
				throw new Exception( "[EKU] EKU SIRA NO HATALI: " + newSeqNo );
			}

			dos.write( getSerialNumber() );
			dos.writeShort(newSeqNo);
			dos.writeInt(getDate());
			if( isEncrypted()  )
			{
				int intRandom = 0;
				// The remainder lies in 0..0xEFFE, and values under 0x1000 are raised by 0x1000,
				// so the result stays within 0x1000..0xEFFE; for example, 0x0800 becomes 0x1800.
				intRandom = (int)(new Date().getTime() % 0xEFFF);
				if( intRandom < 0x1000 )
					intRandom += 0x1000;
				dos.writeInt( intRandom );
			}
			// GetStatus does not return until the device answers, so INIT is only sent once the
			// device has replied.
			GetStatus();
			int ret = SendMessage(INIT, baos.toByteArray());
			if( ret != 0 )
				return ret;
			dos.close();
			baos.close();
			ret = ReceiveMessage();

			if( ret != 0 )
				return ret;
			setEJSequenceNumber( newSeqNo );
			if( isEncrypted()  ){
				byte[] key = getEnjKey();
				CEJEnc.setKey( key );
				m_EJwritingKey = key;
				ErrorLog("Checking EncKey:" + new String( key ) );
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			ErrorLog(e);
			return EJ_ERROR;
		}

		return 0;
	}
	/**
	 * Variant of IndexWrite with the same request layout. It has no Z number check against the
	 * journal's last record, its receipt header rule skips only type 72, and a failed header write
	 * returns EJ_WRITEERROR instead of retrying.
	 */
	public int IndexWrite2( String FreeText, byte RecordType , int iNumber  ){
		boolean ReceiptHeaderWritten = false;
		short Number = (short)iNumber;
		Timer t = new Timer();
		t.reset();
		String[] statusArray = objEJournal.ReadStatusLine();
		// After ReadStatusLine, ReturnData[0] is the status byte of that reply.
		if( ReturnData[0] == 1 ){
			if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() == 1 ) ){
			}else if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() != 1 ) ) 	{
				EJournalError("EKÜ DEĞİŞİMİNDEN ÖNCE Z ALINMALI" , false );
				return IndexWrite(FreeText , RecordType ,Number );
			}
			else if( CFiscal.GetReceipt() != 1 )  	{
				EJournalError("EKÜ DEĞİŞİMİNDEN ÖNCE Z ALINMALI" , false );
				return IndexWrite(FreeText , RecordType ,Number );
			}
			if(HeaderWrite() !=0){
				return EJ_WRITEERROR;
			}
		}
		else if( Integer.parseInt( statusArray[4] )/40  < 1000  &&  RecordType != 90 ){
			EJournalError("<Z AL/ EKÜ DEĞİŞTİR!>",true);
			return IndexWrite(FreeText , RecordType ,Number );
		}

		if( RecordType != (byte)72 ){
			if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() == 1 ) ) {
				ReceiptHeaderWrite();
				ReceiptHeaderWritten = true;
			}
			else if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() == 1 ) ){
				ReceiptHeaderWrite();
				ReceiptHeaderWritten = true;
			}

		}
		try{
			FreeText = FmtIo.editTxt(FreeText, 27 ); 
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.write( getSerialNumber() );
			dos.writeShort(getEJSequenceNumber());
			dos.write(FreeText.getBytes());
			dos.writeByte('L');
			dos.writeByte(getMainRecordType(RecordType));
			dos.writeByte(RecordType);
			dos.writeShort(Number);
			short ZNo = (short)getZNumber();
			dos.writeShort(ZNo);

			dos.writeInt(getDate());
			dos.write(DecimalToBCD(getTime() , 2));

			int ret = SendMessage(INSERTINDEX, baos.toByteArray());
			dos.close();
			baos.close();
			if( ret != 0 )
				return ret;
			ret = ReceiveMessage();
			if( ret != 0 ){
				EJournalError(null , false );
				IndexWrite(FreeText , RecordType ,Number );
			}
		}
		catch(Exception e)
		{
			ErrorLog(e);
			return EJ_ERROR;
		}


		return 0;
	}
	/**
	 * Writes one index record of RecordType with FreeText and a document number. First it checks
	 * the journal status and capacity, the need for a new header, the receipt header rule and the
	 * Z number order. Most failed checks show a message and call the method again with the same
	 * arguments, so it only returns once the state allows the write.
	 */
	public int IndexWrite( String FreeText, byte RecordType , int iNumber  )
	{
		boolean ReceiptHeaderWritten = false;
		short Number = (short)iNumber;
		Timer t = new Timer();
		t.reset();
		// The first status byte (read through ReturnData) and the fifth status value (slot 4)
		// drive the checks below.
		String[] statusArray = objEJournal.ReadStatusLine();
		// A status byte of 1 requires a new header. It is written only when both the receipt and
		// non-fiscal receipt counters read 1; otherwise the warning is shown and the whole call
		// repeats.
		if( ReturnData[0] == 1 ){
			if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() == 1 ) ){	

			}else if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() != 1 ) ){ 
				EJournalError("EKÜ DEĞİŞİMİNDEN ÖNCE Z ALINMALI" , false );
				return IndexWrite(FreeText , RecordType ,Number );
			}
			else if( CFiscal.GetReceipt() != 1 ){ 	
				EJournalError("EKÜ DEĞİŞİMİNDEN ÖNCE Z ALINMALI" , false );
				return IndexWrite(FreeText , RecordType ,Number );
			}

			if(HeaderWrite() !=0){	
				EJournalError("<< EKÜ BOS DEGIL >>" , false );
				return IndexWrite(FreeText , RecordType ,Number );
			}

		}else if( Integer.parseInt( statusArray[4] )/40  < 1000  &&  RecordType != 90 ){
			// The fifth status value divided by 40 must reach 1000 unless the type is 90: 39,960 /
			// 40 = 999 blocks the write, while 40,000 / 40 = 1000 allows it. Type 72 also deletes
			// F_EOD.CHK. EJournalError with true exits the program, so the retries after it are
			// not reached.
			if( RecordType == 72 )
			{
				if( new File( "F_EOD.CHK" ) .exists() )
					new File("F_EOD.CHK").delete();
				EJournalError("Z ALINMIS EKUYU DEGISTIRIN",true);
				return IndexWrite(FreeText , RecordType ,Number );
			}
			EJournalError("<Z AL/ EKÜ DEĞİŞTİR!>",true);
			return IndexWrite(FreeText , RecordType ,Number );
		}

		// Type 74 always gets a receipt header index first, and type 72 never does. Because
		// ReceiptHeaderWrite itself writes type 0x48 (72), this keeps the two methods from calling
		// each other endlessly. Other types get a header only when both counters read 1.
		if( RecordType != (byte)74 && RecordType != (byte)72 ){
			if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() == 1 ) ) {
				ReceiptHeaderWrite();
				ReceiptHeaderWritten = true;
			}
			else if( ( CFiscal.GetReceipt() == 1 && CFiscal.GetNonFiscalReceiptNo() == 1 ) ){
				ReceiptHeaderWrite();
				ReceiptHeaderWritten = true;
			}

		}else if(RecordType == (byte)74){
			ReceiptHeaderWrite();
			ReceiptHeaderWritten = true;
		}

		try{
			t.reset();
			// Reads the newest record to cache its Z number and date. A journal Z number above
			// getZNumber's value means the journal already holds a later Z, so a warning is shown
			// and the write is retried instead of sent.
			LastIndexRead();
			setLastZNumber( getRecZno( (int)0 ) ) ;
			setLastZDate( getRecDate( (int)0 ) );
			if( getLastZNumber() > getZNumber() ){

				System.out.println( "[EKU] Z ( CMOS ) = " + getZNumber() + " <> Z ( EKU ) =" + getLastZNumber()  ); 
				ErrorLog("[EKU] Z ( CMOS ) = " + getZNumber() + " <> Z ( EKU ) =" + getLastZNumber()  );
				EJournalError("<< EK\u00dc Z NO HATASI >>" , false );
				return IndexWrite(FreeText , RecordType ,Number );
			}
			// Request layout: 20-byte serial, 2-byte sequence number, FreeText as formatted by
			// FmtIo.editTxt to width 27, the byte 'L', main type, record type, 2-byte number,
			// 2-byte Z number, 4-byte packed date and the HHmm time as 2 BCD bytes.
			FreeText = FmtIo.editTxt(FreeText, 27 ); 
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.write( getSerialNumber() );
			dos.writeShort(getEJSequenceNumber());
			dos.write(FreeText.getBytes());
			dos.writeByte('L');
			dos.writeByte(getMainRecordType(RecordType));
			dos.writeByte(RecordType);
			dos.writeShort(Number);
			short ZNo = (short)getZNumber();
			dos.writeShort(ZNo);

			dos.writeInt(getDate());
			dos.write(DecimalToBCD(getTime() , 2));
			int ret = SendMessage(INSERTINDEX, baos.toByteArray());

			dos.close();
			baos.close();
			if( ret != 0 )
				return ret;
			ret = ReceiveMessage();

			// On a failed reply, the header is read back. A matching serial and sequence number
			// report a write error; anything else reports a different journal. The write is then
			// retried, but the retry's result is not passed on and this call returns 0.
			if( ret != 0 ){
				String[] hdrInfo = ReadHeaderLine();
				String serEKU = hdrInfo[0];
				String serCard= new String( getSerialNumber() ).trim();
				int EKUNO = Integer.parseInt( hdrInfo[1] );
				if( serCard.startsWith( serEKU ) == true && EKUNO == getEJSequenceNumber() ){
					EJournalError( "<<EKU YAZMA HATASI>>" , false );
					ErrorLog( "EKU YAZMA HATASI E:" + serEKU + "-" + EKUNO + " K:" + serCard + "-" + getEJSequenceNumber() );
				}else{
					EJournalError( "UYUMSUZ EKU E:" + serEKU + "-" + EKUNO + " K:" + serCard + "-" + getEJSequenceNumber() , false );
					ErrorLog("UYUMSUZ EKU E:" + serEKU + "-" + EKUNO + " K:" + serCard + "-" + getEJSequenceNumber()  );
				}
				IndexWrite(FreeText , RecordType ,Number );
			}
		}
		catch(Exception e)
		{
			ErrorLog(e);
			return EJ_ERROR;
		}


		return 0;
	}
	/**
	 * Returns the newest record's index from the reply to IndexRead(-1), or 0 when that throws;
	 * ReturnData is left holding the newest record for getRecZno and getRecDate.
	 */
	public int LastIndexRead()
	{
		try{
			IndexRead(-1);
			return getRecIndex(0);
		}
		catch(Exception e){
			ErrorLog(e);
			return 0;
		}
	}
	/**
	 * Sends a 4-byte index, where -1 asks for the newest record. Only an exception gives EJ_ERROR;
	 * the reply status is not returned, so callers judge the result from ReturnData, for example
	 * through getRecIndex.
	 */
	public int IndexRead(int StartIndex)
	{

		try
		{

			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.writeInt(StartIndex);
			int ret = SendMessage(READINDEX, baos.toByteArray());
			dos.close();
			baos.close();


			ret = ReceiveMessage();
		}

		catch(Exception e)
		{
			ErrorLog(e);
			return EJ_ERROR;
		}


		return 0;
	}
	/**
	 * Decodes an index reply: 4-byte index, 28 skipped bytes, main type, type, 2-byte document
	 * number, 2-byte Z number, 4-byte packed date and 2 BCD time bytes. The getRec* helpers read
	 * the same fields at offsets 33, 34, 36, 38 and 42. With readAgain false, it formats whatever
	 * reply ReturnData already holds.
	 */
	public String ReadIndexLine(int IndexNo ,boolean readAgain)
	{
		if( readAgain == true )
			IndexRead(IndexNo);
		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			byte[] buffer = new byte[28];
			byte[] time = new byte[2];
			data_in.skip(4);
			data_in.read(buffer, 0, buffer.length);
			char MainType =(char) data_in.readByte();
			char Type =(char) data_in.readByte();
			short DocNumber = (short)data_in.readShort();
			short ZNumber = (short)data_in.readShort();
			int Date = (int)data_in.readInt();
			data_in.read(time, 0, time.length);
			String strDate = CFiscal.PackedDateToString( Date );
			String strTime = editTime( (int)BCDToDecimal(time) );


			String Line = "";
			Line += "   "+ strDate ;
			Line +=	"   "+ strTime ;
			Line += "   "+ Type;
			Line += "   "+ FmtIo.editNum(DocNumber , 4  );
			Line += "   "+ FmtIo.editNum(ZNumber , 4  );
			data_in.close();
			return Line;
		}catch( Exception e){
			return "";
		}
	}
	/**
	 * 'Z', 'M' and 'F' belong to main type 'F'; every other type, 0xFF included, belongs to 'B'.
	 */
	private static byte getMainRecordType( byte RecordType )
	{

		char type = (char)RecordType;
		switch(type){
		case 'Z':
		case 'M':
		case 'F':
			return 'F';
		}
		return 'B';

	}
	/**
	 * Reads the two BCD time bytes at offset 42; for example, {0x14, 0x05} gives 1405.
	 */
	static int getRecTime( ) {

		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			data_in.skip(42);
			byte[] tmp = new byte[2];
			data_in.read( tmp ,0 ,2 );
			data_in.close();
			return (int)BCDToDecimal( tmp );
		}catch( Exception e){
			return -1;
		}
	}
	static int getRecZno( int spec ) {

		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			data_in.skip(36);
			short ZNumber = (short)data_in.readShort();
			data_in.close();
			return (int)ZNumber;
		}catch( Exception e){
			return -1;
		}
	}
	/**
	 * Reads byte 33 of the current reply; '?' when the stream throws.
	 */
	static char getRecType( int spec ){
		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			data_in.skip(33);
			byte type = data_in.readByte();
			data_in.close();
			return (char)type;
		}catch( Exception e){
			return '?';
		}
	}
	/**
	 * Reads the document number at offset 34; it returns 0, not -1, when the reply is too short.
	 */
	static short getRecNo( int spec )
	{

		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			data_in.skip(34);
			short no = data_in.readShort();
			data_in.close();
			return no;
		}catch( Exception e){
			return 0;
		}
	}
	static int getRecDate( int spec )
	{

		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			data_in.skip(38);
			int Date = data_in.readInt();
			data_in.close();
			return Date;
		}catch( Exception e){
			return -1;
		}
	}
	/**
	 * Reads the first four bytes of the current reply as an int, or -1 when fewer than four bytes
	 * arrived; ReceiptIndexRead treats any negative value as EJ_ERROR.
	 */
	static int getRecIndex( int spec )
	{

		ByteArrayInputStream bais;
		DataInputStream data_in = new DataInputStream(bais = new ByteArrayInputStream( ReturnData ));
		try{
			int Date = data_in.readInt();
			data_in.close();
			return Date;
		}catch( Exception e){
			return -1;
		}
	}

	/**
	 * Shortcut for a scan over Z records: main type 'F', type 'Z', no receipt number.
	 */
	public int ZIndexRead(int StartIndex ,int iDirection, int iZNo, int Date , int Time)
	{
		return ReceiptIndexRead(  StartIndex , iDirection, 'F', 'Z' ,0 ,iZNo ,Date ,Time );
	}


	/**
	 * Sends a 17-byte search request: 4-byte start index, direction byte, main type, subtype,
	 * 2-byte receipt number, 2-byte Z number, 4-byte date and 2 BCD time bytes. Callers pass 0 for
	 * keys they do not search on and 0xFF for an open type.
	 */
	public int ReceiptIndexRead(int StartIndex ,int iDirection, char chMainRecType, char chRecType, int iRecNo ,int iZNo, int Date, int Time  )
	{
		short RecNo = (short)iRecNo;
		short ZNo = (short)iZNo;
		// Only the low byte is sent, so 0xFFFF and 0xFF both become 0xFF.
		byte Direction = (byte)( iDirection & 0xFF );
		byte RecType   = (byte)chRecType;
		try
		{
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.writeInt(StartIndex);
			dos.writeByte(Direction);
			dos.writeByte((byte)chMainRecType);
			dos.writeByte(RecType);
			dos.writeShort(RecNo);
			dos.writeShort(ZNo);
			dos.writeInt(Date);
			dos.write(DecimalToBCD(Time , 2));
			int ret = SendMessage(READRECEIPTINDEX, baos.toByteArray() );
			dos.close();
			baos.close();
			ret = ReceiveMessage();
			// A negative first int, including the -1 for a reply shorter than four bytes, is a
			// hard error. A well-formed reply that the device refused (NAK) becomes
			// EJ_SEARCHNOTFOUND, and the caller can resume from the index it carries.
			int m_max = getRecIndex(0);
			if( m_max < 0 )
				return EJ_ERROR;
			else if( ret == 0 )
				return EJ_OK;
			return EJ_SEARCHNOTFOUND;
		}
		catch(Exception e)
		{
			ErrorLog(e);
			return EJ_ERROR;
		}
	}
	/**
	 * Shortcut for a forward scan over header records (main 'B', type 'H').
	 */
	public int ReceiptHeaderIndexRead(int StartIndex , int iZNo, int Date)
	{
		return ReceiptIndexRead(StartIndex,0 ,'B', 'H' ,0 ,iZNo ,Date,0 );
	}
	/**
	 * Appends text to the current record. Blank or null text is skipped with 0. The text is
	 * converted by R2J, an LRC byte is added, and the data is encrypted when the journal is
	 * encrypted. The request carries the serial, the sequence number, the 2-byte data length and
	 * the data.
	 */
	public int DataWrite(String Data)
	{
		if( Data == null || Data.trim().length() < 1 )
			return 0;
		Timer t = new Timer();
		t.reset();
		try
		{
			Data = ReverseTrBytes( Data ,"R2J" );
			if( isEncrypted() ){

				if( new String( m_EJwritingKey ).equals( new String( new byte[ 4 ] ) ) ){
					m_EJwritingKey = getEnjKey();
				}
				CEJEnc.setKey( m_EJwritingKey );
			}
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			int len = 0;
			len = Data.length();
			// The LRC byte follows the text, and its value covers every text byte but the last.
			// Example: 13 text bytes give len 14, which an encrypted journal rounds up to 16 in
			// the length field.
			byte[] Message = new byte[len+1];
			System.arraycopy(Data.getBytes(), 0, Message , 0 , len );
			Message[len] = CalculateLRC( Data.getBytes() );
			len++;
			if( isEncrypted() )
				if( len % 8 > 0 )
					len = len + 8 - ( len % 8 );
			dos.write( getSerialNumber() );
			dos.writeShort( (short)getEJSequenceNumber() );
			dos.writeShort( len );

			if( isEncrypted() ){
				byte[] EncData = CEJEnc.EncrypteData( Message );
				dos.write( EncData );
			}
			else
				dos.write( Message );

			SendMessage(INSERTDATA, baos.toByteArray());
			dos.close();
			baos.close();
			// A failed reply, or bit 0x20 clear in the reply's first byte, makes the method report
			// whether the header still matches this terminal and then call itself again with the
			// already converted text.
			if( ReceiveMessage() != 0 ){
				String[] hdrInfo = ReadHeaderLine();
				String serEKU = hdrInfo[0];
				String serCard= new String( getSerialNumber() ).trim();
				int EKUNO = Integer.parseInt( hdrInfo[1] );
				if( serCard.startsWith( serEKU ) == true && EKUNO == getEJSequenceNumber() )
					EJournalError( "<<EKU YAZMA HATASI>>" , false );
				else{
					EJournalError( "UYUMSUZ EKU E:" + serEKU + "-" + EKUNO + " K:" + serCard + "-" + getEJSequenceNumber() , false );
				}
				DataWrite(Data);
			}
			else if( ( ReturnData[0] & 0x20 ) == 0 )
			{
				String[] hdrInfo = ReadHeaderLine();
				String serEKU = hdrInfo[0];
				String serCard= new String( getSerialNumber() ).trim();
				int EKUNO = Integer.parseInt( hdrInfo[1] );
				if( serCard.startsWith( serEKU ) == true && EKUNO == getEJSequenceNumber() )
					EJournalError( "<<EKU YAZMA HATASI>>" , false );
				else{
					EJournalError( "UYUMSUZ EKU E:" + serEKU + "-" + EKUNO + " K:" + serCard + "-" + getEJSequenceNumber() , false );
				}
				DataWrite(Data);
			}
		}
		catch(Exception e)
		{
			ErrorLog(e);
			return -1;
		}
		return 0;
	}
	public byte[] EJGetIndexInfo( int ind ){
		byte[] IndexInfo = new byte[ 44 ];
		return IndexInfo;
	}
	/**
	 * Requests ilen bytes of record StartIndex's data from byte iOffSet on, in an 8-byte request.
	 * Returns true only when a full chunk came back, meaning more data may follow. A short chunk,
	 * a failed send or receive, or an exception all return false.
	 */
	public  boolean DataRead(int StartIndex ,int iOffSet , int ilen )
	{
		short OffSet = (short)iOffSet;
		short len = (short)ilen;
		boolean StillExists = true;
		try
		{
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.writeInt(StartIndex);
			dos.writeShort(OffSet);
			dos.writeShort(len);

			int ret = SendMessage(READDATA, baos.toByteArray());
			dos.close();
			baos.close();
			if( ret != 0 )
				return false;
			ret = ReceiveMessage();
			//check if EJMessage is valid
			if(ret != 0 )
				return false;

			ekuSifreli = true;

			byte [] EJIndexInfo = EJGetIndexInfo( -1 );
			System.out.println( new String( EJIndexInfo ) );
			if( EJIndexInfo[ 31 ] == 0x52 ){
				ekuSifreli= false;
				ErrorLog("eku sifresiz" );
			}
			else
				ErrorLog("eku sifreli" );
			if( ekuSifreli  )
				ReturnData = CEJEnc.DecrypteData(ReturnData);

			if( ReturnData.length < len )
				StillExists = false;
			if(ret == 0)
				return StillExists;
		}
		catch(Exception e)
		{
			ErrorLog("Eku command fault:" + e );	
		}
		return false;
	}
	/**
	 * Sends the serial and sequence number with the clear command; a failed reply shows the
	 * journal error and sends the whole command again until it succeeds.
	 */
	public int ClearEJ(){
		try
		{
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.write( getSerialNumber() );
			dos.writeShort( (short)getEJSequenceNumber() );

			int ret = SendMessage(CLEAREJ, baos.toByteArray());
			dos.close();
			baos.close();
			ret = ReceiveMessage();
			if( ret != 0 ){
				EJournalError(null , false );
				ClearEJ();
			}
		}
		catch(Exception e)
		{
			ErrorLog(e);
			return EJ_ERROR;
		}

		return 0;
	}
	/**
	 * Repeats itself until the status command gets a usable reply. A receive failure, or a NAK
	 * reply shorter than five bytes, shows the unreachable message and asks again. Each message
	 * waits in EJournalError, so the operator sees every failed attempt.
	 */
	private int GetStatus(){
		int ret = SendMessage( READSTATUS, null );
		try{
			ret = ReceiveMessage();
			if( ret != 0 )
				throw new IOException("EJ ERROR");
			if( ReturnData[0] == NAK && ReturnData.length < 5 ){
				EJournalError( "EKU'YE ULASILAMIYOR" , false );
				GetStatus();
			}
		}catch( Exception e ){
			EJournalError( "EKU'YE ULASILAMIYOR" , false );
			return GetStatus();
		}

		return ret;
	}
	/**
	 * Fixes the line settings, then chooses the port. It takes the fiscal card's port when
	 * Confg.Fiscal_2 is set and the card version is 0, otherwise the fpManager's port, or else it
	 * opens its own device. The stream taken from that port is what every read in this class
	 * polls.
	 */
	public int Init(int spec){
		int ret = SetParameters( 0 );
		if( ret != 0 )
			return ret;
		try{
			Fiscal serFiscal = new Fiscal();
			m_dev = new Device("EJOURNAL");
			m_dev.name = m_PortName;

			if( Confg.Fiscal_2 && Struc.serFiscal.GetVersion() == 0 ){
				ErrorLog("Using new Card Version.. " );
				m_port = serFiscal.m_port;
			}
			else
			{
				ErrorLog("Open EJ " );
				if( fpManager != null )
					m_port = fpManager.getPort();
				else
					m_port = m_dev.open( m_baudRate ,m_dataBits ,m_stopBits ,m_parity );
			}
			in = m_port.getInputStream();
			return ret;
		}
		catch ( Exception oe) {
			ErrorLog( oe );
			return EJ_OPENERROR;
		}
	}
	/**
	 * Without a panel, the message is printed and the call blocks until one byte is read from
	 * standard input. abort ends the whole process with status 1.
	 */
	public void EJournalError(String Message, boolean abort){
		if(Message == null)
			Message = new String("<<<< EKü HATASI >>>>");
		if( panel != null )
			panel.clearLink( Message ,1 );
		else{
			try{
				System.out.println(Message);
				System.in.read();
			}catch( Exception e){

			}
		}
		if( abort )
			System.exit(1);
		return;
	}
	static int getDate()
	{
		return CFiscal.LongToPackedDate();
	}
	/**
	 * Reads the sequence number from CMOS at Str.OFFSET_EJOURNAL on every call.
	 */
	static short getEJSequenceNumber()
	{
		short EJNUM = 0;
		FCmos CMOS = new FCmos();

		EJNUM = (short)CMOS.ReadCmos(EJNUM,Str.OFFSET_EJOURNAL);
		return EJNUM;
	}
	static boolean isEncrypted()
	{
		return m_encrypted;
	}
	static void setEncyrpted( boolean encrypted )
	{
		m_encrypted = encrypted;
	}

	/**
	 * Hands the number to fpManager when one exists; otherwise it writes it to CMOS and returns
	 * that write's result, logging the new number when the write returns 0.
	 */
	static int setEJSequenceNumber( int No ) {
		if( fpManager != null ){
			fpManager.PutEjSequenceNo( No );
			return 0;
		}
		int ret = -1;
		short EJNUM = (short)No ;
		FCmos CMOS = new FCmos();
		ret = CMOS.WriteCmos(EJNUM, Str.OFFSET_EJOURNAL);
		if( ret == 0 )
			ErrorLog("New EJSN:" + EJNUM );
		return ret;
	}

	/**
	 * Builds the serial from the header's value, trimmed and cut to 20 characters. When the first
	 * journal record has 'M' at byte 31, the serial is padded with spaces. Otherwise it is copied
	 * into a zero-initialised 20-byte array. Because it sends IndexRead(0), every call replaces
	 * ReturnData.
	 */
	public  byte[] getSerialNumber(){
		byte[] Serial = new byte[ 20 ];
		FHeader fh = new FHeader();
		fh.read();
		String strSerial = new String( fh.SerialNumber ).trim();
		if( strSerial.length() > 20 )
			strSerial = strSerial.substring( 0 ,20 );
		try{
			if( IndexRead(0) == 0 && ReturnData[(int)31] == (byte)'M' ){
				return rightFill( strSerial ,20 ,' ' ).getBytes();
			}
		}catch (Exception e){
			ErrorLog(e);
		}
		byte[] dmp = strSerial.getBytes();
		System.arraycopy(dmp ,0 ,Serial ,0 ,dmp.length  );

		return Serial;
	}

	/**
	 * Caches its first result. Without the 'M' marker, it caches the trimmed serial bytes as they
	 * are, so the result can be shorter than 20 bytes.
	 */
	public  byte[] getSerialNumber2()
	{

		if( m_SerialNumber != null )
			return m_SerialNumber;

		byte[] Serial = new byte[ 20 ];
		try{
			FHeader fh = new FHeader();
			fh.read();
			String strSerial = new String( fh.SerialNumber ).trim();
			if( strSerial.length() > 20 )
				strSerial = strSerial.substring( 0 ,20 );
			if( IndexRead(0) == 0 && ReturnData[(int)31] == (byte)'M' ){
				m_SerialNumber = rightFill( strSerial ,20 ,' ' ).getBytes();
				return m_SerialNumber;
			}
			m_SerialNumber = strSerial.getBytes();
		}catch (Exception e){
			ErrorLog(e);
		}
		return m_SerialNumber;
	}
	static int getLastZNumber(){
		return m_LastZNumber;
	}
	static void setLastZNumber( int Zno ){
		m_LastZNumber = Zno;
	}

	static int getLastZDate(){
		return m_LastZDate;
	}
	static void setLastZDate( int Date ){
		m_LastZDate = Date;
	}
	/**
	 * Only the first call reads CMOS, taking the stored Z number plus one; later calls return the
	 * cached value.
	 */
	static short getZNumber()
	{
		if(m_Zno < 0)
		{
			FCmos CMOS = new FCmos();
			CMOS.ReadCmos();
			m_Zno = (short)(CMOS.fZNumber + 1);
		}

		return m_Zno;
	}
	/**
	 * Polls until at least length bytes are waiting, then reads them in one call. Once t.elapsed()
	 * passes 1500, the wait ends with null, which ReceiveMessage turns into EJ_READERROR.
	 */
	protected static byte[] read(int length) throws Exception 
	{
		byte[] n = new byte[2];
		int BufferLength = length;
		byte[] buffer = new byte[BufferLength];
		byte[] answer = null;

		byte buf = 0;
		int readBytes = 0;
		boolean end= false;
		int timeout = 2;
		timeout *= 100;
		Timer t = new Timer();
		t.reset();
		while(!end)
		{
			if(t.elapsed() > 1500 )
			{
				ErrorLog("EJ TIME OUT");
				break;
			}
			buffer = new byte[BufferLength];
			if(in.available() >= length )
			{
				readBytes = in.read(buffer, 0 , length);
				end= true;
				answer = new byte[readBytes];
				System.arraycopy(buffer, 0 ,answer , 0 , readBytes);
			}
			if(readBytes < 0)
				break;
		}
		return answer;
	}
	/**
	 * Same waiting rule as read, but it returns the bytes decoded with the Cp858 code page, or an
	 * empty string after a timeout.
	 */
	protected static String zread(int length) throws Exception 
	{
		byte[] n = new byte[2];
		int BufferLength = length;
		byte[] buffer = new byte[BufferLength];
		String answer = new String("");

		byte buf = 0;
		int readBytes = 0;
		boolean end= false;
		int timeout = 2;
		timeout *= 100;
		Timer t = new Timer();
		t.reset();
		while(!end)
		{
			if(t.elapsed() > 1500 )
			{
				ErrorLog("EJ TIME OUT");
				break;
			}
			buffer = new byte[BufferLength];
			if(in.available() >= length )
			{
				readBytes = in.read(buffer, 0 , length);
				end= true;
				answer += new String(buffer ,0 ,readBytes ,"Cp858");
			}
			if(readBytes < 0)
				break;

		}
			return answer;
	}
	/**
	 * Reads whatever is waiting, until a chunk ends in ETX with nothing else pending or the timer
	 * passes 1500, and returns the bytes as text.
	 */
	protected static String xread() throws Exception 
	{
		byte[] n = new byte[2];
		int BufferLength = 256;
		byte[] buffer = new byte[BufferLength];
		String answer = new String("");

		byte buf = 0;
		int readBytes = 0;
		boolean end= false;
		int timeout = 2;
		timeout *= 100;
		Timer t = new Timer();
		t.reset();
		while(!end)
		{
			if(t.elapsed() > 1500 )
			{
				ErrorLog("EJ TIME OUT");
				break;
			}
			buffer = new byte[BufferLength];
			if(in.available() > 0 )
			{
				readBytes = in.read(buffer, 0 , in.available() );
				if(buffer[readBytes-1] == (byte)ETX )
					if( in.available() < 1 )
						end= true;
				answer += new String(buffer ,0 ,readBytes);
			}
			if(readBytes < 0)
				break;
		}
		return answer;
	}
	/**
	 * Reads the 4-byte header, takes the payload length from bytes 1 and 2, then reads that length
	 * plus 2 more bytes. A NAK in the status byte gives the result NAK, while the payload still
	 * goes to ReturnData.
	 */
	public int ReceiveMessage()
	{

		boolean NakReceived = false;
		Timer t = new Timer();
		t.reset();
		int length = 0;
		int len = 0;
		try{
			byte[] answer = read( MESSAGE_HEADER_LEN );
			ErrorLog("answer:",answer);

			ReturnData = answer;
			// A timeout leaves answer null; its length check then throws, and the outer handler
			// returns EJ_READERROR.
			if( answer.length < MESSAGE_HEADER_LEN )
				return EJ_READERROR;
			if( answer[3] == NAK )
				NakReceived = true;
			ByteArrayInputStream bais;
			DataInputStream data_in = new DataInputStream( bais = new ByteArrayInputStream( answer ));
			try{
				data_in.skip( LINE_LENGTH );
				// payload length plus the trailing CRC and ETX bytes
				len = data_in.readShort() + 2;
				data_in.close();
			}catch( Exception e ){
				return -1;
			}
			int headerlen = answer.length;
			byte[] header= new byte[headerlen];
			System.arraycopy(answer, 0 ,header ,0 ,headerlen);
			// Rebuilds the full frame: the header followed by the rest of the reply.
			answer = new byte[headerlen + len ];
			System.arraycopy(header, 0 ,answer ,0 ,headerlen);
			System.arraycopy(read(len), 0 ,answer ,headerlen ,len );
			length = answer.length;
			if(length <= MESSAGE_HEADER_LEN){
				Struc.ErrorLog("[EJRN]: RetMessage, invalid length :" +length );
				ReturnData= new byte[]{NAK};
				return EJ_READERROR;
			}
			try{
				// Keeps only the bytes between the 4-byte header and the CRC and ETX. Example: a
				// length field of 5 gives len 7, an 11-byte frame, and a 4-byte ReturnData taken
				// from index 4.
				ReturnData = new byte[ length - 7 ];
				System.arraycopy(answer ,MESSAGE_HEADER_LEN ,ReturnData ,0 ,length - 7 );
				ErrorLog("EJ RECEIVED", ReturnData);
			}catch (Exception e){
				Struc.ErrorLog(e);
				Struc.ErrorLog("ReturnDataex: "+String.valueOf(ReturnData) );
				EJournalError( e.toString() , false );
				return EJ_READERROR;
			}
		}catch (Exception e){
			ErrorLog(e);
			return EJ_READERROR;
		}

		// Callers such as ReceiptIndexRead can still read the index from a refused search, because
		// the payload was stored above.
		if(NakReceived)
			return NAK;
		return EJ_OK;
	}
	/**
	 * Frames a command as SOT, a 2-byte length (data plus the command byte), the command, the
	 * data, a 2-byte CRC and ETX. Example: HEADERREAD without data has length 1 and makes a 7-byte
	 * frame.
	 */
	private int SendMessage(byte cmd, byte []data){
		short len=0;
		if( data == null )
			len = 1;
		else
			len = (short)(data.length+1);

		try{
			ByteArrayOutputStream baos;
			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			// note byte values go from -128 to 127 ( int 128 to 255 )
			dos.writeShort(len);
			dos.writeByte(cmd);
			if(data != null)
				dos.write(data);
			// The CRC covers the 2-byte length, the command and the data, which is len + 2 bytes.
			// SOT is added only afterwards and is not included.
			short CRC = CRC(baos.toByteArray(), len+2);
			dos.writeShort(CRC);
			dos.writeByte(ETX);
			byte []Buffer = baos.toByteArray();
			dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.writeByte(SOT);
			dos.write(Buffer);

			int ret= 0;
			// Discards unread input, so a late reply to an earlier command is not taken as the
			// answer to this one.
			if(in.available() > 0)
			{
				in.skip(in.available());
			}
			ErrorLog("EJ SEND", baos.toByteArray ());
			ret=m_dev.write(m_port, baos.toByteArray() ,Buffer.length+1);
			// Every path returns 0. A write error is only logged, and it shows up as a missing
			// reply in ReceiveMessage.
			if(ret != 0){
				ErrorLog("[EJRN]:PORT Write Error:"+ret);
				return 0;
			}
			dos.close();
			baos.close();
		}
		catch(Exception e){
			ErrorLog(e);
		}
		return 0;
	}
	/**
	 * Computes a bitwise CRC-16 over the first Length bytes, starting at 0xFFFF with the reflected
	 * polynomial 0xA001, low bit first. writeShort then sends the result high byte first.
	 */
	static short CRC(byte[] chrBuffer,int Length)
	{
		int CRCVAL= 0xFFFF;
		int polynomial16 = 0xA001;

		for(int i= 0;i< Length;i++)
		{
			CRCVAL ^= Str.SignedToUnsigned(chrBuffer[i]);
			for(int k= 0;k< 8;k++)
			{
				if((CRCVAL & 0x0001) > 0)
					CRCVAL = (CRCVAL >> 1) ^ polynomial16;
				else
					CRCVAL >>= 1;
			}
		}

		return (short)CRCVAL;
	}
	/**
	 * Fixes the link at 115200 baud, 8 data bits, 1 stop bit and no parity, whatever spec holds,
	 * and always returns 0.
	 */
	protected static int SetParameters(int spec){
		m_parity = SerialPort.PARITY_NONE;
		m_dataBits = 8;
		m_stopBits = 1;
		m_comPort = 5;
		m_baudRate = 115200; 
		return 0;
	}
	private int showJournalData( int IndexNo )
	{
		return showJournalData( IndexNo ,false );
	}
	private int showJournalData( int IndexNo, boolean fromSearchEngine ) 
	{
		return showJournalData( IndexNo ,fromSearchEngine ,0 );
	}
	/**
	 * Shows record IndexNo from data offset nOffset in popup pages. Inside a search it returns a
	 * code so that SearchEngine can step to another record: 1 to print, -1 for the next record,
	 * M_RECORDOUTOFBOUNDS for the previous one. Outside a search it steps by calling itself.
	 */
	private int showJournalData( int IndexNo, boolean fromSearchEngine ,int nOffset) {

		// A negative index is clamped to record 0.
		if (IndexNo < 0){
			return showJournalData( 0 ,fromSearchEngine ,nOffset);
		}
		StringBuffer buffer= new StringBuffer();
		char chTmp = ' ';
		int pos = 0, len = 0, datalen = 0;
		short offset = (short)nOffset;
		String DisplayData = "";


		boolean StillExists = true;
		int lineCount = 0;
		String DisplayText = "";

		input.init(131, 16, 0, 0);

		int cnt=0;
		// Collects at most seven LINE_NUM chunks (5376 bytes) before paging. An empty reply or a
		// lone NAK falls back to LastIndexDisplayed from offset 0.
		while(StillExists){
			StillExists = DataRead(IndexNo, offset, LINE_NUM );
			offset += LINE_NUM;

			if( ReturnData.length < 1 ){
				return showJournalData( LastIndexDisplayed ,fromSearchEngine,0);}
			else if( ReturnData.length == 1 && ReturnData[0] == NAK ){
				return showJournalData( LastIndexDisplayed ,fromSearchEngine,0);}
			else{
				LastIndexDisplayed = IndexNo;
			}
			try{
				DisplayData += new String( ReturnData ,"Cp858");
			}catch (Exception e){}
			if( cnt++ > 5 )
				break;
		}
		try{
			datalen = DisplayData.length();
			pos = 0;
			len = 0;
			lineCount = 0;

			// Pages 23 counted lines at a time, where lines starting with '>' count twice. After
			// each page, 0x1B or 0x0B ends the view. 0xfe prints the record only when bit 4 of
			// ConIo.lck is set. Key 30 moves to the previous record. Any other key shows the next
			// page, or the next record when no text is left.
			while(pos + len < datalen){
				if( lineCount > 22 ){
					GdPos.Popup_Display( ReverseTrBytes( DisplayText.trim()  ,"J2S" ) );
					ErrorLog("1.input.key:"+input.key);
					DisplayText = "";
					if( input.key == 0x1B || input.key ==0x0B )
						return 0;
					if( input.key == 0xfe ){
						if( ( ConIo.lck & 4 ) == 0 ){
							gui.clearLink( Mnemo.getInfo(1) , 1);
							return 0;
						}
						if( fromSearchEngine )
							return 1;
						PrintDataCopy(IndexNo ,0x12 , true );
						return 0;

					}
					else if( input.key == 30 ){
						if( fromSearchEngine )
							return M_RECORDOUTOFBOUNDS; 
						return showJournalData( IndexNo - 1 ,fromSearchEngine );
					}

					if( pos < datalen  ){
						DisplayText = "";
						lineCount = 0;
						continue;
					}
					if( fromSearchEngine )
						return -1;
					return showJournalData( IndexNo+1 ,fromSearchEngine );
				}

				if(( DisplayData.charAt( pos+len) =='\n') || ( pos + len ) == ( datalen -1 ) ){
					DisplayText += DisplayData.substring( pos ,pos + len);
					DisplayText += "\n";
					lineCount++;

					if( DisplayData.substring( pos ,pos + len).startsWith( ">" ) ){
						lineCount++;
					}
					// pos skips the '\n' and one more byte, and is rounded up to a multiple of 8
					// only for encrypted journals; for example, a 5-byte line at 0 gives pos 7,
					// which rounds to 8.
					pos = pos + len + 2;
					if(isEncrypted() )
						if(pos % 8  > 0)
							pos = pos + 8 - (pos % 8);
					len = 0;
				}
				else
					len ++;
			} 
		}
		catch (Exception e){
			e.printStackTrace();
		}
		GdPos.Popup_Display( ReverseTrBytes( DisplayText.trim()  ,"J2S"  ) );
		ErrorLog("2.input.key:"+input.key);
		// After the last page, the same keys apply. A record with no more data moves on to the
		// next record; otherwise the view continues from the next unread offset.
		if( input.key == 0x1B || input.key ==0x0B )
			return 0;
		else if( input.key == 0xfe ){
			if( ( ConIo.lck & 4 ) == 0 ){
				gui.clearLink( Mnemo.getInfo(1) , 1);
				return 0;
			}
			if( fromSearchEngine )
				return 1;
			PrintDataCopy(IndexNo ,0x12 , true );
			return 0;

		}
		else if( input.key == 30 ){
			if( fromSearchEngine )
				return M_RECORDOUTOFBOUNDS; 
			return showJournalData( IndexNo-1 ,fromSearchEngine );
		}
		else if( !StillExists && pos >= datalen  ){
			if( fromSearchEngine )
				return -1;

			return showJournalData( IndexNo+1 ,fromSearchEngine );
		}
		else
			return showJournalData( IndexNo ,fromSearchEngine ,offset );
	}
	/**
	 * Single-chunk variant of showJournalData. It reads one LINE_NUM chunk, always rounds line
	 * starts to multiples of 8, pages at 24 lines, and hands every further step back to
	 * showJournalData.
	 */
	private int showJournalData2( int IndexNo, boolean fromSearchEngine ,int nOffset) 
	{
		if (IndexNo < 0) 
			return showJournalData( 0 ,fromSearchEngine ,nOffset);

		StringBuffer buffer= new StringBuffer();
		char chTmp = ' ';
		int pos = 0, len = 0, datalen = 0;
		short offset = (short)nOffset;
		String DisplayData = "";


		boolean StillExists = true;
		int lineCount = 0;

		input.init(131, 16, 0, 0);

		StillExists = DataRead(IndexNo, offset, LINE_NUM );
		if( ReturnData.length < 1 )
			return showJournalData( LastIndexDisplayed ,fromSearchEngine,0);
		else if( ReturnData.length == 1 && ReturnData[0] == NAK )
			return showJournalData( LastIndexDisplayed ,fromSearchEngine,0);
		else{
			LastIndexDisplayed = IndexNo;
		}
		try{
			DisplayData = "";
			datalen = ReturnData.length;
			pos = 0;
			len = 0;
			lineCount = 0;
			while(pos + len < datalen){
				// On a full page, offset advances by the chunk position reached before the page is
				// shown.
				if( lineCount > 23 ){
					offset+= pos;
					GdPos.Popup_Display( ReverseTrBytes( DisplayData ,"J2S" ) );
					if( input.key == 0x1B || input.key ==0x0B )
						return 0;
					if( input.key == 0xfe ){
						if( ( ConIo.lck & 4 ) == 0 ){
							gui.clearLink( Mnemo.getInfo(1) , 1);
							return 0;
						}
						if( fromSearchEngine )
							return 1;                                  
						PrintDataCopy(IndexNo ,0x12 , true );
						return 0;

					}
					else if( input.key == 30 ){
						if( fromSearchEngine )
							return M_RECORDOUTOFBOUNDS; 
						return showJournalData( IndexNo-1 ,fromSearchEngine );
					}
					else if( !StillExists && pos >= datalen  )
					{
						if( fromSearchEngine )
							return -1;
						return showJournalData( IndexNo+1 ,fromSearchEngine );
					}
					else
						return showJournalData( IndexNo ,fromSearchEngine ,offset );
				}
				if( ReturnData[pos + len] == (byte)'\n' || ( pos + len ) == ( datalen -1 ) ){
					DisplayData += new String( ReturnData , pos , len );
					DisplayData += "\n";
					lineCount ++;
					pos = pos + len +2;
					if(pos % 8  > 0)
						pos = pos + 8 - (pos % 8);
					len = 0;
				}
				else
					len ++;
			} 
		}
		catch (Exception e){
			e.printStackTrace();
		}

		GdPos.Popup_Display( ReverseTrBytes( DisplayData ,"J2S" ) );

		if( input.key == 0x1B || input.key ==0x0B )
			return 0;
		else if( input.key == 0xfe ){
			if( ( ConIo.lck & 4 ) == 0 ){
				gui.clearLink( Mnemo.getInfo(1) , 1);
				return 0;
			}
			if( fromSearchEngine )
				return 1;
			PrintDataCopy(IndexNo ,0x12 , true );
			return 0;

		}
		else if( input.key == 30 ){
			if( fromSearchEngine )
				return M_RECORDOUTOFBOUNDS; 
			return showJournalData( IndexNo-1 ,fromSearchEngine );
		}
		else if( !StillExists && pos >= datalen  ){
			if( fromSearchEngine )
				return -1;

			return showJournalData( IndexNo+1 ,fromSearchEngine );
		}else
			return showJournalData( IndexNo ,fromSearchEngine ,offset );
	}
	/**
	 * Joins the two decimal digits of each byte, high nibble first, and parses the result: {0x09,
	 * 0x30} becomes "0930", which is 930.
	 */
	@SuppressWarnings(value={"boxing"})

	static long BCDToDecimal(byte[] bcdArray)
	{
		String strNumber = "";

		int arrLen = bcdArray.length;
		for(int i=0;i<arrLen;i++)
		{
			strNumber += (bcdArray[i]>>4)&0x000f;
			strNumber += (bcdArray[i])&0x000f;
		}
		return Long.parseLong(strNumber);
	}
	/**
	 * Writes Number as 2*lenBytes decimal digits, two per byte. Example: 930 with 2 bytes is
	 * padded to "0930", giving {0x09, 0x30}. Returns null when the conversion throws.
	 */
	static byte[] DecimalToBCD(long Number,int lenBytes)
	{
		try{
			String strNumber = String.valueOf(Number);
			int strLen = strNumber.length();
			int arraylength;
			lenBytes *= 2;
			// Too many digits keep only the last 2*lenBytes of them: 123456 with 2 bytes becomes
			// 3456, which is {0x34, 0x56}. The recursive call halves lenBytes because it was
			// doubled above.
			if(strLen < lenBytes)
			{
				strNumber = leftFill(strNumber,(lenBytes),'0');
				strLen = strNumber.length();
			}
			else if(strLen > lenBytes)
				return DecimalToBCD(Integer.parseInt(strNumber.substring(strLen - lenBytes)),(lenBytes/2));

			arraylength = strLen/2;
			byte[] strBytes = strNumber.getBytes();
			byte[] returnarray= new byte[arraylength];
			for(int i=0;i<arraylength;i++)
				returnarray[i] = (byte)( ( (strBytes[i*2] & 0x0f)<<4) |(strBytes[(i*2)+1]&0x0F) );
			return  returnarray;
		}
		catch(Exception e){}
		return null;
	}
	/**
	 * Current local time as HHmm; 14:05 gives 1405.
	 */
	int getTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		Calendar c = sdf.getCalendar();
		c.setTime( new Date() );
		int time = 0;
		time = (c.get(Calendar.HOUR_OF_DAY)*100 + c.get(Calendar.MINUTE) );
		return time;
	}
	/**
	 * Converts text between representations. R2J prepares text for the journal, J2R maps it back,
	 * and J2S reduces it to plain letters for display and print. type is compared by reference, so
	 * only the matching literals select a branch. Any other value, and null data, come back
	 * unchanged.
	 */
	static String ReverseTrBytes(String data , String type){
		if(data == null )
			return data;
		if( type=="R2J" ){
			for (int i= 0;i< data.length();i++)
			{
				String s= "";
				if( (data.charAt(i) =='\u015E') || (data.charAt(i)  ==  '\u00D7') ||  (data.charAt(i) == '\u00CC') )
					data= data.substring( 0, i) + "\u009E" + data.substring(i + 1);
				s= "";
				if( (data.charAt(i) ==  '\u00D7') )
					data= data.substring( 0, i) + " " + data.substring(i + 1);
				if( (data.charAt(i) ==  '\u011F') )
					data= data.substring( 0, i) + "G" + data.substring(i + 1);
				if( (data.charAt(i) =='\u0130') || ( data.charAt(i) =='\u00FF' ) || ( data.charAt(i) =='\u0178' ))
					data= data.substring( 0, i) + "i" + data.substring(i + 1);
				if( (data.charAt(i) ==  '\u00dc') || (data.charAt(i)  ==  '\u2584') || (data.charAt(i)  ==  '\u00DC'))
					data= data.substring( 0, i) + "\u009A" + data.substring(i + 1);
			}
			return data;
		}
		else if( type=="J2R" ){
			for (int i= 0;i< data.length();i++)
			{	
				String s= "";
				if( (data.charAt(i) =='\u009e')  )
					data= data.substring(0, i) + '\u015e' + data.substring(i + 1);
				s= "";
				if( (data.charAt(i) ==  '\u00A6')  )
					data= data.substring( 0, i) + 'G' + data.substring(i + 1);
				s= "";
				if( (data.charAt(i) == '\u009a')  )
					data= data.substring( 0, i) + '\u00dc' + data.substring(i + 1);
				s= "";
				if( (data.charAt(i) == '\u0098')  )
					data= data.substring( 0, i) + '\u0130' + data.substring(i + 1);
			}
			return data;
		}
		else if( type=="J2S" ){
			// Each character gets at most one replacement, because every match continues with the
			// next position. '?' is among the characters turned into 'S'. The byte copy lets a raw
			// 0xb8 byte from the default charset also become 'S'.
			byte [] tmp = new byte[data.length()];
			System.arraycopy( data.getBytes() ,0 ,tmp ,0 ,data.length() );
			for (int i= 0;i< data.length();i++)
			{	String s= "";		
				if( (data.charAt(i) =='\u015e') || (data.charAt(i) =='\u015f')|| (tmp[i] == (byte)0xb8) )
				{s= "S"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;
				}
				if( (data.charAt(i) =='\u00de') || (data.charAt(i) =='\u009e') || (data.charAt(i) =='\u00b8') || (data.charAt(i) =='\u015e') ||  (data.charAt(i) ==  '\u00D7') || (data.charAt(i) ==  '\u00A9') || (data.charAt(i) ==  '?') )
				{s= "S"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;}
				s= "";
				if( (data.charAt(i) =='\u011E') || (data.charAt(i) =='\u011f') || (data.charAt(i) ==  '\u011E')  || (data.charAt(i) ==  '\u00A6') )
				{s= "G"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;}
				s= "";
				if( (data.charAt(i) =='\u00DC') || (data.charAt(i) =='\u00fc') || (data.charAt(i)  ==  '\u00dc') || (data.charAt(i) ==  '\u009a'))
				{	s= "U"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;}
				s= "";
				if( (data.charAt(i)  ==  '\u0130') || (data.charAt(i) =='\u0131') || (data.charAt(i) ==  '\u0098') || (data.charAt(i) ==  '\u0130'))
				{s= "i"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;}
				if( (data.charAt(i) =='\u00d6') || (data.charAt(i) =='\u00F6') || (data.charAt(i) ==  '\u00d6') || (data.charAt(i) ==  '\u00f6') || (data.charAt(i) ==  '\u0099'))
				{s= "O"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;}
				if( (data.charAt(i) =='\u00C7') || (data.charAt(i) =='\u00E7') || (data.charAt(i) ==  '\u00e7'))
				{s= "C"; data= data.substring( 0, i) + s + data.substring(i + 1);
				continue;}
			}

			return data;
		}
		else
			return data;
	}
}
