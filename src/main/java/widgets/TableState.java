package widgets;

/**
 * What the table area shows while no game is on it; kept by AppController.setTableState.
 */
public interface TableState {
}
