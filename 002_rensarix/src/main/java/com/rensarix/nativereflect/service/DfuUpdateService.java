/*
 * Runs firmware updates through the Nordic DFU library's base service. Tapping its progress
 * notification opens DfuNotificationActivity.
 */
package com.rensarix.nativereflect.service;

import android.app.Activity;

import com.rensarix.nativereflect.activity.DfuNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service that flashes the controller firmware; its notification opens the DFU screen.
 */
public class DfuUpdateService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuNotificationActivity.class;
    }
}
