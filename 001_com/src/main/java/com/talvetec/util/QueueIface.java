package com.talvetec.util;

/**
 * Interface for a queue of <code>Objects</code>.
 */

public interface QueueIface {

	/**
	 * Returns true if the queue is empty.
	 */
	public abstract boolean isEmpty();

	/**
	 * Returns true if the queue is full.
	 */
	public abstract boolean isFull();

	/**
	 * Puts the element 'o' at the tail of the queue.
	 */
	public abstract int enqueue(Object o);

	/**
	 * Returns and removes the object from the head of the queue.
	 */
	public abstract Object dequeue();

	/**
	 * Returns and removes the object from the head of the queue.
	 * If one isn't available, we block and wait for one.
	 */
	public abstract Object blockingDequeue();

	/**
	 * Returns the current number of elements in the queue.
	 * May return 0, in which case the queue is empty.
	 */
	public abstract int getElementCount();

}
