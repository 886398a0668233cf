package com.cisco.security.ims.timedcache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Entries live entryTimeoutMillis from creation, however often they are found. Values are held
 * strongly. Settings are class-wide, not per cache name.
 */
public class MaxTimeToLiveCache extends TimeLimitedCache
{
	public MaxTimeToLiveCache (String aCacheName)
	{
		super (aCacheName, MaxTimeToLiveCache.class.getName());

		scanEveryMillis  = getTimeProperty(MaxTimeToLiveCache.class.getName()+".scanEveryMillis", defaultScanEveryMillis);
		entryTimeoutMillis = getTimeProperty(MaxTimeToLiveCache.class.getName()+".entryTimeoutMillis", defaultEntryTimeoutMillis);
		maxCacheEntries  = getValueProperty(MaxTimeToLiveCache.class.getName()+".maxCacheEntries", defaultMaxCacheEntries);

	} // constructor

	protected Object findObject (Key aKey)
	{
		ObjectRef ref = (ObjectRef)cache.get(aKey);

		if (ref != null)
		{
			return ref.getObject();
		} // if

		return null;

	} // findObject


	/**
	 * When the map is full the add is dropped, with no eviction. With maxCacheEntries 100 and 100
	 * entries, the 101st add is ignored until a reap frees room.
	 */
	protected void addObject (Key aKey, Object obj)
	{
		ObjectRef ref = new ObjectRef (aKey, obj);

		// if less than max cache entries...
		if (cache.size() < maxCacheEntries)
		{
			cache.put(aKey, ref);
			// Only appended, so the list stays in creation order, which reap relies on.
			creationOrderList.addLast(ref);
		} // if

	} // addObject

	protected void removeObject (Key aKey)
	{
		// Leaves the ref on creationOrderList. reap drops it later, and its two-argument remove
		// then finds nothing.
		cache.remove(aKey);
	} // removeObject

	public synchronized int entries()
	{
		return   cache.size();
	} // entries

	protected void flushCache()
	{
		cache.clear();
		creationOrderList.clear();
	} // flushCache


	protected long getReapPeriod()
	{
		return scanEveryMillis;
	} // getReapPeriod

	/**
	 * Removes from the oldest creation onward and stops at the first live entry. If the clock
	 * stepped backwards, all entries are removed.
	 */
	protected synchronized void reap (long aLastSystemTime)
	{
		ObjectRef ref;
		boolean   done;


		done = (creationOrderList.size() == 0);

		while (!done)
		{
			ref = (ObjectRef)creationOrderList.getFirst();

			if (ref.timedOut(entryTimeoutMillis) || (aLastSystemTime > System.currentTimeMillis()))
			{
				// remove entry from cache.
				cache.remove(ref.getKey(), ref);
				creationOrderList.removeFirst();
				done = (creationOrderList.size() == 0);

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
	 * The time to keep any particular cached entry around after it was created.
	 */
	private long entryTimeoutMillis;

	/**
	 * The maximum number of entries to put in the cache.
	 */
	private long	 maxCacheEntries;

	private Map  cache = new HashMap(100);
	private LinkedList creationOrderList = new LinkedList();

	private static long defaultScanEveryMillis  =
						getTimeProperty(MaxTimeToLiveCache.class.getName() + ".scanEveryMillis", 10000);

	private static long defaultEntryTimeoutMillis =
						getTimeProperty(MaxTimeToLiveCache.class.getName() + ".entryTimeoutMillis", 1000);

	private static long defaultMaxCacheEntries =
						getValueProperty(MaxTimeToLiveCache.class.getName() + ".maxCacheEntries", 100);



	/**
	 * A plain holder, not a soft reference, so the garbage collector never removes entries.
	 */
	private static class ObjectRef
	{

		protected ObjectRef (Key aKey, Object obj)
		{
			key          = aKey;
			this.obj     = obj;
			creationTime = System.currentTimeMillis();

		} // constructor

		protected synchronized boolean timedOut(long aTimeOutTime)
		{
			long timeNow = System.currentTimeMillis();
			return (timeNow - creationTime) > aTimeOutTime;
		} // timedOut

		protected Key getKey ()
		{
			return key;
		} // getKey

		public Object getObject()
		{
			return obj;

		} // getObject

		private final long   creationTime;
		private final Object obj;
		private final Key    key;
	} // class ObjectRef

} // class: MaxTimeToLiveCache
