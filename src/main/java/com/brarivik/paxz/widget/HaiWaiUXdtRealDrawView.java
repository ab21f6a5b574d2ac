/*
 * Shows a live ECG trace on a grid and estimates heart rate from bytes fed in by a Bluetooth
 * connection. updateXdtByteArr stores each chunk, takes the bytes not yet parsed and runs them
 * through a byte-by-byte state machine that frames packets as 'S', a length byte, a body and 'P'.
 * A 33-byte body starting with 0 becomes filtered, pixel-scaled samples written into a 1280-slot
 * ring (xdtList2, with index2 as the next write slot), followed by a redraw. A 3-byte body
 * starting with 5 runs R-wave detection over the full ring and reports the rate to the listener.
 * Parser state and the ring persist across calls, so a chunk may split a packet anywhere.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brarivik.paxz.bluetooth.BluetoothTools;
import com.brarivik.paxz.tools.BPreprocessor;
import com.brarivik.paxz.tools.ECGBaseLine;
import com.brarivik.paxz.tools.LogUtil;
import com.brarivik.paxz.tools.ToolsContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HaiWaiUXdtRealDrawView extends View {

    private String TAG = HaiWaiUXdtRealDrawView.class.getSimpleName();

    /**
     * Bytes received since the last startMeasure, merged by BluetoothTools.combineByte; null until
     * the first chunk.
     */
    private byte[] xdtByteArr = null;

    /**
     * 当前复制到 哪个位置
     */
    private int copyStartPos = 0;

    private int copyLen = 1024 + 50;

    private List<Double> hr_list = new ArrayList<Double>();
    /**
     * Last rate from dataStatist; it always holds a whole number, so getAvgXlResult's rounding up
     * leaves it unchanged.
     */
    double avgXlResult;

    private String wearMode;

    /**
     * Fired from dataStatist on whatever thread called updateXdtByteArr with the type-5 packet.
     */
    public static interface UpdateAvgXlListener {
        public void updateAvgXl(int avg_xl);
    }

    // 当前平均心率监听器(用于更新UI)
    private UpdateAvgXlListener updateAvgXlListener = null;

    public HaiWaiUXdtRealDrawView(Context context) {
        this(context, null);
    }

    public HaiWaiUXdtRealDrawView(Context context, AttributeSet attr) {
        super(context, attr);
        // Sets YScale, which both the grid and the sample scaling depend on, before any data can
        // arrive.
        initSubV();
    }

    /**
     * 从缓存数组中 拷贝所有的 字节 并更新 copyStartPos;
     */
    public byte[] copyBlueBtyes() throws InterruptedException {
        // Returns everything from copyStartPos to the end and moves copyStartPos there, so each
        // byte is handed out once; an empty array comes back when nothing new arrived, and null
        // before the first chunk.
        if (xdtByteArr != null) {
            int len = xdtByteArr.length - copyStartPos;
            byte[] temp = new byte[len];
            System.arraycopy(xdtByteArr, copyStartPos, temp, 0, len);
            copyStartPos = copyStartPos + len;
            return temp;
        } else {
            return null;
        }
    }

    /**
     * 更新 不断从 蓝牙连接 得到的 字节
     */
    public void updateXdtByteArr(byte[] bs) throws InterruptedException {
        // Only clearXdtData resets this array and copyStartPos.
        xdtByteArr = BluetoothTools.combineByte(xdtByteArr, bs);
        Log.i("xdtByteArr", "" + bs.length);
        byte[] unProcessedByte = copyBlueBtyes();
        if (unProcessedByte != null) {
            getParaProtocol(unProcessedByte);
        }
    }

    /**
     * Pixel size of one grid cell, from 5.2 dp; dataOperator50 also multiplies samples by it so
     * amplitude follows the grid.
     */
    private int YScale;

    /**
     * This holds the type byte plus up to 66 more. If the length byte is larger, put throws, and
     * the packet is dropped below.
     */
    private ByteBuffer packetData = ByteBuffer.allocate(67);
    /**
     * Parser state: 0 waits for 'S', 1 expects the length byte, 2 collects the body until 'P'.
     */
    private int isPacketStart = 0;
    /**
     * Body bytes after the type byte; a body is complete at packetLength + 1 bytes, so a 33-byte
     * data packet carries length 32.
     */
    private int packetLength = 0;

    private ByteBuffer ecgMarkData = ByteBuffer.allocate(65000);
    private ByteBuffer MarkData = ByteBuffer.allocate(65000);
    private ByteBuffer DvData = ByteBuffer.allocate(65000);
    /**
     * Latest R-mark array from dataStatist, one entry per ring slot.
     */
    private int[] qrs = new int[1280];

    private Date measureStartTime = null;
    private Date measureEndTime = null;

    private Paint bgLineP = new Paint();

    private Paint bg2LineP = new Paint();

    private Paint xdtLineP = new Paint();

    private Paint xdtLineP2 = new Paint();

    private Paint xdtCricleP = new Paint();

    /**
     * Ring capacity, the number of x positions across the view width, and the ring size
     * dataStatist waits for.
     */
    private int maxDataSize = 1280;

    public static final float XDT_INIT_VAL = 8.1f;

    /**
     * Pixel-scaled samples; grows to maxDataSize, then is overwritten in place as a ring.
     */
    private List<Double> xdtList2 = new ArrayList<>();
    private int index = 0;
    /**
     * Once the ring is full this is the oldest sample; it stays in 1..maxDataSize after the first
     * sample and drops to 0 only just before a write.
     */
    private int index2 = 0;
    private int backgroundHeight = 0;
    private float xPerWidth;

    /**
     * 解析数据包：'S'(83) 开头，下一字节为包长，'P'(80) 结尾
     */
    private void getParaProtocol(byte[] bs) {
        for (int i = 0; i < bs.length; i++) {
            // An 'S' only starts a packet while idle; inside a body it is stored as data. Any
            // other byte while idle falls through every branch and is ignored, so bytes between
            // packets are skipped.
            if (bs[i] == 83 && isPacketStart == 0) {
                isPacketStart = 1;
                ((Buffer) packetData).clear();
            } else if (packetData.position() > packetLength + 1) {
                // 包长度越界，丢弃当前包
                dropPacket();
            } else if (isPacketStart == 1) {
                isPacketStart = 2;
                // Java bytes are signed, so a length above 127 arrives negative; such a value ends
                // in a drop or an empty packet and never reaches a handler.
                packetLength = bs[i];
            } else if (bs[i] == 80 && isPacketStart == 2 && packetData.position() == packetLength + 1) {
                packetLength = 0;
                isPacketStart = 0;
                byte[] packet = new byte[packetData.position()];
                ((Buffer) packetData).flip();
                packetData.get(packet);
                ((Buffer) packetData).clear();
                // Example: 'S', 32, 33 body bytes starting with 0, 'P' goes to dataOperator50;
                // 'S', 2, 5, x, y, 'P' goes to dataStatist; other bodies are discarded.
                if (packet.length == 33 && packet[0] == 0) {
                    dataOperator50(packet);
                } else if (packet.length == 3 && packet[0] == 5) {
                    dataStatist(packet);
                }
            } else if (isPacketStart == 2) {
                try {
                    packetData.put(bs[i]);
                } catch (Exception e) {
                    // 包长度超出缓冲区，丢弃当前包
                    dropPacket();
                }
            }
        }
    }

    /** Ends the open packet without handling it; the parser waits for the next 'S'. */
    private void dropPacket() {
        isPacketStart = 0;
        packetLength = 0;
        ((Buffer) packetData).clear();
    }

    public void dataOperator50(byte[] bs) {
        List<Double> list = ECGBaseLine.operatorNew(BPreprocessor.obtainMvArrByAdc(bs));
        // Baseline processing may yield null, in which case nothing is stored or redrawn.
        if (list == null) {
            return;
        }
        // Example: with YScale 16 px the factor is 208, so a filtered value of 0.5 becomes 104 px
        // above the centre line.
        float scale = YScale * 2.6f * 5.0f;
        double[] filtered = BluetoothTools.obtainFilterXdtDataBandPass(list);
        for (int i = 0; i < filtered.length; i++) {
            filtered[i] = filtered[i] * scale;
        }
        // 循环写入显示缓冲区
        for (int i = 0; i < filtered.length; i++) {
            // While filling, index2 equals the list size; after 1280 entries the next sample
            // resets index2 to 0 and overwrites slot 0, the oldest.
            if (xdtList2.size() < maxDataSize) {
                xdtList2.add(filtered[i]);
            } else {
                if (index2 == maxDataSize) {
                    index2 = 0;
                }
                xdtList2.set(index2, filtered[i]);
            }
            index2++;
        }
        // invalidate, unlike postInvalidate in clearXdtData, must be called on the UI thread.
        invalidate();
    }

    private void initSubV() {
        YScale = ToolsContext.dip2px(getContext(), 5.2f);
        // 背景线条
        bgLineP.setStyle(Paint.Style.FILL_AND_STROKE);
        bgLineP.setAntiAlias(true);
        bgLineP.setColor(Color.parseColor("#626F86"));
        bgLineP.setStrokeWidth(1);
        bg2LineP.setStyle(Paint.Style.FILL_AND_STROKE);
        bg2LineP.setAntiAlias(true);
        bg2LineP.setColor(Color.parseColor("#CCCCCC"));
        bg2LineP.setStrokeWidth(1);
        // 表格数据曲线
        xdtLineP.setColor(Color.parseColor("#FF0000"));
        xdtLineP.setStrokeWidth(4);
        xdtLineP2.setColor(Color.parseColor("#67738A"));
        xdtLineP2.setStrokeWidth(4);
        // 心电采集数据点
        xdtCricleP.setColor(Color.parseColor("#ff0000"));
        xdtCricleP.setStrokeWidth(4);

    }

    /**
     * For each i, subtracts one fifth of the sum of samples i-4..i from sample i-3, wrapping
     * negative indices by len; at i=0 with len 1280 it uses sample 1277 and samples 0, 1279, 1278,
     * 1277, 1276. list must hold len values.
     */
    public static float[] highPass(List<Double> list, int len) {
        float[] testList = new float[len];

        float delta = 1.0f / 5;
        for (int i = 0; i < list.size(); i++) {
            int j = i - 3;
            if (j < 0) {
                j += len;
            }

            float a = list.get(j).floatValue();
            float b = 0f;
            for (int k = i; k > i - 5; k--) {
                int l = i - (i - k);

                if (l < 0) {
                    l += len;
                }
                b += list.get(l);
            }
            float sub = a - delta * b;
            testList[i] = sub;
        }
        return testList;
    }

    /**
     * Each output is the sum of squares of 30 inputs starting at i, wrapping past the end to index
     * 0; at i=1260 of 1280 it sums 1260..1279 and 0..9. QRS thresholds this energy.
     */
    public static float[] lowPass(float[] testList, int len) {
        float[] testList2 = new float[len];
        for (int i = 0; i < testList.length; i++) {
            //5 = (60)*5/1000
            //30 = (300)*5/1000
            float b = 0f;
            if (i + 30 < testList.length) {
                for (int j = i; j < i + 30; j++) {
                    b += testList[j] * testList[j];
                }
            } else if (i + 30 >= testList.length) {
                int m = (i + 30) - testList.length;
                for (int j = i; j < testList.length; j++) {
                    b += testList[j] * testList[j];
                }
                for (int j = 0; j < m; j++) {
                    b += testList[j] * testList[j];
                }
            }
            testList2[i] = b;
        }
        return testList2;
    }

    /**
     * 按自适应阈值检测 R 波位置，结果数组中为 1 的位置即 R 波
     */
    public static int[] QRS(float[] testList2, int len) {
        Log.e("计算QRS","lowPass长度："+testList2.length+" QRS长度："+len);
        int[] qrs = new int[len];
        double qrs_i = 0;
        double n_spki = 0;
        double n_npki = 0;

        // The initial threshold is the largest of the first 200 values, so the input must hold at
        // least 200.
        for (int i = 0; i < 200; i++) {
            if (testList2[i] > qrs_i) {
                qrs_i = testList2[i];
            }
        }
        // In each block of 128, only the first value above the threshold is marked; the threshold
        // then moves toward 0.009625 times the block maximum. Example: threshold 1000 and block
        // maximum 1000 give 9.625 + 945 = 954.625.
        for (int cAll = 0; cAll < testList2.length; ) {
            int cMaxIdx = cAll + 128;
            if (cMaxIdx > testList2.length) {
                cMaxIdx = testList2.length;
            }
            float cMax = 0;
            int cMaxSub = cAll;
            for (; cAll < cMaxIdx; cAll++) {
                if (testList2[cAll] > cMax) {
                    cMax = testList2[cAll];
                }
            }
            boolean rFlag = false;
            for (; cMaxSub < cMaxIdx; cMaxSub++) {
                if (testList2[cMaxSub] > qrs_i && !rFlag) {
                    qrs[cMaxSub] = 1;
                    rFlag = true;
                } else {
                    qrs[cMaxSub] = 0;
                }
            }
            // Fixed weights, so the same input always gives the same R marks and rate.
            n_spki = 0.175;
            n_npki = 0.055;
            qrs_i = n_spki * n_npki * cMax + (1 - n_npki) * qrs_i;
        }
        //qrs 最终
        int tmaxidx = 0;
        // Each mark moves to the energy peak among the 64 values from it, and marks before that
        // peak are cleared. A moved mark is met again later and searched from there, so it can
        // move further while energy keeps rising. A mark in the last 64 positions stops the loop,
        // leaving it and later marks as they are.
        for (int i = 0; i < qrs.length; i++) {
            if (qrs[i] == 1) {
                if (i < tmaxidx) {
                    qrs[i] = 0;
                } else {
                    if (i + 64 > qrs.length - 1) {
                        break;
                    }
                    double tmax = 0;
                    for (int k = i; k < i + 64; k++) {
                        if (testList2[k] > tmax) {
                            tmax = testList2[k];
                            tmaxidx = k;
                        }
                    }
                    qrs[i] = 0;
                    qrs[tmaxidx] = 1;
                }
            }
        }
        return qrs;

    }

    public void dataStatist(byte[] temp) {
        // Runs only with a full ring; the packet bytes are not read.
        if (xdtList2.size() != maxDataSize) {
            return;
        }

        //qrs迭代结果
        int kCount = xdtList2.size();
        int[] aqrs = null;



            //高通
            List<Double> ring = new ArrayList<>(xdtList2);
            // Rotating a copy by -index2 puts the oldest sample first, so the filters see time
            // order while the ring stays untouched.
            Collections.rotate(ring, -index2);
            float[] highpassEcg = highPass(ring, kCount);
            //低通
            float[] bkTestList2 = lowPass(highpassEcg, kCount);
            //qrs 二次迭代获取
            aqrs = QRS(bkTestList2, kCount);
            qrs = aqrs;

        int a = aqrs.length - 1;
        int count = 0;

        int maxS = 0;
        int maxping = aqrs.length - 1;
        // Scans from the end; after each mark the next 64 lower indices are skipped, so marks
        // closer than 65 slots count once. Index 0 is never checked.
        while (a > 0) {
            if (aqrs[a] == 1) {
                //首尾点计算
                if (a > maxS) {
                    maxS = a;
                }
                if (a < maxping) {
                    maxping = a;
                }
                count++;
                a = a - 64;
            }
            a--;
        }

        if ((maxS - maxping) != 0) {
            // Intervals times 15360 over the first-to-last span, by integer division: 4 marks
            // spanning 200 to 1100 give 3 * 15360 / 900 = 51.
            int pingjun = ((count - 1) * 1280 * 12) / (maxS - maxping);

            LogUtil.e("找到"+(count-1)+"个R间期，平均："+(maxS-maxping)/(count-1)+"ms,心率："+pingjun);
            avgXlResult = pingjun;
            if (updateAvgXlListener != null) {
                updateAvgXlListener.updateAvgXl(pingjun);
            }

        }
    }
        // 获取 得到的 xdt 周期数据 字节数组
    public byte[] getXdtByteArr()

    {
        return xdtByteArr;
    }


    // 清除所有 xdt 数据 以及ui
    private void clearXdtData() {
        // Resets only the byte store and read position; the ring, index2 and parser state keep
        // their contents, so the trace stays until new samples overwrite it.
        xdtByteArr = null;
        copyStartPos = 0;
        postInvalidate();
        System.gc();
    }

    public Date getMeasureStartTime() {
        return measureStartTime;
    }

    public Date getMeasureEndTime() {
        return measureEndTime;
    }

    public void startMeasure() {
        clearXdtData();
        measureStartTime = new Date();
    }

    public void stopMeasure() {
        measureEndTime = new Date();
    }

    float startY = 0.0f;
    float stopY = 0.0f;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 初始化 使得 x 始终 只有 固定的 maxDataSize 个坐标
        xPerWidth = (float) getWidth() / maxDataSize;
        backgroundHeight = getHeight();
        // 清除原来的轨迹
        canvas.drawColor(Color.parseColor("#02173C"));

        // 绘制表格背景
        canvas.drawLine(0, 0, 0, backgroundHeight, bgLineP);

        // Horizontal lines every YScale px up from the bottom, every fifth in the lighter
        // bg2LineP.
        for (int i = 0; (YScale * i) <= backgroundHeight; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(0, backgroundHeight - (YScale * i), getWidth(), backgroundHeight - (YScale * i), bg2LineP);
            } else {
                canvas.drawLine(0, backgroundHeight - (YScale * i), getWidth(), backgroundHeight - (YScale * i), bgLineP);
            }
        }
        canvas.drawLine(0, backgroundHeight, backgroundHeight, backgroundHeight, bgLineP);

        for (int i = 0; (YScale * i) <= getWidth(); i++) {
            if (i % 5 == 0) {
                canvas.drawLine(YScale * i, backgroundHeight, YScale * i, 0, bg2LineP);
            } else {
                canvas.drawLine(YScale * i, backgroundHeight, YScale * i, 0, bgLineP);
            }
        }

        // 绘制 xdt 线条

        if (xdtList2.size() > 0) {
            for (int i = 1, len = xdtList2.size(); i < len; i++) {
                // Segments ending at index2..index2+10 are skipped, leaving a gap just ahead of
                // the newest sample; with index2 500 nothing is drawn between slots 499 and 510.
                if (i < index2 || i > (index2 + 10)) {
                    // Samples are offsets from the centre: y = height - (v + height/2) = height/2
                    // - v, so positive values rise.
                    startY = (xdtList2.get(i - 1).floatValue()) + (backgroundHeight / 2);
                    stopY = (xdtList2.get(i).floatValue()) + (backgroundHeight / 2);
                    startY = (backgroundHeight - startY);
                    stopY = (backgroundHeight - stopY);
                    canvas.drawLine((i - 1) * xPerWidth, startY, i * xPerWidth, stopY, xdtLineP2);
                }
            }
            if(index2>0){
                // Marks the newest sample, the one just before index2.
                canvas.drawCircle((index2 - 1) * xPerWidth, backgroundHeight/2-(xdtList2.get(index2 - 1).floatValue()), 10, xdtLineP2);
            }
        }

    }

    public int getAvgXlResult() {
        return (int) Math.ceil(avgXlResult);
    }

    public static void main(String args[]) {

        try {

            // Reads a local file in 512-byte chunks and discards them; errors are only printed.
            FileInputStream in = new FileInputStream("C:/7f48");
            //时间采集数组
            byte[] t = new byte[512];
            //循环采集
            while (in.read(t, 0, t.length) != -1) {
            }
            in.close();
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public UpdateAvgXlListener getUpdateAvgXlListener() {
        return updateAvgXlListener;
    }

    public void setUpdateAvgXlListener(UpdateAvgXlListener updateAvgXlListener) {
        this.updateAvgXlListener = updateAvgXlListener;
    }

    public void setWearMode(String wearMode) {
        this.wearMode = wearMode;
    }

    public boolean isDataError(byte[] bs) {
        // Always returns false, whatever the bytes.
        return false;
    }
}
