// Stand-in for MPAndroidChart, which no registry here serves: a chart description this stand-in never draws.
package com.github.mikephil.charting.components;

public class Description {
}
