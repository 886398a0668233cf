package com.cisco.security.ims.timedcache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Entries expire after entryTimeoutMillis without a find. Reaping only drops the strong hold. The
 * entry leaves the map once the garbage collector clears the value and the monitor removes it, and
 * until then a find can return it and pin it again.
 */
public class EntryUsageTimeoutCache extends TimeLimitedCache
{
	public EntryUsageTimeoutCache (String aCacheName)
	{
		super (aCacheName, EntryUsageTimeoutCache.class.getName());

		String propertyBaseName;

		// Settings are per cache name. For a cache "auth" the key is this class name +
		// ".auth.scanEveryMillis". It falls back to the class-wide property, then to 10000 or 1000
		// ms.
		propertyBaseName = EntryUsageTimeoutCache.class.getName()+ "." + aCacheName + ".";

		scanEveryMillis  = super.getTimeProperty(propertyBaseName+"scanEveryMillis", defaultScanEveryMillis);
		entryTimeoutMillis = super.getTimeProperty(propertyBaseName +"entryTimeoutMillis", defaultEntryTimeoutMillis);

	} // constructor

	protected Object findObject (Key aKey)
	{
		ObjectRef ref = (ObjectRef)cache.get(aKey);
		Object obj = null;

		if (ref != null)
		{
			obj = ref.getObject();
			// Refreshing the time and moving the entry to the tail keeps lruList in order of last
			// use, oldest first. reap relies on this when it stops at the first live entry.
			ref.objectUsed();

			// very expensive.  not good for large caches, need to
			// do something cleverer.

			lruList.remove(ref);
			lruList.addLast(ref);
		}

		return obj;

	} // findObject


	protected void addObject (Key aKey, Object obj)
	{
		ObjectRef ref = new ObjectRef (this, aKey, obj);
		cache.put(aKey, ref);
		lruList.addLast(ref);
	} // addObject

	protected void removeObject (Key aKey)
	{
		cache.remove(aKey);
	} // removeObject

	public synchronized int entries()
	{
		return   cache.size();
	} // entries

	protected void flushCache()
	{
		cache.clear();
		lruList.clear();
	} // flushCache


	protected long getReapPeriod()
	{
		return scanEveryMillis;
	} // getReapPeriod

	/**
	 * Walks from the least recently used entry and stops at the first one not yet timed out. If
	 * the clock moved backwards since the reaper's sample, every entry counts as expired.
	 */
	protected synchronized void reap (long aLastSystemTime)
	{
		ObjectRef ref;
		boolean   done;


		done = (lruList.size() == 0);

		log.info("Reaping - "+name());
		log.info("LRU size = " +lruList.size());

		while (!done)
		{
			ref = (ObjectRef)lruList.getFirst();

			if (ref.timedOut(entryTimeoutMillis) || (aLastSystemTime > System.currentTimeMillis()))
			{
				// release the hard reference and drop it from the LRU list.
				log.info("Reference reaped: - "+ref.getKey());
				ref.releaseObject();
				lruList.removeFirst();
				done = (lruList.size() == 0);

			} // if
			else
			{
				done = true;
			} // else

		} // while !done

	} // reap


	/**
	 * The time to wait between scanning the cache to see what needs to be
	 * removed.
	 */
	private volatile long scanEveryMillis;


	/**
	 * The time to keep any particular cached entry around after they have been retrieved.
	 */
	private long entryTimeoutMillis;

	private Map  cache = new HashMap(89);
	private LinkedList lruList = new LinkedList();

	protected Logger log = Logger.getLogger(EntryUsageTimeoutCache.class.getName());

	private static long defaultScanEveryMillis  =
						getTimeProperty(EntryUsageTimeoutCache.class.getName() + ".scanEveryMillis", 10000);

	private static long defaultEntryTimeoutMillis =
						getTimeProperty(EntryUsageTimeoutCache.class.getName() + ".entryTimeoutMillis", 1000);



	/**
	 * Adds the last-use time to the soft reference.
	 */
	private static class ObjectRef extends Cache.ObjectRef
	{

		protected ObjectRef (Cache aCache, Key aKey, Object obj)
		{
			super(aCache, aKey, obj);
			lastUsedTime = System.currentTimeMillis();

		} // constructor

		/**
		 * Strictly greater: with a timeout of 1000, an entry used at t expires from t+1001.
		 */
		protected synchronized boolean timedOut(long aTimeOutTime)
		{
			long timeNow = System.currentTimeMillis();
			return (timeNow - lastUsedTime) > aTimeOutTime;
		} // timedOut

		public void objectUsed()
		{
			lastUsedTime = System.currentTimeMillis();
		} // objectUsed

		protected synchronized long getLastUsedTime()
		{
			return lastUsedTime;
		} // getLastUsedTime

		private long lastUsedTime = 0;
	} // class ObjectRef

} // class: EntryUsageTimeoutCache
