/*
 * Console driver for a cache obtained from `CacheManager` under this class's name. It loops
 * forever: it looks up a fixed user, prints "no" on a miss and adds a fixed two-row authorization
 * table, waits 10 seconds, then prints the cache's name, type, entry count and hit/miss counters.
 * If the entry has expired between rounds, the next lookup is a miss again.
 */
package com.cisco.security.ims.timedcache;

import java.io.InputStream;
import java.util.Properties;

public class TestSoapAuthorizationCache
{

  /**
   * Created when the class loads, before `main` runs, so the cache has already read its property
   * settings by then.
   */
  private static Cache     cache    = CacheManager.getInstance(TestSoapAuthorizationCache.class.getName());
	private static Cache.Key cacheKey = new Cache.Key();


  public static void main (String[] args)
  {
    String user ="sampleuser";
    String[][] authorization = {{"ccmservice","soap","xyz"},
            {"TraceCollection","AXIS"}};
    TestSoapAuthorizationCache s = new TestSoapAuthorizationCache();
    String[][] results = null;


    while (true)
    {
      results = s.findInCache(user);
    	if( results ==null )
      {
        System.out.println("no");
        results = authorization;
        s.addToCache(user,results);

      }
      s.pause(10000);

      System.out.println("Cache stats:");
      System.out.println("   Name: "+cache.name());
      System.out.println("   Type: "+cache.type());
      System.out.println("Entries: "+cache.entries());
      System.out.println("   Hits: "+cache.hits());
      System.out.println(" Misses: "+cache.misses());
    } // while true
  } // main

  synchronized String[][] findInCache (String aKey)
  {
    String[][] results;
    Object obj;
    System.out.println("findInCache(\""+aKey+"\")");
		cacheKey.setKey(aKey);
    obj = cache.find(cacheKey);

		results=null;

    if (obj!=null)
    {
      results = (String[][])obj;
    } // if

    return results;
  } // findInCache

  /**
   * Waits on this object's own monitor for up to `aMillis`; an interrupt only ends the wait early.
   */
  private void pause (long aMillis)
  {
    try
    {
      synchronized (this)
      {
        wait (aMillis);
      }
    }
    catch (InterruptedException e)
    {
      ;
    }
  } // pause

  private synchronized void  addToCache (String aKey, Object obj)
  {
    System.out.println("addToCache(\""+aKey+"\")");
    cache.add(new Cache.Key(aKey), obj);
  } // addToCache

	public static void loadProperties(String propertiesFile)
	{
		// The current system properties become defaults beneath the file's values, and the merged
		// set is then installed. If the resource is missing, `load` fails, the trace is printed
		// and the existing properties stay in effect.
		Properties props = new Properties(System.getProperties());
		InputStream stream = null;


		try
		{
			stream = TestSoapAuthorizationCache.class.getResourceAsStream(propertiesFile);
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
	} // loadProperties

} // class: TestSoapAuthorizationCache
