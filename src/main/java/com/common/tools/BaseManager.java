package com.common.tools;

import java.util.Observable;

/**
 * Tells observers (the splash screen) whether the privacy policy was accepted.
 */
public class BaseManager extends Observable {

    private static BaseManager mInstance;

    public static synchronized BaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseManager();
        }
        return mInstance;
    }

    public void notifyPrivacyPolicy(boolean isAllow) {
        setChanged();
        notifyObservers(isAllow);
    }
}
