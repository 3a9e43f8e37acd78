package unnamed;

/**
 * Scene 4: registered, never shown; MainMenu shows the help text itself.
 */
public class HelpScreen extends BaseScene {
}
