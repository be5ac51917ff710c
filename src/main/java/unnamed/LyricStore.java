/*
 * Persistent string-to-string map held in entries and mirrored in album.db under the temp path,
 * stored as a sequence of writeUTF key and value pairs. load fills entries from that file.
 * putValue updates the map and starts a SaveTask carrying the pair, and writeEntry appends one
 * pair to the file. flush rewrites the whole file from entries when dirty is set. The class also
 * queues fetch tasks when album cover display is switched on, and writeBytes and writeFile save a
 * raw byte array to a given path; the static helpers take the store as an explicit argument.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;

public final class LyricStore {
   private static LyricStore instance;
   private Hashtable entries = new Hashtable();
   /**
    * Set by putValue when a pair is stored and cleared by writeEntry and flush; flush skips the
    * rewrite while it is false.
    */
   private boolean dirty = false;

   private LyricStore() {
   }

   /**
    * Synchronized so that concurrent first calls create only one store.
    */
   public static synchronized LyricStore getInstance() {
      if (instance == null) {
         instance = new LyricStore();
      }

      return instance;
   }

   public final void enqueue(FetchTask task) {
      // Type 1 and a null listener are set on the caller's own task object before it is passed to
      // MessageDispatcher.process.
      task.type = 1;
      task.setListener(null);
      MessageDispatcher.process(task);
   }

   public final void setSyncEnabled(boolean enabled) {
      // Acts only when the player's setting actually changes, so repeated calls with the same
      // value do nothing.
      if (enabled != AudioPlayer.getInstance().isAlbumCoversEnabled()) {
         AudioPlayer.getInstance().setAlbumCoversEnabled(enabled);
         TrackInfo track;
         // A fetch for the current track is queued only when the setting is turned on while
         // playback has not finished and a track exists; turning it off queues nothing.
         if (enabled && !AudioPlayer.getInstance().isFinished() && (track = AudioPlayer.getInstance().getCurrentTrack()) != null) {
            FetchTask task;
            (task = new FetchTask()).setTrack(track);
            this.enqueue(task);
         }

      }
   }

   public final String getValue(String key) {
      Object value;
      // Returns null for a null key, an absent key, or a stored value that is not a String.
      return key != null && (value = this.entries.get(key)) != null && value instanceof String ? (String)value : null;
   }

   public final void putValue(String key, String value) {
      // A null key or value leaves the map unchanged, but a save task is still started if dirty is
      // already set from an earlier call.
      if (key != null && value != null) {
         this.entries.put(key, value);
         this.dirty = true;
      }

      if (this.dirty) {
         // The key and value are set on the task so that it carries exactly this pair.
         SaveTask task = new SaveTask(this, (byte)1);
         task.key = key;
         task.value = value;
         task.start();
      }

   }

   public final void writeBytes(byte[] data, String path) {
      // Null or empty data and a null path are ignored, and no task is started.
      if (data != null && data.length > 0 && path != null) {
         SaveTask task;
         (task = new SaveTask(this, (byte)3)).setData(data);
         task.setPath(path);
         task.start();
      }

   }

   public final void load() {
      FileConnection fc = FileSystem.getFileConnection();
      DataInputStream dataInputStream = null;

      try {
         // The file is opened read-only; if it does not exist, entries is left as it was.
         fc.open(FilePathManager.getTempPath() + "album.db", Connector.READ);
         if (fc.exists()) {
            dataInputStream = fc.openDataInputStream();
            try {
               // The loop ends only through an exception; pairs read before a truncated or
               // malformed record stay in entries.
               while(true) {
                  String key = dataInputStream.readUTF();
                  String value = dataInputStream.readUTF();
                  if (key != null && value != null) {
                     this.entries.put(key, value);
                  }
               }
            } catch (EOFException e) {
               // 读到文件末尾
            } catch (Exception e) {
            }
         }
      } catch (FileException e) {
         e.printStackTrace();

      } catch (SecurityException e) {
        e.printStackTrace();

      } catch (IOException e) {
        e.printStackTrace();

      } finally {
         try {
            // The connection is closed before the stream opened from it, and both closes are
            // attempted whatever failed earlier.
            fc.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         if (dataInputStream != null) {
            try {
               dataInputStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Appends one pair instead of rewriting the file, which is why load must let later duplicates
    * win. The file is created on first use. Each save writes the pair it was started with, one save
    * at a time, whatever another save has done to dirty meanwhile.
    */
   static synchronized void writeEntry(LyricStore store, String key, String value) {
	      if (key != null && value != null) {
	         FileConnection fc = null;
	         OutputStream outputStream = null;
	         DataOutputStream dataOutputStream = null;

	         try {
	            if (key != null && value != null && key != null && value != null) {
	               fc = FileSystem.getFileConnection();
	               fc.open(FilePathManager.getTempPath() + "album.db", Connector.READ_WRITE);
	               // The first append creates the file and makes it writable.
	               if (!fc.exists()) {
	                  fc.create();
	                  fc.setWritable(true);
	               }

	               // 追加到文件末尾
	               outputStream = fc.openOutputStream(fc.getFileSize());
	               dataOutputStream = new DataOutputStream(outputStream);
	               dataOutputStream.writeUTF(key);
	               dataOutputStream.writeUTF(value);
	            }
	         } catch (FileException e) {
	           e.printStackTrace();

	         } catch (SecurityException e) {
	    e.printStackTrace();

	         } catch (IOException e1) {
	        	 Log.error("1:" +  e1.toString());
	        	 e1.printStackTrace();

	         } finally {
	            if (dataOutputStream != null) {
	               try {
                       dataOutputStream.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
	            }

	            if (outputStream != null) {
	               try {
                       outputStream.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
	            }

	            if (fc != null) {
	               try {
	                  fc.close();
	               } catch (IOException e) {
	                  e.printStackTrace();
	               }
	            }

	         }

	         // Reached even after a failed write because every exception is caught above, so dirty
	         // is cleared either way; a null key or value skips both the write and this reset.
	         store.dirty = false;
	      }
	   }

   static void flush(LyricStore store) {

	      // Rewrites only when dirty. The file is deleted and recreated so that it holds exactly
	      // one pair per key, which drops the duplicates left behind by appends.
	      if (store.dirty) {
	         FileConnection fc = FileSystem.getFileConnection();
	         DataOutputStream dataOutputStream = null;

	         try {
	            fc.open(FilePathManager.getTempPath() + "album.db", Connector.READ_WRITE);
	            if (fc.exists()) {
	               fc.delete();
	            }

	            fc.create();
	            fc.setWritable(true);
	            dataOutputStream = fc.openDataOutputStream();
	            Enumeration keys = store.entries.keys();

	            while(keys.hasMoreElements()) {
	               Object element;
	               if ((element = keys.nextElement()) != null) {
	                  String key = (String) element;
	                  Object value = store.entries.get(key);
	                  if (key != null && value != null) {
	                     dataOutputStream.writeUTF(key);
	                     dataOutputStream.writeUTF((String)value);
	                  }
	               }
               }
	         } catch (SecurityException e) {
	    e.printStackTrace();
           } catch (IOException e) {
	    e.printStackTrace();
           } catch (FileException e) {
	         } finally {

               if (dataOutputStream != null) {
                   try {
                       dataOutputStream.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }

               try {
                   fc.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }

	        }
	      }

	      // Clears dirty whether or not the rewrite ran or succeeded.
	      store.dirty = false;
	   }

   static void writeFile(LyricStore store, byte[] data, String path) {
	   // Null or empty data does nothing, and the path is not opened.
	   if (data != null && data.length > 0) {
           FileConnection fc = FileSystem.getFileConnection();
           try {
               fc.open(path, Connector.READ_WRITE);
               // Writing proceeds only if free space strictly exceeds the data length; e.g. 100
               // bytes free with 100 bytes of data shows tip t001 and returns.
               if (fc.getAvailableSize() <= (long) data.length) {
                   // 空间不足时提示用户
                   MenuController.getInstance().showTip(1, false, Strings.get("t001"), MenuController.getInstance().okItem, null);

                   try {
                       fc.close();
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }

                   return;
               }
               try {
                   // A failed delete is only logged, and create is still attempted afterwards.
                   if (fc.exists()) {
                       fc.delete();
                   }
               } catch (FileException e) {
                   e.printStackTrace();
               }

               fc.create();
               OutputStream out;
               if ((out = fc.openOutputStream()) != null) {
                   try {
                       out.write(data);
                   } catch (IOException e) {
                       e.printStackTrace();
                   } finally {
                       if (out != null) {
                           try {
                               out.close();
                           } catch (IOException e) {
                               e.printStackTrace();
                           }
                       }

                       fc.close();
                   }

               }
           } catch (IOException e) {
			e.printStackTrace();
		} catch (FileException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	   }
   }
}
