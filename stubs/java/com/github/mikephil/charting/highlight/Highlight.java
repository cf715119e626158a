// Stand-in for MPAndroidChart (not served here): a highlighted value (type only; nothing is ever selected here).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
