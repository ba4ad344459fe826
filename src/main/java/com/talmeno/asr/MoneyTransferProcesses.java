/*
 * Drives a money-transfer menu on the register. Start refuses entry while a transaction is in
 * progress, lets the operator choose one of four step types, builds the matching engine in
 * MTEngine and runs it. On success it then tries to sell the commission product whose barcode sits
 * in CommissionBarcode. Step settings live in MenuStepInformations, seeded by the constructor from
 * the parallel type and text arrays and later edited by SaveParameter and UpdateSpecialBarcodes,
 * and CheckProductSale reuses the configured commission barcodes to refuse their direct sale.
 * ChosenMenuStep, MTEngine and SendFinalMessage are reset after every run, and the commission
 * fields after every sale attempt.
 */
package com.talmeno.asr;

import java.util.Vector;

class MoneyTransferProcesses extends Basis {

    final String TRY_AGAIN_MESSAGE = "HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !";
    final String ZERO_AMOUNT_ERROR_MESSAGE = "HATALI TUTAR ! 0 TL iLE\nPARA TRANSFER iSLEMi YAPILAMAZ !";
    final String EOT_MESSAGE = "\n iSLEM SONLANDIRILDI !";
    final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
    final String S_KEY_POSITION_ERROR = "ANAHTARI CEViRiNiZ ! BU iSLEM iCiN\nANAHTAR S KONUMUNDA OLMALIDIR !";
    final String R_KEY_POSITION_ERROR = "KOMiSYON URUNU SATISI iCiN\nANAHTARI CEViRiNiZ ! BU iSLEM iCiN\nANAHTAR R KONUMUNDA OLMALIDIR !";
    final String EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
    final String NOT_AUTHORIZED = "PARA TRANSFERi iSLEMi iCiN\nMERKEZDEN ONAY ALINAMADI !";
    final String COMMISSION_PRODUCT_SALE_ERROR = "KOMiSYON URUN BiLGiLERi\nEKSiK veya HATALIDIR...\nKOMiSYON FiSi DUZENLENMEYECEK !";
    final String KEYBOARD_ENTRY_ALLOWED = "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...";
    /**
     * Not final because the constructor builds it from the menu name it reads.
     */
    String NOT_ALLOWED_SALE = "";

    final String S_KEY = "S";
    final String R_KEY = "R";
    final String IDC_FINISH_TAG = "MLP ";
    final String KEY = "MMP";
    final String INDEX = "H";
    /**
     * Parallel to MENU_STEP_TEXTS, and position matters: DoMenuStepProcess maps indexes 0 to 3 to
     * engines, and TakeMenuStep maps menu choices to list positions.
     */
    final String[] MENU_STEP_TYPES = {"G","C","I","Y"};
    final String[] MENU_STEP_TEXTS = {"PARA GONDERME","SMS REFERANS NO iLE PARA CEKME","PARA TRANSFER iPTAL","MONEYPAY iLE PARA CEKME"};
    final int LOWER_LIMIT = 200000;
    final int UPPER_LIMIT = 700000;
    final int AC_VALUE = 6;
    final int DESCRIPTION_NUMBER = 110;
    final int SPEC = 110;
    String MenuName = "";
    /**
     * Holds one SubMenuInformation per entry of MENU_STEP_TYPES, kept in that order so
     * TakeMenuStep can fetch a step by its choice minus one.
     */
    Vector MenuStepInformations = new Vector();
    SubMenuInformation ChosenMenuStep;
    /**
     * Read by CheckCommissionProduct and fed into input by SellCommissionProduct; both commission
     * fields are reset after every sale attempt, even when the attempt throws.
     */
    public String CommissionBarcode = "";
    public int CommissionAmount = 0;
    /**
     * When true after the engine runs, DoMenuStepProcess sends the closing information message;
     * ClearFields resets it.
     */
    boolean SendFinalMessage = false;
    String IDCInfo = "";
    final boolean MONEY_PAY_DRAWING_CASH_ACTIVE = true;    

    /**
     * Per-step settings. Active starts true, so a step stays enabled unless SaveParameter reads
     * "1" in its flag column.
     */
    public class SubMenuInformation {
        String Type = "";
        boolean Active = true;
        String Text = "";
        int IDCRecord = 0;
        String CommissionBarcode = "";
        String Reserved = "";
    }

    public MoneyTransferProcesses() {
        MenuName = Mnemo.getMenu(DESCRIPTION_NUMBER);
        NOT_ALLOWED_SALE = MenuName + " iCiN TANIMLANMIS\nKOMiSYON URUNUNUN SATISI\nYAPILAMAZ !";
        // Relies on MENU_STEP_TEXTS being at least as long as MENU_STEP_TYPES.
        for (int i=0;i<MENU_STEP_TYPES.length;i++) {
            SubMenuInformation smp = new SubMenuInformation();
            smp.Type = MENU_STEP_TYPES[i];
            smp.Text = MENU_STEP_TEXTS[i];
            MenuStepInformations.add(smp);
        }
    }

    /**
     * Runs the whole flow and returns 0 on success or 5 otherwise. The commission sale is
     * attempted only after a successful step, and its outcome becomes the result; input.key is set
     * to 11 on every path before returning.
     */
    protected int Start() {
        final String methodName = "Start";
        LogMethodNameOnStart(methodName);
        ErrorLog("--------    "+MTProcesses.MenuName+" Islemi Secildi.    --------");
        boolean ret = false;
        if (!DidAnyProcessStart()) {
            if (TakeMenuStep()) {
                if (DoMenuStepProcess())
                    ret = true;
            }
        }
        ErrorLog("--------    "+MTProcesses.MenuName+" Islemi "+(ret ? "Basarili" : "Hatali")+" Tamamlandi.    --------");
        // Runs before the commission sale, so MTEngine is already null there and the sale depends
        // only on CommissionBarcode.
        ClearFields();
        if (ret) {
            FiscalPrinter.countTranFileProcess = 0;
            dspLine.init("").show(1);
            ret = SellCommissionProduct();
        }
        input.key = 11;
        LogMethodNameOnFinish(methodName);
        if (isTouchScreenEnabled) input.keyLock(2);
        return ret ? 0 : 5;
    }
    
    /**
     * Returns true when no sale is attempted (empty or rejected barcode) or when an exception is
     * caught. It returns false only when the action script reports a status other than 0, or when
     * the receipt amount is not positive.
     */
    private boolean SellCommissionProduct() {
        final String methodName = "SellCommissionProduct";
        boolean ret = true;
        try {
            LogMethodNameOnStart(methodName);
            if (CheckCommissionProduct()) {
                // Blocks until the lock position carries the R bit, before any sale input is
                // taken.
                ControlKeySituation(R_KEY);
                int line = event.nxt;
                // Reads the event script from event.nxt, then steps forward to a line with key 13.
                // There the barcode is pushed into input, and action groups run until one returns
                // a non-negative status.
                event.base = event.read(line);
                input.init(0, event.max, event.min, event.dec);
                line = event.next(line);                
                while (event.key > 0) {
                    if (event.key == 13) {
                        input.reset(CommissionBarcode);
                        int sts = -1;
                        while (sts < 0) {
                            line = event.next(line);
                            // The group index is the action code divided by ten; for example, act
                            // 47 selects Action.group[4].
                            int i = event.act / 10;
                            sts = Action.group[i].exec();
                        }
                        ErrorLog("Komisyon Urunu Satisi Yapildi mi : "+sts+", Fis Tutari : "+tra.amt);
                        if (sts == 0 && tra.amt > 0) {
                            // The reference uses the transaction number one below ctl.tran, with 1
                            // wrapping to 9999.
                            String refNo = CreateReferenceBarcode(true);
                            Itmdc.IDC_write('v',9,0,refNo,0,0);
                            panel.innerVoice(25);
                            panel.innerVoice(24);
                            break;
                        } else if (sts > 0) {
                            panel.clearLink(Mnemo.getInfo(sts),1);
                            ret = false;
                            break;
                        } else {
                            ret = false;
                            break;
                        }
                    } else {
                        line = event.next(line);
                    }
                }
            }
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
        // Cleared on every path so that a later run cannot sell a stale barcode.
        CommissionBarcode = "";
        CommissionAmount = 0;
        return ret;
    }

    /**
     * Returns true when not in void mode and the item number matches a configured commission
     * barcode, after showing NOT_ALLOWED_SALE followed by addMessage. Exceptions are logged and
     * yield false.
     */
    protected boolean CheckProductSale(Itemdata temp, String addMessage) {
        final String methodName = "CheckProductSale";
        boolean error = false;
        try {
            if (tr_tra_void == 0) {
                if (IsThisCommisionBarcode(temp.number)) {
                    panel.clearLink(NOT_ALLOWED_SALE+addMessage,1);
                    error = true;
                }
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
        return error;
    }
    
    /**
     * Loops until ConIo.lck has the bit for the requested key (4 for S, 1 for R), showing the
     * position message on each pass. Any other argument is logged and returns before the flags are
     * touched.
     */
    protected void ControlKeySituation(String ControlWhichKey) {
        final String methodName = "ControlKeySituation";
        try {
            int key = 0;
            String screenMsg = "";
            if (ControlWhichKey.equals(S_KEY)) {
                key = 4;
                screenMsg = S_KEY_POSITION_ERROR;
                if (isTouchScreenEnabled)
                    screenMsg = "YETKi GEREKiYOR ! BU iSLEM iCiN\nYETKi SAĞLANMALIDIR. !";
            } else if (ControlWhichKey.equals(R_KEY)) {
                key = 1;
                screenMsg = R_KEY_POSITION_ERROR;
                if (isTouchScreenEnabled)
                    screenMsg = "KOMiSYON URUNU SATISI iCiN\nYETKi KAPATILMALI ! BU iSLEM iCiN\nYETKi KAPALI OLMALIDIR !";
            } else {
                ErrorLog("Anahtar Konumu Kontrol Edilemeyecek ! "+ControlWhichKey);
                return;
            }
            // Both fields are shared with the clearLink screen during the wait; afterwards they
            // are restored to false and 1, also after an exception.
            CheckKeyOnClearLinkScreen = true;
            KeySituationBeforeCheck = ConIo.lck;
            while ((ConIo.lck & key) == 0) {
                panel.clearLink(screenMsg,1);
                KeySituationBeforeCheck = ConIo.lck;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
        CheckKeyOnClearLinkScreen = false;
        KeySituationBeforeCheck = 1;
    }

    /**
     * Returns true only when the barcode, padded by leftFill to 16 characters with spaces, is not
     * a special EAN, is found by src_plu and leaves plu.ptyp as "AD". An empty barcode returns
     * false silently, and any other failure shows the error message.
     */
    private boolean CheckCommissionProduct() {
        final String methodName = "CheckCommissionProduct";
        boolean ret = false;
        try {
            LogMethodNameOnStart(methodName);
            if (CommissionBarcode.length() > 0) {
                // A fresh Itemdata keeps the ptyp check from seeing values left over from an
                // earlier item.
                plu = new Itemdata();
                String barcode = leftFill(CommissionBarcode,16,' ');
                if (GdPrice.ean_special('P',barcode) == null) {
                    if (GdPrice.src_plu(barcode) == 0) {
                        if (plu.ptyp.equals("AD")) {
                            ret = true;
                        }
                    } else {
                        ret = false;
                    }
                }
                if (!ret) {
                    panel.clearLink(COMMISSION_PRODUCT_SALE_ERROR,1);
                }
            }
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
        return ret;
    }

    private void ClearFields() {
        SendFinalMessage = false;
        MTEngine = null;
        ChosenMenuStep = null;
    }

    /**
     * Picks the engine from the chosen type, runs DoYourJob and returns its result; an unknown
     * type or an exception shows the retry message and returns false.
     */
    private boolean DoMenuStepProcess() {
        final String methodName = "DoMenuStepProcess";
        boolean ret = false;
        try {
            LogMethodNameOnStart(methodName);
            String type = ChosenMenuStep.Type;
            if (type.equals(MENU_STEP_TYPES[0])) {
                MTEngine = new MTRemitment();
            } else if (type.equals(MENU_STEP_TYPES[1])) {
                MTEngine = new MTDrawingCash();
            } else if (type.equals(MENU_STEP_TYPES[2])) {
                MTEngine = new MTCancel();
            } else if (type.equals(MENU_STEP_TYPES[3])) {
                MTEngine = new MoneyPayDrawingCash(ChosenMenuStep.Reserved);
            } else {
                panel.clearLink(TRY_AGAIN_MESSAGE,1);
            }
            if (MTEngine != null) {
                ret = MTEngine.DoYourJob();
                if (SendFinalMessage) {
                    // On success ctl.tran is stepped back for the message and restored afterwards,
                    // wrapping between 1 and 9999: a value of 1 becomes 9999 during the send and
                    // returns to 1 after it.
                    if (ret) ctl.tran = (ctl.tran == 1 ? 9999 : ctl.tran - 1);
                    SendFinalInformationMessage(ret);
                    if (ret) ctl.tran = (ctl.tran == 9999 ? 1 : ctl.tran + 1);
                }
            }
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
            panel.clearLink(TRY_AGAIN_MESSAGE,1);
        }
        return ret;
    }

    /**
     * Loops until an active step is chosen (true) or an exit key ends it (false). Main choice 1
     * maps to G and choice 3 to I. Choice 2 opens a submenu whose options 1 and 2 become list
     * positions 2 and 4, that is, types C and Y. Out-of-range choices and disabled steps redisplay
     * the menu.
     */
    private boolean TakeMenuStep() {
        final String methodName = "TakeMenuStep";
        boolean ret = false;
        try {
            LogMethodNameOnStart(methodName);
            SubMenuInformation smp = new SubMenuInformation();
            String[] mainMenuSteps = {"PARA GONDERME","PARA CEKME","PARA TRANSFER iPTAL"};
            String[] subMenuSteps = {"SMS REFERANS NO iLE PARA CEKME","MONEYPAY iLE PARA CEKME"};
            while (true) {
                int choose = MigEFT.DisplayAndChooseMenuScreen(MenuName,"SEÇiMiNiZ",mainMenuSteps);
                // Key codes 11 and 27 end the flow with EOT_MESSAGE.
                if (input.key == 11 || (input.key == 27)) {
                    panel.clearLink(EOT_MESSAGE,1);
                    break;
                }
                if (choose >= 1 && choose <= mainMenuSteps.length) {
                    if (choose == 2) {
                        choose = MigEFT.DisplayAndChooseMenuScreen(mainMenuSteps[1],"SEÇiMiNiZ",subMenuSteps);
                        if (input.key == 11 || (input.key == 27)) {
                            panel.clearLink(EOT_MESSAGE,1);
                            break;
                        }
                        if (choose == 1)
                            choose = 2;
                        else if (choose == 2)
                            choose = 4;
                        else
                            continue;
                    }
                    // choose is between 1 and 4 here, so choose minus one is a valid list
                    // position.
                    smp = (SubMenuInformation) MenuStepInformations.elementAt(choose-1);
                    ErrorLog("Secilen Menu Adimi : "+smp.Text+" / Secilen Islem Tipi : "+smp.Type);
                    if (smp.Active) {
                        ChosenMenuStep = smp;
                        ret = true;
                        break;
                    }
                    panel.clearLink("BU ADIMIN KULLANIMI\nPARAMETRiK OLARAK KAPATILMISTIR !",1);
                }
            }
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
            panel.clearLink(TRY_AGAIN_MESSAGE,1);
        }
        return ret;
    }

    /**
     * Returns true and shows a message when a void, catalog, slip or pending transaction-file
     * operation is under way, which stops Start.
     */
    private boolean DidAnyProcessStart() {
        final String methodName = "DidAnyProcessStart";
        boolean ret = false;
        LogMethodNameOnStart(methodName);
        if (tr_tra_void != 0 || tr_tra_catalog != 0 || tra.slip > 0 || !fpManager.CountTranFileProcessIsZero()) {
            panel.clearLink("iSLEM ORTASINDA GiRiS YAPILAMAZ !",1);
            ret = true;
        }
        LogMethodNameOnFinish(methodName);
        return ret;
    }

    /**
     * Parses a fixed-column record. Character 3 is the step type, a "1" at character 6 disables
     * the step, and columns 7 to 8 give IDCRecord. For G, columns 9 to 21 hold the commission
     * barcode and Reserved starts at 22; for other types Reserved starts at 9. Only the first
     * matching step is updated, and an unknown type changes nothing.
     */
    protected void SaveParameter(String line) {
        final String methodName = "SaveParameter";
        try {
            int rec = 0;
            try {
                // A missing, non-numeric or non-positive record number becomes 0; for example, "
                // 5" trims to 5.
                rec = Integer.parseInt(line.substring(7,9).trim());
                if (rec <= 0) rec = 0;
            } catch (Exception e) { }
            for (int i=0;i<MenuStepInformations.size();i++) {
                SubMenuInformation smp = (SubMenuInformation) MenuStepInformations.elementAt(i);
                String type = line.substring(3,4);
                if (smp.Type.equals(type)) {
                    // Active and IDCRecord are set before the later substrings, so a G line too
                    // short for its barcode keeps them, and the exception it throws is only
                    // logged.
                    smp.Active = !(line.substring(6,7).equals("1"));
                    smp.IDCRecord = rec;
                    if (type.equals("G")) {
                        smp.CommissionBarcode = line.substring(9,22).trim();
                        smp.Reserved = line.substring(22,line.length());
                        break;
                    }
                    smp.Reserved = line.substring(9,line.length());
                    break;
                }
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
    }

    /**
     * Replaces each configured commission barcode with the trimmed item number that scan_ean
     * resolves for it, so IsThisCommisionBarcode compares like with like. plu is reset afterwards
     * so the scan leaves no item behind.
     */
    protected void UpdateSpecialBarcodes() {
        final String methodName = "UpdateSpecialBarcodes";
        try {
            for (int i=0;i<MenuStepInformations.size();i++) {
                SubMenuInformation smp = (SubMenuInformation) MenuStepInformations.elementAt(i);
                if (smp.CommissionBarcode.length() > 0) {
                    input.reset(smp.CommissionBarcode);
                    plu = new Itemdata();
                    GdPrice.scan_ean();
                    smp.CommissionBarcode = plu.number.trim();
                    plu = new Itemdata();
                }
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
    }

    /**
     * Writes one log line per step, with its type, active flag, IDC record and commission barcode,
     * between two marker lines.
     */
    protected void LogProcessTypes() {
        ErrorLog("   --- Para Transferi Islem Bilgileri ---");
        for (int i=0;i<MenuStepInformations.size();i++) {
            SubMenuInformation smp = (SubMenuInformation) MenuStepInformations.elementAt(i);
            ErrorLog("Menu Ismi : "+leftFill(smp.Text,25,' ')+" // Tip : "+smp.Type+", Aktif mi : "+(smp.Active ? "EVET " : "HAYIR")+", IDC Kaydi : "+smp.IDCRecord+", Komisyon Barkodu : "+leftFill(smp.CommissionBarcode,13,' ')+".");
        }
        ErrorLog("   --- Para Transferi Islem Bilgileri ---");
    }

    /**
     * Compares the trimmed barcode with each step's stored barcode; exceptions are logged and give
     * false.
     */
    private boolean IsThisCommisionBarcode(String barcode) {
        final String methodName = "IsThisCommisionBarcode";
        try {
            for (int i=0;i<MenuStepInformations.size();i++) {
                SubMenuInformation smp = (SubMenuInformation) MenuStepInformations.elementAt(i);
                if (barcode.trim().equals(smp.CommissionBarcode))
                    return true;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
        return false;
    }

    /**
     * Builds a "~"-separated message from these parts: a tag of "MM", the step's type letter and
     * "F"; store info; "D" with 0 on success or 1 on failure; "Q" with the sequence number; "W"
     * with the identity-control state when above 0; and "Z" with IDCInfo on success. It is sent
     * over tcpio without waiting for a reply.
     */
    protected void SendFinalInformationMessage(boolean ret) {
        final String methodName = "SendFinalInformationMessage";
        try {
            LogMethodNameOnStart(methodName);
            final String prefix = "~";
            String tag = "MM"+MTEngine.TypeInfoOfLCSMessages[MTEngine.ChosenSubMenuStepIndex]+"F";
            String data = tag+prefix+MTEngine.CreateStoreInfoMessage()+"D"+prefix+(ret ? "0" : "1")+prefix+"Q"+prefix+MTEngine.GetSeqNumber(false)+prefix;
            // For example, a failure with IdentityControlSituation 0 ends in D~1~Q~<seq>~ with no
            // W or Z fields.
            data += (MTEngine.IdentityControlSituation > 0 ? "W"+prefix+MTEngine.IdentityControlSituation+prefix : "");
            if (ret) data += "Z"+prefix+IDCInfo+prefix;
            ErrorLog("[REQ] ["+tag+"] : "+data);
            tcpio.init(' ').push(data);
            tcpio.Send();
            ErrorLog("[RES] ["+tag+"] : Cevap Beklenmedi.");
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName,e);
        }
    }
    
    protected String CreateReferenceBarcode() {
        return CreateReferenceBarcode(false);
    }    
    
    /**
     * Concatenates the store number (4), register number (3), transaction number (4) and date (6),
     * as formatted by editNum and editKey. With decreaseTranNumber the transaction number is one
     * lower, with 1 wrapping to 9999, as in DoMenuStepProcess.
     */
    protected String CreateReferenceBarcode(boolean decreaseTranNumber) {
        int tranNo = decreaseTranNumber ? (ctl.tran == 1 ? 9999 : ctl.tran - 1) : ctl.tran;
        String refNo = editNum(ctl.sto_nbr,4)+editKey(ctl.reg_nbr,3)+editNum(tranNo,4)+editNum(ctl.date,6);
        return refNo;
    }
}
