/*
 * Base step: subclasses supply a boolean mainProcess and clearFields.
 */
package com.talmeno.asr;

abstract class ChosenCashOutflowStep extends Basis {

    abstract boolean mainProcess();

    abstract void clearFields();

    String IDC_FINISH_TAG = "MLP ";
}
