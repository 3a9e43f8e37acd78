/*
 * Stand-in for JSR-256 (Mobile Sensor API) javax.microedition.sensor.SensorManager, which
 * MicroEmulator does not serve. It knows one accelerometer, and only while the system property
 * accel.file names a file of "x y" readings (see org.microemu.cldc.sensor.Connection).
 */
package javax.microedition.sensor;

public class SensorManager {
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (!"acceleration".equals(quantity) || System.getProperty("accel.file") == null) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] {new SensorInfo() {
            public String getUrl() {
                return "sensor:acceleration";
            }
        }};
    }
}
