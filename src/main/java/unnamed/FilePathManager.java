/*
 * Chooses a writable storage root on the device and builds the app's directory paths under it.
 * locateStorage tries the memory-card directory from the fileconn.dir.memorycard property, or
 * "e:/", and otherwise falls back to scanMusicDirectory, which tries a music-based folder and then
 * scans the file system roots. An accepted candidate goes through setRootPath, which stores it in
 * the shared static rootPath and creates the base directory and its four subdirectories. The
 * getters join rootPath, the base dir and a subdir from Config2 on every call, so until a root is
 * set they return paths that start with "".
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;

public final class FilePathManager {

	private static String logPrefix;
	/**
	 * Empty until setRootPath runs; every path getter prefixes it, and it stays empty if no
	 * candidate is ever accepted.
	 */
	private static String rootPath;

	static {
		logPrefix = "FilePathManager:";
		rootPath = "";
	}

	public FilePathManager() {
	}

	/**
	 * Call before any path getter. A card path that does not exist, a setRootPath that throws, or
	 * any other exception all lead to scanMusicDirectory.
	 */
	public static void locateStorage() {
		FileConnection conn = FileSystem.getFileConnection();
		try {
			String path = System.getProperty("fileconn.dir.memorycard");
			if (path == null || path.equals("")) {
				path = "e:/"; // 默认存储卡
			}

			// A failed open is only logged; the exists check that follows still decides which
			// branch runs.
			try {

				conn.open(path, Connector.READ_WRITE);
			} catch (SecurityException t) {
				Log.warn((new StringBuffer(logPrefix)).append(path).toString());
			} catch (IOException ex) {
				Log.warn((new StringBuffer(logPrefix)).append(path).toString());
			}
			if (conn.exists()) {
				conn.close();
				conn = null;
				try {
					setRootPath(path);
				} catch (Exception exception) {
					scanMusicDirectory();
				}
				return;
			}
			conn.close();
			conn = null;
			scanMusicDirectory();
		} catch (Exception t) {
			try {
				if (conn != null) {
					conn.close();
				}
				scanMusicDirectory();
			} catch (Exception tt) {
			}
		}
	}

	/**
	 * Tries these in order: the music property plus "other/", created if missing; the fixed
	 * "c:/other/", used only if present; the first root from FileSystemRegistry that is both
	 * readable and writable; and otherwise the first readable and writable subdirectory of that
	 * root. A root with no such subdirectory moves the scan on to the next root. Any exception
	 * stops the search and leaves rootPath unchanged.
	 */
	private static void scanMusicDirectory() {
		boolean fromProperty = false;
		try {
			String destPath = System.getProperty("fileconn.dir.music");
			if (destPath == null || destPath.equals("")) {
				destPath = "c:/other/";
			} else {
				fromProperty = true;
				destPath = (new StringBuffer()).append(destPath).append("other/").toString();
			}
			FileConnection destConn = FileSystem.getFileConnection();
			destConn.open(destPath, Connector.READ_WRITE);
			if (fromProperty && !destConn.exists()) {
				try {
					destConn.create();
				} catch (IOException e) {
					destConn.close();
					throw e;
				}
			}
			if (destConn.exists()) {
				destConn.close();
				setRootPath(destPath);
				return;
			}
			destConn.close();
			Enumeration roots = FileSystemRegistry.listRoots();
			FileConnection rootConn = FileSystem.getFileConnection();
			// Labelled so that a matching subdirectory can leave both loops at once.
			scan: do {
				if (!roots.hasMoreElements()) {
					break;
				}
				String root = roots.nextElement().toString();
				rootConn.open(root, Connector.READ_WRITE);
				if (rootConn.canRead() && rootConn.canWrite()) {
					rootConn.close();
					setRootPath(root);
					break;
				}
				Enumeration subDirs = rootConn.list();
				rootConn.close();
				FileConnection subConn = FileSystem.getFileConnection();
				while (subDirs.hasMoreElements()) {
					String subDir = subDirs.nextElement().toString();
					// Entries from list() are appended directly to the root, so root "e:/" and
					// entry "x/" give "e:/x/".
					subConn.open((new StringBuffer(root)).append(subDir).toString(), Connector.READ_WRITE);
					if (subConn.isDirectory() && subConn.canWrite() && subConn.canRead()) {
						subConn.close();
						setRootPath((new StringBuffer(root)).append(subDir).toString());
						break scan;
					}
					subConn.close();
				}
			} while (true);
		} catch (SecurityException t) {
		} catch (Exception t) {
			// Do nothing
		}
	}

	public static String getRootPath() {
		return rootPath;
	}

	/**
	 * The parts are concatenated without adding separators. For example, rootPath "e:/" with base
	 * "app/" and data dir "data/" gives "e:/app/data/".
	 */
	public static String getDataPath() {
		StringBuffer buffer = new StringBuffer(rootPath);
		Config2 config = Config2.getInstance();
		buffer.append(config.getBaseDir());
		buffer.append(config.getDataDir());
		return buffer.toString();
	}

	public static String getCachePath() {
		StringBuffer buffer = new StringBuffer(rootPath);
		Config2 config = Config2.getInstance();
		buffer.append(config.getBaseDir());
		buffer.append(config.getCacheDir());
		return buffer.toString();
	}

	public static String getTempPath() {
		StringBuffer buffer = new StringBuffer(rootPath);
		Config2 config = Config2.getInstance();
		buffer.append(config.getBaseDir());
		buffer.append(config.getTempDir());
		return buffer.toString();
	}

	public static String getMusicPath() {
		StringBuffer buffer = new StringBuffer(rootPath);
		Config2 config = Config2.getInstance();
		buffer.append(config.getBaseDir());
		buffer.append(config.getMusicDir());
		return buffer.toString();
	}

	/**
	 * rootPath is assigned before the directories are made, so it holds even when the base
	 * directory cannot be created. The four subdirectories are created only once the base exists,
	 * because each lies inside it.
	 */
	private static void setRootPath(String path) {
		FilePathManager.rootPath = path;

		FileConnection fc = FileSystem.getFileConnection();
		if (!ensureDirectory(fc, (new StringBuffer()).append(rootPath).append(Config2.getInstance().getBaseDir()).toString())) {
			Log.warn("mk root path eoor::");
		} else {
			ensureDirectory(fc, getDataPath());
			ensureDirectory(fc, getCachePath());
			ensureDirectory(fc, getTempPath());
			ensureDirectory(fc, getMusicPath());
		}
		System.gc();
	}

	/**
	 * An existing entry that is not a directory is deleted and created again as one. The
	 * connection is always closed, so the caller can reuse the same fc for the next path.
	 */
	private static boolean ensureDirectory(FileConnection fc, String path) {
		try {
			fc.open(path, Connector.READ_WRITE);
			if (!fc.exists()) {
				fc.create();
			} else {
				if (!fc.isDirectory()) {
					fc.delete();
					fc.create();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				fc.close();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
}
