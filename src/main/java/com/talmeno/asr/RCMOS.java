/*
 * Standalone recovery entry point: it starts device I/O and the fiscal objects, then reads the
 * CMOS data with FCmos and writes it back. The process exits with the result of Recover.
 */
package com.talmeno.asr;

public class RCMOS extends Basis {
    
    /**
     * Recovers the CMOS data.
     * @return 0 on success, -1 if the CMOS file could not be read
     */
    static int Recover(int spec)
    {
        int sts     = 0;

        FCmos Cmos = new FCmos();
        // Write and RCMOSEx run only after this read returns 0; their results are not checked, so
        // Recover returns 0 whenever the read succeeds.
        sts = Cmos.RCMOSRead(0);
        if(sts != 0)
        {
            System.out.println("CMOS DOSYASI OKUNAMADI");
            return (-1);
        }
            
        
        Cmos.RCMOSWrite(0);
        Cmos.RCMOSEx(0);
        
        return sts;
    }
    
    public static void main(String[] args) {
        
        int sts = 0;
        
        ErrorLog("[RCMOS] + Recovering ");
        
        DevIo.startx();
        
        Struc.objFiscal = new FiscalLib();
        new Fiscal();
        new CFiscal();
        // The serial fiscal device is initialised only when the constructors above left one in
        // Struc.
        if(Struc.serFiscal != null) Struc.serFiscal.Init(0);
        sts = Recover(0);
        
        ErrorLog("[RCMOS] + Recovered:" + sts);
        fisio.Send(".");

        // The -1 from a failed read becomes the process exit status.
        System.exit(sts);
    }

}
