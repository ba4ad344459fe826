/*
 * Scrambles byte arrays in 8-byte blocks by moving each of a block's 64 bits to a new position and
 * XORing it with one bit of a derived key, and undoes that scrambling. Both EncrypteData and
 * DecrypteData call CreateKey, which builds the key from the static m_szKey1 and m_szKey2. setKey
 * must therefore run before either call for a chosen second key to apply. DecrypteData walks the
 * same two tables with its read and write positions swapped.
 */
package com.talmeno.asr;

public class CEJEnc {

	final static byte[] m_szKey1 = {0x00, 0x00, 0x00, 0x00};
	/**
	 * Not final, unlike m_szKey1, so setKey and main can replace it; each later CreateKey call
	 * reads whatever it holds then.
	 */
	static byte[] m_szKey2 = {0x00, 0x00, 0x00, 0x00};

	static byte[] EncrypteData(byte[] Data)
	{
		int nDataLen = 0;
		
		nDataLen = Data.length;
		// Rounds the length up to a multiple of 8, so 10 bytes become 16; the six extra bytes of
		// szData stay zero, which pads the last block.
		if ((nDataLen % 8) > 0)
			nDataLen += (8 - (nDataLen % 8));
		byte[]  szKey = new byte[9];
            
		int[] nVector1 =
		{
			34, 36, 38, 40, 41, 42, 44, 46, 
			35, 37, 39, 02, 04, 06, 8, 9, 
			10, 12, 14, 03, 05, 07, 0x0B, 0x0D, 
			0x0F, 0x10, 0x11, 0x01, 0x1F, 0x1D, 0x1B, 0x19, 
			0x17, 0x15, 0x13, 0x12, 0x14, 0x16, 0x18, 0x1A, 
			0x1C, 0x1E, 0x00, 0x2B, 0x2D, 0x2F, 0x30, 0x31, 
			0x21, 0x3F, 0x3D, 0x3B, 0x39, 0x37, 0x35, 0x33, 
			0x32, 0x34, 0x36, 0x38, 0x3A, 0x3C, 0x3E, 0x20, 
		};
		int[] nVector2 =
		{
			0x0D, 0x0F, 0x10, 02, 04, 06, 8, 9, 
			10, 12, 14, 03, 05, 07, 0x0B, 0x11, 
			01, 0x1F, 0x1D, 0x1B, 0x19, 0x17, 0x15, 0x13, 
			0x12, 0x14, 0x16, 0x18, 0x1A, 0x1C, 0x1E, 0x00, 
			0x22, 0x25, 0x27, 0x2B, 0x2D, 0x2F, 0x30, 0x31, 
			0x24, 0x26, 0x28, 0x29, 0x2A, 0x2C, 0x2E, 0x23, 
			0x21, 0x35, 0x33, 0x32, 0x34, 0x36, 0x38, 0x3A, 
			0x3C, 0x3E, 0x20, 0x3F, 0x3D, 0x3B, 0x39, 0x37, 
		};
            
		byte[] szOutPut = new byte[nDataLen];
		byte[] szData = new byte[nDataLen];
		int cDataBit;
		int cKeyBit;
		int cMask;
		int nOutPutIx, nOutPutBit;
		int nDataIx, nDataBit;
		int	nKeyIx, nKeyBit;

		System.arraycopy(Data, 0, szData, 0, Data.length);
		// The key is rebuilt on every call from the current static keys, so a setKey between calls
		// changes the result.
		szKey = CreateKey(m_szKey1,m_szKey2);
		// each 8-byte block: output bit k = data bit nVector1[i] XOR key bit nVector2[i]
		for (int j = 0; j < nDataLen; j += 8) {
			int k = 0;
			// k advances with i, so output bit k equals i; for i=0, nVector1[0]=34 reads block
			// byte 4 bit 2, nVector2[0]=13 reads key byte 1 bit 5, and their XOR lands in byte j
			// bit 0.
			for (int i = 0; i < 64; i++) {
				nOutPutIx = j + k / 8;
				nOutPutBit = k % 8;
				nDataIx = j + nVector1[i] / 8;
				nDataBit = nVector1[i] % 8;
				nKeyIx = nVector2[i] / 8;
				nKeyBit = nVector2[i] % 8;
				cMask = (int)Math.pow(2, nKeyBit);
				// The mask is at most 128, so the AND result is non-negative and the shift yields
				// 0 or 1 even for negative bytes.
				cKeyBit = szKey[nKeyIx] & cMask;  
				cKeyBit = cKeyBit >> nKeyBit; 
				cMask = (int)Math.pow(2, nDataBit);
				cDataBit = szData[nDataIx] & cMask;
				cDataBit = cDataBit >> nDataBit;
				cMask = cDataBit ^ cKeyBit;
				cMask = cMask << nOutPutBit;
				// OR-ing works because szOutPut starts zeroed and each output bit is set only once
				// per block.
				szOutPut[nOutPutIx] = (byte)(szOutPut[nOutPutIx] | cMask);
				k++;
			}
		}
		return szOutPut;
	}
	
	static byte[] DecrypteData(byte[] szData)
	{
		int nDataLen = 0;
		
		nDataLen = szData.length;
		// The input is expected to be EncrypteData output, already a multiple of 8; the padding is
		// kept, so a 16-byte result from 10 bytes decrypts to 16 bytes.
		if ((nDataLen % 8) > 0)
			nDataLen += (8 - (nDataLen % 8));
		byte[]  szKey = new byte[9];
            
		int[] nVector1 =
		{
			34, 36, 38, 40, 41, 42, 44, 46, 
			35, 37, 39, 02, 04, 06, 8, 9,
			10, 12, 14, 03, 05, 07, 0x0B, 0x0D, 
			0x0F, 0x10, 0x11, 0x01, 0x1F, 0x1D, 0x1B, 0x19, 
			0x17, 0x15, 0x13, 0x12, 0x14, 0x16, 0x18, 0x1A,
			0x1C, 0x1E, 0x00, 0x2B, 0x2D, 0x2F, 0x30, 0x31, 
			0x21, 0x3F, 0x3D, 0x3B, 0x39, 0x37, 0x35, 0x33, 
			0x32, 0x34, 0x36, 0x38, 0x3A, 0x3C, 0x3E, 0x20,
		};
		int[] nVector2 =
		{
			0x0D, 0x0F, 0x10, 02, 04, 06, 8, 9, 
			10, 12, 14, 03, 05, 07, 0x0B, 0x11, 
			01, 0x1F, 0x1D, 0x1B, 0x19, 0x17, 0x15, 0x13,
			0x12, 0x14, 0x16, 0x18, 0x1A, 0x1C, 0x1E, 0x00, 
			0x22, 0x25, 0x27, 0x2B, 0x2D, 0x2F, 0x30, 0x31, 
			0x24, 0x26, 0x28, 0x29, 0x2A, 0x2C, 0x2E, 0x23, 
			0x21, 0x35, 0x33, 0x32, 0x34, 0x36, 0x38, 0x3A, 
			0x3C, 0x3E, 0x20, 0x3F, 0x3D, 0x3B, 0x39, 0x37, 
		};
            
		byte[] szOutPut = new byte[nDataLen];
		int cDataBit;
		int cKeyBit;
		int cMask;
		int nOutPutIx, nOutPutBit;
		int nDataIx, nDataBit;
		int	nKeyIx, nKeyBit;

		szKey = CreateKey(m_szKey1,m_szKey2);
		for (int j = 0; j < nDataLen; j += 8) {
			int k = 0;
			for (int i = 0; i < 64; i++) {
				// Reads sequential bit k and writes it back to position nVector1[i], which
				// restores the data when nVector1 lists each of the 64 positions once.
				nDataIx = j + k / 8;
				nDataBit = k % 8;
				nOutPutIx = j + nVector1[i] / 8;
				nOutPutBit = nVector1[i] % 8;
				nKeyIx = nVector2[i] / 8;
				nKeyBit = nVector2[i] % 8;
				cMask = (int)Math.pow(2, nKeyBit);
				cKeyBit = szKey[nKeyIx] & cMask;
				cKeyBit = cKeyBit >> nKeyBit;
				cMask = (int)Math.pow(2,nDataBit);
				cDataBit = szData[nDataIx] & cMask;
				cDataBit = cDataBit >> nDataBit;
				cMask = cDataBit ^ cKeyBit;
				cMask = cMask << nOutPutBit;
				szOutPut[nOutPutIx] = (byte)(szOutPut[nOutPutIx] | cMask);
				k++;
			}
		}
		return szOutPut;
	}

	/**
	 * Fills key bytes 0–3 from szKey1 through nVector1 and bytes 4–7 from szKey2 through nVector2,
	 * leaving byte 8 zero; table values reach 31, so each input key needs at least 4 bytes.
	 */
	static byte[] CreateKey(byte[] szKey1,byte[] szKey2){
        int nDataIx, nDataBit, nDataMask;
        int nKeyIx=0,nKeyBit=0;
        int [] nVector1;
        int [] nVector2;
        byte[] szKey;
        int cMask; 

        nVector1 = new int[] {
				0, 01, 02, 03, 04, 05, 06, 07, 
				16, 17, 18, 19, 20, 21, 22, 23, 
				24, 25, 26, 27, 28, 29, 30, 31, 
				8, 9, 10, 11, 12, 13, 14, 15
        };
 
        nVector2 =new int[]   {
				31, 30, 29, 28, 04, 05, 06, 07,
				8, 9, 10, 11, 12, 13, 14, 15, 
				16, 17, 18, 19, 20, 21, 22, 23, 
				24, 25, 26, 27, 03, 02, 01, 0
        };
            
		szKey = new byte[9];                     
		for (int i = 0; i < 32; i++) {
			nKeyIx = i/8;
			nKeyBit = i % 8;
			nDataBit = (nVector1[i]) % 8;
			nDataMask = (int)Math.pow(2, nDataBit);
			nDataIx = (nVector1[i]) / 8;
			cMask = szKey1[nDataIx] & nDataMask;
			// Moves the picked bit from nDataBit to nKeyBit: nVector2[0]=31 takes szKey2[3] bit 7
			// and shifts it right 7 into bit 0 of szKey[4].
			if (nKeyBit>nDataBit){
				cMask = cMask << (nKeyBit-nDataBit);
			}else{
				cMask = cMask >> (nDataBit-nKeyBit);
			}
			szKey[nKeyIx] = (byte)(szKey[nKeyIx] | cMask);
			
			nDataBit = (nVector2[i]) % 8;
			nDataMask = (int)Math.pow(2, nDataBit);
			nDataIx = (nVector2[i]) / 8;
			cMask = szKey2[nDataIx] & nDataMask;
			if (nKeyBit>nDataBit){
				cMask = cMask << (nKeyBit-nDataBit);
			}else{
				cMask = cMask >> (nDataBit-nKeyBit);
			}
			szKey[nKeyIx+4] = (byte)(szKey[nKeyIx+4] | cMask);
		}
		return szKey;
	}
	static void setKey(byte[] key){
		// Stores the caller's array itself, so later changes to it alter later keys.
		m_szKey2 = key;
	}
	
	public static void main(String arg[])
	{
		m_szKey2 = "5678".getBytes();
		String Data = "1234567890";
		// Ten input bytes produce 16 encrypted bytes because of the block padding.
		byte EncData[] = EncrypteData(Data.getBytes());
		
		
		for(int i= 0; i< EncData.length; i++){
			// Starts a new line before every tenth byte, including the first.
			if(i%10 ==0)
				System.out.println();
			System.out.print(FmtIo.editHex(EncData[i],2)+" ");
		}
		Struc.ErrorLog("OutPut:"+new String(EncData));
		
	
		byte[] DecData = DecrypteData(EncData);
		Struc.ErrorLog("DecOutPut:"+new String(DecData));
		
	}
}
