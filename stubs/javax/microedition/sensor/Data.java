/* Stand-in for JSR-256 javax.microedition.sensor.Data: one channel's samples. */
package javax.microedition.sensor;

public interface Data {
    ChannelInfo getChannelInfo();

    int[] getIntValues();

    double[] getDoubleValues();
}
