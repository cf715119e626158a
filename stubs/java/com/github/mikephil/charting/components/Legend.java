// Stand-in for MPAndroidChart (not served here): the legend holding what the app sets; draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public enum LegendOrientation {
        HORIZONTAL,
        VERTICAL
    }
}
