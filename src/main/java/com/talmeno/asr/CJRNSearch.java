/*
 * Looks up a past receipt in journal record files by date, with an optional time and transaction
 * number, and shows text in popups. GetReceipt calls FindFile, which tries the data journal first
 * and then each S_JRN file in the NCR directory, keeping the first whose first-to-last header
 * range covers the request. GetReceipt then walks that file backwards to the matching header and
 * returns the header together with the space-prefixed lines before it. The compare methods order
 * the fixed-width date and time text read from header records and throw on a wrong length.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;

public class
        CJRNSearch
{
    /**
     * Splits the text into lines and shows them in popups of 17 lines. The check uses the count
     * before the increment, so it first passes on the seventeenth line. The remainder, possibly
     * empty, goes to a final popup, and any exception is swallowed.
     */
    public void DisplayReceipt(String Receiptindex)
    {
        try
        {
            int MAXLINE =15;
            int LineCount = 0;
            BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(Receiptindex.getBytes())));
            String Line = "";
            String Display = "";
            while ((Line = br.readLine()) != null)
            {
                Display += Line;
                Display += "\n";
                if (LineCount++ > MAXLINE)
                {
                    GdPos.Popup_Display(Display);
                    Display = "";
                    LineCount = 0;
                }
            }
            GdPos.Popup_Display(Display);
        }
        catch (Exception e) {}
    }

    public NcrIo FindFile(JRNSearchInfo info)
    {
        NcrIo returnValue = null;
        int  rec         = 0;
        int  tran        = 0;
        int  code        = 0;
        int  nbr         = info.TransactionNo;
        int  size        = 0;
        try
        {
            NcrIo lJRN = new NcrIo("data", "JRN", 0, 44, "DAT");
            // The data journal is checked first. An exception while opening or reading it ends the
            // search with null instead of trying the NCR files.
            if(DateExistsInFile(lJRN, info))  { return lJRN; }
        }
        catch(Exception e) { return null; }

        File NCRDirectory = new File("NCR");
        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name) { return name.startsWith("S_JRN"); }
        };
        // list returns null when the directory is missing or unreadable. Otherwise the files are
        // tried in the order the listing gives.
        String[] files = NCRDirectory.list(filter);
        if (files == null) return null;
        try {
            for (int i = 0; i < files.length; ++i)
            {
                NcrIo lJRN = new NcrIo("NCR", "JRN", files[i], 0, 44);
                if(DateExistsInFile(lJRN, info))  { return lJRN; }
            } }
        catch(Exception e) { return null; }

        return returnValue;
    }

    String GetReceipt(JRNSearchInfo info)
    {
        NcrIo lJRN = null;
        try
        {
            lJRN = FindFile(info);
            if(lJRN == null) return null;
            CJRNSearch cJRN = new CJRNSearch();
            boolean foundTime        = false;
            boolean foundTransaction = false;
            int  rec                 = 0;
            int  tran                = 0;
            int  code                = 0;
            int  size                = lJRN.getSize();
            String Date              = "";
            String Time              = "";

            // Walks back from the last record. Lines starting with a space are skipped, so only
            // header records, which hold the transaction number, date and time at fixed offsets,
            // are tested.
            for (rec = size; rec >= 1; )
            {
                lJRN.read(rec--);
                if (lJRN.scan() == ' ') continue;

                tran = lJRN.scanNum(4);
                Date = lJRN.skip(16).scan(8);

                if(compareDates(Date, info.Date) != 0)  { continue; } // alttaki tüm control skip edecek

                Time = lJRN.skip().scan(5);
                code = lJRN.skip(4).scanNum(2);

                foundTime        = false;
                foundTransaction = false;
                // An empty requested time, or a negative transaction number, acts as a wildcard
                // for that field.
                if(info.Time.length()>0)
                {
                    if(compareTimes(Time, info.Time) == 0)
                    {
                        foundTime = true;
                    }
                }
                else
                    foundTime = true;

                if(info.TransactionNo>-1)
                {
                    if(tran == info.TransactionNo)
                    {
                        foundTransaction = true;
                    }
                }
                else
                    foundTransaction = true;

                // On a match, rec already points one record before the header.
                if(foundTime == true && foundTransaction ==true)
                    break;
            }

            if(foundTime == true && foundTransaction ==true)
            {
                String fis = "";
                // Steps back over the space-prefixed lines before the header, stopping at the
                // previous header or at record 1. The two increments leave rec on the first of
                // these lines. Example: a header at 10, with 8 and 9 starting with a space and 7
                // being a header, gives rec 8.
                for (; rec >= 1; )
                {
                    lJRN.read(rec--);
                    if (lJRN.scan() != ' ') { rec++; break; }
                }
                rec++;
                // Reads forward while lines start with a space. The header is read and appended
                // before the condition stops the loop, so it ends the returned text; in the
                // example above, records 8, 9 and 10 are returned.
                do
                {
                    if (rec > size) break;

                    lJRN.read(rec++);
                    fis += new String(lJRN.pb);
                    fis += "\n";
                }
                while (lJRN.scan() == ' ');
                return fis;

            }
        }
        catch(Exception e) { return null; }
        return null;
    }

    /**
     * Reports whether the request falls between the file's first and last header records. The time
     * and transaction number only narrow the check when the dates are equal and those fields are
     * given. Returns false when the file has no header record.
     */
    private boolean DateExistsInFile(NcrIo lJRN, JRNSearchInfo info) throws Exception
    {
        int  rec         = 0;
        int  tran        = 0;
        int  code        = 0;
        int  nbr         = info.TransactionNo;
        int  size        = lJRN.getSize();
        String Date      = "";
        String Time      = "";

        // Backward scan for the last header; rec below 1 means no header was found.
        for (rec = size; ; )
        {
            if (rec < 1) { return false; }
            lJRN.read(rec--);
            if (lJRN.scan() != ' ') break;
        }
        tran = lJRN.scanNum(4);
        Date = lJRN.skip(16).scan(8);
        Time = lJRN.skip().scan(5);
        code = lJRN.skip(4).scanNum(2);

        if(compareDates(Date, info.Date) < 0)
        {
            return  false;
        }
        // esit ise time ya da transaction ilgilenmeli
        if(info.Time.length()>0 && compareDates(Date, info.Date) == 0 && compareTimes(Time, info.Time) < 0)
        {

            return  false;
        }

        if(compareDates(Date, info.Date) == 0 && info.TransactionNo>=0 && tran < info.TransactionNo)
        {
            return  false;
        }

        // Forward scan from record 1 for the first header.
        rec = 1;
        for (;;)
        {
            if (rec > size) { return false;}
            lJRN.read(rec++);
            if (lJRN.scan() != ' ') break;
        }
        tran = lJRN.scanNum(4);
        Date = lJRN.skip(16).scan(8);
        Time = lJRN.skip().scan(5);
        code = lJRN.skip(4).scanNum(2);

        if(compareDates(Date, info.Date) > 0)
        {
            return  false;
        }
        // esit ise time ya da transaction ilgilenmeli
        if(info.Time.length()>0 && compareDates(Date, info.Date) == 0 && compareTimes(Time, info.Time) > 0)
        {
            return  false;
        }

        if(info.TransactionNo>=0 && compareDates(Date, info.Date) == 0 && tran > info.TransactionNo)
        {
            return  false;
        }
        return true;
    }

    /**
     * Expects the 8-character date followed directly by the 5-character time. Shorter strings
     * throw StringIndexOutOfBoundsException.
     */
    public int compareDateTime(String DT1, String DT2) throws Exception
    {
        int ret = 0;
        ret = compareDates(DT1.substring(0,8),DT2.substring(0,8));
        if(ret!=0) return ret;
        return compareTimes(DT1.substring(8,13),DT2.substring(8,13));
    }
    /**
     * Orders two 8-character dates by rebuilding each from the digits at positions 6-7, then 3-4,
     * then 0-1, skipping the separators. Example: "05/03/24" becomes 240305. Returns only -1, 0 or
     * 1; non-digit fields throw NumberFormatException, and any other length throws.
     */
    public int compareDates(String Date1, String Date2) throws Exception
    {
        if(Date1.length()==8 && Date2.length()==8)
        {
            if(Date1.equals(Date2)) return 0;

            int iDate1 = Integer.parseInt(Date1.substring(6,8) +  Date1.substring(3,5) + Date1.substring(0,2));
            int iDate2 = Integer.parseInt(Date2.substring(6,8) + Date2.substring(3,5) +  Date2.substring(0,2));

            if(iDate1 > iDate2)
                return 1;
            else
                return -1;

        }
        else
        throw new Exception("Invalid Date");
    }
    /**
     * Orders two 5-character times by dropping the separator at position 2, so "09:30" becomes
     * 930. Returns only -1, 0 or 1, and any other length throws.
     */
    public int compareTimes(String Time1, String Time2) throws Exception
    {
        if(Time1.length()==5 && Time2.length()==5)
        {
            if(Time1.equals(Time2)) return 0;

            int iTime1 = Integer.parseInt(Time1.substring(0,2) +  Time1.substring(3,5));
            int iTime2 = Integer.parseInt(Time2.substring(0,2) +  Time2.substring(3,5));

            if(iTime1 > iTime2)
                return 1;
            else
                return -1;

        }
        else
            throw new Exception("Invalid T\u0130me");
    }
}
