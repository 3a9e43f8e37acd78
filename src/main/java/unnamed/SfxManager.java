package unnamed;

/**
 * The game's sound: music and effects in the slots SensorGame.loadSounds fills, all played on
 * channel 0.
 */
public class SfxManager extends SoundManager {
    public SfxManager(SensorGame game, int channels) {
        super(channels);
    }
}
