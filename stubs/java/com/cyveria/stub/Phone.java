package com.cyveria.stub;

import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host set-up standing in for the phone: the app's http and https requests to its servers
 * reach the local ShopServer, sounds can be created, and WhatsApp can be installed.
 */
public class Phone {

    public static ShopServer server;

    public static void start() throws IOException {
        if (server == null) {
            server = new ShopServer();
            try {
                // once per JVM; it reads the port at each request, since each sandbox has its own server
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + u.getFile()).openConnection();
                    }
                });
            } catch (Error alreadySet) {
            }
        }
        // on every call: another sandbox may have pointed the JVM-wide proxy at its own server
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public static void installWhatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
