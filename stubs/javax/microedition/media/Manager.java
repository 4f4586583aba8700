/*
 * Stand-in for the phone's tone device: the host, MicroEmulator 2.0.4, has none
 * (its Manager.createPlayer("device://tone") returns null). Compiled ahead of the
 * emulator's jar so that the game's SoundPlayer reaches TonePlayer instead.
 */
package javax.microedition.media;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    /**
     * Any other locator throws here. The real Manager also creates players for media URLs and
     * other device locators.
     */
    public static Player createPlayer(String locator) throws MediaException {
        if (TONE_DEVICE_LOCATOR.equals(locator)) {
            return new TonePlayer();
        }
        throw new MediaException("No device for " + locator);
    }
}
