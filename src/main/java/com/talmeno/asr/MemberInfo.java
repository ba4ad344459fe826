package com.talmeno.asr;

class MemberInfo
{
	// loyalty member data sent with a UTTP message
	String CardNo = "", VerdeNo = "", TelNo = "", MemberMessage = "";
}
