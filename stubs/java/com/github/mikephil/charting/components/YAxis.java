// Stand-in for MPAndroidChart (not served here): a y axis; holds its settings, draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
