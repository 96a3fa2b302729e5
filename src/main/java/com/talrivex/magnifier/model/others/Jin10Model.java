/*
 * Holds one entry as two public strings, its time and its content.
 */
package com.talrivex.magnifier.model.others;

import java.util.ArrayList;
import java.util.List;

public class Jin10Model {
    public String time;
    public String content;

    public static List<Jin10Model> toList(String strData){
        return new ArrayList<>();
    }
}
