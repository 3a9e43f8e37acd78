/* Stand-in for JSR-256 javax.microedition.sensor.SensorConnection: the member the game uses. */
package javax.microedition.sensor;

public interface SensorConnection extends javax.microedition.io.Connection {
    void setDataListener(DataListener listener, int bufferSize);
}
