import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the Poker MIDlet in MicroEmulator and drives it by its keys, as a user would
public abstract class MidletTest {
    Poker pr;

    void start() {
        // Headless MicroEmulator with a record store in memory and a 208x208 screen. The app
        // classes come from the test class path.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "208", "208",
                "--propertiesjad", "stubs/poker.jad", "Poker"});
        pr = (Poker) MIDletBridge.getCurrentMIDlet();
    }

    // started and past the logo and the cover, in the main menu
    void startToMenu() {
        start();
        waitFor(() -> pr.gs.mode == GameScreen.MD_COVER);
        press('5');
        waitFor(() -> pr.gs.mode == GameScreen.MD_MENU);
    }

    void press(int key) {
        pr.gs.keyPressed(key);
        // keycode goes back to 0 once the frame loop has handled the key.
        waitFor(() -> pr.gs.keycode == 0);
    }

    // moves the menu selection to item and selects it
    void select(int item) {
        while (pr.gs.selecteditem < item) press('8');
        while (pr.gs.selecteditem > item) press('2');
        press('5');
    }

    static void waitFor(BooleanSupplier done) {
        waitFor(done, 20);
    }

    static void waitFor(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Polls every 10 ms and fails with "timed out" at the deadline.
            sleep(10);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stop() {
        // Stops pr.gt so this MIDlet doesn't run on into the next test.
        if (pr != null) pr.gt.cancel();
    }
}
