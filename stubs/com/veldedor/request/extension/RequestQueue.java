/** Stand-in for the maker's request library (not served by any registry): runs each added request on its own worker thread. */
package com.veldedor.request.extension;

public class RequestQueue {

	public void add(final VeldeDorRequest<?> request) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				request.perform();
			}
		}).start();
	}
}
