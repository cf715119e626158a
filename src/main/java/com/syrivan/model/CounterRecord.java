package com.syrivan.model;

/**
 * One notification of the help centre list. minValue is the notification id, maxValue the user
 * id, stepCount how far it has been handled (the server's "view", 0 to 3), timestamp the creation
 * time in Unix seconds and label the notification's "data" object as JSON text.
 */
public class CounterRecord {

    public int minValue = 0;
    public int maxValue = 0;
    public int stepCount = 0;
    public Long timestamp = 0L;
    public String label = "";
}
