/*
 * Holds two untyped slots whose contents depend on the constructor: bone ids and weights, an
 * endpoint URL with a one-thread executor, a pending Future with an error message, or list
 * neighbours for unlink. The executor form hands out handles through submit, and callers poll a
 * handle with isComplete or getResult.
 */
package app.render;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RestRequest {
	public Object result;
	public Object status;

	/**
	 * Fills two eight-slot arrays with bone ids and weights and pads the unused slots with -1;
	 * boneIds may hold at most eight entries and boneWeights at least as many as boneIds, or
	 * arraycopy throws.
	 */
	public RestRequest(ObjectDefinition2 objectdefinition2) {
		this.result = new int[8];
		this.status = new short[8];
		int i = 0;
		if (objectdefinition2.boneIds != null && objectdefinition2.boneWeights != null) {
			i = objectdefinition2.boneIds.length;
			System.arraycopy(objectdefinition2.boneIds, 0, (int[]) this.result, 0, i);
			System.arraycopy(objectdefinition2.boneWeights, 0, (short[]) this.status, 0, i);
		}

		for (int j = i; j < 8; j++) {
			((int[]) this.result)[j] = -1;
			((short[]) this.status)[j] = -1;
		}

	}

	public void shutdown2() {
		try {
			((ThreadPoolExecutor) this.status).shutdown();
		} catch (Exception exception) {
			System.err.println("Error shutting down RestRequestService\r\n" + exception);
		}

	}

	/**
	 * With one pool thread and a queue of capacity 1, at most one call runs and one waits; when no
	 * capacity remains, a handle carrying "Queue full" is returned instead.
	 */
	public RestRequest submit(RestApi.CipherPair pair) {
		ThreadPoolExecutor threadpoolexecutor = (ThreadPoolExecutor) this.status;
		if (threadpoolexecutor.getQueue().remainingCapacity() <= 0) {
			System.err.println(
					"REST thread pool queue is empty\r\nThread pool size " + threadpoolexecutor.getCorePoolSize()
							+ " Queue capacity 1");
			RestRequest stringresthandle = new RestRequest();
			stringresthandle.status = "Queue full";
			if (stringresthandle.result != null) {
				((Future) stringresthandle.result).cancel(true);
				stringresthandle.result = null;
			}

			return stringresthandle;
		} else {
			Future future = threadpoolexecutor.submit(new RestCallable(pair));
			RestRequest stringresthandle1 = new RestRequest();
			stringresthandle1.result = future;
			return stringresthandle1;
		}
	}

	/**
	 * A non-null status holds an error message and counts as complete, and so does a handle with
	 * no Future.
	 */
	public boolean isComplete() {
		if (this.status != null) {
			return true;
		} else {
			return this.result == null || ((Future) this.result).isDone();
		}
	}

	/**
	 * Returns null while the Future is still running; a failed get records an error message,
	 * cancels the Future and returns that message as the response.
	 */
	public HttpResponse getResult() {
		if (this.status != null) {
			return new HttpResponse((String) this.status);
		} else if (this.result == null) {
			return new HttpResponse((String) this.status);
		} else if (!this.isComplete()) {
			return null;
		} else {
			try {
				return (HttpResponse) ((Future) this.result).get();
			} catch (Exception exception) {
				System.err.println("Error retrieving REST request reply\r\n" + exception);
				this.status = "Error retrieving REST request reply";
				if (this.result != null) {
					((Future) this.result).cancel(true);
					this.result = null;
				}

				return new HttpResponse((String) this.status);
			}
		}
	}

	/**
	 * Joins the nodes held in result and status to each other and clears this node's links;
	 * nothing happens when result is null.
	 */
	public void unlink() {
		RestRequest stringresthandle1 = (RestRequest) this.result;
		if (stringresthandle1 != null) {
			stringresthandle1.status = (RestRequest) this.status;
			((RestRequest) this.status).result = stringresthandle1;
			this.status = null;
			this.result = null;
		}

	}

	public RestRequest() {
	}

	public RestRequest(String url) {
		this.result = url;
		RestThreadFactory restthreadfactory = new RestThreadFactory(this);
		// A core size of 0 with a two-minute keep-alive lets the single thread end when idle.
		this.status = new ThreadPoolExecutor(0, 1, 2L, TimeUnit.MINUTES, new ArrayBlockingQueue(1), restthreadfactory);
	}
}
