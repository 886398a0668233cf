package com.cisco.security.ims.timedcache;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
  * <code>CacheManager</code> maintains references to all of the Cache
	* objects in an application.  To obtain a reference to a Cache object,
	* either create a new one or obtain a reference to a previously created
	* one, call CacheManager.getInstance() with the name of the Cache you
	* want.
	* When a cache is created with CacheManager.getInstance(), the cache
	* returned has already been registered with the CacheManager.
	*/

public class CacheManager
{
	/**
		* Calling getInstance first checks to see if a cache with that
		* name has already been created.  If it has it returns a reference
		* to it.  Otherwise, it creates a new cache with name aCacheName,
		* registers it, and returns a reference to it.
		@param aCacheName The name of the cache.  This name will be used in
		* further getInstance calls to refer to the cache.
		@return The cache for the name provided.
		*/

	public static synchronized Cache getInstance (String aCacheName)
	{
		Cache cache = get(aCacheName);

		if (!initDone)
		{
			// The system properties are the defaults, so values from the file override them and
			// everything else still resolves. This loads once, on the first getInstance, before
			// any cache is built, so cache constructors read the merged set.
			Properties props = new Properties(System.getProperties());
			InputStream stream = null;


			try
			{
				stream = CacheManager.class.getResourceAsStream("CacheManager.properties");
				// A missing resource gives a null stream. load then throws, the error is printed
				// and the system properties keep their values. initDone is still set, so the file
				// is never retried.
				props.load(stream);
			} // try
			catch (Exception e)
			{
				e.printStackTrace();
			} // catch
			finally
			{
				try
				{
					if (stream != null)
					{
						stream.close();
					} // if
				} // try
				catch (Exception e)
				{
					e.printStackTrace();
				} // catch
			} // finally

			System.setProperties(props);
			initDone=true;
		} // if

		// if cache doesn't exist...
		if (cache == null)
		{
			// create new cache.
			cache = createNewCache(aCacheName);

			// register this cache.

			caches.put (new Cache.Key(aCacheName), cache);
		} // if doesn't exist

		return cache;

	} // getInstance

	/**
		* Retrieves from the internal cache list the cache registered for
		* the name provided in the parameter.
		@param aName Name of the cache to obtain.
		@return The cache object for the name provided, null if not found.
	  */
	public static synchronized Cache get (String aName)
	{
		Cache cache = null;
		Object obj;
		// The shared static key is changed only under the class lock and is never stored.
		// Registration uses a fresh Key.
		key.setKey(aName);
		obj = caches.get(key);

		if (obj != null)
		{
			cache = (Cache)obj;
		} // if

		return cache;
	} // get

	/**
	 * Get an iterator that can be used to iterate through all
	   * the Caches in this JVM.
	   @return Iterator that iterates through Cache objects.
	 */
	public static synchronized Iterator iterator()
	{
		// Returns a copy, so caches registered later never affect an iteration in progress.
		return new ArrayList(caches.values()).iterator();
	} // iterator

	/**
	 * Get number of caches in this JVM.
	   @return  int number of caches the this JVM
	 */
	public static synchronized int numCaches ()
	{
		return caches.size();
	} // numCaches

	private static Cache createNewCache(String aCacheName)
	{
		String cacheClass = "com.cisco.security.ims.timedcache.MaxTimeToLiveCache";

		if (cacheClass == null)
		{
			cacheClass = System.getProperties().getProperty(CacheManager.class.getName()+".DefaultCacheClass");
		}

		Cache cache = null;

		if (cacheClass != null)
		{
			try
			{
				// Any reflection failure is printed and not thrown. The caller then gets a
				// SimpleCache under the requested name.
				cache = constructCache(getConstructorForCacheClass(cacheClass), aCacheName);
			} // try
			catch (Exception e)
			{
				e.printStackTrace();
			} // catch
		} // if

		if (cache == null)
		{
			cache = new SimpleCache (aCacheName);
		}

		return cache;

	} // createNewCache

	/**
	 * The class needs a constructor that takes just the cache name as a String.
	 */
	private static Constructor getConstructorForCacheClass(String cacheClassName)
			throws ClassNotFoundException, NoSuchMethodException
	{
		Class   cacheClass = Class.forName(cacheClassName);
		Class[] argClasses  = new Class[1];

		argClasses[0] = String.class;

	  return cacheClass.getDeclaredConstructor(argClasses);

	} // getConstructorForCacheClass

	private static Cache constructCache(Constructor ctor, String aCacheName)
			throws InstantiationException, IllegalAccessException,
							InvocationTargetException
	{
		Object[] argObjs = new Object[1];

		argObjs[0] = aCacheName;

	  return (Cache)ctor.newInstance(argObjs);
	} // constructCache


	private static Cache.Key key     = new Cache.Key();
	/**
	 * A TreeMap ordered by Cache.Key.compareTo, so iterator returns caches in name order.
	 */
	private static Map caches  = new TreeMap();
	private static boolean initDone = false;

} // class: CacheManager
