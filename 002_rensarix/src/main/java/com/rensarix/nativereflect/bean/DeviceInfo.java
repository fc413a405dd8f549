/*
 * Mutable record of a device's name, firmware version and battery level. init puts all three back
 * to the same empty-string and zero defaults the fields start with. The two string setters return
 * this so calls can be chained, while setBatteryLevel returns nothing.
 */
package com.rensarix.nativereflect.bean;

public class DeviceInfo {
    private String deviceName = "";
    private String firmwareVersion = "";
    private int batteryLevel = 0;//电量

    public void init() {
        deviceName = "";
        firmwareVersion = "";
        batteryLevel = 0;
    }

    public DeviceInfo setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public DeviceInfo setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    public int getBatteryLevel() {
        return batteryLevel;
    }
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
