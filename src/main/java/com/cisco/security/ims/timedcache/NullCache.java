/*
 * Cache that stores nothing: `add` and `remove` do nothing, and `entries` is always 0. Every
 * `find` returns null, so each lookup adds to the misses count.
 */
package com.cisco.security.ims.timedcache;

public class NullCache extends CacheImpl
{
	public NullCache (String aCacheName)
	{
		super (aCacheName, NullCache.class.getName());
	} // constructor

	protected Object findObject (Key aKey)
	{
		return null;
	} // findObject


	protected void addObject (Key aKey, Object obj)
	{

	} // addObject

	protected void removeObject (Key aKey)
	{
	} // removeObject

	public synchronized int entries()
	{
		return 0;
	} // entries

	protected void flushCache()
	{
	} // flushCache

} // class: NullCache
