package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * MMAPI sound by slot and channel. load keeps a slot's WAV resource, /snd/<id>.wav; play starts a
 * new player for the slot on a channel, stopping what that channel played before. A player that
 * cannot be made or started (no audio device) leaves the game running without sound.
 */
public class SoundManager implements PlayerListener {
    private byte[][] sounds;
    private int[] loops;
    private int[] priorities;
    private Player[] players;
    // Slot last asked for on each channel, -1 = none, and whether it is still playing.
    int[] channelSlot;
    private boolean[] playing;
    private int[] volumes;
    private boolean enabled = true;

    public SoundManager(int channels) {
        sounds = new byte[channels][];
        loops = new int[channels];
        priorities = new int[channels];
        players = new Player[channels];
        channelSlot = new int[channels];
        playing = new boolean[channels];
        volumes = new int[channels];
        for (int i = 0; i < channels; i++) {
            channelSlot[i] = -1;
            volumes[i] = 100;
        }
    }

    /** loopCount -1 repeats the sound until it is stopped, 1 plays it once. */
    public void load(int slot, int resId, int loopCount, int priority) {
        try {
            InputStream in = getClass().getResourceAsStream("/snd/" + resId + ".wav");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            sounds[slot] = out.toByteArray();
            loops[slot] = loopCount;
            priorities[slot] = priority;
        } catch (Exception e) {
            System.out.println("sound " + resId + ": " + e);
        }
    }

    public boolean isLoaded(int slot) {
        return sounds[slot] != null;
    }

    public boolean isPlaying(int channel) {
        return playing[channel];
    }

    /** A sound does not cut off a playing one of higher priority on its channel. */
    public void play(int channel, int slot) {
        if (!enabled || sounds[slot] == null
                || playing[channel] && priorities[channelSlot[channel]] > priorities[slot]) {
            return;
        }
        stopChannel(channel);
        channelSlot[channel] = slot;
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/x-wav");
            players[slot] = p;
            p.addPlayerListener(this);
            p.realize();
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volumes[channel]);
            }
            if (loops[slot] != 1) {
                p.setLoopCount(loops[slot]);
            }
            playing[channel] = true;
            p.start();
        } catch (Exception e) {
            // no audio device: the game runs on silent
        }
    }

    /** Stops one channel, or every channel for -1. */
    public void stopChannel(int channel) {
        for (int c = 0; c < playing.length; c++) {
            if ((channel == -1 || c == channel) && channelSlot[c] != -1) {
                Player p = players[channelSlot[c]];
                playing[c] = false;
                channelSlot[c] = -1;
                try {
                    p.stop();
                    p.close();
                } catch (Exception e) {
                    // already closed, or never made
                }
            }
        }
    }

    /** Volume 0..100 for one channel, or every channel for -1; it applies to later plays. */
    public void setChannelVolume(int channel, int volume) {
        for (int c = 0; c < volumes.length; c++) {
            if (channel == -1 || c == channel) {
                volumes[c] = volume;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event)) {
            for (int c = 0; c < playing.length; c++) {
                if (channelSlot[c] != -1 && players[channelSlot[c]] == player) {
                    playing[c] = false;
                }
            }
        }
    }
}
