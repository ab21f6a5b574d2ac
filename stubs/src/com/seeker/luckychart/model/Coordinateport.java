// Stand-in for luckychart's Coordinateport (a renderer not served by any registry): a rectangle in chart
// coordinates (x = point index, y = value). Own code, only the members this project calls.
package com.seeker.luckychart.model;

public class Coordinateport {
    public float left, top, right, bottom;

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }
}
