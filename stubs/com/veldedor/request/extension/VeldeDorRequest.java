/** Stand-in for the maker's request library (not served by any registry): the base type of a queued request. */
package com.veldedor.request.extension;

public abstract class VeldeDorRequest<T> {

	/** Runs the request on the calling (worker) thread and posts its callbacks to the main thread. */
	abstract void perform();
}
