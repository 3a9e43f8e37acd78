/* Stand-in for JSR-256 javax.microedition.sensor.DataListener. */
package javax.microedition.sensor;

public interface DataListener {
    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
