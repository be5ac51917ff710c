package unnamed;

import java.util.Enumeration;

final class ListenerNotifier extends Thread {
	private final TrackInfo key;
	private final AppState registry;

	ListenerNotifier(
			AppState n,
			TrackInfo k
	) {
		this.registry = n;
		this.key = k;
	}

	/**
	 * Runs each listener whose indexOf finds the key. Exceptions are swallowed per listener so the
	 * rest still run.
	 */
	public final void run() {
		Enumeration listeners = this.registry.getLists().elements();

		while (listeners.hasMoreElements()) {
			try {
				Action action;
				if ((action = (Action) listeners.nextElement()).indexOf(key) != -1) {
					action.setActive(true);
					action.execute();
				}
			} catch (Exception e) {
			}
		}
	}

}
