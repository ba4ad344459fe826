/*
 * Decides how many discount cheques a transaction earns and prints them. SetParameters,
 * SetChequeLines and the printer given to the constructor must be in place first. CreateAndPrint
 * filters by transaction code and resets the list. It then divides the transaction amount by the
 * limit to count the cheques, with the multiplier as a cap, and adds them through Add(long).
 * Printing goes through PrintAllCheques, the printed total is reported via SendPrintInfo, and the
 * collection is reset again. m_TotalPrintedAmount and m_CurrentTransactionAmount carry state
 * across these calls.
 */
package com.talmeno.asr;

import java.util.Enumeration;
import java.util.Vector;

class DiscountChequeCollection {
	private Vector m_Cheques=new Vector();
	private long m_TransactionLimit=0;
	private long m_ChequeAmount=0;
	private long m_TotalPrintedAmount=0;
	private long m_CurrentTransactionAmount=0;
	private int m_ChequePrefix=1;
	private int m_ChequePrefix2=3;
	private LinIo m_prtLine;
	 private String prtLines[];
	 private String m_strRules;
	 private int m_intTraCode=0;
	 private int m_intMultiplier=0;
	public void Add(DiscountCheque Cheque)
	{
	    m_Cheques.addElement(Cheque);
	}
	public void Add(long lTransactionAmount)
	{
         // A rules string longer than 12 characters is split into a discount part and a gift part,
         // and both checks must pass; the string then needs at least 19 characters, or substring
         // throws.
         if(m_strRules!=null)
         {
             if(m_strRules.length()>12)
             {
                 if(!CPromoClass.chk_special('D',m_strRules.substring(0,12))) return;//discount
                 if(!CPromoClass.chk_special('G',m_strRules.substring(12,19))) return;//gifts
             }
         }
	    // The argument is not used; each cheque takes the collection's current amount, limit,
	    // prefixes and cheque amount.
	    if(m_TransactionLimit<=0||m_ChequeAmount<=0||m_prtLine==null||prtLines==null) return;
	    DiscountCheque Cheque=new DiscountCheque(this.m_CurrentTransactionAmount,this.m_TransactionLimit,this.m_ChequePrefix,m_ChequeAmount,m_ChequePrefix2);
	    m_Cheques.addElement(Cheque);
	}
	public long CreateAndPrint( long lTransactionAmount)
	{
	    if(this.m_TransactionLimit==0) return 0;
        // Code 0 accepts any transaction, code 1 only transaction codes 3 and 4, and any other
        // value only that exact code.
        switch(m_intTraCode)
        {
            case 1:
                if(! (Struc.tra.code==3||Struc.tra.code==4)) return 0;
                //discard discountcheque for non-sales..
            break;
            case 0:
                break;
            default:
                if(Struc.tra.code!=m_intTraCode)return 0;
                break;
        }

	    //Calculate count of cheque to generate by dividing transactionAmt by the transaction limit
	    int iChequeCount=0;
	    // An amount set earlier by SetTransactionAmount takes precedence over the argument; the
	    // final Reset zeroes it, so the next call uses its argument again.
	    if(this.m_CurrentTransactionAmount==0) this.m_CurrentTransactionAmount=lTransactionAmount;
	    Reset( this.m_CurrentTransactionAmount);//clear previous
	    
	    // The limit is non-zero here. For an amount of 2500 and a limit of 1000 the count is 2; a
	    // multiplier of 1 stops the loop after one cheque.
	    iChequeCount=(int)(m_CurrentTransactionAmount/m_TransactionLimit);
	    for(int i=0;i<iChequeCount;i++)
	    {
	        if(m_intMultiplier!=0&&m_intMultiplier==i) break;
	    	Add(this.m_CurrentTransactionAmount);
	    }
	    
	    PrintAllCheques();
	    // The total is captured before Reset clears it.
	    long ret=m_TotalPrintedAmount;
	    Reset( );
	    return ret;
	}

	public void SendPrintInfo()
	{
		// Nothing is sent when no cheque amount was printed.
		if(this.m_TotalPrintedAmount==0)
		{
			return;
		}
		// The message is MCA0~ followed by the total and ~, with an S: prefix unless lcs_http is
		// set; the reply is only logged.
		Basis.tcpio.init(' ');
		if(Struc.lcs_http)
		{
			Basis.tcpio.push("MCA0~");
		}
		else
		{
			Basis.tcpio.push("S:MCA0~");
		}
		Basis.tcpio.push(m_TotalPrintedAmount+"~");
		Struc.ErrorLog("[CHCK]PRINTED CHEQUE TOTAL:MCA0~"+m_TotalPrintedAmount+"~");
		Basis.tcpio.SendReceive();
		Struc.ErrorLog("[CHCK]REPLY:"+Basis.tcpio.pb);
	}

	public DiscountChequeCollection(LinIo liprtLine)
	{
	    m_prtLine=liprtLine;	    
	}
	
	public void SetChequeLines(String Lines[])
	{
	    prtLines=Lines;
	}
	public void PrintAllCheques()
	{
		// only the first cheque in the collection is printed
		if(!m_Cheques.isEmpty())
		{
			DiscountCheque tmp=(DiscountCheque)m_Cheques.elementAt(0);
			tmp.PrintDiscountCheque(m_prtLine,3,this.prtLines);
			m_TotalPrintedAmount+=tmp.getChequeAmount();
		}
		SendPrintInfo();
	}
	
	public Enumeration GetCheques()
	{
	    return m_Cheques.elements();
	}
	public void Reset(long lnewTransactionAmount)
	{
	    RemoveAllCheques();	    
	    m_TotalPrintedAmount=0;
	    m_CurrentTransactionAmount=lnewTransactionAmount;
	}
	public void Reset()
	{
	    Reset(0);
	}
	public void SetTransactionAmount(long TransactionAmount)
	{
		this.m_CurrentTransactionAmount=TransactionAmount;
	}
	public void RemoveAllCheques()
	{
	    m_Cheques.removeAllElements();
	}
	public void SetParameters(int iTracode, long lTransactionLimit,long lChequeAmount,int iChequePrefix,int iChequePrefix2,int iMultiplier,String rules)
	{
	    m_TransactionLimit=lTransactionLimit;
	    m_ChequeAmount=lChequeAmount;
	    m_ChequePrefix=iChequePrefix;
	    m_ChequePrefix2=iChequePrefix2;
        m_intMultiplier=iMultiplier;
        m_intTraCode=iTracode;
        m_strRules=rules;
	}
}
