/*
 * Rounds a double to four decimals with DecimalFormat, parses that text back as a float, and
 * prints both values.
 */
package com.rensarix.nativereflect;

import java.text.DecimalFormat;

public class Test2 {
    public static void main(String[] args) {

        double xAxis = 1.0009267330169678d;
        DecimalFormat df =new DecimalFormat("0.0000");
        String a =df.format(xAxis);
        float xf =  Float.valueOf(a);
        System.out.print(a+"  "+xf);
    }
}
