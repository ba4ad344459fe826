/*
 * Edits and redraws one console input line for the register. Keystrokes, scanner messages and
 * card-track messages all end up in the inherited buffer pb, with its length in num and the
 * decimal-point state in dec. keyBoard translates AWT key events through vkeys, table and dynas
 * and passes the result to accept. accept either edits the buffer through numeric or stores a
 * command code in key and returns 0 for the caller to act on. label and track fill the buffer only
 * while input is allowed and the buffer is empty, and they set key to a source code instead. echo
 * redraws the right-aligned field after each edit, and init sets the field rules and empties the
 * buffer before an entry starts.
 */
package com.talmeno.asr;

import com.talmeno.eftpos.D10Pos;

import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

class ConIo extends LinIo
{

	/**
	 * Command code left by the last non-editing key, or a source code (SCANNER, 0x4d4d) after a
	 * scan or swipe; reset sets it back to 0.
	 */
	int			key;
	/**
	 * Count of characters in pb; echo counts it down while drawing and restores it from
	 * pb.length() at the end.
	 */
	int			num;
	/**
	 * 0 means no point was typed and 1 means the point alone; each later digit adds one, so
	 * "12.34" leaves 3. adjust lowers it to the plain count of decimals.
	 */
	int			dec;
	/**
	 * Set to the line index on every redraw, and cleared by a quiet empty reset and by keyLock.
	 */
	int			tic;

	/**
	 * Bits used here: 0x80 skips the redraw on an empty reset, 0x40 and 0x20 draw integer and
	 * decimal digits as X, and 0x10 sends printable keys straight to numeric without the key
	 * table.
	 */
	int			flg;
	/**
	 * Most characters accepted, where 0 also turns off the point and backspace. numeric raises it
	 * to 40 once the buffer holds 20 to 40 characters, and the raise lasts until the next init.
	 */
	int			max;
	/**
	 * Width of the field filled with '*' placeholders to the left of the typed characters.
	 */
	int			msk;
	/**
	 * Decimal places shown as a template point while none are typed; 2 draws the point two cells
	 * from the right.
	 */
	int			pnt;
	String		prompt;

	static final int	ABORT	= 0x1b;
	static final int	AUTHO	= 0x0a;
	static final int	BACK1	= 0x08;
	static final int	CLEAR	= 0x0b;
	static final int	ENTER	= 0x0d;
	static final int	NORTH	= 0x1e;
	static final int	NOTES	= 0xf0;
	static final int	PAUSE	= 0xa8;
	static final int	POINT	= 0x2e;
	static final int	SOUTH	= 0x1f;
	static final int	SCANNER	= 0x4f4f;

	/**
	 * Row of dynas and rules used for dynamic keys; it must hold a valid row before a dynamic key
	 * arrives.
	 */
	static int			dky		= -1;
	/**
	 * Low bits hold the key-position bit (8 L, 1 N/R, 4 S, 2 X) and bit 0x10 is cleared by keyLock
	 * in most positions; it starts in L.
	 */
	static int			lck		= 8;

	/**
	 * Bit 2 makes keyLock ignore position changes on non-touch terminals; the value 1 keeps bit
	 * 0x10 of lck in the N/R position.
	 */
	static int			optAuth	= 0;
	/**
	 * 1-based key position last applied by keyLock.
	 */
	static int			posLock	= 0;

	ConIo(int hwv)
	{
		super("CON", 0, hwv);
		// vkeys is static, so this swap affects every instance and adds Home, End and the page
		// keys to translation.
		if (Struc.isTouchScreenEnabled)
			vkeys = vkeysNew;
	}

	void init(int flg, int max, int msk, int pnt)
	{
		this.flg = flg;
		this.max = max;
		this.msk = msk;
		this.pnt = pnt;
		// Every entry therefore starts with dec, key and the buffer empty.
		reset("");
	}

	void reset(String pb)
	{
		dec = 0;
		key = 0;
		this.pb = pb;
		num = pb.length();
		// dec and key are always cleared, but an empty buffer with 0x80 set only rewinds index and
		// tic, with no redraw.
		if ((flg & 0x80) != 0 && num <= 0)
		{
			index = 0;
			tic = 0;
		}
		else
			echo();
	}

	void echo()
	{
		char ec;
		int ind, pos = dec, pre = msk - num;

		super.init(prompt);
		tic = index;
		// With no point typed, pnt+1 puts the template point pnt cells from the right. Otherwise
		// the point sits dec-1 digits from the right: "12.34" with dec 3 draws '4', '3', '.', '2',
		// '1' from the right.
		if (pnt > 0 && pos == 0)
			pos = pnt + 1;
		for (ind = dataLen(); ind > 0;)
		{
			if (pos > 0 && --pos == 0)
				ec = '.';
			else if (num > 0)
			{
				ec = pb.charAt(--num);
				// While pos is still positive the digit lies right of the point and bit 32 masks
				// it; bit 64 masks the rest.
				if ((flg & (pos > 0 ? 32 : 64)) > 0)
					ec = 'X';
			}
			else
			{
				ec = '*';
				// Example msk=4 and pb "12": pre starts at 2, so "**12" is drawn. Once pre goes
				// negative one blank is written, unless nothing has been drawn yet or the cell
				// just drawn is a space; the next pass then sees that blank and stops.
				if (--pre < 0)
				{
					if (ind == dataLen())
						break;
					if (' ' == peek(ind))
						break;
					ec = ' ';
				}
			}
			poke(--ind, ec);
		}
		// The loop counted num down to pick characters, so it is restored here.
		num = pb.length();
		show(2);
	}

	/**
	 * Appends one character, moves dec on after a point, redraws and returns -1; it returns 2 with
	 * no change once num reaches max.
	 */
	int numeric(int kc)
	{
		int rc = -1;

		if (num >= 20 && num <= 40)
		{
			if (max < 40)
				max = 40;
		}

		if (num >= max)
			return 2;
		pb += (char) kc;
		if (dec > 0)
			dec++;
		num++;
		echo();
		return rc;
	}

	int accept(int kc)
	{
		int rc = -1;

		if (kc >= '0' && kc <= '9')
			rc = numeric(kc);
		else if (kc >= '9' + 1 && kc <= '9' + 2)
		{
			// ':' yields two zeros and ';' three. For ':' (58) the test ind-- >= '9' passes at 58
			// and 57, then fails at 56.
			for (int ind = kc; ind-- >= '9';)
				rc = numeric('0');
		}
		else if (kc == POINT)
		{
			if (max == 0)
				rc = 2;
			else if (dec++ > 0 || Struc.ModalName.equals("SlipDlg")
					|| Struc.ModalName.equals("AlphaNumericDlg"))
				rc = 5; // Syntax error
			else
				echo();
		}
		else if (kc == BACK1)
		{
			if (max == 0)
				rc = -1; // Backspace is irrelevant
			else
			{
				// With dec 1 only the point follows the digits, so backspace removes the point and
				// leaves the digits.
				if (num > 0 && dec != 1)
					pb = pb.substring(0, --num);
				if (dec > 0)
					dec--;
				echo();
			}
		}
		else
		{ // Execution
			key = kc;
			// CLEAR while input is pending is refused; on empty input it passes through as a
			// command.
			if (kc == CLEAR && (num > 0 || dec > 0))
				rc = 5; // Hatali sayisal giris
			else
				rc = 0;
		}
		return rc;
	}

	/**
	 * Pads zeros until there are mnt decimals and leaves dec as that count. Example: mnt 2 after
	 * "12.5" (dec 2) makes mnt 3 and appends one '0', giving "1250" with dec 3, which then drops
	 * to 2. Returns 0 when no point was typed, 4 for mnt below 1 or too many decimals, and 2 if
	 * padding hits max.
	 */
	int adjust(int mnt)
	{
		int rc = 0;

		if (dec == 0)
			;
		else if (mnt < 1 || dec > ++mnt)
			rc = 4; // Bozuk veri
		else
		{
			// Pad with zeros until the decimal places reach the requested count
			do
			{
				if (dec >= mnt)
				{
					dec--;
					return 0;
				}
			} while (numeric('0') <= 0);
			rc = 2;
		}
		return rc;
	}

	boolean isEmpty()
	{
		return (num + dec == 0);
	}

	// Checks whether the label ends in a 13-character parking barcode starting with P to Y
	boolean mParkControlCMD(String cmd)
	{
		// On success pb and num are replaced with the decoded code and no redraw is made; any
		// exception, such as a message shorter than 13, ends in false.
		LogManager.logMethodName('+');
		Struc.ErrorLog("Gelen Barkod Bilgisi : " + cmd);

		boolean control = false;
		String parkBarcode = "";
		String code128BarcodeStarts = "B3";
		int parkBarcodeLength = 13;
		String[] parkBarcodeStarts = { "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y" };
		// This is negative for messages shorter than 13 characters, so the substring below throws
		// into the catch.
		int startingIndexOfBarcode = cmd.length() - parkBarcodeLength;

		Struc.ErrorLog("Barkod Kontrol Ediliyor...");

		try
		{
			parkBarcode = cmd.substring(startingIndexOfBarcode);

			String starts = parkBarcode.substring(0, 1);

			for (int i = 0; i < parkBarcodeStarts.length; i++)
			{
				if (parkBarcodeStarts[i].equals(starts))
				{
					control = true;
					break;
				}
			}

			if (control)
			{
				Struc.ErrorLog("Hexlenmis Otopark Barkodu : " + parkBarcode);
				parkBarcode = mParkSolveBarcode(parkBarcode);
				// An empty result means decoding failed, so the scan is refused.
				if (parkBarcode.equals(""))
					return false;

				num = parkBarcode.length();
				pb = parkBarcode;
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			Struc.ErrorLog(e);
			return false;
		}
	}

	// Rebuilds the parking barcode from its hex-coded first character and reordered 4-character blocks
	String mParkSolveBarcode(String parkBarcode)
	{
		try
		{
			LogManager.logMethodName('+');

			String barcode = "";
			String tempBarcodeStarts = "";
			int lenght = 0;
			int increase = 14;

			// The first character's hex form gives the prefix: 'P' (0x50) keeps "5" and appends
			// 0+14, giving "514". The blocks follow in the order 1-4, 9-12, 5-8, then the
			// configured suffix, so "P123456789012" becomes "514123490125678" plus the suffix.
			tempBarcodeStarts = Integer.toHexString(parkBarcode.charAt(lenght));
			barcode += tempBarcodeStarts.substring(0, 1);

			barcode += (Integer.parseInt(tempBarcodeStarts.substring(1, 2)) + increase);
			lenght++;
			barcode += parkBarcode.substring(lenght, lenght + 4);
			lenght += 4;
			barcode += parkBarcode.substring(lenght + 4, lenght + 8);
			barcode += parkBarcode.substring(lenght, lenght + 4);
			barcode += Struc.mParkParkingBarcode;

			Struc.ErrorLog("Otopark Barkodu : " + barcode);

			LogManager.logMethodName('-');
			return barcode;
		}
		catch (Exception e)
		{
			LogManager.logMethodName('*');
			Struc.ErrorLog(e);
			return "";
		}

	}

	/**
	 * Returns -1 for messages under five characters, 5 when the buffer is not empty or max is 0, 2
	 * on the length guard, and otherwise 0 with key set to SCANNER; no redraw is made.
	 */
	int label(String cmd)
	{
		int ind, kc;

		if (cmd.length() < 4 + 1)
			return -1;
		if (max >= 1 && isEmpty())
		{
			// When enabled, a decoded parking code takes the place of the digit pass.
			if (Struc.mParkControlParameters)
				if (mParkControlCMD(cmd))
				{
					key = SCANNER;
					return 0;
				}
			cmd = checkImagerBarcode(cmd);
			// Skips the first four characters, keeps digits and drops everything else; a 'B' also
			// drops the character after it, so "RDR212B34" yields "124".
			for (ind = 4; ind < cmd.length(); ind++)
			{
				kc = cmd.charAt(ind);
				if (Character.isDigit(kc))
				{
					if (num >= cmd.length())
						return 2;
					pb += (char) kc;
					num++;
				}
				else if (kc == 'B')
					ind++;
			}
			key = SCANNER;
			return 0;
		}
		else
			return 5;
	}

	/**
	 * True when at most three non-digits follow the first four characters.
	 */
	boolean isNumericBarcode(String cmd)
	{
		int ind, kc, counter = 0;

		for (ind = 4; ind < cmd.length(); ind++)
		{
			kc = cmd.charAt(ind);
			if (Character.isDigit(kc))
			{
			}
			else
			{
				counter++;
			}
		}
		if (counter > 3)
		{
			Struc.ErrorLog("Numeric barkod de\u011fil");
			return false;
		}
		else
			return true;
	}

	int track(String cmd)
	{
		// The low nibble of the fourth character picks the track; only tracks 1 and 2 fill the
		// buffer, and everything else returns -1.
		int track = cmd.charAt(3) & 0xf;
		int yymm = 0;
		PayCards ecn = Struc.ecn;
		int len;

		if (max >= 1 && isEmpty())
		{
			if (track == 1)
			{
				if (POcard.check(cmd))
					return -1;

				MigEFT.ClearTrackData();
				Struc.isNewTansasCard = cmd.indexOf("@1@") >= 0 || cmd.indexOf("(/)") >= 0;

				if (Struc.flag_track_turkcell)
					return -1;

				Struc.szMEFT__Track1Data = cmd.substring(4);
				Struc.szMEFT__Track2Data = Struc.szMEFT__Track1Data.startsWith("B") ? Struc.szMEFT__Track1Data.substring(1)
						: Struc.szMEFT__Track1Data;
				Struc.intMEFT__Track1Size = Struc.szMEFT__Track1Data.length();
				Struc.intMEFT__Track2Size = Struc.szMEFT__Track2Data.length();
				Struc.Track2DataReceived = true;
				Struc.Track1DataReceived = true;
				// The card number runs to '^', or to the end of the trimmed message, capped at 21.
				// It starts at 4 or 5 depending on whether a 'B' appears anywhere in the message.
				if ((len = cmd.indexOf('^')) < 0)
					len = cmd.trim().length();
				if (len > 21)
					len = 21;

				// With this set, the track 2 message of the same swipe stores its data but leaves
				// pb alone and returns -1.
				Struc.flag_track_data_entered = true;
				if (cmd.indexOf('B') < 0)
					pb = cmd.substring(4, len);
				else
					pb = cmd.substring(5, len);
				// For these BINs the number is rebuilt from three fixed slices of 6, 7 and 3
				// characters; a message too short for those offsets falls back to the plain
				// number.
				if (Struc.ykbpos.isBravaBin(pb.toString().substring(0, 6)))
				{
					try
					{
						if (cmd.indexOf('B') < 0)
							pb = cmd.substring(4, 10) + cmd.substring(55, 62) + cmd.substring(63, 66);
						else
							pb = cmd.substring(5, 11) + cmd.substring(56, 63) + cmd.substring(64, 67);
					}
					catch (Exception Fe)
					{
						Struc.ErrorLog(Fe);
						if (cmd.indexOf('B') < 0)
							pb = cmd.substring(4, len);
						else
							pb = cmd.substring(5, len);
					}

				}
				// reset redraws and sets num but clears key, so key is written afterwards.
				reset(pb.toString());
				key = 0x4d4d;
				GdPos.panel.display(1, pb.toString());

				Struc.ErrorLog("MSR1 DATA : "
						+ (pb.length() == 0 ? "BOS" : "****" + pb.substring(Math.max(0, pb.length() - 4))));

				// Track data waiting for D10PosOperations is handed over once, and then its flag
				// is cleared.
				if (D10Pos.configuration.isD10enabled() && D10PosOperations.track2Received)
				{
					D10PosOperations.d10PosOperations.setTrackDatas();
					D10PosOperations.track2Received = false;
				}

				return 0;
			}
			else if (track == 2)
			{
				// A card that POcard accepts skips the card-track fields and sets pb directly,
				// without a redraw.
				if (POcard.accept(cmd))
				{
					pb = cmd.substring(4);
					key = 0x4d4d;
					num = pb.length();
					GdPos.panel.display(1, pb.toString());
					POcard.info(pb);
					return 0;
				}

				Struc.szMEFT__Track2Data = cmd.substring(4);
				Struc.intMEFT__Track2Size = Struc.szMEFT__Track2Data.length();
				Struc.Track2DataReceived = true;
				// The number runs to '=' or to the end of the message, capped at 20.
				if ((len = cmd.indexOf('=')) < 0)
					len = cmd.length();
				if (len > 20)
					len = 20;

				if (!Struc.flag_track_data_entered)
				{
					pb = cmd.substring(4, len);
					GdPos.panel.display(1, pb.toString());
					key = 0x4d4d;
					num = pb.length();
					Struc.ErrorLog("MSR2 DATA : "
							+ (pb.length() == 0 ? "BOS" : "****" + pb.substring(Math.max(0, pb.length() - 4))));
				}
				// This consumes the flag set by a preceding track 1 message, so the next swipe
				// starts fresh.
				if (Struc.flag_track_data_entered)
				{
					Struc.flag_track_data_entered = false;
					return -1;
				}

				return 0;
			}
			else if(track == 3)
			{
				return -1;			
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	void keyLock(int pos)
	{
		// lastKeyPosition is updated even when the checks below then ignore the position.
		if (pos == 1)
			Struc.lastKeyPosition = 'l';
		else if (pos == 2)
			Struc.lastKeyPosition = 'r';
		else if (pos == 3)
			Struc.lastKeyPosition = 's';
		else if (pos == 4)
			Struc.lastKeyPosition = 'x';
		Struc.ErrorLog("lastKeyPosition :" + Struc.lastKeyPosition);

		int[] lck_bit = { 8, 1, 4, 2 };
		String[] lck_txt = { "[ L ]", "[N/R]", "[ S ]", "[ X ]" };

		if (!Struc.isTouchScreenEnabled)
		{
			if ((optAuth & 2) > 0)
				return;
		}

		if (pos < 1 || pos > lck_txt.length)
			return;
		// posLock keeps the 1-based value, while pos becomes the 0-based index for the arrays and
		// for the file.
		posLock = pos--; // 1=Lok, 2=Reg,3=SER 4=XRAPORT
		tic = 0;

		if (Struc.isTouchScreenEnabled && GdPos.panel != null)
		{
			try
			{
				File positionFile = new File("keyposition");
				FileWriter writer = new FileWriter(positionFile);
				BufferedWriter bw = new BufferedWriter(writer);
				// Stores the 0-based index, so N/R is written as "1".
				bw.write(new StringBuilder().append(pos).toString());
				bw.flush();
				bw.close();
				LogManager.ErrorLog("position write : " + pos);
			}
			catch (Exception Fe)
			{
				LogManager.ErrorLog(Fe);
				Fe.printStackTrace();
			}
		}

		// The last argument is true only for S and X.
		gui.dspStatus(2, lck_txt[pos], true, pos > 1);

		// Example: position 3 (S) becomes index 2, so the low bits become 4 and the high nibble is
		// kept; bit 0x10 is then cleared, because only optAuth 1 in N/R keeps it.
		lck = (lck & 0xf0) | lck_bit[pos];
		if (optAuth != 1 || pos != 1)
			lck &= ~0x10;
	}

	/**
	 * Scans vkeys from the end and the first match wins; 0 means unmapped, and keyBoard then falls
	 * back to the key character.
	 */
	int keyTrans(int ekc)
	{
		for (int ind = vkeys.length; ind-- > 0;)
		{
			if (vkeys[ind][0] == ekc)
				return vkeys[ind][1];
		}
		return 0;
	}

	/**
	 * Returns -1 for dropped keys, otherwise the result of accept. Escape maps to 27 and then
	 * through table to CLEAR. Backspace becomes BACK1 (8) and table turns that into 0xc2, while
	 * Delete becomes 211 and table turns it into 0x08, which accept handles as BACK1.
	 */
	int keyBoard(KeyEvent evt)
	{
		int ind, kc, ekc;

		if (DevIo.wdge.filter(evt))
		{
			evt.consume();
			return -1;
		}
		if (evt.isAltDown())
			return -1;
		kc = evt.getKeyChar();
		ekc = evt.getKeyCode();
		gui.feedBack(evt);
		if (ekc == KeyEvent.VK_PAUSE)
			return accept(PAUSE);
		// Function keys F1..F10, shifted by Ctrl or Shift
		if (ekc >= KeyEvent.VK_F1 && ekc <= KeyEvent.VK_F10)
		{
			// F1..F10 become 0xbb..0xc4; Ctrl adds 0x23 and Shift adds 25 before the table lookup.
			// F1 gives 0xf0 (NOTES) and Shift+F1 gives 0xd4, which table maps to CLEAR.
			kc = 0xbb + ekc - KeyEvent.VK_F1;
			if (evt.isControlDown())
				kc += 0x023;
			else if (evt.isShiftDown())
			{
				kc += 25;
			}
		}
		else if ((ind = keyTrans(ekc)) > 0)
			kc = ind;
		else if (kc < 0x20 || kc > 0x9f) // Support ISO8859-1
			return -1;
		else if ((flg & 0x10) > 0)
			return numeric(kc);

		// Temel tablo-----------------------------------
		if (kc > 0x40 && kc < 0x5b)
			kc += 0x20;
		// Upper-case letters were folded to lower case just above, so one entry serves both.
		kc = table[kc];

		// Unmapped (0) and 0xff results are dropped without consuming the event.
		if (kc < 1 || kc >= 0xff)
			return -1;
		evt.consume();

		// Dinamik tus siniri----------------------------
		if (kc >= 0x80 && kc < 0x87 + 1)
		{
			// Table codes 0x80..0x87 are dynamic slots resolved through the current dky row, where
			// 0 means the slot is unused.
			kc = dynas[dky][kc - 0x80];
			if (kc == 0)
				return -1;
		}
		return accept(kc);
	}

	// /////////////////////////////////////////////////////////////////////////
	String dkyRule(int ind)
	{
		// rules has 8 rows while dynas has 16, so dky must stay below 8 for this lookup.
		return rules[dky][ind];
	}

	static boolean hasDyna()
	{ // Dinamik tuslara sahip
		// True only when the translated F1 entry holds 0x80, a dynamic slot; the static
		// initialiser sets that entry to 0xf0.
		if (table[ClDyna] == 0x80)
			return true;
		return false;
	}

	/**
	 * For "RDR2" messages, keeps only the number after the last "]Q", or after the last 'F' when
	 * the first 'F' lies past index 4. parseLong drops leading zeros, so "RDR2]Q00123" becomes
	 * "RDR2123". Both tests read the original cmd, so an 'F' match overrides "]Q", and any parse
	 * failure returns cmd unchanged.
	 */
	public String checkImagerBarcode(String cmd)
	{

		String newCmdString = cmd;
		if (cmd.startsWith("RDR2"))
		{
			try
			{
				if (cmd.indexOf("]Q") > 0)
				{

					Struc.ErrorLog(cmd);
					newCmdString = "RDR2" + Long.parseLong(cmd.substring(cmd.lastIndexOf("]Q") + 2));

				}
				if (cmd.indexOf('F') > 4)
				{
					Struc.ErrorLog(cmd);
					newCmdString = "RDR2" + Long.parseLong(cmd.substring(cmd.lastIndexOf("F") + 1));
				}
			}
			catch (Exception ex)
			{
				newCmdString = cmd;
				Struc.ErrorLog(ex);
			}
		}

		return newCmdString;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	static int[][] vkeysNew = { { KeyEvent.VK_ENTER, '\r' },
			{ KeyEvent.VK_BACK_SPACE, BACK1 },
			{ KeyEvent.VK_TAB, KeyEvent.VK_TAB },
			{ KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE },
			{ KeyEvent.VK_HOME, 0 + 199 },
			{ KeyEvent.VK_UP, 0 + 200 },
			{ KeyEvent.VK_PAGE_UP, 0 + 201 },
			{ KeyEvent.VK_LEFT, 0 + 203 },
			{ KeyEvent.VK_RIGHT, 0 + 205 },
			{ KeyEvent.VK_END, 0 + 207 },
			{ KeyEvent.VK_DOWN, 0 + 208 },
			{ KeyEvent.VK_PAGE_DOWN, 0 + 209 },
			{ KeyEvent.VK_INSERT, 0 + 210 },
			{ KeyEvent.VK_DELETE, 0 + 211 },
			{ KeyEvent.VK_F11, 0 + 212 },
			{ KeyEvent.VK_F12, 0 + 213 },
			{ KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_CAPS_LOCK }
	};

	// Key translation table: character / translated key code -> internal key code
	static int[] table;
	/**
	 * Maps raw characters and translated codes to internal key codes; an entry of 0 makes keyBoard
	 * drop the key.
	 */
	static
	{
		(table = new int[0x100])[BACK1] = 0xc2;
		table['\n'] = '\r';
		table['\r'] = '\r';
		table[ABORT] = CLEAR;
		table[' '] = 0xc1;
		table['"'] = 0xc4;
		table['$'] = 7;
		table['*'] = 16;
		table['+'] = 6;
		table[','] = 0xdd;
		table['-'] = 17;
		table['.'] = 46;
		table['/'] = 0xdb;
		table['0'] = '0';
		table['1'] = '1';
		table['2'] = '2';
		table['3'] = '3';
		table['4'] = '4';
		table['5'] = '5';
		table['6'] = '6';
		table['7'] = '7';
		table['8'] = '8';
		table['9'] = '9';
		table[':'] = 0xc3;
		table['\\'] = 0xdc;
		table['_'] = 0xde;
		table['a'] = 0xa5;
		table['b'] = 0xa6;
		table['c'] = 0xb9;
		table['d'] = 0xba;
		table['e'] = 0xd1;
		table['f'] = 0xd2;
		table['g'] = 0xd3;
		table['h'] = 0xb1;
		table['i'] = 0xb2;
		table['j'] = 0xbb;
		table['k'] = 0xbc;
		table['l'] = 0xd4;
		table['m'] = 0xd5;
		table['n'] = 0xd6;
		table['o'] = 0xa3;
		table['p'] = 0xa4;
		table['q'] = 0xbd;
		table['r'] = 0xbe;
		table['s'] = 0xd7;
		table['t'] = 0xd8;
		table['u'] = 0xd9;
		table['v'] = 0xf9;
		table['w'] = 0xfa;
		table['x'] = 0xfb;
		table['y'] = 0xe1;
		table['z'] = 0xe2;
		// ----------------------------------------------------------------------
		table[0x9b] = 0x0a;
		table[0xbb] = 0xf0;
		table[0xbc] = 0xf1;
		table[0xbd] = 0x1e;
		table[0xbe] = 0xf2;
		table[0xbf] = 0x1f;
		table[0xc0] = 0xf3;
		table[0xc1] = 0x0f;
		table[0xc2] = 0xf4;
		table[0xc3] = 0xf8;
		table[0xc4] = 0x04;
		table[0xc8] = 0x1e;
		table[0xd0] = 0x1f;
		table[0xd2] = 0xb6;
		table[0xd3] = 0x08;
		table[0xd4] = 0x0b;
		table[0xd5] = 0x05;
		table[0xd6] = 0xff;
		table[0xd7] = 0x1b;
		table[0xd8] = 0x01;
		table[0xd9] = 0x02;
		table[0xda] = 0x18;
		table[0xdb] = 0x19;
		table[0xdc] = 0x3a;
	}

	// ///////////////////////////////////////////////////////////////////////////
	static int[] table_fat;
	/**
	 * Same as table, except that upper-case letters map to themselves and 'F' maps to 0x1a.
	 */
	static
	{
		(table_fat = new int[0x100])[BACK1] = 0xc2;
		table_fat['\n'] = '\r';
		table_fat['\r'] = '\r';
		table_fat[ABORT] = CLEAR;
		table_fat[' '] = 0xc1;
		table_fat['"'] = 0xc4;
		table_fat['$'] = 7;
		table_fat['*'] = 16;
		table_fat['+'] = 6;
		table_fat[','] = 0xdd;
		table_fat['-'] = 17;
		table_fat['.'] = 46;
		table_fat['/'] = 0xdb;
		table_fat['0'] = '0';
		table_fat['1'] = '1';
		table_fat['2'] = '2';
		table_fat['3'] = '3';
		table_fat['4'] = '4';
		table_fat['5'] = '5';
		table_fat['6'] = '6';
		table_fat['7'] = '7';
		table_fat['8'] = '8';
		table_fat['9'] = '9';
		table_fat[':'] = 0xc3;
		table_fat['A'] = 'A';
		table_fat['B'] = 'B';
		table_fat['C'] = 'C';
		table_fat['D'] = 'D';
		table_fat['E'] = 'E';
		table_fat['F'] = 0x1a;
		table_fat['G'] = 'G';
		table_fat['H'] = 'H';
		table_fat['I'] = 'I';
		table_fat['J'] = 'J';
		table_fat['K'] = 'K';
		table_fat['L'] = 'L';
		table_fat['M'] = 'M';
		table_fat['N'] = 'N';
		table_fat['O'] = 'O';
		table_fat['P'] = 'P';
		table_fat['Q'] = 'Q';
		table_fat['R'] = 'R';
		table_fat['S'] = 'S';
		table_fat['T'] = 'T';
		table_fat['U'] = 'U';
		table_fat['V'] = 'V';
		table_fat['W'] = 'W';
		table_fat['X'] = 'X';
		table_fat['Y'] = 'Y';
		table_fat['Z'] = 'Z';
		table_fat['\\'] = 0xdc;
		table_fat['_'] = 0xde;
		table_fat['a'] = 0xa5;
		table_fat['b'] = 0xa6;
		table_fat['c'] = 0xb9;
		table_fat['d'] = 0xba;
		table_fat['e'] = 0xd1;
		table_fat['f'] = 0xd2;
		table_fat['g'] = 0xd3;
		table_fat['h'] = 0xb1;
		table_fat['i'] = 0xb2;
		table_fat['j'] = 0xbb;
		table_fat['k'] = 0xbc;
		table_fat['l'] = 0xd4;
		table_fat['m'] = 0xd5;
		table_fat['n'] = 0xd6;
		table_fat['o'] = 0xa3;
		table_fat['p'] = 0xa4;
		table_fat['q'] = 0xbd;
		table_fat['r'] = 0xbe;
		table_fat['s'] = 0xd7;
		table_fat['t'] = 0xd8;
		table_fat['u'] = 0xd9;
		table_fat['v'] = 0xf9;
		table_fat['w'] = 0xfa;
		table_fat['x'] = 0xfb;
		table_fat['y'] = 0xe1;
		table_fat['z'] = 0xe2;
		// ----------------------------------------------------------------------
		table_fat[0x9b] = 0x0a;
		table_fat[0xbb] = 0xf0;
		table_fat[0xbc] = 0xf1;
		table_fat[0xbd] = 0x1e;
		table_fat[0xbe] = 0xf2;
		table_fat[0xbf] = 0x1f;
		table_fat[0xc0] = 0xf3;
		table_fat[0xc1] = 0x0f;
		table_fat[0xc2] = 0xf4;
		table_fat[0xc3] = 0xf8;
		table_fat[0xc4] = 0x04;
		table_fat[0xc8] = 0x1e;
		table_fat[0xd0] = 0x1f;
		table_fat[0xd2] = 0xb6;
		table_fat[0xd3] = 0x08;
		table_fat[0xd4] = 0x0b;
		table_fat[0xd5] = 0x05;
		table_fat[0xd6] = 0xff;
		table_fat[0xd7] = 0x1b;
		table_fat[0xd8] = 0x01;
		table_fat[0xd9] = 0x02;
		table_fat[0xda] = 0x18;
		table_fat[0xdb] = 0x19;
		table_fat[0xdc] = 0x3a;
	}

	// ///////////////////////////////////////////////////////////////////////////
	static int[][] vkeys = { { KeyEvent.VK_ENTER, '\r' },
			{ KeyEvent.VK_BACK_SPACE, BACK1 },
			{ KeyEvent.VK_TAB, KeyEvent.VK_TAB },
			{ KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE },
			{ KeyEvent.VK_UP, 0 + 200 },
			{ KeyEvent.VK_LEFT, 0 + 203 },
			{ KeyEvent.VK_RIGHT, 0 + 205 },
			{ KeyEvent.VK_DOWN, 0 + 208 },
			{ KeyEvent.VK_INSERT, 0 + 210 },
			{ KeyEvent.VK_DELETE, 0 + 211 },
			{ KeyEvent.VK_F11, 0 + 212 },
			{ KeyEvent.VK_F12, 0 + 213 },
			{ KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_CAPS_LOCK }
	};

	// ///////////////////////////////////////////////////////////////////////////
	static int[] table_inner;
	/**
	 * Maps only the line ends, Escape and 0x9b.
	 */
	static
	{
		(table_inner = new int[0x100])['\n'] = '\r';
		table_inner['\r'] = '\r';
		table_inner[ABORT] = CLEAR;
		table_inner[0x9b] = 0x0a;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// MODEL DEPENDENT DYNA
	private static final int	xx	= 0;	// EMPTY
	private static final int	ClDyna	= 0xbb;	// translated F1 key

	/**
	 * Row dky and column kc-0x80 give the internal code for a dynamic key; xx entries make
	 * keyBoard drop it.
	 */
	static int[][] dynas =
	{
			{ xx, xx, xx, xx, xx, xx, xx, 0xbe }, //
			{ 0xa2, 0xa8, 0x04, 0xf1, 0xf2, 0xf3, 0xf4, 0xf8 }, //
			{ 1, 2, 0xb9, 0x11, 0x18, 0x1d, 0xb6, 0x07 }, //
			{ 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8 }, //
			{ 0xc1, 0xc2, 0xc3, 0xc4, 0xf8, 0xf9, 0xfa, 0xfb }, //
			{ 0xb9, xx, xx, xx, xx, xx, 0x11, 0x12 }, //
			{ 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88 }, //
			{ xx, 0xa1, 0xa3, 0xa4, xx, 0xa5, 0xa6, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx }, //
			{ xx, xx, xx, xx, xx, xx, xx, xx } //
	};

	/**
	 * Rows line up with the first eight rows of dynas, giving each dynamic slot its rule string.
	 */
	static String[][] rules =
	{
			{ "x00", "x00", "x00", "x00", "x00", "x00", "x00", "M57" }, //
			{ "M21", "M27", "K05", "M03", "M19", "M43", "M51", "M50" }, //
			{ "M73", "M74", "M52", "M75", "K23", "M77", "M49", "M48" }, //
			{ "D01", "D02", "D03", "D04", "D05", "D06", "D07", "D08" }, //
			{ "x01", "x02", "x03", "x04", "M59", "M61", "M60", "M62" }, //
			{ "M52", " 00", " 00", " 00", " 00", " 00", "M78", "M79" }, //
			{ "M00", "M00", "M00", "M00", "M00", "M00", "M00", "M00" }, //
			{ " 00", "M37", "M22", "M23", " 00", "M24", "M25", " 00" }, //
	};
}
