// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting): own code, the horizontal axis' settings.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /** The stand-in draws the labels at the bottom only. */
    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
    }
}
