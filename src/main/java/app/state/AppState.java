/*
 * Eagerly created process-wide singleton exposing a mutable count and a label that starts empty.
 */
package app.state;

public class AppState {
	private AppState() {
	}
	private static final AppState instance = new AppState();

	public static AppState getInstance() {
		return instance;
	}

	public int count;

	public String label="";
}
