// Stand-in for MPAndroidChart, which no registry here serves: the slices of a pie and their colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = new int[0];

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** Slice i takes colour i, repeating when there are fewer colours than slices. */
    public int getColor(int index) {
        return colors.length == 0 ? 0xFF000000 : colors[index % colors.length];
    }

    /** No values are drawn by this stand-in. */
    public void setDrawValues(boolean enabled) {
    }
}
