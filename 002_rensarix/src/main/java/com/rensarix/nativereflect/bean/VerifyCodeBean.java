/*
 * Response holder with an int status, a message, and a data object carrying an int code.
 */
package com.rensarix.nativereflect.bean;

public class VerifyCodeBean {

    public int status;
    public String msg;
    public Data data;

    public static class Data {
        public int code;
    }
}
