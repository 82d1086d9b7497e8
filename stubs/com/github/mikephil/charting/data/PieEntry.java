// Stand-in for MPAndroidChart, which no registry here serves: one slice value of a pie.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;

    public PieEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
