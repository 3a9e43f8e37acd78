package unnamed;

/**
 * Scene 3: registered, never shown; MainMenu shows the options itself.
 */
public class OptionsScreen extends BaseScene {
}
