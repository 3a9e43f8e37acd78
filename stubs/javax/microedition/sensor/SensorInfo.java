/* Stand-in for JSR-256 javax.microedition.sensor.SensorInfo: the member the game uses. */
package javax.microedition.sensor;

public interface SensorInfo {
    String getUrl();
}
