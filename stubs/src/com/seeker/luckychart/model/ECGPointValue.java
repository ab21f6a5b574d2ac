// Stand-in for luckychart's ECGPointValue (a renderer not served by any registry): one sample of the
// waveform. Own code, only the members this project calls.
package com.seeker.luckychart.model;

public class ECGPointValue {
    private float coorY;

    public float getCoorY() {
        return coorY;
    }

    public void setCoorY(float coorY) {
        this.coorY = coorY;
    }
}
