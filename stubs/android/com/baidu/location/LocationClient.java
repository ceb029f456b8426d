// Stand-in for Baidu location (com.baidu.location): LocationClient, a device that knows one location. start()
// tells the registered listeners, once and on the main thread, the location in location.properties (the
// classpath resource com/baidu/location/location.properties, else the file stubs/android/com/baidu/location/
// location.properties under the working directory).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /**
     * The context is ignored in this stub, unlike Baidu's client, which needs it to bind its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is dropped here, whereas Baidu's client with a scan span of 1000 ms or more keeps
     * delivering fresh fixes at that interval.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = readLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readLocation() {
        Properties p = new Properties();
        try {
            InputStream in = LocationClient.class.getResourceAsStream("location.properties");
            if (in == null) in = new FileInputStream("stubs/android/com/baidu/location/location.properties");
            try {
                p.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("location.properties of the location stand-in", e);
        }
        return new BDLocation(p.getProperty("province"), p.getProperty("city"),
                Double.parseDouble(p.getProperty("latitude")), Double.parseDouble(p.getProperty("longitude")),
                p.getProperty("addr"));
    }
}
