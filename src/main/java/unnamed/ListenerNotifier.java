package unnamed;

import java.util.Enumeration;

final class ListenerNotifier extends Thread {
	private final TrackInfo track;
	private final AppState registry;

	ListenerNotifier(
			AppState registry,
			TrackInfo track
	) {
		this.registry = registry;
		this.track = track;
	}

	/**
	 * Saves each list whose indexOf finds the track. Exceptions are swallowed per list so the
	 * rest still run.
	 */
	public final void run() {
		Enumeration lists = this.registry.getLists().elements();

		while (lists.hasMoreElements()) {
			try {
				Action action;
				if ((action = (Action) lists.nextElement()).indexOf(track) != -1) {
					action.setChanged(true);
					action.saveIfChanged();
				}
			} catch (Exception e) {
			}
		}
	}

}
