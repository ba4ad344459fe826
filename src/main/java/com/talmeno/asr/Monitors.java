package com.talmeno.asr;

class Monitors
{
	//------------------------
	// class Monitors - state of the idle loop's background displays and polls
	//------------------------
	int tick, clock = -1, total = -1, odisp = -1, opd_sts, adv_rec, autho, image, lan99;
	int mnt_add, mnt_chg, mnt_del;	// PLU maintenance counters (add, change, delete)
	String tot_txt, opd_alt, rcv_mon, rcv_msg;
}
