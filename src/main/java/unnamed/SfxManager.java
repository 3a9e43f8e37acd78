package unnamed;

/**
 * The game's sound: music and effects in the slots SensorGame.loadSounds fills, one channel per
 * slot.
 */
public class SfxManager extends SoundManager {
    public SfxManager(SensorGame game, int channels) {
        super(channels);
    }
}
