/*
 * Runs blocking work on one daemon worker thread. enqueue appends a LinkedNode task to a FIFO list
 * under this object's monitor and wakes the worker. The worker takes tasks from the head and, by
 * task.priority, opens a socket (1), starts a thread (2) or opens a URL stream (4); for any other
 * type nothing is created. The result goes in cachedValue, and status moves from 0 to 1, or to 2
 * if something other than ThreadDeath is thrown, so callers poll the returned node. The worker
 * checks stopped under the monitor before each task and returns once it is set.
 */
package app.render;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public final class AsyncTaskQueue implements Runnable {
	public boolean stopped;
	public final Thread workerThread;
	public LinkedNode pendingHead;
	public LinkedNode pendingTail;

	public AsyncTaskQueue() {
		this.pendingHead = null;
		this.pendingTail = null;
		this.stopped = false;
		// Set first so javaVendor keeps a value if reading the property throws.
		Game.javaVendor = "Unknown";

		try {
			Game.javaVendor = System.getProperty("java.vendor");
			System.getProperty("java.version");
		} catch (Exception ignored) {
		}

		this.stopped = false;
		this.workerThread = new Thread(this);
		// 10 is Thread.MAX_PRIORITY; the daemon flag lets the JVM exit while the worker waits.
		this.workerThread.setPriority(10);
		this.workerThread.setDaemon(true);
		this.workerThread.start();
	}

	public final LinkedNode requestSocket(int port, String host) {
		// Type 1 carries the port in cost and the host name in value.
		return this.enqueue(1, port, host);
	}

	public final LinkedNode enqueue(int type, int argument, Object value) {
		LinkedNode task = new LinkedNode();
		task.status = 0;
		task.priority = type;
		task.cost = argument;
		task.value = value;
		synchronized (this) {
			if (this.pendingTail != null) {
				this.pendingTail.next = task;
				this.pendingTail = task;
			} else {
				this.pendingHead = task;
				this.pendingTail = task;
			}

			this.notify();
		}
		return task;
	}

	@Override
	public final void run() {
		while (true) {
			LinkedNode task;

			synchronized (this) {
				while (true) {
					if (this.stopped) {
						return;
					}

					task = this.pendingHead;
					if (task != null) {
						this.pendingHead = task.next;
						// Clearing the tail when the list empties makes the next enqueue reset
						// pendingHead.
						if (this.pendingHead == null) {
							this.pendingTail = null;
						}
						break;
					}

					try {
						this.wait();
					} catch (InterruptedException ignored) {
					}
				}
			}

			try {
				if (task.priority == 1) {
					task.cachedValue = new Socket(InetAddress.getByName((String) task.value), task.cost);
				} else if (task.priority == 2) {
					Thread thread = new Thread((Runnable) task.value);
					thread.setDaemon(true);
					thread.start();
					thread.setPriority(task.cost);
					task.cachedValue = thread;
				} else if (task.priority == 4) {
					task.cachedValue = new DataInputStream(((URL) task.value).openStream());
				}

				task.status = 1;
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable error) {
				task.status = 2;
			}
		}
	}
}
