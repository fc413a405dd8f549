package com.rensarix.nativereflect.bean;

public class LocalPressConfigBean {
    public String configName;
    public String model;
    public String packageName;
    public String pressArray;
    public String screenPixel;
    public long tempstemp = System.currentTimeMillis();

    public String getConfigName() {
        return configName;
    }

    public String getModel() {
        return model;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPressArray() {
        return pressArray;
    }

    public String getScreenPixel() {
        return screenPixel;
    }

    public long getTempstemp() {
        return tempstemp;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPressArray(String pressArray) {
        this.pressArray = pressArray;
    }

    public void setScreenPixel(String screenPixel) {
        this.screenPixel = screenPixel;
    }

    public void setTempstemp(long tempstemp) {
        this.tempstemp = tempstemp;
    }
}
