package com.talmeno.asr;

public class SerialCom
{
    static
    {
        // Loaded once, when the class is initialized, from a fixed absolute path. If the load
        // fails, every native method below is unusable.
        System.load("/lib/libSerialCom.so");            
        // Note : System.loadLibrary("SerialCom"); loads under name libSerialCom.so only when launch with -Djava.library.path option
    }

   public SerialCom()
   {
   }
	
	public native int CloseSerial();
  
	public native int OpenSerial(int port, long baudrate, int byteSize, int parity, int stopBit);
	
	public native int Receive(byte[] buffer, int timeOut);
	
	public native int Send(byte[] buffer, int timeOut);
	
	public native int SendReceive(byte[] buffSend, int timeOutSend, byte[] buffRecv, int timeOutRecv);
}
