package info.cyvira.pizzuto.cmobile;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs stubs/server/OfficeServer.java in its own JVM and points the app at it. */
class OfficeStub {
    final Process process;
    final File dir;
    final String url;

    OfficeStub() throws IOException {
        dir = Files.createTempDirectory("office").toFile();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/OfficeServer.java", "0", dir.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        new Thread(() -> out.lines().forEach(l -> System.out.println("server: " + l))).start();
        url = "http://127.0.0.1:" + first.substring("listening on ".length()) + "/public/Check";
        MainActivity.url_x = url;
        Autostart.url_x = url;
    }

    /** The lines that the server kept for an endpoint, such as "scriviTimbrature". */
    List<String> kept(String endpoint) throws IOException {
        File f = new File(dir, endpoint + ".txt");
        return f.exists() ? Files.readAllLines(f.toPath()) : Collections.emptyList();
    }

    void stop() {
        process.destroy();
    }

    /** Runs the main looper until done holds (background replies land there), for up to 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
