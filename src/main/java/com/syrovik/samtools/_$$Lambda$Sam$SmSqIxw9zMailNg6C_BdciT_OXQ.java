package com.syrovik.samtools;

import android.os.Handler;

import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.SamCloud.DeviceManager;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Adapts the registered-devices callback. It forwards the result, together with every value
 * captured at construction, to Sam._lambda$null$9.
 */
public final class _$$Lambda$Sam$SmSqIxw9zMailNg6C_BdciT_OXQ implements DeviceManager.Listeners.GetRegisteredDevice {
    private final ThreadPoolExecutor executor;
    private final ArrayList list;
    private final SamError[] errors;
    private final  Boolean[] booleans;
    private final Boolean[] otherBooleans;
    private final Handler handler;
    private final SamWebSocket.Listeners.GetAllDevices getAllDevicesListener;
    private final ArrayList otherList;
    private final boolean flag;
    private final SamError[] otherErrors;

    /**
     * The arrays and lists are stored by reference, not copied. Changes made to them through the
     * forwarded call are seen by every other holder of the same objects.
     */
    public _$$Lambda$Sam$SmSqIxw9zMailNg6C_BdciT_OXQ(ThreadPoolExecutor executor, ArrayList list, SamError[] errors, Boolean[] booleans, Boolean[] booleans2, Handler handler, SamWebSocket.Listeners.GetAllDevices getAllDevicesListener, ArrayList list2, boolean flag, SamError[] otherErrors) {
        this.executor = executor;
        this.list = list;
        this.errors = errors;
        this.booleans = booleans;
        this.otherBooleans = booleans2;
        this.handler = handler;
        this.getAllDevicesListener = getAllDevicesListener;
        this.otherList = list2;
        this.flag = flag;
        this.otherErrors = otherErrors;
    }

    @Override
    public final void onRegisteredDevicesFetched(boolean z, List list, SamError samError) {
        // Argument order must match Sam._lambda$null$9 exactly. The captured values come first,
        // then the callback's z, list and samError.
        Sam._lambda$null$9(this.executor, this.list, this.errors, this.booleans, this.otherBooleans, this.handler, this.getAllDevicesListener, this.otherList, this.flag, this.otherErrors, z, list, samError);
    }
}
