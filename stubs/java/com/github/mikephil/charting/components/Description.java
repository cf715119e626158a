// Stand-in for MPAndroidChart (not served here): the chart description component; holds its settings, draws nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
