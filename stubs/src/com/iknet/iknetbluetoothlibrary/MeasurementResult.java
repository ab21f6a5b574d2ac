// Stand-in for the iknet meter SDK's MeasurementResult (the vendor library is not to be had):
// one finished blood-pressure reading, as BluetoothManager parses it from the meter's result frame.
package com.iknet.iknetbluetoothlibrary;

public class MeasurementResult {

    private final int checkShrink;
    private final int checkDiastole;
    private final int checkHeartRate;
    private final String bluetoothName;

    public MeasurementResult(int checkShrink, int checkDiastole, int checkHeartRate, String bluetoothName) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
        this.checkHeartRate = checkHeartRate;
        this.bluetoothName = bluetoothName;
    }

    /** 收缩压 */
    public int getCheckShrink() { return checkShrink; }

    /** 舒张压 */
    public int getCheckDiastole() { return checkDiastole; }

    /** 心率 */
    public int getCheckHeartRate() { return checkHeartRate; }

    public String getBluetoothName() { return bluetoothName; }
}
