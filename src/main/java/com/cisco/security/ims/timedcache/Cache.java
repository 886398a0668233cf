/*
 * Defines the cache contract: objects are looked up, added and removed by a string or by a `Key`,
 * and each cache reports its name, type, entry count and hit/miss counters. `Key` wraps a string
 * and caches its hash. `ObjectRef` is a soft reference that also holds a strong reference to the
 * same object until `releaseObject` clears it. Once the collector clears a released object, the
 * ref is enqueued on one shared queue. A daemon thread, started when `ObjectRef` is first loaded,
 * drains that queue and removes each entry from its owning cache.
 */
package com.cisco.security.ims.timedcache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import org.apache.log4j.Logger;

public interface Cache
{
	public Object find (String key);
	public Object find (Key key);
	public void   add  (String key, Object obj);
	public void   add  (Key key, Object obj);
	public void   remove (String key);
	public void   remove (Key key);

	public String  name();
	public String  type();
	public int     entries();
	public int     hits();
	public int     misses();
	public void    flush();


	/**
	 * The hash is recomputed on every `setKey`, so one `Key` can be reused as a lookup probe.
	 * Equality and ordering depend only on the wrapped string.
	 */
	public static class Key implements java.lang.Comparable
	{
	 	public Key()
		{
			setKey(""); // force hashcode.
		}	// default constructor

		public Key(String aKey)
		{
			keyValue = aKey;
			hashCode = keyValue.hashCode();
		} // constructor

		public void setKey (String aKey)
		{
			keyValue = aKey;
			hashCode = keyValue.hashCode();
		} // set key


		public String toString()
		{
			return keyValue;
		} // toString

		public int hashCode()
		{
			return hashCode;
		}

		public boolean equals (Object obj)
		{
			boolean areEqual = false;

			if (this == obj)
			{
				areEqual = true;
			}
			else
			if (obj != null && getClass() == obj.getClass())
			{
				Key rhs = (Key)obj;
				areEqual = keyValue.equals(rhs.keyValue);
			}

			return areEqual;
		} // equals

		/**
		 * Equal keys return 0 without a cast; otherwise the argument is cast to `Key`, so a
		 * non-`Key` throws `ClassCastException`. For example, "abc" against "abd" gives a negative
		 * result.
		 */
		public int compareTo (Object obj)
		{
			int comparison = 0;
			if (equals(obj))
			{
				comparison=0;
			}
			else
			{
				Key rhs = (Key)obj;
				comparison = keyValue.compareTo(rhs.keyValue);
			}

			return comparison;
		} // compareTo

		private String  keyValue;
		private int			hashCode;

	} // class: Key


	public static class ObjectRef extends java.lang.ref.SoftReference
	{
		protected ObjectRef(Cache aCache, Key aKey, Object obj)
		{
			super(obj, collectedQueue);
			hardRef  = obj;
			key      = aKey;
			cache    = aCache;
		} // constructor

		/**
		 * Returns null once the object has been collected; otherwise it stores the result back in
		 * `hardRef`, so a released entry read before collection becomes strongly held again.
		 */
		public synchronized Object getObject()
		{
			hardRef = get();
			return hardRef;
		} // getObject

		protected String getKey()
		{
			return key.toString();
		} // getKey

		protected synchronized void releaseObject()
		{
			hardRef = null;
		} // releaseObject

		protected void removeFromCache()
		{
			cache.remove(key);
		} // removeFromCache

		protected void destroy()
		{
			cache  = null;
			key    = null;
			hardRef= null;
		} // destroy

		private Cache     cache;
		private Key       key;
	 	private Object    hardRef;

		private static class GarbageMonitor extends Thread
		{
			private GarbageMonitor(ReferenceQueue aQueue)
			{
				queue = aQueue;

			} // constructor

			/**
			 * `queue.remove()` blocks until the collector enqueues a ref. An interrupt is ignored
			 * and the loop continues, but any other exception logs and ends the loop, which stops
			 * cleanup for every cache.
			 */
			public void run()
			{
				ObjectRef ref;

				while (true)
				{
					try
					{
						ref = (ObjectRef)queue.remove();
						log.info("Garbage collected: "+ref.getKey());
						ref.removeFromCache();
						ref.destroy();
					}
					catch (InterruptedException e)
					{
						;
					}

					catch (Exception e)
					{
						log.error("Exception caught");
						break;
					}
				} // while true

			} // run

			private ReferenceQueue queue;
		} // class GarbageMonitor


		protected static Logger log = Logger.getLogger(ObjectRef.class.getName());

		/**
		 * Shared by every `ObjectRef` in every cache, so one monitor thread serves them all.
		 */
		private  static ReferenceQueue collectedQueue = new ReferenceQueue();

		// one monitor removes the collected objects' entries from their caches
		static
		{
			GarbageMonitor monitor = new GarbageMonitor(collectedQueue);
			monitor.setDaemon(true);
			monitor.start();
		}

	} // class: ObjectRef




} // interface Cache
