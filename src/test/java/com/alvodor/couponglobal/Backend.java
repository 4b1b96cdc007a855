package com.alvodor.couponglobal;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

/**
 * Starts the backend stand-in (stubs/backend/BackendServer.java) in its own JVM when nothing answers on this
 * machine's ports 80 and 443, and stops it when the test JVM exits; a server that was already up is left alone.
 * Its console goes to stubs/backend/run/server.log, its mails to stubs/backend/run/outbox.txt.
 */
public final class Backend {
    static final File RUN = new File("stubs/backend/run");
    private static Process started;

    private Backend() {
    }

    public static synchronized void ensureRunning() {
        if (answers()) return;
        try {
            RUN.mkdirs();
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/BackendServer.java")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(RUN, "server.log")));
            final Process p = started = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    p.destroy();
                }
            });
            for (int i = 0; i < 600 && !answers(); i++) {
                // it exits at once if another one (started by a test beside this) took the ports first
                if (!p.isAlive() && i > 30) throw new IllegalStateException("backend stand-in exited, see " + new File(RUN, "server.log"));
                Thread.sleep(100);
            }
            if (!answers()) throw new IllegalStateException("backend stand-in did not answer in 60 s");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean answers() {
        return open(80) && open(443);
    }

    static boolean open(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Posts a form to the stand-in as the app's HttpManager does; returns the answer, or null. */
    static String post(String url, String... kv) {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(url);
        for (int i = 0; i < kv.length; i += 2) p.setParam(kv[i], kv[i + 1]);
        return HttpManager.getData(p);
    }

    static String get(String url) {
        RequestPackage p = new RequestPackage();
        p.setUri(url);
        return HttpManager.getData(p);
    }

    /** The md5 of an e-mail, as the app sends it for the user. */
    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /** The last OTP mailed to this address (from the outbox), or null. */
    public static String lastOtp(String email) {
        try {
            List<String> lines = Files.readAllLines(new File(RUN, "outbox.txt").toPath(), StandardCharsets.UTF_8);
            String to = null, otp = null;
            for (String line : lines) {
                if (line.startsWith("To: ")) to = line.substring(4).trim();
                else if (line.startsWith("OTP: ") && email.equalsIgnoreCase(to)) otp = line.substring(5).trim();
            }
            return otp;
        } catch (IOException e) {
            return null;
        }
    }
}
