package com.rensarix.nativereflect.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.sdk.util.HSUUID;

/**
 * Asks the connected devices for their battery level. The answer arrives in
 * DeviceConnectReceiveImpl.onCharacteristicRead, which goes on to the firmware version and the
 * device name.
 */
public class ReadBatteryHandlerService extends Service {

    public static void startReadBattery(Context context) {
        context.startService(new Intent(context, ReadBatteryHandlerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyApplication.getApplication().getmSdkManager().isConnect()) {
            MyApplication.getApplication().readCharacteristicDelay(HSUUID.s_Battery_Service, HSUUID.s_Battery_Level);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
