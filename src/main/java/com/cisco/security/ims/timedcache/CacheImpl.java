/*
 * Base class for caches. The public methods are synchronized and delegate storage to four abstract
 * hooks, while this class counts hits and misses on each `find`. `flush` clears the entries
 * through the subclass and then zeroes both counters.
 */
package com.cisco.security.ims.timedcache;

public abstract class CacheImpl implements Cache
{

	public CacheImpl (String aName, String aType)
	{
		name = aName;
		type = aType;

	} // constructor

	protected abstract Object findObject (Key key);
	protected abstract void   addObject  (Key key, Object obj);
	protected abstract void   removeObject (Key key);
	protected abstract void flushCache ();




  // **************************
	// *** Cache Interface ****
	// **************************

	public synchronized Object find (String keyString)
	{
		// Reuses the single `key` field as a probe so string lookups allocate nothing; the lock
		// keeps another caller from changing it mid-lookup.
		key.setKey(keyString);
		return find(key);
	} // find


	public synchronized Object find (Key aKey)
	{
		Object obj = findObject(aKey);

		if (obj == null)
		{
			misses++;
		}
		else
		{
			hits++;
		}

		return obj;

	} // find

	public void add (String keyString, Object obj)
	{
		// A new `Key` is made because subclasses keep the key object in their maps; storing the
		// shared probe would let a later `setKey` alter the stored key.
		add (new Key(keyString), obj);
	} // add

	public synchronized void add (Key aKey, Object obj)
	{
		addObject(aKey, obj);
	} // add


	public synchronized void remove (String keyString)
	{
		key.setKey(keyString);
		remove(key);
	} // remove


	public synchronized void remove (Key aKey)
	{
		removeObject(aKey);
	} // remove

	public String name()
	{
		return name;
	} // name

	public String type()
	{
		return type;
	} // type


	public int hits()
	{
		return hits;
	} // hits

	public int misses()
	{
		return misses;
	} // misses


	public synchronized void flush ()
	{
		flushCache();
		hits = 0;
		misses = 0;

	} // flush

	private final String      name;
	private final String      type;
	private       int         hits   = 0;
	private       int         misses = 0;
	private       Key         key    = new Key();

} // class: CacheImpl
