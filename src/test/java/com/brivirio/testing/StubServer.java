package com.brivirio.testing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Brings up the content server in stubs/server on the port the app's url_* strings name, once per
 * test JVM, and stops it when the JVM ends. A server already listening there is used as it is.
 */
public final class StubServer {

    public static final int PORT = 8093;
    private static Process process;

    private StubServer() {
    }

    public static synchronized void ensureStarted() {
        if (process != null || isListening()) return;
        String dir = System.getProperty("stub.server", "stubs/server");
        try {
            process = new ProcessBuilder("python3", new File(dir, "server.py").getPath(), "--port", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the content server", e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 10_000;
        while (!isListening()) {
            if (System.currentTimeMillis() > end || !process.isAlive())
                throw new IllegalStateException("the content server did not come up on port " + PORT);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A request to the server as another client would make it (a form POST, or a GET). */
    public static String request(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean isListening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
