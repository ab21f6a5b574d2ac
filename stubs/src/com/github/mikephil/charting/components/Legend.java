// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting): own code. The stand-in chart always draws
// the legend in one row at the top right, a square per data set, so only the text size is kept.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm { SQUARE }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { HORIZONTAL }

    private float textSize = 10f;

    public void setForm(LegendForm form) {
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    /** The text size in dp. */
    public float getTextSize() {
        return textSize;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }
}
