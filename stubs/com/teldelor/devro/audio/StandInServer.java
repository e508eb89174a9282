/*
 * Stand-in for the remote track host and the live stream's server that the album data names
 * (res/values/arrays.xml): a small HTTP server on localhost port 8737. It serves the files of
 * stubs/www (each album's remote tracks), each album's expandable list AudioNNNNN/more.m3u, each
 * album's live stream AudioNNNNN/live (a short tone, sent as audio/mpeg) and the stream's status
 * page /7.html in the Shoutcast v1 form that the track-info job reads. Started by the README's
 * start command and by the tests that need it; runs on the host only, not in the app.
 */
package com.teldelor.devro.audio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public static final int PORT = 8737;
    static final String SONG_TITLE = "Stand-in tones - Live tone";
    private static final Pattern LIST = Pattern.compile("/(Audio\\d+)/more\\.m3u");
    private static final Pattern LIVE = Pattern.compile("/Audio\\d+/live");

    private static HttpServer server;
    private static int listeners;
    private static int peakListeners;
    private static final Set<InetAddress> uniqueListeners = new HashSet<InetAddress>();

    private StandInServer() {
    }

    /**
     * Starts the server once per process. A port already taken is taken to be another instance
     * serving the same data.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher list = LIST.matcher(path);
        if ("/7.html".equals(path)) {
            int current;
            int peak;
            int unique;
            synchronized (StandInServer.class) {
                current = listeners;
                peak = peakListeners;
                unique = uniqueListeners.size();
            }
            // The fields are in Shoutcast v1's 7.html order, but unlike a real server, stream
            // status, max listeners and bitrate are fixed at 1, 32 and 8, and the song title never
            // changes.
            send(exchange, "text/html", ("<html><body>" + current + ",1," + peak + ",32," + unique
                    + ",8," + SONG_TITLE + "</body></html>").getBytes("UTF-8"));
        } else if (list.matches()) {
            send(exchange, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:1,Bonus tone\nbonus.mp3\n").getBytes("UTF-8"));
        } else if (LIVE.matcher(path).matches()) {
            synchronized (StandInServer.class) {
                listeners++;
                peakListeners = Math.max(peakListeners, listeners);
                uniqueListeners.add(exchange.getRemoteAddress().getAddress());
            }
            try {
                // Unlike a real live stream, which keeps sending, this sends one file and closes,
                // so a listener counts only while that file is being written.
                send(exchange, "audio/mpeg", Files.readAllBytes(new File(www(), "live.mp3").toPath()));
            } finally {
                synchronized (StandInServer.class) {
                    listeners--;
                }
            }
        } else {
            File file = new File(www(), path);
            if (file.isFile()) {
                send(exchange, "audio/mpeg", Files.readAllBytes(file.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        }
    }

    private static File www() {
        return new File(System.getProperty("user.dir"), "stubs/www");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on http://localhost:" + PORT + "/");
    }
}
