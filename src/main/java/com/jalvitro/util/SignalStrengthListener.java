/*
 * Register it with the telephony service to get signal-strength events. Each change writes one
 * info line with the package name and the level from getLevel, which runs from 0 to 4.
 */
package com.jalvitro.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.jalvitro.utils.LogUtils;

/**
 * Logs the mobile signal level while network diagnostics are on.
 */
public class SignalStrengthListener extends PhoneStateListener {
    private final Context context;

    public SignalStrengthListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        LogUtils.logInfo(getClass(), context.getPackageName() + " 信号强度等级=" + signalStrength.getLevel());
    }
}
