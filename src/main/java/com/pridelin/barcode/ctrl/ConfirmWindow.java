package com.pridelin.barcode.ctrl;

/**
 * Holds the button callback of the confirm popups (UpdatePop).
 */
public class ConfirmWindow {

    public interface OnBtnClick {
        void onConfirmClick();

        void onCancelClick();
    }
}
