package unnamed;

import java.util.Vector;

/** 
 * Cyclic queue
 */
public final class CyclicQueue {
	/**
	 * All access goes through the lock object. next() blocks until at least one item exists.
	 */
	private final Vector items = new Vector();
	private final Object lock = new Object();
	
	private int index = 0;	
	
	/**
	 * Get the next item
	 */
	public Object next() {		
		synchronized(this.lock) { 
			while(this.items.size() == 0) {
				try {										
					// Wait for a new item to be added
					this.lock.wait();
				}
				catch(InterruptedException e) {
					// The interrupt is rethrown unchecked instead of being retried.
					throw rethrow(e);
				}
			}
			
			// Advances before reading, so index always points at the item last returned.
			this.index++;
			
			// If reach the end of the queue
			if(this.index >= this.items.size()) this.index = 0;			
			
			return this.items.elementAt(this.index);
		}
	}
	
	/**
	 * Add an effect to the queue
	 */
	public void add(Effect effect) {			
		if(effect == null)
			throw new NullPointerException("Parameter cannot be null");
		
		synchronized(this.lock) {
			// Add it into the queue
			this.items.addElement(effect);
			
			// So that the next call returns the newly added item
			this.index = this.items.size() - 2;
			
			// Wake up every thread waiting for an item: none of them consumes it
			this.lock.notifyAll();
		}		
	}
	
	/**
	 * Remove the specified object from the queue
	 */
	public boolean remove(Effect effect) {		
		if(effect == null)
			throw new NullPointerException("Parameter cannot be null");
		
		synchronized(this.lock) {
			// Any removal restarts the cycle from index 0, so the following next() returns item 1,
			// or item 0 if only one item remains.
			this.index = 0;
			
			return this.items.removeElement(effect);
		}
	}
	
	/**
	 * Remove all items of the given owner
	 */
	public void removeByOwner(Widget owner) {				
		synchronized(this.lock) {
			this.index = 0;
			
			// Walks backwards so that removing an element does not shift the indices still to be
			// visited.
			for(int i = this.items.size() - 1; i >= 0; i--) {
				if(((Effect)this.items.elementAt(i)).getOwner() == owner)
					this.items.removeElementAt(i);
			}
		}
	}		
	
	/**
	 * Throws the given throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
