/*
 * Holds the values for a Diffie-Hellman exchange. The constructor draws a fresh secret b and takes
 * prime P and generator G from a response. B_AS_BE returns g^b mod P. After setCryptogramA stores
 * the peer's A, createPRM derives the premaster A^b mod P. All numbers are unsigned big-endian
 * byte arrays.
 */
package com.talmeno.asr;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DHInfo
{
	public byte[] dhPrimeP;
	public byte[] dhGeneratorG;
	byte[] secret_b;
	public byte[] A;
	
	public byte[] KENC;
	public byte[] KHMac;
	
	public byte[] PRM; // premaster
	
	public DHInfo(OKCResponse okcResponse)
	{
		// A new random secret is drawn for each instance, so B and PRM differ per exchange.
		secret_b =  generateNewSecretValue();
		
		dhPrimeP = okcResponse.fields.get(OKCUtils.GMPCommands.FieldTypeCommand.DH_PRIME_P.tagString).value;
		dhGeneratorG = (okcResponse.fields.get(OKCUtils.GMPCommands.FieldTypeCommand.DH_GENERATOR_G.tagString)).value;
	}
	
	
	/**
	 * 2^64, added to a negative value to read it as unsigned: "-1" becomes 18446744073709551615.
	 */
	private static final BigInteger TWO_COMPL_REF = 
			BigInteger.ONE.shiftLeft(64);

	// interprets a negative 64 bit value as unsigned
	public static BigInteger parseBigIntegerPositive (String num)
	{
	    BigInteger b = new BigInteger (num);
	    if (b.compareTo (BigInteger.ZERO) < 0)
	        b = b.add (TWO_COMPL_REF);
	    return b;
	}
	
	/**
	 * toByteArray prepends a zero sign byte when the top bit is set; this strips it to keep plain
	 * magnitude bytes.
	 */
	private static byte[] removeSignumFromByteArray(byte[] array)
	{
		if (array[0] == 0)
		{
			byte[] tmp = new byte[array.length - 1];
			System.arraycopy(array, 1, tmp, 0, tmp.length);
			array = tmp;
		}
		return array;
	}
	
	private byte[] generateNewSecretValue()
	{
		// 256 bytes give up to 2048 bits; the loop redraws until the signed value is strictly
		// positive.
		byte[] randBytes = new byte[256];
		SecureRandom r = new SecureRandom();
		BigInteger bigInt = null;
		
		do
		{
			//generate a random number of 2048 bits
			r.nextBytes(randBytes);
			bigInt = new BigInteger(randBytes);
		}
		while (bigInt.signum() != 1);
		
		return bigInt.toByteArray();
	}
	
	private byte[] calculateB()
	{
		byte[] result = null;
		
		try
		{
			BigInteger g = new BigInteger(1, dhGeneratorG);
			
			BigInteger P = new BigInteger(1, dhPrimeP);
			
			BigInteger b = new BigInteger(1, secret_b);
			
			BigInteger B = null;
			
			B = g.modPow(b, P);
			
			result = B.toByteArray();
			
			result = removeSignumFromByteArray(result);
		}
		catch(Exception e)
		{
			// On any failure only a hash code is logged and null is returned.
			LogManager.printoutException("" + e.hashCode());
		}
		return result;
	}
	
	
	/**
	 * Reads A, so setCryptogramA must run first.
	 */
	public void createPRM()
	{
		BigInteger A = new BigInteger(1, this.A);
		LogManager.ErrorLog("CRYPTOGRMA:" + A);
		BigInteger secretB = new BigInteger(1, secret_b);
		BigInteger DH_P = new BigInteger(1, dhPrimeP);
		BigInteger PRM = A.modPow(secretB, DH_P);
		this.PRM = removeSignumFromByteArray(PRM.toByteArray());

		LogManager.ErrorLog("A:", A.toByteArray());
		LogManager.ErrorLog("DH:", DH_P.toByteArray());
	}
	
	// not implemented
	private void createRandomNumber() throws Exception
	{
		throw new Exception();
	}
	
	// not implemented
	private byte[] createKEnc() throws Exception
	{
		throw new Exception();
	}
	
	 /**
	  * Swaps from both ends inward and returns the same array, now reversed; null passes through.
	  */
	 public static byte[] reverse(final byte[] value) {
	        if (value == null) {
	            return null;
	        } else {
	            // algorithm in place
	            for (int i = 0, j = value.length - 1; j > i; j--, i++) {
	                final byte temp = value[j];
	                value[j] = value[i];
	                value[i] = temp;
	            }
	            return value;
	        }
	    }
	
	public void setCryptogramA(OKCResponse okcResp)
	{
		A = okcResp.fields.get(OKCUtils.GMPCommands.FieldTypeCommand.CRYPTOTOGRAM_A.tagString).value;
	}
	
	public byte[] B_AS_BE()
	{
		byte[] B = calculateB();
		
		return B;
	}
}
