/*
 * Point record with ids, a label, start coordinates and two timing values, with coordinates and
 * timings kept as strings.
 */
package com.rensarix.nativereflect.bean;

public class PointModelArr {
    public int id;
    public int tid;
    public String label;
    public String startX;
    public String startY;
    public String timeContinue;
    public String timeInterval;
    public int pid;
    public String pubdate;
}
