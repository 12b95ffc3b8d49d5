package renvivik.controleacesso.device.impl;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Adding an item equal to one already queued is a no-op instead of a second entry.
 */
public class BlockingSet<T> extends LinkedBlockingQueue<T> {
	
	@Override
	public void put(T item) throws InterruptedException {
		if (!contains(item))
			super.put(item);
	}
	
	@Override
	public boolean offer(T item) {
		if (!contains(item))
			return super.offer(item);
		return false;
	}
	
}
