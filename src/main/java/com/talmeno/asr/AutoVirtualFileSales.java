/*
 * Runs an automatic sales mode for files pulled from a server share. TakeStepInfo lets the
 * operator switch the mode on or off, and StartProcesses opens it only when no transaction is in
 * progress. Switching it on starts a background thread that, while ActivatedFromMenu stays true,
 * repeatedly downloads the available .snl files into the local Oto directory and then sleeps
 * Timeout seconds. On the register side, SellVirtualFiles picks the first valid file in sorted
 * order and feeds its numeric name into input under key KEY. Clear must follow with that name to
 * reset the sale flags and delete the file so it is not sold twice.
 */
package com.talmeno.asr;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class AutoVirtualFileSales extends Basis {
    final String PARAMETER = "SMOTO";
    /**
     * Pause between download rounds of the background thread, multiplied by 1000 for Thread.sleep.
     */
    int Timeout = 5; // seconds
    /**
     * Written by TakeStepInfo and polled by the download thread, which stops after its current
     * round once this turns false.
     */
    boolean ActivatedFromMenu = false;
    final int DESCRIPTION_NUMBER = 109;
    /**
     * Key code that SellVirtualFiles injects into input; CheckMenuActivated lets this key through
     * even while the mode blocks other input.
     */
    final int KEY = 265;
    final int SPEC = 19;
    /**
     * Used as an always-accepted SKOD value, as the message id given to Mnemo.setInfo, and as the
     * refusal result of StartProcesses.
     */
    final int SKOD = 99;
    final int IDC_RECORD = 7;
    final String SERVER_DESTINATION = "Box//Oto";
    final String REG_DESTINATION = "Oto";
    /**
     * After each successful server copy, a file found at this path is renamed into REG_DESTINATION
     * under the name held in NetIo.FileName.
     */
    final String TEMP_REG_DESTINATION = "Oto//OTO_SNL.TMP";
    boolean ProjectActive = true;
    boolean DownloadActive = false;
    boolean SaleActive = false;
    /**
     * Set by DownloadVirtualFiles when at least one file was moved into place; SellVirtualFiles
     * resets it.
     */
    boolean AnyFileDownloaded = false;
    boolean DontShowAnyMessage = false;
    boolean IsThisEndUser = false;
    boolean SetStateToPaymentStep = true;

    public AutoVirtualFileSales() {
        super();
        CreateAutoSaleDirectory();
    }

    // * Automation Sale Directory will be created at constructor *//
    private void CreateAutoSaleDirectory() {
        String methodName = "CreateAutoSaleDirectory";
        try {
            // If a plain file already occupies this path, nothing is created, so the directory
            // listing in GetFileName returns null and no file is ever picked for sale.
            File regDest = new File(REG_DESTINATION);
            if (!regDest.exists()) {
                boolean ret = regDest.mkdir();
                ErrorLog("Sanal Dosyalarin Otomatik Satisi Icin Oto Dizini "
                        + (ret ? "Olusturuldu." : "Olusturulamadi !"));
            } else if (regDest.isDirectory()) {
                ErrorLog("Sanal Dosyalarin Otomatik Satisi Icin Oto Dizini Mevcuttur.");
            } else
                ErrorLog("Sanal Dosyalarin Otomatik Satisi Icin Oto Dosyasi Mevcuttur. Islem Yapilmayacaktir !!!");
        } catch (SecurityException e) {
            LogMethodNameOnException(methodName, e);
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    /**
     * Reads lBOX records from 1 until read returns zero or less. Each SKOD record is checked
     * against ctl.ckr_nbr: 99, 6 and 8 always pass; 2, 3 and 4 each need one exact ctl.ckr_nbr; 1,
     * 5 and 7 need one from 333 to 383, so SKOD 5 with 340 passes. The first failing SKOD record
     * stops the scan, but once one has passed, later ones cannot undo it. A TARH record whose date
     * check fails returns false at once. If no SKOD record passed, an info message is set and
     * false is returned.
     */
    protected boolean ControlSKODAndDateInfo() {
        String methodName = "ControlSKODAndDateInfo";
        boolean SKOD_OK = false;
        int rec = 0;
        while (lBOX.read(++rec) > 0) {
            try {
                String tag = lBOX.scan(4);
                if (tag.equals("SKOD")) {
                    int skod = 0;
                    try {
                        // A missing or non-numeric value leaves skod at 0, which matches no case
                        // and therefore fails.
                        skod = lBOX.scan(':').scanNum(2);
                    } catch (Exception expt) {
                    }
                    switch (skod) {
                        case SKOD:
                            SKOD_OK = true;
                            break;
                        case 2:
                            if (ctl.ckr_nbr == 444) SKOD_OK = true;
                            break;
                        case 3:
                            if (ctl.ckr_nbr == 445) SKOD_OK = true;
                            break;
                        case 4:
                            if (ctl.ckr_nbr == 446) SKOD_OK = true;
                            break;
                        case 6:
                        case 8:
                            SKOD_OK = true;
                            break;
                        case 1:
                        case 5:
                        case 7:
                            if (ctl.ckr_nbr > 332 && ctl.ckr_nbr < 384) SKOD_OK = true;
                            break;
                    }
                    if (!SKOD_OK) break;
                } else if (tag.equals("TARH"))
                    if (!GdPrice.ReadDateInfo()) return false;
            } catch (Exception e) {
                // An exception on one record is logged and the scan continues with the next
                // record.
                LogMethodNameOnException(methodName, e);
            }
        }
        if (!SKOD_OK) {
            Mnemo.setInfo(SKOD, "OTOMATİK SATIŞ SÜRECİNDE\nBU DOSYANIN SATIŞI YAPILAMAZ");
            return false;
        }
        return true;
    }

    /**
     * Returns 0 after running the mode menu when nothing is in progress; otherwise
     * DidAnyProcessStart has already set the refusal message and SKOD is returned.
     */
    protected int StartProcesses() {
        String methodName = "StartProcesses";
        LogMethodNameOnStart(methodName);
        int ret = SKOD;
        if (!DidAnyProcessStart()) {
            AutoVFSales.TakeStepInfo();
            ret = 0;
        }
        LogMethodNameOnFinish(methodName);
        return ret;
    }

    /**
     * Shows the two-item menu again until a valid choice is made, or until key 27 or 11 returns
     * -1. A valid choice shows its notice until key 11 or 13 is pressed. Choice 1 then sets
     * ActivatedFromMenu and starts the download thread, while choice 2 clears it, which lets a
     * running thread end. Returns the choice, 1 or 2.
     */
    protected int TakeStepInfo() {
        String methodName = "TakeStepInfo";
        int ret = -1;
        try {
            LogMethodNameOnStart(methodName);
            Vector chooseList = new Vector();
            chooseList.add("OTOMATiK SATIŞ - AKTiF");
            chooseList.add("OTOMATiK SATIŞ - PASiF");
            while (true) {
                ret = -1;
                dspLine.init("").show(1);
                dspLine.init("").show(2);
                ret = MigEFT.DisplayAndChooseMenuScreen("İŞLEM TİPİ SEÇİNİZ : ", "SECiMiNiZ", chooseList);
                input.prompt = "";
                if (input.key == 27 || input.key == 11) {
                    ErrorLog("System Exit Clicked : " + input.key);
                    ret = -1;
                    break;
                }
                ErrorLog("Secim : " + ret);
                if (ret >= 1 && ret <= chooseList.size()) {
                    String headMsg = "Bilgilendirme Ekrani !";
                    MsgDlg msgDlg;
                    switch (ret) {
                        case 1:
                            msgDlg = new MsgDlg("SANAL MARKET - OTOMATiK SATIS SEÇENEGi\nAKTiFTiR.\n \nSADECE OTOMATiK SATIS iSLEMi\nGERÇEKLESECEKTiR.\nPASiF SEÇENEGi SEÇiLENE KADAR\nDiGER iSLEMLERiN KULLANIMI KAPALIDIR.\n", headMsg);
                            break;
                        case 2:
                            msgDlg = new MsgDlg(" \n \nSANAL MARKET - OTOMATiK SATIS SEÇENEGi\nPASiFTiR.\n \nDiGER iSLEMLERi KULLANABiLiRSiNiZ.\n", headMsg);
                            break;
                        default:
                            return -1;
                    }
                    do {
                        dspLine.init("    SiL - GiRiS  ").show(1);
                        dspLine.init("").show(2);
                        msgDlg.show("");
                    } while (!(input.key == 11 || input.key == 13));
                    ActivatedFromMenu = ret == 1;
                    if (ActivatedFromMenu) StartThread();
                    ErrorLog("Dosya Takibi " + (ActivatedFromMenu ? "AKTiF" : "PASiF") + " Duruma Getirildi...");
                    break;
                }
            }
            LogMethodNameOnFinish(methodName);
            return ret;
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
            ret = -1;
        }
        return ret;
    }

    /**
     * Input is blocked only while the project and menu mode are active and messages are not
     * suppressed. Keys KEY, 243 and 11 are never blocked, so the injected sale key still works. An
     * exception yields false.
     */
    protected boolean CheckMenuActivated() {
        String methodName = "CheckMenuActivated";
        boolean block = false;
        try {
            block = ProjectActive && ActivatedFromMenu && !DontShowAnyMessage && !(
                    input.key == KEY ||
                            input.key == 243 ||
                            input.key == 11);
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        return block;
    }

    /**
     * Each round shows the status line, downloads with DownloadActive true, and then sleeps
     * Timeout seconds. An exception is logged and the loop goes on. ActivatedFromMenu is checked
     * only between rounds.
     */
    private void StartThread() {
        Thread StartAutoSale = new Thread(new Runnable() {
            public void run() {
                ErrorLog("Otomatik Dosya Satisi Threadi Basladi.");
                while (ActivatedFromMenu) {
                    try {
                        panel.dspStatus(0, "*OTOMATiK SATIS AKTiF*", true, true);
                        DownloadActive = true;
                        DownloadVirtualFiles();
                        DownloadActive = false;
                        Thread.sleep(Timeout * 1000);
                    } catch (Exception e) {
                        ErrorLog("Otomatik Dosya Satisi Thread Hatasi : ");
                        ErrorLog(e);
                    }
                }
                ErrorLog("Otomatik Dosya Satisi Threadi Sonlandi.");
            }
        });
        StartAutoSale.start();
    }

    /**
     * Returns false only when there is no void, no catalog, no slip number above zero, and the
     * fiscal manager reports no file processes. Otherwise it logs, sets the info message and
     * returns true.
     */
    private boolean DidAnyProcessStart() {
        String methodName = "DidAnyProcessStart";
        LogMethodNameOnStart(methodName);

        if (tr_tra_void == 0 && tr_tra_catalog == 0 && tra.slip <= 0 && fpManager.CountTranFileProcessIsZero()) {
            LogMethodNameOnFinish(methodName);
            return false;
        } else {
            ErrorLog(Mnemo.getMenu(DESCRIPTION_NUMBER) + " Isleminden Once Baska Bir Islem Baslatilmistir !");
            Mnemo.setInfo(SKOD, "İŞLEM ORTASINDA GİRİŞ YAPILAMAZ !");
            return true;
        }
    }

    /**
     * Keeps calling netio.copyF2f on the server pattern until it returns non-zero, so each zero
     * status is one more copy attempt. A leftover temp file is deleted before and after the loop,
     * so a copy from an earlier run is never renamed. Returns whether any file was moved into
     * REG_DESTINATION during this call.
     */
    private boolean DownloadVirtualFiles() {
        String methodName = "DownloadVirtualFiles";
        AnyFileDownloaded = false;
        try {
            LogMethodNameOnStart(methodName);
            File temp = new File(TEMP_REG_DESTINATION);
            if (temp.exists()) temp.delete();
            ErrorLog("   ---   Otomatik Satis Dosyalari Server'dan Indiriliyor   ---");
            int sts;
            do {
                String SRVPath = SERVER_DESTINATION + "//*.snl";
                sts = netio.copyF2f(SRVPath, "", true);
                if (sts == 0) {
                    File snl = new File(REG_DESTINATION + "//" + NetIo.FileName);
                    if (temp.exists()) {
                        temp.renameTo(snl);
                        AnyFileDownloaded = true;
                    }
                }
            } while (sts == 0);
            ErrorLog("   ---   Dosya Cekme Islemleri Tamamlandi   ---");
            if (temp.exists()) temp.delete();
            LogMethodNameOnFinish(methodName);
            return AnyFileDownloaded;
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
            return false;
        }
    }

    /**
     * Accepts a name only when MigEFT.Split on "." gives exactly two parts, the first parses as a
     * long, and the second equals SNLFileExtension. A first part containing letters throws, the
     * exception is swallowed, and the result stays false. SellVirtualFiles later puts that numeric
     * first part into input.
     */
    protected boolean CheckFileName(String fileName, boolean addLog) {
        boolean fileNameOK = false;
        try {
            String[] temp = MigEFT.Split(fileName, ".", false);
            if (temp.length == 2) {
                Long.parseLong(temp[0]);
                if (temp[1].equals(SNLFileExtension)) fileNameOK = true;
            }
        } catch (Exception e) {
        }
        if (addLog)
            ErrorLog("Dosya Ismi : " + fileName + ", Dosya Ismi ve Uzantisi : " + (fileNameOK ? "Indirmeye Uygun." : "Indirmeye Uygun Degil !"));
        return fileNameOK;
    }

    /**
     * Joins the names with "-" and logs them; it is called before and after sorting so both orders
     * are recorded.
     */
    private void LogFileNamesOrder(File[] Files) {
        try {
            String text = "";
            for (int i = 0; i < Files.length; i++) text += Files[i].getName() + "-";
            if (text.trim().length() > 0) ErrorLog("Dosya Siralamasi : " + text);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first regular file, after sorting, whose name passes CheckFileName. It returns
     * an empty string when no file passes, the directory cannot be listed, or anything throws.
     * Files sort by path text, not by numeric value, so 10.snl comes before 9.snl.
     */
    protected String GetFileName() {
        try {
            File dir = new File(REG_DESTINATION);
            File[] listOfFiles = dir.listFiles();
            if (listOfFiles != null) {
                LogFileNamesOrder(listOfFiles);
                Arrays.sort(listOfFiles);
                LogFileNamesOrder(listOfFiles);
                for (int i = 0; i < listOfFiles.length; i++)
                    if (listOfFiles[i].isFile()) {
                        String fileName = listOfFiles[i].getName();
                        if (CheckFileName(fileName, false)) return fileName;
                    }
                return "";
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every condition must hold: no modal is open, the input buffer is empty, ctl.ckr_nbr is above
     * zero, tra.mode is 0, and the trimmed input text matches Mnemo text 16. Exceptions are logged
     * and give false.
     */
    protected boolean IsRegisterReadyToSellSNLFiles(Modal modal) {
        String methodName = "IsRegisterReadyToSellSNLFiles";
        try {
            if (modal != null) return false;
            if (!input.pb.equals("")) return false;
            if (ctl.ckr_nbr <= 0) return false;
            if (tra.mode != 0) return false;
            if (!input.toString().trim().equals(Mnemo.getText(16).trim())) return false;
            return true;
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        return false;
    }

    /**
     * Proceeds only when the register is idle and a valid file exists. The key position must be
     * 'r'; otherwise a message asks for it and an empty string is returned. On success the file's
     * numeric name goes into input and the key becomes KEY, so the caller's key handling sells it.
     * The returned name must later be passed to Clear.
     */
    public String SellVirtualFiles(Modal modal) {
        String methodName = "SellVirtualFiles";
        try {
            if (!IsRegisterReadyToSellSNLFiles(modal)) return "";
            if (AnyFileDownloaded) AnyFileDownloaded = false;
            String fileName = GetFileName();
            if (fileName.length() <= 0) return "";
            if (lastKeyPosition != 'r') {
                String message = "OTOMATİK DOSYA SATIŞ İŞLEMİNİN\nDEVAM ETMESİ İÇİN\nANAHTARI 'R' KONUMUNA ALINIZ !";
                if (Struc.isTouchScreenEnabled) message = "OTOMATİK DOSYA SATIŞ İŞLEMİNİN\nDEVAM ETMESİ İÇİN\nYETKiYi KAPATINIZ !";
                panel.clearLink(message, 1);
                return "";
            }

            SaleActive = true;
            input.reset(MigEFT.Split(fileName, ".", false)[0].trim());
            input.key = KEY;
            return fileName;
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
            return "";
        }
    }

    /**
     * Restores the sale flags to their starting values and deletes the sold file from
     * REG_DESTINATION so GetFileName cannot return it again; a file that is already gone is
     * skipped.
     */
    public void Clear(String fileName) {
        String methodName = "Clear";
        try {
            SaleActive = false;
            IsThisEndUser = false;
            SetStateToPaymentStep = true;
            File file = new File(REG_DESTINATION + "//" + fileName);
            if (file.exists()) file.delete();
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }
}
