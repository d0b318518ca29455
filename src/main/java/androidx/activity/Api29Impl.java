/*
 * Thin static wrappers over newer platform calls. They read per-technology cell signal strengths,
 * promote a service to the foreground, toggle system-bar contrast enforcement and record styleable
 * attribute data for CoordinatorLayout.
 */
package androidx.activity;

import akcl.dev.grm.R;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.List;

public abstract class Api29Impl {
    public static List getLteSignalStrengths(SignalStrength signalStrength) {
        // Returns only the LTE entries of the signal snapshot; the list is empty when there are
        // none.
        return signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
    }

    public static void startForegroundMediaPlayback(Service service, Notification notification) {
        // The three startForeground helpers differ only in the fixed notification id and the
        // foreground service type flag they pass to the platform.
        service.startForeground(1895825408, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    public static void disableStatusBarContrastEnforcement(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void saveCoordinatorLayoutAttributeData(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray) {
        // Records attribute data for view inspection, with coordinatorLayoutStyle as the default
        // style attribute and no default style resource.
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, R.attr.coordinatorLayoutStyle, 0);
    }

    public static List getCdmaSignalStrengths(SignalStrength signalStrength) {
        return signalStrength.getCellSignalStrengths(CellSignalStrengthCdma.class);
    }

    public static void startForegroundLocation(Service service, Notification notification) {
        service.startForeground(1879048193, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }

    public static void enableNavigationBarContrastEnforcement(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }

    public static List getWcdmaSignalStrengths(SignalStrength signalStrength) {
        return signalStrength.getCellSignalStrengths(CellSignalStrengthWcdma.class);
    }

    public static void startForegroundMicrophone(Service service, Notification notification) {
        service.startForeground(1879048192, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
