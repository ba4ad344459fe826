/*
 * A TCP client that connects to a host chosen by the server-type prefix (LCS, EFT or FISCAL),
 * writes the request text held in the inherited buffer and decodes the reply into pb. The state
 * field gates every call: open acts only when state is 1 and sets it to 4 once connected, the
 * exchange methods return -1 while it is 1 or 3, and kill closes the socket and returns it to 1.
 * The usual order is open, then SendRcv, Snd or Rcv, then kill; SendReceive and Send() wrap that
 * whole sequence. The buffers x_area and record, plus sts and pb, are shared between calls, and
 * the three private send/receive methods are synchronized.
 */
package com.talmeno.asr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

 class TcpIo extends LinIo implements Runnable
 {
   /**
    * A state of 1 means closed and 4 means connected. SendRcv also uses 2 during an HTTP exchange
    * and may leave 0. kill treats any odd value as already closed. port starts at 2011 and is
    * replaced by the constructor and, for HTTP LCS, by open.
    */
   int idle = 0, sts, port = 2011, srv = 0, state = 1;
   /**
    * x_area is the receive buffer. The HTTP path reads into it at 32772 bytes, but the plain
    * socket path of SendRcv replaces it with a 4096-byte array, which all later reads and toString
    * then use.
    */
   byte []record, x_area = new byte[32772];
   private LinIo asyLine;
   private SeqIo []rFile;
   private StringBuffer mirror;
   private int versionORG, versionDAT;
   private String ServerType;
   private Socket sock;
   private InputStream rcv;
   private OutputStream snd;
   Timer t1 = new Timer();
   String phpdata;
   char []dnm = new char[100];

   byte []res = new byte[250];
   /**
    * Created with this object as its Runnable, so start runs run on it; a Thread can be started
    * only once.
    */
   private Thread pump = new Thread(this);
   static java.util.TimeZone tz = java.util.TimeZone.getDefault();
    String m_Reply;
    public String phptoString()
    {
        return(super.toString().trim());
    }
    /**
     * Decodes the whole receive buffer with the platform charset; trim drops every char up to
     * space, which strips the NUL padding of the unused part.
     */
    public String toString()
    {
        return(new String(this.x_area).trim());
    }

    /**
     * The ASY line holds 2 plus 36 bytes per maxMps, e.g. 10 gives 362, and mirror is sized from
     * it. Types matching none of the prefixes keep port 2011.
     */
    TcpIo(String typ, String ip, int maxMps)
    {
        super(ip, 0, 32772);

        ServerType = typ;
        asyLine = new LinIo("ASY", 0, 2 + (maxMps * 36));
        mirror = new StringBuffer(asyLine.dataLen());

        if (typ.startsWith("LCS"))
            port = 2011;
        else if(typ.startsWith("EFT"))
            port = 2012;
        else if(typ.startsWith("FISCAL"))
            port = 2020;
    }

    /**
     * With FISCAL and Struc.fiscal no socket is made; state just becomes 4. FISCAL without
     * Struc.fiscal leaves state at 1.
     */
    public void open(String reg)
    {

        if (state != 1) return;
        try
        {
            if(ServerType.startsWith("FISCAL") && Struc.fiscal){
                state=4;
            }
            else if(!ServerType.startsWith("FISCAL")){
               if (ServerType.startsWith("L"))	// LCS
               {
                   // HTTP mode switches to port 6553, and SendRcv then uses its timed read loop
                   // for this connection.
                   if(Struc.lcs_http)
                       port=6553; //PHP port no

                   if(Struc.externalLcsFlag==1)
                   {
                       Struc.ErrorLog("EXTERNAL LCS");
                       InetAddress thisIp =InetAddress.getLocalHost();
                       String localIp=thisIp.toString();
                       Struc.ErrorLog("LocalIp:"+localIp);
                       // same subnet as this host, last octet 4
                       int firstIdx=(localIp.lastIndexOf("/")<0)?0:localIp.lastIndexOf("/")+1;
                       localIp=localIp.substring(firstIdx,localIp.lastIndexOf(".")+1);
                       localIp+="4";
                       InetAddress ip = InetAddress.getByName(localIp);
                       sock = new Socket(ip, port);
                   }
                   else
                   {
                       // An empty Struc.serverIP falls back to resolving the host name "SRV"
                       // followed by SRV.
                       sock = new Socket((Struc.serverIP.equals(""))?InetAddress.getByName("SRV" + SRV):InetAddress.getByName(Struc.serverIP),port);
                   }

                   // state becomes 4 only after the socket connects; a failed connect leaves it at
                   // 1, so the catch's kill returns at once.
                   state = 4;

                   // Timeout seconds come from the low four bits of the seventh char of
                   // Struc.trrl_txt: '3' (0x33) gives 3000 ms, while any char whose low nibble is
                   // 0 gives 7000 ms.
                   int timo = (int)(Struc.trrl_txt.charAt(6) & 0xf);
                   if(timo!=0)
                    sock.setSoTimeout(timo*1000); 
                   else
                    sock.setSoTimeout(7000);  //7 sec timeout

                   snd = sock.getOutputStream();
                   rcv = sock.getInputStream();

                   if(Struc.lcs_http)
                       Struc.ErrorLog(" Connected to " + ServerType + "(PHP)");
                   else
                       Struc.ErrorLog(" Connected to " + ServerType + "(SVC)");
               }
               else if (ServerType.startsWith("E"))	// EFT
               {
                   if(Struc.externalLcsFlag==1)
                   {
                       Struc.ErrorLog("EXTERNAL LCS");

                       InetAddress thisIp =InetAddress.getLocalHost();
                       String localIp=thisIp.toString();
                       
                        int firstIdx=(localIp.lastIndexOf("/")<0)?0:localIp.lastIndexOf("/")+1;
                        
                         localIp=new StringBuilder(localIp.substring(firstIdx,localIp.lastIndexOf(".")+1)).append("4").toString();

                       Struc.ErrorLog("Target Ip(EPS):"+localIp);
                       sock = new Socket(InetAddress.getByName(localIp), port);
                   }

                   else
                   {
                       sock = new Socket(InetAddress.getByName("SRV" + SRV), port);
                   }    

                   state = 4;

                   // The retries value is used as a count of seconds: 5 gives 5000 ms, 0 gives
                   // 10000 ms.
                   int timo = MigEFT.intMEFT__ReceiveRetries ;
                   if(timo!=0)
                    sock.setSoTimeout(timo*1000);
                   else
                   sock.setSoTimeout(10000);  //10 sec timeout

                   snd = sock.getOutputStream();
                   rcv = sock.getInputStream();
                   System.out.println("Connected to " + ServerType);
               }

               if(ServerType.startsWith("FISCAL"));
            }          

        } 
        catch (IOException e)
        {

            // If the failure came after the socket was made, state is already 4, so kill closes
            // the socket and resets state to 1.
            this.kill();
        }
    }

    /**
     * Each call opens, exchanges once and closes. The result is SendRcv's: the reply length on
     * success, or -1, -2 or -21 on failure.
     */
    public int SendReceive(){

        int sts=0;

        open(REG);

        t1.reset();

        if((sts=SendRcv())>-1){
          
            this.kill();

            return sts;

        }
        this.kill();

       return sts;
    }
    /**
     * Returns the second token split on space, CR or LF as an int: "HTTP/1.1 200 OK" gives 200.
     * The post-decrement limits the loop to two tokens. A one-token input parses that token, and
     * empty or non-numeric input is logged and gives -1.
     */
    private int Get_HTTP_Status(String data){

        StringTokenizer stoken = new StringTokenizer(data," \r\n");
        int token_index=2;
        String str = "";
            while(stoken.hasMoreElements() && token_index-->0){
                str = stoken.nextToken();
            }
        
        int status = -1;
        try{

            status =Integer.parseInt(str.trim());
        }catch(NumberFormatException ex){
            Struc.ErrorLog("[LCS]Http Response: Http Status doesn't exist");
            return -1;
        }

        return status;
    }
     /**
      * Matches the header name exactly and case-sensitively as "Content-Length:". "Content-Length:
      * 512" gives 512, and no such header gives 0. A missing or non-numeric value after the name
      * throws out of this method.
      */
     private int Get_HTTP_ContentLength(String data){

        StringTokenizer stoken = new StringTokenizer(data," \r\n");
        int retry=0;
        String str = "";
        int msg_length=0;
            while(stoken.hasMoreElements()){
                str = stoken.nextToken();
                if(str.equals("Content-Length:")){
                    msg_length = Integer.parseInt(stoken.nextToken());
                    break;
                }
            }
        return msg_length ;
    }
     /**
      * Only request texts starting with "MN" and two digits are changed. "MN05~abc" first gets "~"
      * because it lacks a trailing tilde, then "S~", the pers value found for Struc.ctl.ckr_nbr,
      * and "~". A request shorter than four chars throws StringIndexOutOfBoundsException, which is
      * only logged.
      */
     public void controlMNMessages(){
            // MN jumper messages get the cashier's registry number appended
            try{
                String message = this.toString(0, this.index);
                if (message.startsWith("MN") && Code128Barcodes.isNumeric(message.substring(2, 4))){
                    String sicil ="";
                    if(!message.endsWith("~")) {
                        sicil ="~";
                    }
                     Table.lCTL.find( Struc.ctl.ckr_nbr);
                     sicil += "S~" + Table.lCTL.pers + "~";
                     this.push(sicil);
                     Struc.ErrorLog("Sicil ekleniyor");
                     Struc.ErrorLog(" New [REQ] [" + message.substring(0, 4) + "] :"+this.toString(0, this.index));
                }
                        
            }catch(Exception e)
                    {
                      
                        Struc.ErrorLog(e);
                        
                    } 
     }
     
      
    /**
     * Called by SendRcv only while Action.isCustomerSaleAbortActive is set, before the request is
     * encoded.
     */
    public void addAdditionalTags(){
      this.controlMNMessages();        
    }
    

    /**
     * Returns the reply length, counted in bytes on the plain path and in chars on the HTTP path,
     * or a negative code.
     */
    private synchronized int SendRcv()
    {
        pb="";
        int temp=0;
        // A closed state or a missing stream gives -1 without any I/O.
        if(state == 1 || state == 3 || snd==null || rcv ==null) return(-1);

        // HTTP LCS keeps its state in temp and shows 2 during the exchange. Other types leave temp
        // at 0, so a successful exchange ends with state 0, which kill still closes because 0 is
        // even.
        if(ServerType.startsWith("L") && Struc.lcs_http){//lcs order original state
        
            temp= state;
            state = 2;
          
        }
        try
        {

           if(Action.isCustomerSaleAbortActive)
           {
            this.addAdditionalTags();//<SICIL>
           }
            
         // Encoded after any tags are pushed, so the added registry text is sent too.
         record = this.toString(0,this.index).getBytes(oem);
         
         if(ServerType.startsWith("FISCAL"))
         {
             
            sts = 1;
            if (pb.length() <1 )
            sts = 0;
         }
         else if(ServerType.startsWith("L") && Struc.lcs_http){//lcs order original state

            DevIo.setEnabled(false);
            int k = 0;
            // discard stale input before sending
            if((k=rcv.available())>0){
                byte[] arr = new byte[k];
                rcv.read(arr);
            }
            Struc.ErrorLog(" Sending data");
            snd.write(record);
            Struc.ErrorLog(" Data sent");
            Struc.ErrorLog(" Retrieving data");

            phpdata="";
            Timer t= new Timer();
            t.reset();
            // keep reading until nothing arrived for 200 ms
            do{
                // A read returning -1 does not reset the timer, so at end of stream the loop stops
                // 200 ms later.
                // Once data has arrived, only bytes already available are read, so a kept-open
                // connection does not block until the socket timeout.
                if((phpdata.length()==0 || rcv.available()>0) && (sts=rcv.read(x_area)) >=1){
                    phpdata += new String(x_area, 0, sts, oem);
                    t.reset();
                }

            }while(t.elapsed()<200);
           
            // An empty reply becomes a SocketException, which the first catch turns into -21.
            if(phpdata.length()==0) throw(new SocketException("no reply"));
            
            // The length is counted in decoded chars, which can differ from the byte count for
            // multi-byte encodings.
            sts = phpdata.length();         
            Struc.ErrorLog(" Data received");
            
            pb = phpdata;
        }
         else
         {
             // From here on the buffer is 4096 bytes, which caps this reply and every later one.
             x_area = new byte[4096];
             
            // Drops at most one pending byte before writing.
            if( rcv.available() > 0) rcv.read();
            snd.flush();
            Struc.ErrorLog(" Sending data");

            snd.write(record);
            
            Struc.ErrorLog(" Data sent");
            Struc.ErrorLog(" Retrieving data");

            // After the first chunk, further chunks are read until the server closes the
            // connection or nothing arrived for 200 ms.
            if((sts=rcv.read(x_area)) < 1 ){
                throw(new SocketException("no reply"));
            }
            // The read timeout drops to 200 ms for the follow-up reads and is restored in finally,
            // so the socket keeps its longer timeout. The timeout exception just ends the loop,
            // and the loop also stops once the buffer is full.
            int n, timeout = sock.getSoTimeout();
            sock.setSoTimeout(200);
            try{
                while(sts<x_area.length && (n=rcv.read(x_area, sts, x_area.length-sts)) > 0)
                    sts += n;
            }catch(java.net.SocketTimeoutException e){
            }finally{
                sock.setSoTimeout(timeout);
            }
     
            Struc.ErrorLog(" Data received");
            byte[] dat = x_area;
            asyLine.index = 0;

            pb= new String(dat,0,sts,oem);
         }
        state = temp;//lcs original state
       
            // Replies such as "MN05..." longer than five chars are stored in
            // Struc.caprazFisFatCagirBilgileri.MNXXMessage; "MN12" replies are not.
            if(pb.length() > 5 && pb.startsWith("MN") &&  pb.startsWith("MN12") == false ){
                Struc.caprazFisFatCagirBilgileri.MNXXMessage = pb;
            }
              
            return(sts);
        }
        catch (SocketException el)
        {
           this.kill();
            
           return(-21);
        }
       catch (IOException e)
       {
        error(e.toString()); 
        System.out.println("Hata:"+sts);
        e.printStackTrace();
        kill();
        Struc.lcs_error_msg = e.getMessage();
        System.out.println("Struc.lcs_error_msg :" +Struc.lcs_error_msg);
        if(e.getMessage().indexOf("timed out") >= 0)
            return -2;
        return(-1);
        }
     }
    /**
     * Opens, writes without reading a reply, closes, and returns 0 whatever Snd reported.
     */
    public int Send()
    {

         open(REG); 
         Snd();
         kill();
        return 0;


    }
    /**
     * Tries the current connection first. If Snd gives -1, for instance while closed, it opens and
     * tries once more, returning that second result.
     */
    public int Send(String tc)
    {
        int sts=0;
        if((sts = Snd(tc)) > 0)
            return sts;

        this.open(REG);
        return Snd(tc);
    
   }
   /**
    * Same retry pattern with Rcv: one read, then open and one more read if the first gave no
    * bytes.
    */
   public int Receive(){

        int sts=0;
        if((sts = Rcv()) > 0)
            return sts;

        this.open(REG);
        return Rcv();
   }

    /**
     * For FISCAL only Struc.objFiscal.CloseFiscal is called; other types write the request bytes
     * without waiting for a reply. Returns 1, or -1 after kill when writing fails.
     */
    private synchronized int Snd()
    {
        pb="";
        int rpl;

        rpl = 0;

        if (state == 1 || state == 3) return(-1);

        try
        {
            if(ServerType.startsWith("FISCAL"))
            {
                Struc.objFiscal.CloseFiscal();
                sts=1;
                if (rpl <0 )
                sts = 0;
            }
            else
            {
                record = this.toString(0,this.index).getBytes(oem);
                snd.flush();
                snd.write(record);
            }

           return(1);
        }
       catch (IOException e)
       {
        error(e.toString());
        this.kill();
        return(-1);
        }
     }
    

    /**
     * Like Snd(), but FISCAL calls CloseFiscal only while Struc.Fiscal_open is set, then clears
     * the flag and swallows any exception from that call.
     */
    private synchronized int Snd(String tcode)
    {
        pb="";
        int rpl=0;

        if (state == 1 || state == 3)return(-1);

        try
        {

            if(ServerType.startsWith("FISCAL"))
            {
              try

               { // close report
                if(Struc.Fiscal_open)
                {
                 Struc.objFiscal.CloseFiscal();
                 Struc.Fiscal_open = false;
                }
               }
              catch(Exception e){};

		sts=1;
             if (rpl <0 )
                sts = 0;
            }
            else
            {

            record = this.toString(0,this.index).getBytes(oem);
            snd.flush();                      
            snd.write(record);

            }
           return(1);
        }
       catch (IOException e)
       {
        error(e.toString());
        this.kill();
        return(-1);
        }
     }

     /**
      * Reads one chunk into x_area without writing the newly encoded record. A read of zero bytes
      * or end of stream becomes a SocketException, which the IOException catch turns into -1.
      */
     private synchronized int Rcv()   // receive one block
     {

         byte[] dat;
         pb="";

         if (state == 1 || state == 3) return(-1);

         try
         {
            record = this.toString(0,this.index).getBytes(oem);
            snd.flush();
            if( (sts=rcv.read(x_area)) < 1 )
             throw(new SocketException("no reply"));

            dat = x_area;

            asyLine.index=0;
            
         pb= new String(dat,0,sts,oem);

        return(sts);
        }
       catch (IOException e)
       {

        error(e.toString());
        this.kill();
        return(-1);
        }
      }



    /**
     * Any odd state counts as closed. State is set to 1 before close, so even a close that throws
     * leaves it closed; the IOException is logged and other exceptions are ignored.
     */
    private void kill()
    {
        if ((state & 1) > 0) return;

        try
         {
         if(ServerType.startsWith("FISCAL"))
            state = 1;
         else
         {
          state = 1;
          sock.close();
         }
        }
        catch (IOException e){error(e.toString());}
        catch(Exception e){};
    }

    /**
     * Writes the current time, then the id with the message, to standard error.
     */
    private void error(String msg)
    {
     System.err.println(new Date());
     System.err.println(id + ":" + msg);
    }

   /**
    * A second call makes Thread.start throw IllegalThreadStateException.
    */
   void start(int spec)
   {

    pump.setName("TCP Connection");
    pump.start();
   }
   /**
    * The pump only sleeps in one-second steps. An interrupt, such as the one stop sends, closes
    * the connection through kill and ends the thread.
    */
   public void run()
   {
	while(true)
	{
          SeqIo io =null;
          try{Thread.sleep(1000);} catch(InterruptedException e){kill();return;}

	 }
   }

   /**
    * Interrupts the pump and waits for it to end. If this caller is itself interrupted while
    * waiting, the exception is printed.
    */
   void stop()
   {
    if (!pump.isAlive())return;

    try
    {
     pump.interrupt();
     pump.join();

    }
    catch (InterruptedException e)
    {
     System.out.println(e);
    }
   }
 }
