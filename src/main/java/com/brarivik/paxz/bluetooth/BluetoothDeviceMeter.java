package com.brarivik.paxz.bluetooth;

/**
 * The classic blood-pressure meters' common code. The project holds no vendor description of the
 * meters' bytes, so the three models share one plain frame: an ASCII line "P<cuff pressure>" while
 * measuring and "R<systolic>,<diastolic>,<heart rate>" at the end of a measurement.
 */
public abstract class BluetoothDeviceMeter extends BluetoothDeviceBase {

    private int pressure;
    private int ssyResult;
    private int szyResult;
    private int xlResult;

    public BluetoothDeviceMeter(String deviceName, String deviceAddress) {
        super(deviceName, deviceAddress);
    }

    /**
     * Reads one frame (a line without its end). Returns 1001 when the cuff pressure changed, 1010
     * when the frame carried the result, 0 for a repeated pressure and -1 for a frame it cannot read.
     */
    public int readFrame(String frame) {
        try {
            frame = frame.trim();
            if (frame.startsWith("P")) {
                int value = Integer.parseInt(frame.substring(1).trim());
                if (value == pressure) {
                    return 0;
                }
                pressure = value;
                return 1001;
            }
            if (frame.startsWith("R")) {
                String[] values = frame.substring(1).split(",");
                if (values.length == 3) {
                    int ssy = Integer.parseInt(values[0].trim());
                    int szy = Integer.parseInt(values[1].trim());
                    xlResult = Integer.parseInt(values[2].trim());
                    ssyResult = ssy;
                    szyResult = szy;
                    return 1010;
                }
            }
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /** 袖带压力 */
    public int getPressure() {
        return pressure;
    }

    /** 收缩压 */
    public int getSsyResult() {
        return ssyResult;
    }

    /** 舒张压 */
    public int getSzyResult() {
        return szyResult;
    }

    /** 心率 */
    public int getXlResult() {
        return xlResult;
    }
}
