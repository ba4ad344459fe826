package com.talmeno.asr;

import java.io.FileWriter;

/**
 * Fiscal memory report. Reads the fiscal records, totals them for the
 * requested period (by Z number or by date) and over the whole memory, and
 * prints the lines through the printer helpers. Also holds the block
 * printing loop.
 */
public class CFiscal extends Str
{
	static int m_iFMMode;

	static FileWriter report;

	// start/end above 2100 are packed dates, otherwise Z numbers
	static int NetPrintFMReport2(int start, int end, int mode)
	{
		// Failures opening or closing the report file are ignored, so the printed report goes out
		// either way.
		try {
			  report = new FileWriter( "MHReport.txt" );
		}catch(Exception e){
		}
		int ulStart = 0;
		int ret = 0;
		int startprn = 0;
		int endprn = 0;
		FFiscal fr = new FFiscal();
		FFiscal frend = new FFiscal();
		FHeader fh = new FHeader();
		char flag = '\0';
		double speriod = 0.;
		double vperiod = 0.;
		double sgrand = 0.;
		double vgrand = 0.;
		double sgrandend = 0.;
		double vgrandend = 0.;
		double slife = 0.;
		double vlife = 0.;
		int offset = 44;
		String prt_line = new String();
		short usLastZNoTL = 0;
		int ulLastZDateTL = 0;
		double dblLastZSalesTotalCumTL = 0.;
		double dblLastZVATTotalCumTL = 0.;
		long nPrintTL = 0L;

		flag = GetFlag();
		fh.read();
		if (mode != 0)
		{
			// A nonzero argument only switches on the mode stored in m_iFMMode. Zero keeps the
			// full listing whatever m_iFMMode holds.
			mode = m_iFMMode;
		}
		NetPrintFMReport0(start, end, fh);

		// first pass over the daily records
		while (true)
		{
			fr.ReadFiscal(offset);
			if (fr.RecordType != 1 && fr.RecordType != 4)
				break;
			if (fr.RecordType == 1)
				nPrintTL += 1L;
			if (fr.RecordType == 4)
			{
				endprn = 0;
				// The break comes before the offset advances, so the second pass starts by
				// re-reading this same type-4 record. The same holds for the break above on any
				// other type: the second pass reads that record again and stops at once.
				break;
			}
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			// Records start at offset 44 and lie EPROM_CRC_SIZE + 2 apart.
			offset += EPROM_CRC_SIZE + 2;
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			// A start above 2100 means packed dates, so the range tests compare fr.Date. Otherwise
			// they compare Z numbers.
			if (start > 2100)
			{
				// Three totals grow at different rates. For start=5, end=7 over Z1..Z10, slife
				// sums Z1..Z7, speriod sums Z5..Z7, and sgrand sums Z1..Z10. An end of 0 leaves
				// the range open.
				if (fr.Date <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					// startprn is 0 until a record up to end is seen, 1 after that, and 2 once the
					// first record of the period is printed. A later record up to end then sets
					// endprn, so summary mode prints the closing record after the loop.
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					// frend keeps the last record up to end. The closing summary block and the
					// range heading use it.
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.Date < start || end != 0 && fr.Date > end)
					continue;
			}
			else
			{
				if (fr.ZNumber <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.ZNumber < start || end != 0 && fr.ZNumber > end)
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			// Summary mode prints only the first record of the period here. For start=5, end=7
			// that is Z5, and Z7 follows after the loop.
			if (mode != 0)
			{
				// summary mode: only the first record of the range is printed here
				if (startprn != 0 && endprn == 0)
				{
					prt_line = new StringBuilder("Z").append(righteditTxt(fr.ZNumber, 4))
							.append(editTxt(PackedDateToString(fr.Date), 20)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(fr.ReceiptCount, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(fr.SalesTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(fr.VATTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					// sgrand and vgrand include the current record, so each line shows the running
					// total up to that Z.
					prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					startprn = 2;
				}
			}
			else
			{
				prt_line = new StringBuilder("Z").append(righteditTxt(fr.ZNumber, 4))
						.append(editTxt(PackedDateToString(fr.Date), 20)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
				prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(fr.ReceiptCount, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(fr.SalesTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(fr.VATTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
			}
			// Reading stops after Z 2100 even if more records follow.
			if (fr.ZNumber == 2100)
				break;
		}
		// summary mode: last record of the range
		if (mode != 0 && endprn != 0)
		{
			prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
					.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
		}
		// nPrintTL counts only type-1 records, so a first pass that read none prints no period
		// block.
		if (nPrintTL != 0L)
		{
			prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt0(speriod, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt0(vperiod, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			if (start > 2100)
			{
				// ulStart stays 0 if no record with Z number 1 was read.
				prt_line = new StringBuilder("* ").append(PackedDateToString(ulStart)).append(" - ")
						.append(PackedDateToString(frend.Date)).append("ARASI TOPLAMLAR*").toString();
			}
			else
			{
				prt_line = new StringBuilder("* Z 1 - Z ").append(frend.ZNumber).append(" ARASI TOPLAMLAR *").toString();
			}
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(slife, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vlife, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(sgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			NetPrint(1,1,"***************** YTL ******************");
			NetPrint(1,0,"");
		}

		// Only the totals are reset. startprn, endprn, frend and ulStart carry over, so the second
		// pass continues the first one's range tracking and its totals cover only the records from
		// the stopping point on.
		speriod = 0.;
		vperiod = 0.;
		sgrand = 0.;
		vgrand = 0.;
		sgrandend = 0.;
		vgrandend = 0.;
		slife = 0.;
		vlife = 0.;

		// second pass, continuing from where the first one stopped
		while (true)
		{
			fr.ReadFiscal(offset);
			if (fr.RecordType != 1 && fr.RecordType != 4)
				break;
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			offset += EPROM_CRC_SIZE + 2;
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			if (start > 2100)
			{
				if (fr.Date <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
			}
			else
			{
				if (fr.ZNumber <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.ZNumber < start || end != 0 && fr.ZNumber > end)
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			if (mode != 0)
			{
				if (startprn != 0 && endprn == 0)
				{
					prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
							.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					startprn = 2;
				}
			}
			else
			{
				prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
						.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
				prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
			}
			if (fr.ZNumber == 2100)
				break;
		}
		if (mode != 0 && endprn != 0)
		{
			prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
					.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
		}
		prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(speriod, 28)).toString();
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vperiod, 28)).toString();
		NetPrint(1,1,prt_line);
		NetPrint(1,0,"");
		if (start > 2100)
		{
			prt_line = new StringBuilder("* ").append(PackedDateToString(ulStart)).append(" - ")
					.append(PackedDateToString(frend.Date)).append("ARASI TOPLAMLAR*").toString();
		}
		else
		{
			prt_line = new StringBuilder("* Z 1 - Z ").append(frend.ZNumber).append(" ARASI TOPLAMLAR *").toString();
		}
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(slife, 28)).toString();
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vlife, 28)).toString();
		NetPrint(1,1,prt_line);
		NetPrint(1,0,"");
		prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(sgrand, 28)).toString();
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vgrand, 28)).toString();
		NetPrint(1,1,prt_line);
		NetPrint(1,0,"");
		NetPrintMFLogo();
		try {
			report.close();
		}catch(Exception e){
		}
		return 0;
	}
/**
 * Prints msg[ind] through msg[sz-1] and skips null entries. Nothing prints when ind >= sz, and sz
 * above msg.length throws ArrayIndexOutOfBoundsException.
 */
static void PrintBlock(int streamID, String[] msg, int ind, int sz)
{
        while (ind < sz)
        {
            if (msg[ind] != null)
                print(streamID, msg[ind]);
            ind++;
        }
}

}
