/*
 * Stand-in for the phone's tone device: a Player that makes no sound. It keeps the
 * sequence and volume the game sets, moves through the MMAPI states, and on start()
 * prints one line naming the sequence's length and the volume.
 */
package javax.microedition.media;

import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

public class TonePlayer implements Player, ToneControl, VolumeControl {
    private int state = UNREALIZED;
    private byte[] sequence;
    private int level = 100;
    private boolean muted;

    public void realize() throws MediaException {
        check();
        if (state == UNREALIZED) state = REALIZED;
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    /**
     * An MMAPI player returns to PREFETCHED when its sequence ends, but this one stays STARTED
     * until stop(), so a second start() without stop() prints nothing.
     */
    public void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            System.out.println("tone device: sequence of " + (sequence == null ? 0 : sequence.length)
                    + " bytes at volume " + (muted ? 0 : level));
        }
    }

    public void stop() throws MediaException {
        check();
        if (state == STARTED) state = PREFETCHED;
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    private void check() throws MediaException {
        if (state == CLOSED) throw new MediaException("closed");
    }

    public int getState() {
        return state;
    }

    public Control getControl(String type) {
        if (type.endsWith("ToneControl") || type.endsWith("VolumeControl")) return this;
        return null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public void setSequence(byte[] sequence) {
        if (sequence == null) throw new IllegalArgumentException("no sequence");
        this.sequence = sequence;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "audio/x-tone-seq";
    }

    /**
     * The loop count is ignored here, while an MMAPI player repeats by it.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
