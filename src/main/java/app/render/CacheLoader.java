/*
 * Runs a state machine on static fields. State 0 asks Game.taskQueue for a socket; state 1 sends
 * the hello once the socket opens; state 2 waits for the status byte and hands the stream to
 * Game.patchDecoder. State 3 advances the decoder, delivers disk results and sums archive
 * progress. Socket and handshake errors land in one catch that retries from state 0, and show and
 * fail post to the host activity on its UI thread.
 */
package app.render;

import app.core.CompositeScope;
import app.map.region.SortUtil;
import app.ui.ProgressUpdater;
import java.io.IOException;
import java.net.Socket;
import osrs.Client;
import ps.ferox.mobile.android.FeroxActivity;

/**
 * The client's loading stage: connects to the update server, sends the revision, keeps the
 * update stream running and reports the progress of the archives until all of them are in place.
 * The shell's tick calls tick() once per cycle until it returns true.
 */
public final class CacheLoader {
	/** Archives the client builds, 0 to ARCHIVE_COUNT - 1. */
	public static final int ARCHIVE_COUNT = 23;
	/** Connection attempts before loading fails. */
	public static final int MAX_FAILURES = 3;

	/** 0 connect, 1 wait for the socket, 2 wait for the handshake answer, 3 running, 4 done, 5 failed. */
	public static int state;
	public static LinkedNode socketTask;
	public static CompositeScope stream;
	public static long stateStart;
	public static int failures;
	public static int lastProgress = -1;

	/** Runs one step of loading and returns true once every archive is in place. */
	public static boolean tick() {
		if (state == 4) {
			return true;
		}
		if (state == 5) {
			return false;
		}
		try {
			if (state == 0) {
				if (Game.taskQueue == null) {
					Game.taskQueue = new AsyncTaskQueue();
				}
				// The port comes from the js5port launch parameter; a missing or non-numeric value
				// throws from parseInt and counts as a failed attempt.
				socketTask = Game.taskQueue.requestSocket(Integer.parseInt(Client.instance.getParameter("js5port")), Game.serverHost);
				stateStart = Camera.currentTimeMillis();
				state = 1;
				show(0, "Connecting to update server", null);
			}
			if (state == 1) {
				// A status of 2 is treated as a failed connection and 1 as an open socket; any
				// other value waits for a later tick.
				if (socketTask.status == 2) {
					throw new IOException();
				}
				if (socketTask.status == 1) {
					stream = new CompositeScope((Socket) socketTask.cachedValue);
					// Five bytes: the value 15, then the revision as a 4-byte int.
					ByteBuffer2 hello = new ByteBuffer2(5);
					hello.writeByte(15);
					hello.writeIntBE(SortUtil.majorVersion);
					stream.write(5, hello.data);
					stateStart = Camera.currentTimeMillis();
					state = 2;
				}
			}
			if (state == 2) {
				if (stream.available() > 0) {
					int status = stream.read();
					// A reply of 6 ends loading at once with no retry; any other nonzero reply is
					// retried like a lost connection.
					if (status == 6) {
						fail("js5connect_outofdate");
						return false;
					}
					if (status != 0) {
						throw new IOException();
					}
					Game.patchDecoder.open(stream, false);
					stream = null;
					state = 3;
					// Archives are made only while Client.archives[0] is empty, so after a
					// reconnect the existing ones stay.
					if (Client.archives[0] == null) {
						for (int id = 0; id < ARCHIVE_COUNT; id++) {
							new CacheGroup(Game.cacheIndexes == null ? null : Game.cacheIndexes[id], Game.masterIndex, Game.patchDecoder, id, false, true, false, false);
						}
					}
				} else if (Camera.currentTimeMillis() - stateStart > 30000L) {
					// The wait is measured from when the hello was sent.
					throw new IOException();
				}
			}
			if (state == 3) {
				if (!Game.patchDecoder.advance()) {
					// Once the decoder's own fail and restart counts together pass MAX_FAILURES,
					// loading stops; before that, it goes back to state 0 to reconnect.
					if (Game.patchDecoder.failCount + Game.patchDecoder.restartCount > MAX_FAILURES) {
						fail("js5connect");
						return false;
					}
					state = 0;
					return false;
				}
				deliverResults();
				int total = 0;
				for (int id = 0; id < ARCHIVE_COUNT; id++) {
					CacheGroup group = (CacheGroup) Client.archives[id];
					// An archive counts fully once its index is in and every group is stored.
					total += group.isReady() < 100 ? group.isReady() : group.getProgress();
				}
				// Because of integer division, 100 appears only when all 23 archives report 100; a
				// total of 2299 still shows 99.
				int percent = total / ARCHIVE_COUNT;
				if (percent == 100) {
					state = 4;
					show(100, "Loaded", DataType.FINISHED);
					return true;
				}
				show(percent, "Loading - " + percent + "%", null);
			}
		} catch (IOException | RuntimeException e) {
			if (stream != null) {
				stream.close();
				stream = null;
			}
			// failures is never reset in this class, so three caught errors over the whole run end
			// loading.
			if (++failures >= MAX_FAILURES) {
				fail("js5connect");
			} else {
				state = 0;
			}
		}
		return false;
	}

	/** Hands the groups that the task thread read from disk to their archives. */
	public static void deliverResults() {
		while (true) {
			ObjectEntry entry;
			// Only the removal runs under the lock; receive is called after the lock is released.
			synchronized (TaskRunner.requestQueue) {
				entry = (ObjectEntry) TaskRunner.resultQueue.removeFirst();
				if (entry != null) {
					entry.unlink();
				}
			}
			if (entry == null) {
				return;
			}
			entry.archive.receive(entry.index, (int) entry.id, entry.data, false);
		}
	}

	/** Stops loading and shows the error text for key. */
	public static void fail(String key) {
		state = 5;
		show(lastProgress < 0 ? 0 : lastProgress, "", DataType.FAILED);
		FeroxActivity activity = (FeroxActivity) Client.instance.hostActivity;
		if (activity != null) {
			activity.showError(key);
		}
	}

	/** Posts the progress to the loading views when it changed. */
	public static void show(int progress, String text, DataType end) {
		// An end state is always posted, even when the progress has not changed.
		if (progress == lastProgress && end == null) {
			return;
		}
		lastProgress = progress;
		FeroxActivity activity = (FeroxActivity) Client.instance.hostActivity;
		if (activity != null) {
			activity.runOnUiThread(new ProgressUpdater(activity, progress, text, end));
		}
	}
}
