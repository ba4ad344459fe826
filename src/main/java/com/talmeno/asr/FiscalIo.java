package com.talmeno.asr;

import java.io.IOException;

/**
 * All state is static, so every instance shares one cursor and one device type, and constructing
 * an instance switches the type for all callers and puts the cursor back to 0. Type 'C' goes to
 * the Cmos calls and 'E' to the Eprom calls; any other type reads and writes nothing.
 */
class FiscalIo extends Str
{
	static int index = 0;
	static int index000 = 0xfff0;
	static char type = 'C';

	/**
	 * Constructors
	 */
	FiscalIo(char Fistype)
	{
		type = Fistype;
		index = 0;
	}

	/**
	 * Private Functions
	 */
	private static int Unsigned(int Index)
	{
		if (Index < 0)
		{
			Index = Index + 65536;
		}
		return Index;
	}

	//***************************************************************************
	// Close the Fiscal File
	//***************************************************************************
	static void close()
	{
		index = 0;
	}

	/**
	 * Writes the specified value as two bytes.
	 *
	 * @param      val   the value to be written.
	 * @exception  IOException  if an I/O error occurs.
	 */
	static void writeShort(int val) throws IOException
	{

		int rtr = 0;
		int st = 0;
		// Truncates to 16 bits, then writes the array from its last element to its first.
		// readShort takes the first byte at the cursor as the low byte, so both must keep this
		// order.
		short value = (short) val;
		byte[] bytes = new byte[2];
		System.arraycopy(toByteArray(value), 0, bytes, 0, 2);

		for (int i = bytes.length - 1; i > -1; i--)
		{
			index = Unsigned(index);

			if (type == 'C')
				rtr = objFiscal.CmosWrite(index, (char) SignedToUnsigned(bytes[i]));
			else
				if (type == 'E')
					rtr = objFiscal.EpromWrite(ChangeIfNec(index), (char) SignedToUnsigned(bytes[i]));

			// On a failed write the cursor is not advanced, so it still points at the failing
			// byte. Bytes already written stay written.
			if (rtr < 0)
			{
				throw new IOException("Fiscal Write Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			}
			index = index + 1;
		}
	}

	/**
	 * Addresses _index_ directly and leaves the shared cursor where it was.
	 */
	static void writeShort000(short value, int _index_) throws IOException
	{

		int rtr = 0;
		int st = 0;
		byte[] bytes = new byte[2];
		System.arraycopy(toByteArray(value), 0, bytes, 0, 2);
		System.out.println("value: " + value + "index: " + _index_);
		for (int i = bytes.length - 1; i > -1; i--)
		{
			index = Unsigned(index);

			if (type == 'C')
				rtr = objFiscal.CmosWrite(_index_ + (bytes.length - 1 - i), (char) SignedToUnsigned(bytes[i]));
			else
				if (type == 'E')
					rtr = objFiscal.EpromWrite(_index_ + (bytes.length - 1 - i), (char) SignedToUnsigned(bytes[i]));

			if (rtr < 0)
			{
				throw new IOException("Fiscal Write Error at offset:" + (_index_ + (bytes.length - 1 - i)) + " ErrorCode :" + rtr + "type:" + type);
			}
		}
	}

	/**
	 * Writes the four bytes representing the value of the argument.
	 *
	 * @param value the <code>int</code> to be written.
	 * @exception IOException if an I/O error occurs.
	 */
	static void writeInt(int value) throws IOException
	{

		int rtr = 0;
		int st = 0;
		byte[] bytes = new byte[4];
		System.arraycopy(toByteArray(value), 0, bytes, 0, 4);

		// Same reverse order as writeShort; readInt expects the low byte first.
		for (int i = bytes.length - 1; i > -1; i--)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosWrite(index, (char) SignedToUnsigned(bytes[i]));
			else
				if (type == 'E')
					rtr = objFiscal.EpromWrite(ChangeIfNec(index), (char) SignedToUnsigned(bytes[i]));

			if (rtr < 0)
			{
				throw new IOException("Fiscal Write Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			}
			index = index + 1;
		}
	}

	/**
	 *  Writes the specified <code>long</code> value as eight
	 *  bytes.
	 *
	 * @param      value   a <code>long</code> to be written.
	 * @exception  IOException  if an I/O error occurs.
	 */
	static void writeLong(long value) throws IOException
	{

		int rtr = 0;
		int st = 0;
		byte[] bytes = new byte[8];
		System.arraycopy(toByteArray(value), 0, bytes, 0, 8);

		for (int i = bytes.length - 1; i > -1; i--)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosWrite(index, (char) bytes[i]);
			else
				if (type == 'E')
					rtr = objFiscal.EpromWrite(ChangeIfNec(index), (char) bytes[i]);

			if (rtr < 0)
			{
				throw new IOException("Fiscal Write Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			}
			index = index + 1;
		}
	}

	/**
	 * Writes the specified <code>double</code> value as eight
	 * bytes.
	 *
	 * @param      value   a <code>double</code> to be written.
	 * @exception  IOException  if an I/O error occurs.
	 */
	static void writeDouble(double value) throws IOException
	{

		int rtr = 0;
		int st = 0;
		byte[] bytes = new byte[8];
		byte[] array = new byte[8];
		System.arraycopy(toByteArray(value), 0, bytes, 0, 8);

		//		Set array to value

		long longBits = Double.doubleToLongBits(value);

		// Low byte first, so 1.0 (bits 0x3FF0000000000000) is written as six 00 bytes, then F0,
		// then 3F.
		for (int j = 0; j < array.length; j++)
		{
			array[j] = (byte) (longBits & 0xff);
			longBits = longBits >> 8;
		}

		for (int i = 0; i < bytes.length; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosWrite(index, (char) SignedToUnsigned(array[i]));
			else
				if (type == 'E')
					rtr = objFiscal.EpromWrite(ChangeIfNec(index), (char) SignedToUnsigned(array[i]));

			if (rtr < 0)
			{
				throw new IOException("Fiscal Write Error at offset:" + index + "data:" + (char) SignedToUnsigned(array[i]) + " ErrorCode :" + rtr + "type:" + type);
			}
			index = index + 1;
		}
	}

	/**
	 * Writes the specified <code>byte</code>.
	 *
	 * @param      value   a <code>byte</code> to be written.
	 * @exception  IOException  if an I/O error occurs.
	 */
	static void writeByte(byte value) throws IOException
	{

		int rtr = 0;
		int st = 0;
		index = Unsigned(index);

		if (type == 'C')
			rtr = objFiscal.CmosWrite(index, (char) SignedToUnsigned(value));
		else
			if (type == 'E')
				rtr = objFiscal.EpromWrite(ChangeIfNec(index), (char) SignedToUnsigned(value));

		if (rtr < 0)
		{
			throw new IOException("Fiscal Write Error at offset:" + index + "data:" + (char) SignedToUnsigned(value) + " ErrorCode :" + rtr + "type:" + type);
		}
		index = index + 1;
	}

	/**
	 * Skips <code>off</code> bytes of the device and then writes the whole
	 * byte array as a sequence of bytes.
	 *
	 * @param      value   the buffer to be written.
	 * @param      off the number of device bytes to skip before writing.
	 * @param      len   not used.
	 * @exception  IOException  if an I/O error occurs.
	 */
	static void write(byte[] value, int off, int len) throws IOException
	{
		// off moves the device cursor before writing; it is not an offset into value, and the
		// whole array is always written.
		skipBytes(off);

		int rtr = 0;
		int st = 0;

		for (int i = 0; i < value.length; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosWrite(index, (char) SignedToUnsigned(value[i]));
			else
				if (type == 'E')
					rtr = objFiscal.EpromWrite(ChangeIfNec(index), (char) SignedToUnsigned(value[i]));

			if (rtr < 0)
			{
				throw new IOException("Fiscal Write Error at offset:" + index + "data:" + (char) SignedToUnsigned(value[i]) + " ErrorCode :" + rtr + "type:" + type);
			}
			index = index + 1;
		}
	}

	static void read(byte[] array, int start, int len) throws IOException
	{

		int rtr = 0; //return code
		int val = 0; //a return value

		// Fills array[start] through array[start + len - 1] from the cursor. A negative device
		// code throws IOException after the earlier bytes are stored.
		for (int i = 0; i < len; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
			{
				rtr = objFiscal.CmosRead(index);
			}
			else
				if (type == 'E')
				{
					rtr = objFiscal.EpromRead(ChangeIfNec(index));
				}
			if (rtr < 0)
			{
				throw new IOException("Fiscal Read Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			}
			array[start + i] = (byte) rtr;
			index = index + 1;
		}
	}

	/**
	 * Reads four bytes, least significant first, and returns an <code>int</code> value.
	 *
	 * @return     the <code>int</code> value read.
	 * @exception  IOException if an I/O error occurs.
	 */
	static int readInt() throws IOException
	{

		int val = 0; // a return value
		int tot = 0;
		int rtr = 0;

		for (int i = 0; i < 4; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosRead(index);
			else
				if (type == 'E')
					rtr = objFiscal.EpromRead(ChangeIfNec(index));
			if (rtr < 0)
			{
				throw new IOException("Fiscal Read Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			}

			// Assumes each read returns 0..255 so the sum equals a bitwise OR; bytes 34 12 00 00
			// give 0x1234. A negative read throws IOException.
			tot = tot + (rtr << (i * 8));
			index = index + 1;
		}

		return tot;
	}

	/**
	 * Reads eight bytes and returns a <code>long</code> value.
	 * (See <code>readInt()</code> for details of byte to <code>long</code> conversion.)
	 *
	 * @return     the <code>long</code> value read.
	 * @exception  IOException if an I/O error occurs.
	 */
	static long readLong() throws IOException
	{

		long tot = 0;
		int val = 0; //a return value
		int rtr = 0;

		for (int i = 0; i < 8; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosRead(index);
			else
				if (type == 'E')
					rtr = objFiscal.EpromRead(ChangeIfNec(index));
			if (rtr < 0)
			{
				throw new IOException("Fiscal Read Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			}
			tot = tot + ((long) rtr << (i * 8));
			index = index + 1;
		}
		return tot;
	}

	/**
	 * Reads two input bytes and returns
	 * a <code>short</code> value.
	 *
	 * @return     the 16-bit value read.
	 * @exception  IOException   if an I/O error occurs.
	 */
	static short readShort() throws IOException
	{

		int rtr = 0;
		short val = 0; //a return value

		for (int i = 0; i < 2; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr += (objFiscal.CmosRead(index) << (i * 8));
			else
				if (type == 'E')
					rtr += (objFiscal.EpromRead(ChangeIfNec(index)) << (i * 8));

			if (rtr < 0)
				throw new IOException("Fiscal Read Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			index = index + 1;
		}

		// Bytes FF FF give 0xFFFF, which the cast turns into -1. A read error throws IOException.
		return (short) rtr;
	}

	/**
	 * Reads two input bytes and returns
	 * a <code>short</code> value by using index 0xFFF0 for this operation
	 * @return     the 16-bit value read.
	 * @exception  IOException   if an I/O error occurs.
	 */
	static short readShort000() throws IOException
	{

		int rtr = 0;
		short val = 0; //a return value

		for (int i = 0; i < 2; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr += (objFiscal.CmosRead(index000 + i) << (i * 8));
			else
				if (type == 'E')
					rtr += (objFiscal.EpromRead(index000 + i) << (i * 8));
			if (rtr < 0)
				throw new IOException("Fiscal000 Read Error at offset:" + index000 + " ErrorCode :" + rtr + "type:" + type);
		}

		return (short) rtr;
	}

	/**
	 * Reads two bytes from  indice: "_index" value and returns
	 * a <code>short</code> value.
	 *
	 * @param _index as the indice to ditect the byte to read from fiscal controller
	 * @return    the 16-bit value read.
	 * @exception  IOException   if an I/O error occurs.
	 */
	static short readShort000(int _index) throws IOException
	{

		int rtr = 0;
		short val = 0; //a return value

		for (int i = 0; i < 2; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr += (objFiscal.CmosRead(_index + i) << (i * 8));
			else
				if (type == 'E')
					rtr += (objFiscal.EpromRead(_index + i) << (i * 8));
			if (rtr < 0)
				throw new IOException("Fiscal _Read Error at offset:" + _index + " ErrorCode :" + rtr + "type:" + type);
		}

		return (short) rtr;
	}

	/**
	 * Reads eight input bytes, least significant first, and returns
	 * a <code>double</code> value by converting the assembled
	 * <code>long</code> with <code>Double.longBitsToDouble</code>.
	 *
	 * @return     the <code>double</code> value read.
	 * @exception  IOException  if an I/O error occurs.
	 */
	static double readDouble() throws IOException
	{

		double val = 0;
		byte[] array = new byte[8];

		int rtr = 0; //return code

		for (int i = 0; i < 8; i++)
		{
			index = Unsigned(index);
			if (type == 'C')
				rtr = objFiscal.CmosRead(index);
			else
				if (type == 'E')
					rtr = objFiscal.EpromRead(ChangeIfNec(index));
			if (rtr < 0)
				throw new IOException("Fiscal Read Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
			array[i] = (byte) rtr;
			index = index + 1;
		}

		long longBits = 0;

		//therelocal variable i is just a counter of the number of bytes.

		for (int i = array.length; i-- > 0;)
		{
			longBits <<= 8;
			longBits |= (array[i] & 0x0FF);
		}

		return Double.longBitsToDouble(longBits);
	}

	/**
	 * Read one byte from indicated memory blog and returns
	 * a <code>byte</code> value.
	 *
	 * @return     the byte value read.
	 * @exception  IOException if an I/O error occurs.
	 */
	static byte readByte() throws IOException
	{

		int rtr = 0;
		int val = 0; //a return value

		index = Unsigned(index);
		if (type == 'C')
			rtr = objFiscal.CmosRead(index);
		else
			if (type == 'E')
				rtr = objFiscal.EpromRead(ChangeIfNec(index));
		// A negative device code throws IOException and leaves the cursor at the failing byte.
		if (rtr < 0)
			throw new IOException("Fiscal Read Error at offset:" + index + " ErrorCode :" + rtr + "type:" + type);
		index = index + 1;

		return (byte) (rtr);
	}

	/**
	 * Advances the current offset by <code>len</code> bytes.
	 *
	 * @param      len   the number of bytes to be skipped.
	 */
	static void skipBytes(int len)
	{

		index = index + len;
	}

	/**
	 * Remapping applies only on the EPROM path and only when eprom_controlled is set. An exact
	 * multiple of 0x1000 from 0x1000 to 0xF000 moves to 0xFFF0 plus the multiple, so 0x3000
	 * becomes 0xFFF3. Every other address, including 0, is unchanged.
	 */
	static int ChangeIfNec(int c_index)
	{
		if (eprom_controlled == true)
		{
			for (int i = 1; i < 16; i++)
			{
				if (c_index == (i * 0x1000))
				{
					ErrorLog("index: " + c_index + " yeni index: " + (0xFFF0 + i));

					return 0xFFF0 + i;
				}
			}
		}
		else
			return c_index;

		return c_index;
	}
}
