/*
 * Unbounded cache backed by a `HashMap`, with no expiry: entries stay until removed or flushed.
 * Keys match by their string, so adding the same string twice replaces the earlier object.
 */
package com.cisco.security.ims.timedcache;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache extends CacheImpl
{
	public SimpleCache (String aCacheName)
	{
		super (aCacheName, SimpleCache.class.getName());

	} // constructor

	protected Object findObject (Key aKey)
	{
		return cache.get(aKey);
	} // findObject


	protected void addObject (Key aKey, Object obj)
	{
		cache.put(aKey, obj);
	} // addObject

	protected void removeObject (Key aKey)
	{
		cache.remove(aKey);
	} // removeObject

	public synchronized int entries()
	{
		return cache.size();
	} // entries

	protected void flushCache()
	{
		cache.clear();
	} // flushCache

	/**
	 * 89 is only the initial capacity; the map grows as entries are added.
	 */
	private Map  cache = new HashMap(89);

} // class: SimpleCache
