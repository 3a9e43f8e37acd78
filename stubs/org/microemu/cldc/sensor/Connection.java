/*
 * Stand-in accelerometer for the JSR-256 stand-in in stubs/javax/microedition/sensor.
 * MicroEmulator's Connector.open("sensor:...") loads org.microemu.cldc.<scheme>.Connection and
 * calls open(url). Once a listener is set, a thread reads the file named by the system property
 * accel.file, one "x y" line (integers) every 100 ms, and hands each line to the listener as two
 * int channels, x then y. At the end of the file it starts again; lines that do not parse are
 * skipped, and a pass without a reading (an empty file) ends the feed.
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, SensorConnection, Runnable {
    private DataListener listener;
    private int bufferSize;
    private volatile boolean closed;

    public javax.microedition.io.Connection open(String url) throws IOException {
        return this;
    }

    public void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        this.bufferSize = Math.max(1, bufferSize);
        Thread t = new Thread(this, "accel");
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        String file = System.getProperty("accel.file");
        boolean any = true;
        while (!closed && any) {
            any = false;
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                String line;
                while (!closed && (line = in.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    int x, y;
                    try {
                        x = Integer.parseInt(st.nextToken());
                        y = Integer.parseInt(st.nextToken());
                    } catch (RuntimeException e) {
                        continue; // not an "x y" line
                    }
                    any = true;
                    try {
                        listener.dataReceived(this, new Data[] {channel(x), channel(y)}, false);
                    } catch (RuntimeException e) {
                        e.printStackTrace(); // the listener's fault: the device goes on
                    }
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("accel.file: " + e);
                return;
            }
        }
    }

    private Data channel(final int value) {
        final int[] values = new int[bufferSize];
        Arrays.fill(values, value);
        return new Data() {
            public ChannelInfo getChannelInfo() {
                return new ChannelInfo() {
                    public int getDataType() {
                        return TYPE_INT;
                    }
                };
            }

            public int[] getIntValues() {
                return values;
            }

            public double[] getDoubleValues() {
                double[] d = new double[values.length];
                Arrays.fill(d, value);
                return d;
            }
        };
    }

    public void close() {
        closed = true;
    }
}
