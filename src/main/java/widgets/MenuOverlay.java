package widgets;

/**
 * Table state of the menu screens, set once the start-up has built them.
 */
public class MenuOverlay implements TableState {
}
