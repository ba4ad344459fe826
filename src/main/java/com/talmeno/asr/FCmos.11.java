package com.talmeno.asr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Holds the CMOS total fields and the routines that report CMOS errors, merge running
 * totals, and write values to the CMOS file, the fiscal device, or the fiscal link.
 */
public class FCmos extends Str {

    /**
     * Each of the eight slots in the per-rate arrays lines up with the same index in VATRates, and
     * UpdateCmos merges all of them index by index.
     */
    double ReceiptSalesTotal[] = new double[8]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
    double ReceiptVATTotal[] = new double[8]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
    double CashSalesTotal;                               // Kesilen faturalar-nakit toplami
    double DiscountTotal;                                     // Yapilan indirimlerin toplam tutari
    double VoidTotal;                                        // Iptaller toplami; tutar
    double ReturnTotal;                                      // Iadeler toplami ; tutar
    double AbortTotal;                                        // Abortlarin toplam tutari
    short AbortCount;
    short AbortFiscalDocumentCount;
    short ReceiptCount;                                          // Kesilen faturalarin adedi
    double SlipSalesTotal[] = new double[8];           // Kesilen faturalar icin KDV oranlarina gore toplamlar
    double SlipVATTotal[] = new double[8];           // Kesilen faturalar icin KDV oranlarina gore toplamlar
    short SlipCount;                                         // Kesilen slip lerin adedi
    short NoneFiscalDocCount;
    short ReturnCount;                                           // Iadelerin adedi
    double CCSalesTotal;                               // Kesilen faturalar-kredi kartlari toplami
    double CCSlipTotal;
    double SlipAbortTotal;
    short SlipAbortCount;
    double ReturnAbortTotal;
    short ReturnAbortCount;
    double DiplomaticTotal;
    short DiplomaticCount;
    double DiplomaticAbortTotal;
    short DiplomaticAbortCount;
    double CollectionAbortTotal;
    short CollectionAbortCount;

    /**
     * Slot i holds the rate for the totals at index i in the Receipt and Slip arrays. UpdateCmos
     * copies this array over the stored one instead of adding to it.
     */
    short[] VATRates = new short[8];
    double CollectionTotal;
    short CollectionCount;

    /**
     * The Temp fields are merged in UpdateCmos in the same way as the named totals: counts and
     * amounts are added to the stored values.
     */
    double TempTotal01;
    short TempCount01;
    double TempTotal02;
    short TempCount02;
    short TempCount03;
    double TempTotal04;

   
    /**
     * Reports a CMOS problem to the panel or, if there is none, to the console. If Abort is true,
     * the process ends after the message.
     */
    void CMOSError(String Message, boolean Abort) {
        // A null message falls back to a fixed default text, so callers may pass null.
        if (Message == null)
            Message = new String("<<< CMOS HATASI >>>");

        if (panel != null)
            panel.clearLink(Message, 1);
        else {
            // With no panel, the message is printed and the call blocks until one byte arrives on
            // standard input. Any exception from that read is ignored.
            try {
                System.out.println(Message);
                System.in.read();
            } catch (Exception e) {
            };
        }
        // The process exits with status 0 even when it stops because of this error.
        if (Abort) {
            System.exit(0);
        }
    }

    // Cmos toplamlarini gunceller... 
    short UpdateCmos() {
        // The stored totals are loaded into a separate instance. The fields of this instance
        // therefore act as increments that are added to them, and this instance itself is not
        // changed.
        FCmos Cmos = new FCmos();
        double dblSalesTotalAmount = 0, dblVATTotal = 0.0d;
        int ind;

        Cmos.ReadCmos();
        double dblSlsTtlAmt = 0;

        for (ind = 0; ind < 8; ind++) {
            dblSlsTtlAmt += Cmos.ReceiptSalesTotal[ind] + Cmos.SlipSalesTotal[ind];
        }
        for (ind = 0; ind < 8; ind++) {

        }

        // Amounts and VAT are added per slot, but the VAT rate is overwritten. Whatever rates this
        // instance holds replace the stored ones on write-back.
        for (ind = 0; ind < 8; ind++) {
            Cmos.ReceiptSalesTotal[ind] += ReceiptSalesTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            Cmos.ReceiptVATTotal[ind] += ReceiptVATTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            Cmos.SlipSalesTotal[ind] += SlipSalesTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            Cmos.SlipVATTotal[ind] += SlipVATTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            dblSalesTotalAmount += ReceiptSalesTotal[ind];
            dblVATTotal += ReceiptVATTotal[ind];
            Cmos.VATRates[ind] = VATRates[ind];
        }

        Cmos.CashSalesTotal += CashSalesTotal; // Kesilen faturalar-nakit toplami
        Cmos.CCSalesTotal += CCSalesTotal; // Kesilen faturalar-kredi kartlari toplami
        Cmos.CCSlipTotal += CCSlipTotal;
        Cmos.DiscountTotal += DiscountTotal; // Yapilan indirimlerin toplam tutari
        Cmos.VoidTotal += VoidTotal; // Iptaller toplami; tutar
        Cmos.ReturnTotal += ReturnTotal; // Iadeler toplami ; tutar
        Cmos.AbortTotal += AbortTotal;

        // The counts are shorts, and += narrows silently. A stored count of 32767 plus 1 wraps to
        // -32768 without any error.
        Cmos.AbortFiscalDocumentCount += AbortFiscalDocumentCount;
        Cmos.AbortCount += AbortCount;
        Cmos.AbortFiscalDocumentCount += AbortFiscalDocumentCount;
        Cmos.ReceiptCount += ReceiptCount; // Kesilen faturalarin adedi      
        Cmos.SlipCount += SlipCount;  // Kesilen slip lerin adedi
        Cmos.NoneFiscalDocCount += NoneFiscalDocCount;
        Cmos.ReturnCount += ReturnCount;  // Iadelerin adedi
        Cmos.CollectionTotal += CollectionTotal;
        Cmos.CollectionCount += CollectionCount;

        Cmos.SlipAbortCount += SlipAbortCount;
        Cmos.SlipAbortTotal += SlipAbortTotal;
        Cmos.ReturnAbortCount += ReturnAbortCount;
        Cmos.ReturnAbortTotal += ReturnAbortTotal;

        Cmos.DiplomaticTotal += DiplomaticTotal;
        Cmos.DiplomaticCount += DiplomaticCount;

        Cmos.DiplomaticAbortTotal += DiplomaticAbortTotal;
        Cmos.DiplomaticAbortCount += DiplomaticAbortCount;

        Cmos.CollectionAbortTotal += CollectionAbortTotal;
        Cmos.CollectionAbortCount += CollectionAbortCount;

        Cmos.TempCount01 += TempCount01;
        Cmos.TempTotal01 += TempTotal01;

        Cmos.TempCount02 += TempCount02;
        Cmos.TempTotal02 += TempTotal02;


        Cmos.TempCount02 += TempCount02;
        Cmos.TempTotal02 += TempTotal02;

        Cmos.TempCount03 += TempCount03;
        Cmos.TempTotal04 += TempTotal04;

        // The merged totals are written back in a single WriteCmos call. The method always returns
        // 0.
        Cmos.WriteCmos();
        return 0;
    }

    /**
     * Writes one short at byte offset pos to each enabled target in this order: the Cmos.Dat file
     * (when file or BackupToFile is set), the FiscalIo 'C' device, then the Fiscal_2 serial link.
     * The method always returns 0.
     */
    public int WriteCmos(final short buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                // Mode "rw" creates Cmos.Dat if it is missing. RandomAccessFile.skipBytes stops at
                // end of file, so the file must already be at least pos bytes long, or the value
                // lands at the current end instead of at pos.
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeShort(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeShort(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                // The link message is an int offset, an int byte count, then the value, all
                // big-endian from DataOutputStream. For example, a short at offset 100 becomes 4 +
                // 4 + 2 = 10 bytes.
                dos.writeInt(pos);
                dos.writeInt(2);
                dos.writeShort(buf);
                // A nonzero reply is turned into an IOException so that it takes the same
                // message-and-retry path as a transport error.
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * This is the same sequence as the short overload, writing a 4-byte int. The link message
     * carries a count of 4.
     */
    public int WriteCmos(final int buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeInt(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeInt(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(4);
                dos.writeInt(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * This is the same sequence as the short overload, writing an 8-byte long. The link message
     * carries a count of 8.
     */
    public int WriteCmos(final long buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeLong(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeLong(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(8);
                dos.writeLong(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * This writes the 8-byte IEEE 754 bit pattern of the double, so the file, the device and the
     * link all receive the same 8 bytes as writeDouble produces.
     */
    public int WriteCmos(final double buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeDouble(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeDouble(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(8);
                dos.writeDouble(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * This is the same sequence as the short overload, writing a single byte. The link message
     * carries a count of 1.
     */
    public int WriteCmos(final byte buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeByte(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeByte(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(1);
                dos.writeByte(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * Writes the first len bytes of buf to the file and the device. len must be between 0 and
     * buf.length, or write(buf, 0, len) throws IndexOutOfBoundsException.
     */
    public int WriteCmos(final byte[] buf, final int pos, final int len) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.write(buf, 0, len);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.write(buf, 0, len);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos, len);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(len);
                dos.write(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos, len);
            }
        }
        return 0;
    }

    /**
     * Writes a short to the fiscal device and the Fiscal_2 link only. The Cmos.Dat copy is left
     * untouched here.
     */
    public int WriteOnlyCmos(final short buf, final int pos) {
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeShort(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                // A failed device write retries through WriteCmos, not WriteOnlyCmos. That retry
                // also writes Cmos.Dat when file or BackupToFile is set, and it sends to the
                // Fiscal_2 link as well.
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(2);
                dos.writeShort(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                // A failed link write retries through this method, so the retry again goes only to
                // the device and the link.
                WriteOnlyCmos(buf, pos);
            }
        }
        return 0;
    }

}//End Cmos
