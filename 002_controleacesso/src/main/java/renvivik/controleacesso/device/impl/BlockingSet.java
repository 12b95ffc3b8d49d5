/*
 * A LinkedBlockingQueue that turns away any element already present, judged by equals through
 * contains, so pending items stay unique in FIFO order.
 */
package renvivik.controleacesso.device.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockingSet<T> extends LinkedBlockingQueue<T> {
	
	/**
	 * Each insert is synchronized, so the contains check and the insert happen as one step with
	 * respect to other inserts. A duplicate is dropped silently here, while both offer variants
	 * return false.
	 */
	@Override
	public synchronized void put(T item) throws InterruptedException {
		if (!contains(item))
			super.put(item);
	}
	
	@Override
	public synchronized boolean offer(T item) {
		if (!contains(item))
			return super.offer(item);
		return false;
	}
	
	@Override
	public synchronized boolean offer(T item, long timeout, TimeUnit unit) throws InterruptedException {
		if (!contains(item))
			return super.offer(item, timeout, unit);
		return false;
	}
	
}
