/*
 * Rebuilds a file the device sends in blocks. Each response is passed to appendData, whose
 * parseMessage takes the block-number and payload fields, and the payload is appended to fileName.
 * currentBlock is shared state: while it is 0 the target file is deleted first; afterwards it
 * holds the received block number plus one, so later blocks append.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMessage {
	static int CMD_ID = 0xFF8A06;
	static int BLOCK_COUNT_TAG = 0xDF0001;
	static int CURRENT_BLOCK_NO_TAG = 0xDF0002;
	static int INFO_TAG = 0xDF0003;
	
	private String fileName="Z_rpt.xml";
	
	public FileMessage(String fileName) {
		this.fileName=fileName;
	}
		
	public boolean matches(int cmd_id) {
		if(CMD_ID==cmd_id) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings({"unchecked" } )
	public void appendData(OKCResponse okcResponse) throws IOException,FiscalPrinter.OKCException {
		try{
		if (currentBlock==0) {
			dataLen = 0;
			File file = new File(fileName);
			if(file.exists()==true)
				file.delete();
		}
			
		byte[] part = parseMessage(okcResponse);
		
		FileOutputStream out = new FileOutputStream(fileName,true);
		out.write(part);
		
		out.close();
		
		} catch (Exception e){
			// Every exception, including the OKCException from parseMessage, is logged here and
			// then passed to the caller.
			LogManager.ErrorLog(e);
			if (e instanceof IOException)
				throw (IOException) e;
			if (e instanceof FiscalPrinter.OKCException)
				throw (FiscalPrinter.OKCException) e;
			throw new FiscalPrinter.OKCException("Beklenmeyen Cevap Al\u0131nd\u0131!");
		}
	}
	
	int totalBlockCount = 0;
	int currentBlock = 0;
	
	static byte[]data = null;
	int dataLen = 0;

	@SuppressWarnings( "unchecked" )
	private byte[] parseMessage(OKCResponse okcResponse) throws FiscalPrinter.OKCException {
		
		// Fields are keyed by the upper-case hex text of the tag, "DF0002" here.
		String cbTag = Integer.toHexString(CURRENT_BLOCK_NO_TAG).toUpperCase();

		OKCResponse.FieldType cb = (OKCResponse.FieldType)okcResponse.fields.get(cbTag);		
		
		String infoTag = Integer.toHexString(INFO_TAG).toUpperCase();
		OKCResponse.FieldType info = (OKCResponse.FieldType) okcResponse.fields.get(infoTag);
		if(info==null || cb == null)
			throw new FiscalPrinter.OKCException("Beklenmeyen Cevap Al\u0131nd\u0131!");
		
		// The block number arrives as decimal text; block "0" sets currentBlock to 1, so the next
		// call appends instead of deleting.
		currentBlock = Integer.parseInt(new String(cb.value)) + 1;
				
		return info.value;
	}
}
