// Stand-in of AigeStudio DatePicker's DPMode (cn.aigestudio.datepicker), own code written from the app's callers.
package cn.aigestudio.datepicker.cons;

/** How days are picked: SINGLE reports one tapped day. */
public enum DPMode {
    SINGLE
}
