// Stand-in for luckychart's ECGPointContainer (a renderer not served by any registry): the points of one
// waveform and how to draw them. Own code, only the members this project calls.
package com.seeker.luckychart.model.container;

import com.seeker.luckychart.model.ECGPointValue;

public class ECGPointContainer {
    private final ECGPointValue[] values;
    private boolean drawRpeak, drawNoise;

    private ECGPointContainer(ECGPointValue[] values) {
        this.values = values == null ? new ECGPointValue[0] : values;
    }

    public static ECGPointContainer create(ECGPointValue[] values) {
        return new ECGPointContainer(values);
    }

    public ECGPointValue[] getValues() {
        return values;
    }

    public boolean isDrawRpeak() {
        return drawRpeak;
    }

    public void setDrawRpeak(boolean drawRpeak) {
        this.drawRpeak = drawRpeak;
    }

    public boolean isDrawNoise() {
        return drawNoise;
    }

    public void setDrawNoise(boolean drawNoise) {
        this.drawNoise = drawNoise;
    }
}
