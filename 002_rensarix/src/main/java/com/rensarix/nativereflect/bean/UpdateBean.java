/*
 * Holder for one build output entry: apk details, path, output type and properties. The string
 * forms join fields directly with no separators.
 */
package com.rensarix.nativereflect.bean;

public class UpdateBean {

    public ApkInfo apkData;
    public String path;

    public OutputType outputType;
    public Properties properties;
    /**
     * Concatenates path, apkData and outputType; throws NullPointerException if apkData or
     * outputType is null, while a null path prints as "null".
     */
    @Override
    public String toString() {
        return path+apkData.toString()+outputType.toString();
    }

    public static class OutputType {
        public String type;

        @Override
        public String toString() {
            return type;
        }
    }

    public static class ApkInfo {
        public boolean enabled;
        public String fullName;
        public String baseName;
        public String outputFile;
        public String type;
        public long versionCode;

        public String versionName;

        /**
         * Example: type "APK", versionCode 3 and versionName "1.2" make the result begin
         * "APK31.2", so the pieces cannot be split apart again.
         */
        @Override
        public String toString() {
            return type + versionCode + versionName+enabled+outputFile+fullName+baseName;
        }
    }
    public static class Properties{
        public String msg;
    }

}
