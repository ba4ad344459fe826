/*
 * Caches the fiscal application version read from the fiscal printer manager and uses it to decide
 * whether EFT amounts need the printer's permission. checkVersionInfo must run first. Until it
 * succeeds the cached version is empty, so compareVersion fails to parse it and returns false, and
 * controlProcess then allows every amount.
 */
package com.talmeno.asr;

class ApplicationInfo {
    private static String appVersion = "";
    static final String MIN_VER_REQUIRED = "1.8.25";

    protected static void checkVersionInfo() {
        try {
            OKCFiscalPrinter.AppVersionInfo avi = null;
            if (Struc.fpManager != null) avi = Struc.fpManager.GetAppVersions();
            if (avi != null && avi.isParsedCorrectly) setVersionInfo(avi.FiscalApp.getValue());
        } catch (Exception e) {
            LogManager.ErrorLog("setVersionInfo() Error!");
            LogManager.ErrorLog(e);
        }
    }

    private static void setVersionInfo(String version) {
        appVersion = version;
    }

    public static String getVersionInfo() {
        return appVersion;
    }

    public static void loggerVersion() {
        LogManager.ErrorLog(appVersion);
    }

    /**
     * Returns true when the cached version is at or above compareTo, comparing the three
     * dot-separated numbers in order. For example, cached 1.8.30 against 1.8.25 ties on 1 and 8,
     * and then 30 >= 25 gives true, while 1.7.99 fails at 7 < 8. Fewer than three parts or
     * non-numeric text throws, which is logged and yields false.
     */
    public static boolean compareVersion(String compareTo) {
        try {
            String version = getVersionInfo();

            final int c_num1 = Integer.parseInt(compareTo.split("\\.")[0]);
            final int c_num2 = Integer.parseInt(compareTo.split("\\.")[1]);
            final int c_num3 = Integer.parseInt(compareTo.split("\\.")[2]);

            final int num1 = Integer.parseInt(version.split("\\.")[0]);
            final int num2 = Integer.parseInt(version.split("\\.")[1]);
            final int num3 = Integer.parseInt(version.split("\\.")[2].trim());

            if (num1 > c_num1 || (num1 == c_num1 && num2 > c_num2) || (num1 == c_num1 && num2 == c_num2 && num3 >= c_num3))
                return true;

            return false;
        } catch (Exception e) {
            LogManager.ErrorLog("compareVersion() Error!");
            LogManager.ErrorLog(e);
            return false;
        }

    }


    /**
     * The printer is asked only when the version meets MIN_VER_REQUIRED, and it is given the
     * absolute amount so a negative amount is checked by its size. Any non-zero reply denies the
     * process.
     */
    public static boolean controlProcess(final long amount) {
        boolean answer = true;
        if (compareVersion(MIN_VER_REQUIRED) && Struc.fpManager.eftPermission(Math.abs(amount)) != 0)
            answer = false;
        return answer;
    }
}
