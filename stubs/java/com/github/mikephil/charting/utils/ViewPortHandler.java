// Stand-in for MPAndroidChart (not served here): the chart view port type (passed to value formatters).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
