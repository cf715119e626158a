// Stand-in for MPAndroidChart (not served here): the x axis; holds its settings, draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
