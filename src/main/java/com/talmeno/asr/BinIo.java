/*
 * Reads the record file S_PLU<id>.DAT, whose records are ordered by a fixed-size key prefix. find
 * binary-searches that prefix, start steps back to the first record with the given prefix, and
 * next steps forward while records still match.
 */
package com.talmeno.asr;

@SuppressWarnings("serial")
class BinIo extends DatIo
{
	BinIo(String id,int keySize,int recSize)
	{
		super(id,keySize,recSize);
		open(null,"S_PLU"+id+".DAT",0);
	}
	int find(String key)
	{
		// Record numbers are one-based. The midpoint is read as recno+1, and the loop returns 0
		// when the range closes without a match.
		for(int top=0,end=getSize();((recno=top+end>>1)<end);)
		{
			if(super.read(++recno)<=0)
			return -1;
			int sts=key.compareTo(pb.substring(0,fixSize));
			if(sts==0)
			return pb.length();
			if(sts<0)
			end=recno-1;
			else
			top=recno;
		}
		return 0;
	}
	int start(String key)
	{
		int sts=find(key);
		if(sts<=0)
		return sts;
		
		while(recno!=1)
		{
			if(super.read(--recno)<sts)
			return -1;
			
			if(!pb.startsWith(key))
			return super.read(++recno);
		}
		
		return sts;
	}
	int next(String key)
	{
		int sts=super.read(++recno);
		if(sts<=0)
		return sts;
		
		if(pb.startsWith(key))
		return sts;
		return 0;
	}

}
