/*
 * User summary of id, username and head; Modelarr builds one by parsing a JSON string with Gson.
 */
package com.rensarix.nativereflect.bean;

public class Info {
    public int id;
    public String username;
    public String head;

    public Info(int id, String username, String head) {
        this.id = id;
        this.username = username;
        this.head = head;
    }

}
