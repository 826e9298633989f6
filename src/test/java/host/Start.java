package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The start: the app from its manifest, with the steps of the file named by -Dsteps (see start.sh).
 * Prints the screen's texts after each step and writes a PNG of it into target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Device device = Device.boot();
        device.screensTo(new File("target/screens"));
        device.settle();
        device.show("start");
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? List.of() : Files.readAllLines(new File(steps).toPath());
        int n = 0;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                device.step(line);
            } catch (RuntimeException e) {
                System.out.println("!! " + line + ": " + e);
            }
            device.show(++n + ": " + line.trim());
        }
    }
}
