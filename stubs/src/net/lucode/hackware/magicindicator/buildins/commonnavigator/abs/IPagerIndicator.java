// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator): own code, the mark under the
// selected title; the navigator gives it the titles' bounds and the selected position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageSelected(int position);
}
