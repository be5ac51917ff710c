/*
 * Keeps download tasks in a persistent list and runs at most one of them at a time. New and
 * retried tasks go to the single active slot when it is free, otherwise into a waiting queue in
 * state 1. Finishing, failing, cancelling or detaching a task frees the slot and starts the first
 * waiting task still in state 1. Most changes end by saving the list from a new WorkerThread.
 * loadTasks rebuilds the list from the "dlTask" record store, and writeFinishQueue writes it back
 * there.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class DownloadManager {
	/**
	 * Every known task, whatever its state. Records are read into it and saved from it.
	 */
	private TaskQueue tasks;
	private static DownloadManager instance;
	/**
	 * Holds the running task; startTask lets a task in without force only while this is empty.
	 */
	private Vector activeTasks;
	/**
	 * Tasks waiting for the active slot, polled from the front by pollQueuedTask.
	 */
	private Vector queuedTasks;
	private final Object lock = new Object();

	private DownloadManager() {
		this.queuedTasks = new Vector(1);
		this.activeTasks = new Vector(1);
		this.tasks = new TaskQueue();
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}

		return instance;
	}

	/**
	 * Matches on equal playback keys and the same kind, returning the first hit or null. Tasks
	 * with no info are skipped.
	 */
	public final DownloadTask findTask(TrackInfo track, int kind) {
		if (tasks != null && track != null) {
			for (int i = 0; i < tasks.size(); ++i) {
				DownloadTask task;
				if ((task = (DownloadTask) tasks.get(i)).getInfo() != null) {
					TrackInfo info = task.getInfo();
					if ((track instanceof TrackInfo ? info
							.getPlaybackKey(true)
							.equals(track.getPlaybackKey(true)) : false)
							&& task.getKind() == kind) {
						return task;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The task is set to state 1 and registered before startTask, so it is listed and saved even
	 * when it only joins the waiting queue.
	 */
	public final DownloadTask createTask(TrackInfo track, int kind) {
		DownloadTask task;
		(task = new DownloadTask(track, kind)).setState(1);
		task.setListener(this);
		tasks.add(task);
		startTask(task, false);
		saveTasksAsync(false);
		return task;
	}

	/**
	 * With force, the task at the head of the active list is paused, set back to state 1 and
	 * queued so a later poll can resume it. Without force, the task runs only if the slot is
	 * empty. For example, while one task downloads, a second call queues the new task and it
	 * starts once the first finishes. Errors are logged, not rethrown.
	 */
	public final void startTask(DownloadTask task, boolean force) {
		try {
			if (force) {
				if (activeTasks.size() >= 1) {
					DownloadTask current;
					(current = (DownloadTask) activeTasks.elementAt(0)).pause();
					current.setState(1);
					queuedTasks.addElement(current);
				}
			} else {
				force = activeTasks.size() < 1;
			}

			if (force) {
				activeTasks.addElement(task);
				WorkerThread worker;
				(worker = new WorkerThread(this, 1)).setTask(task);
				worker.start();
			} else {
				task.setState(1);
				queuedTasks.addElement(task);
			}
		} catch (Exception e) {
			Log.error(new StringBuffer()
					.append("DownloadManager:startTask:")
					.append(e.toString()).toString());
		}

	}

	/**
	 * Stops and unlists the task, saves, then gives the freed slot to the next waiting task.
	 */
	public final void cancelTask(DownloadTask task) {
		if (task != null) {
			this.detachTask(task, false);
			if (tasks.contains(task)) {
				tasks.remove(task);
			}

			this.saveTasksAsync(false);
			this.startNextTask();
		}
	}

	public final void detachTask(DownloadTask task, boolean save) {
		this.removeFromQueues(task);
		if (save) {
			this.saveTasksAsync(false);
		}

		this.startNextTask();
	}

	private void removeFromQueues(DownloadTask task) {
		// State 5 is set before stopping, so a running task is already marked when stop runs.
		task.setState(5);
		if (task.running) {
			task.stop();
		}

		if (activeTasks.contains(task)) {
			activeTasks.removeElement(task);
		}

		if (queuedTasks.contains(task)) {
			queuedTasks.removeElement(task);
		}

	}

	/**
	 * removeFromQueues sets state 5, so state 1 must be set after it. The partial file is deleted
	 * and the path cleared before the task starts again from nothing.
	 */
	public final void retryTask(DownloadTask task) {
		if (task != null) {
			task.reset();
			this.removeFromQueues(task);
			task.setState(1);
			deleteStoredFile(task.getPath());
			task.setPath("");
			this.startTask(task, false);
			this.saveTasksAsync(false);
		}
	}

	public final void restartTask(DownloadTask task) {
		if (task != null) {
			// The path is read first and the file deleted only after the task is cancelled.
			String path = task.getPath();
			this.cancelTask(task);
			deleteStoredFile(path);
		}
	}

	/**
	 * A null path does nothing. Errors are printed, and close is tried in every case.
	 */
	private static void deleteStoredFile(String path) {
		if (path != null) {
			FileConnection file = FileSystem.getFileConnection();

			try {
				file.open(path, Connector.READ_WRITE);
				if (file.exists()) {
					file.delete();
				}
			} catch (FileException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

	}

	public final TaskQueue getTaskList() {
		return tasks;
	}

	private void startNextTask() {
		DownloadTask task;
		if ((task = this.pollQueuedTask()) != null) {
			this.startTask(task, false);
		}

	}

	/**
	 * Takes the first queued task in state 1, leaving tasks in other states queued. Exceptions
	 * give null.
	 */
	private DownloadTask pollQueuedTask() {
		if (queuedTasks.size() > 0) {
			try {
				for (int i = 0; i < queuedTasks.size(); ++i) {
					DownloadTask task;
					if ((task = (DownloadTask) queuedTasks.elementAt(i))
							.getState() == 1) {
						queuedTasks.removeElementAt(i);
						return task;
					}
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Every queued task is set to state 4 and dropped; the argument is not read.
	 */
	public final void clearQueued(int state) {
		try {
			while (queuedTasks.size() > 0) {
				((DownloadTask) queuedTasks.elementAt(0)).setState(4);
				queuedTasks.removeElementAt(0);
			}
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Frees the active slot without starting a waiting task or saving.
	 */
	public final void pauseTask(DownloadTask task) {
		try {
			task.setState(4);
			if (activeTasks.size() > 0) {
				activeTasks.removeElement(task);
				return;
			}
		} catch (Exception e) {
			Log.error(new StringBuffer().append("DownloadManager:pause:")
					.append(e.toString()).toString());
			return;
		}

	}

	public final void stopTask(DownloadTask task) {
		try {
			task.setState(5);
			if (activeTasks.size() > 0) {
				activeTasks.removeElement(task);
			}
		} catch (Exception e) {
			Log.error(new StringBuffer().append("DownloadManager:stop:")
					.append(e.toString()).toString());
		}
	}

	/**
	 * The save runs even if the steps before it throw.
	 */
	public final void finishTask(DownloadTask task) {
		try {
			task.setState(6);
			activeTasks.removeElement(task);
			this.startNextTask();
		} catch (Exception e) {
			Log.error(new StringBuffer().append("DownloadManager:finish:")
					.append(e.toString()).toString());
		}

		this.saveTasksAsync(false);
	}

	public final void failTask(DownloadTask task) {
		try {
			task.setState(7);
			if (activeTasks.size() > 0) {
				activeTasks.removeElement(task);
			}

			this.startNextTask();
		} catch (Exception e) {
			Log.error(new StringBuffer().append("DownloadManager:finish:")
					.append(e.toString()).toString());
		}

		this.saveTasksAsync(false);
	}

	/**
	 * The list is replaced by an empty one first, so a missing store leaves no tasks. An IO error
	 * keeps the tasks read so far, and the store is closed in every case.
	 */
	public final void loadTasks() {
		tasks = new TaskQueue();
		if (RecordStoreHelper.exists("dlTask")) {
			RecordStoreHelper store = new RecordStoreHelper();

			try {
				store.open("dlTask", false);
				Vector records;
				int count = (records = store.readAll()).size();

				for (int i = 0; i < count; ++i) {
					DownloadTask task;
					(task = new DownloadTask()).fromBytes((byte[]) records
							.elementAt(i));
					tasks.add(task);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} finally {
				store.close();
			}
		}

	}

	public final void saveTasksAsync(boolean now) {
		new WorkerThread(this, 2).start();
	}

	/**
	 * Snapshots the list into an array and writes one record per task. A full store is logged as a
	 * warning.
	 */
	private void writeFinishQueue() {
		RecordStoreHelper store = new RecordStoreHelper();
	
		try {
			store.open("dlTask", true);
			DownloadTask[] all = new DownloadTask[tasks.size()];
			tasks.copyTo(all);
			store.writeAll(all);
		} catch (RecordStoreFullException e) {
			Log.warn(new StringBuffer().append("DownloadManager:writeFinishQueue:1:")
					.append(e.toString()).toString());
		} catch (RecordStoreException e) {
			Log.warn(new StringBuffer().append("DownloadManager:writeFinishQueue:2:")
					.append(e.toString()).toString());
		} finally {
			store.close();
		}

	}
	
	public final void saveTasks() {
		this.writeFinishQueue();
	}

	/**
	 * Returns the instance without creating it, so it may be null.
	 */
	static DownloadManager peekInstance() {
		return instance;
	}

	static Object getLock(DownloadManager manager) {
		return manager.lock;
	}

	static void writeFinishQueueOf(DownloadManager manager) {
		manager.writeFinishQueue();
	}

}
