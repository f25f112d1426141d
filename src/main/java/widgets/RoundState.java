package widgets;

/**
 * State of the current round; kept by AppController.setRoundState.
 */
public interface RoundState {
}
