package com.talmeno.asr;

class YkbPosBankInfo
{
	//------------------------
	// class YkbPosBankInfo - network settings of the bank POS and one entry per bank application
	//------------------------
	int BlokLenght, ConnectionType, ApplicationCount;
	String SelfIP, SubnetMask, Gateway, Dns1, Dns2;
	int[] AcquirerID, CompanyCodeField, BatchNo;
	String[] MerchantID, TerminalID, Host1IPInfo, Port1Info, ApplicationVersion;

	YkbPosBankInfo(int count)
	{
		AcquirerID = new int[count];
		CompanyCodeField = new int[count];
		BatchNo = new int[count];
		MerchantID = new String[count];
		TerminalID = new String[count];
		Host1IPInfo = new String[count];
		Port1Info = new String[count];
		ApplicationVersion = new String[count];
	}
}
