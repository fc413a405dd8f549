/*
 * Plain field holder for one category entry: id, title and link scheme.
 */
package com.rensarix.nativereflect.bean;

public class Classify {
    public int id;
    public String title;
    public String urlScheme;
}
