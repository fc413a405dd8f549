/*
 * Holds constants only. The three touch-service UUIDs differ only in the group after the prefix:
 * 0001 is the service, 0002 the data and 0003 the config. The standard entries give access to
 * battery level, firmware revision and model number, and the CCCD is written to turn on
 * notifications of a characteristic.
 */
package com.rensarix.sdk.util;

import java.util.UUID;

/**
 * GATT UUIDs of the controller. Battery, device information and the CCCD are the Bluetooth SIG
 * values; the touch service and its characteristics are the controller's own.
 */
public class HSUUID {
    public static final UUID s_TOUCH_SERVICE = UUID.fromString("36360001-5503-4910-83f7-9baf8615072e");
    /**
     * Notifies 20-byte touch packets (five points of four bytes).
     */
    public static final UUID s_TOUCH_DATA = UUID.fromString("36360002-5503-4910-83f7-9baf8615072e");
    /**
     * Key configuration characteristic (written and notified) inside s_TOUCH_SERVICE. The device
     * also reports its mode on it (0xfc, mode).
     */
    public static final UUID s_CJZC_CONFIG = UUID.fromString("36360003-5503-4910-83f7-9baf8615072e");

    public static final UUID s_Battery_Service = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Battery Level characteristic: one byte holding a percentage from 0 to 100.
     */
    public static final UUID s_Battery_Level = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public static final UUID s_Device_Service = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Firmware Revision String characteristic, read as text.
     */
    public static final UUID s_Device_Firmware_version = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Model Number String of the Device Information service.
     */
    public static final UUID s_Device_Name = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    /**
     * Client Characteristic Configuration Descriptor; notifications of s_TOUCH_DATA or
     * s_CJZC_CONFIG arrive only after it is written on that characteristic.
     */
    public static final UUID s_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
