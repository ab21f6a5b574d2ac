// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting): own code, what the chart reads from a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getColor();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
