/*
 * Keeps one sequence-number string in each of 30 type slots and mirrors them in GdSeq.POS, one
 * slot per line. The constructor loads the file into the slots. getSeqNo reads a slot, and
 * setSeqNo changes one slot and rewrites the whole file. The one-argument forms use slot
 * SEQ_GENERAL.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Mesaj sequence numaralarini tur bazinda tutar ve GdSeq.POS dosyasina yazar.
 * SEQ_GENERAL varsayilan sequence turudur.
 */
class MessageSequence
{
    public static final int SEQ_GENERAL              = 0;
    public static final int SEQ_TURKCELL             = 1;
    public static final int SEQ_ININAL               = 2;
    public static final int SEQ_ONLINE_LOADING       = 3;
    public static final int SEQ_BKM_EXPRESS_PAYMENT  = 4;
    public static final int SEQ_LOADING_MONEY_FOR_COMPANIES  = 5;
    
    // Sequence values, one per sequence type
    private String strSequence[] = new String[MAX_SEQ_TYPE];
    private File seqFile;
    
    /**
     * A compile-time constant, so the array declared above it still gets 30 slots.
     */
    public static final int MAX_SEQ_TYPE = 30;
    
    /*
     * Gets Last Sequence No.
     */    
    public String getSeqNo()
    {
        return getSeqNo(SEQ_GENERAL);
    }
    
    /*
     * Gets Given Rec Last Sequence No.
     */
    public String getSeqNo(int rec)
    {
        try
        {
            // A null slot and an index outside 0..29 both give an empty string.
            return strSequence[rec] == null ? "" : strSequence[rec];
        }
        catch (Exception e) 
        {
            return "";
        }
    }
    
    public void setSeqNo(String Number)
    {
        setSeqNo(Number, SEQ_GENERAL);
    }
    
    /*
     * Sets Given Rec Last Sequence No.
     */
    public void setSeqNo(String Number,int rec)
    {
        try
        {
            // Indexes of 30 and above are ignored; a negative index throws, and the error is only
            // logged.
            if(rec >= strSequence.length) return ;
            
            strSequence[rec] = Number;
            
            // Rewrite sequence file...
            FileWriter fw = new FileWriter(seqFile, false);
            try
            {
                // Writes all 30 slots, with null as an empty line, so line i of the file is always
                // slot i.
                for (int i=0; i<strSequence.length; i++)
                {
                    fw.write((strSequence[i] == null ? "" : strSequence[i]) + System.getProperty("line.separator"));
                }
                fw.flush();
            }
            finally
            {
                fw.close();
            }
        }
        catch (Exception e) 
        {
            Struc.ErrorLog(e);
        }
    }
    
    MessageSequence()
    {
        // Relative to the working directory.
        seqFile = new File("GdSeq.POS");
        // read sequence...
        try 
        {
            // Clears the slots first, so a missing or short file leaves empty strings rather than
            // nulls. At most 30 lines are read, each trimmed. A missing file is logged, the object
            // stays usable, and the first setSeqNo creates the file.
            for (int i=0; i<strSequence.length; i++) strSequence[i] = "";
            
            BufferedReader br = new BufferedReader(new FileReader(seqFile));
            try
            {
                String line;
                int recIndex = 0;
                while ((line = br.readLine()) != null && recIndex < strSequence.length) 
                {
                    strSequence[recIndex++] = line.trim();
                }
            }
            finally
            {
                br.close();
            }
        }
        catch (Exception e) 
        { 
            Struc.ErrorLog(e);
        }
    }
}
