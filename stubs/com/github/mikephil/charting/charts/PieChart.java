// Stand-in for MPAndroidChart, which no registry here serves: a View that draws its slices plainly as
// arcs in proportion to their values, with a hole of holeRadius percent in the hole colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private float holeRadius = 50f;
    private int holeColor = 0xFFFFFFFF;
    private float maxAngle = 360f;

    public PieChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    /** Clamped to 360, as in the library. */
    public void setMaxAngle(float maxAngle) {
        this.maxAngle = Math.min(maxAngle, 360f);
    }

    /** Slices are always drawn as shares of the total here. */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /**
     * Returns null in this stub, unlike MPAndroidChart, whose chart always hands out its own
     * Description object that callers can set text on.
     */
    public Description getDescription() {
        return null;
    }

    public void setDescription(Description description) {
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, which handles no touch at all; in MPAndroidChart this turns the
     * chart's touch gestures, such as spinning the pie, on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        final PieDataSet dataSet = data.getDataSet();
        final List<PieEntry> entries = dataSet.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (total <= 0f) {
            return;
        }
        final float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        float start = -90f;
        for (int i = 0; i < entries.size(); i++) {
            final float sweep = entries.get(i).getValue() / total * maxAngle;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(holeColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2f * holeRadius / 100f, paint);
    }
}
