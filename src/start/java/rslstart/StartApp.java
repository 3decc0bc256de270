package rslstart;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start command (README): mvn -B test -Pstart [-Dsteps=FILE]. Starts the app as Android does
 * (AppHost), prints the screen and saves it as target/screens/NN-Activity.png, then does each of the
 * user's steps from FILE and prints and saves the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp
{
    @Test
    public void run() throws Exception
    {
        try (AppHost host = AppHost.launch(true))
        {
            // The app can close itself during launch; then there is no screen to print or save.
            if (!host.ended())
                host.show("start");
            String steps = System.getProperty("steps", "");
            // Without -Dsteps the loop runs zero times and only the start screen is shown. The
            // steps file is read as UTF-8.
            for (String text : steps.isEmpty() ? java.util.List.<String>of() : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8))
            {
                String line = text.trim();
                // Blank lines and lines starting with # are skipped, so a steps file can hold
                // comments.
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("\n>>> " + line);
                host.step(line);
                // Once a step closes the app, the remaining steps are dropped and no screen is
                // saved for that step.
                if (host.ended())
                    break;
                host.show(line);
            }
        }
    }
}
