// Stand-in for luckychart's ECGPointContainer (a renderer not served by any registry): the points of one
// waveform and how to draw them. Own code, only the members this project calls.
package com.seeker.luckychart.model.container;

import com.seeker.luckychart.model.ECGPointValue;

public class ECGPointContainer {
    private final ECGPointValue[] values;

    private ECGPointContainer(ECGPointValue[] values) {
        this.values = values == null ? new ECGPointValue[0] : values;
    }

    public static ECGPointContainer create(ECGPointValue[] values) {
        return new ECGPointContainer(values);
    }

    public ECGPointValue[] getValues() {
        return values;
    }

    /** The points here carry no R-peak or noise marks, so these draw nothing more. */
    public void setDrawRpeak(boolean drawRpeak) {
    }

    public void setDrawNoise(boolean drawNoise) {
    }
}
