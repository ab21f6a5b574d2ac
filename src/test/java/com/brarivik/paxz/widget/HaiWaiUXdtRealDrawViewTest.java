package com.brarivik.paxz.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The recorder packet parser: 'S', length, type, data, 'P'. */
@RunWith(RobolectricTestRunner.class)
public class HaiWaiUXdtRealDrawViewTest {

    /** Records the packets the parser hands on. */
    static class Probe extends HaiWaiUXdtRealDrawView {
        final List<byte[]> waves = new ArrayList<>();
        int stats = 0;

        Probe() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void dataOperator50(byte[] bs) {
            waves.add(bs);
        }

        @Override
        public void dataStatist(byte[] temp) {
            stats++;
        }
    }

    static byte[] wave(int seed) {
        byte[] p = new byte[36];
        p[0] = 'S';
        p[1] = 32;
        for (int i = 0; i < 32; i++) {
            // data bytes include 'S' (83) and 'P' (80), which inside a packet are plain samples
            p[3 + i] = (byte) (seed + 70 + i);
        }
        p[35] = 'P';
        return p;
    }

    @Test
    public void packetSplitAcrossReadsIsJoined() throws Exception {
        Probe v = new Probe();
        byte[] p = wave(0);
        v.updateXdtByteArr(Arrays.copyOfRange(p, 0, 10));
        assertEquals(0, v.waves.size());
        v.updateXdtByteArr(Arrays.copyOfRange(p, 10, 36));
        v.updateXdtByteArr(new byte[]{'S', 2, 5, 1, 1, 'P'});
        assertEquals(1, v.waves.size());
        assertArrayEquals(Arrays.copyOfRange(p, 2, 35), v.waves.get(0));
        assertEquals(1, v.stats);
        assertEquals(42, v.getXdtByteArr().length);
    }

    @Test
    public void packetWithBadLengthIsDropped() throws Exception {
        Probe v = new Probe();
        // length 2 but three bytes before 'P': dropped, and the next packet still parses
        v.updateXdtByteArr(new byte[]{'S', 2, 5, 1, 1, 1, 'P'});
        v.updateXdtByteArr(wave(3));
        assertEquals(0, v.stats);
        assertEquals(1, v.waves.size());
        assertArrayEquals(Arrays.copyOfRange(wave(3), 2, 35), v.waves.get(0));
        // a waveform packet of the wrong size is not drawn
        v.updateXdtByteArr(new byte[]{'S', 3, 0, 1, 2, 3, 'P'});
        assertEquals(1, v.waves.size());
        // a length past the 67-byte buffer drops the packet, and the next one still parses
        byte[] tooLong = new byte[72];
        Arrays.fill(tooLong, (byte) 1);
        tooLong[0] = 'S';
        tooLong[1] = 100;
        v.updateXdtByteArr(tooLong);
        v.updateXdtByteArr(wave(5));
        assertEquals(2, v.waves.size());
    }

    @Test
    public void sameEnergyGivesTheSameRMarksEveryTime() {
        // a peak below the first block's: whether it is marked depends only on the threshold's decay
        float[] energy = new float[1280];
        energy[50] = 100;
        energy[700] = 78;
        int[] first = HaiWaiUXdtRealDrawView.QRS(energy, 1280);
        assertEquals(1, first[700]);
        for (int run = 0; run < 20; run++) {
            assertArrayEquals(first, HaiWaiUXdtRealDrawView.QRS(energy, 1280));
        }
    }
}
