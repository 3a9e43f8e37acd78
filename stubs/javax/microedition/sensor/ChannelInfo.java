/* Stand-in for JSR-256 javax.microedition.sensor.ChannelInfo: the members the game uses. */
package javax.microedition.sensor;

public interface ChannelInfo {
    int TYPE_INT = 2;

    int getDataType();
}
