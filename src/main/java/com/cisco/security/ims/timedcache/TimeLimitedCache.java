/*
 * Base for caches whose entries expire. Constructing an instance starts one daemon `ReaperThread`
 * that repeatedly waits the subclass's reap period and then calls its `reap` with the time taken
 * before the wait. The thread starts before the subclass constructor has finished, and its first
 * wait is the stagger delay. Static helpers read long values and duration strings from system
 * properties, keeping the default when a value is absent or unparsable.
 */
package com.cisco.security.ims.timedcache;

public abstract class TimeLimitedCache extends CacheImpl
{

	public TimeLimitedCache (String aCacheName, String aCacheType)
	{
		super(aCacheName, aCacheType);

	} // constructor

	protected abstract long getReapPeriod();
	protected abstract void reap (long aLastSystemTime);



  	/**
  	 * For example, " 250 " gives 250; a non-numeric value prints a trace and keeps `aDefault`.
  	 */
  	protected static long getValueProperty (String aPropertyName, long aDefault)
  	{
    	long value = aDefault;
    	String property = System.getProperties().getProperty(aPropertyName);

    	if (property != null)
    	{
      		try
      		{
        		value = Long.parseLong(property.trim());
      		} // try
      		catch (Exception e)
      		{
        		e.printStackTrace();
      		} // catch
    	} // if
    	return value;

  	} // getValueProperty


	protected static long getTimeProperty (String aPropertyName, long aDefault)
	{
		long value = aDefault;
		String property = System.getProperties().getProperty(aPropertyName);

		if (property != null)
		{
			try
			{
				value = decodeTimeString(property);
			} // try
			catch (Exception e)
			{
				e.printStackTrace();
			} // catch
		} // if
		return value;

	} // getTimeProperty


	/**
	 * Digits build a number, and each unit letter adds that number times its unit and resets it.
	 * For example, "1h 30m" gives 3600000 + 1800000 = 5400000, and "2s500" gives 2500. Any other
	 * character throws.
	 */
	private static long decodeTimeString (String aTimeString) throws Exception
	{
		long timeValue=0;
		long value=0;
		int  newValue;
		char[] characters;
		int  length;


		aTimeString = aTimeString.trim().toLowerCase();
		characters  = aTimeString.toCharArray();
		length      = characters.length;


		for (int i=0; i<length; i++)
		{
			switch (characters[i])
			{
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// Subtracting the code of '0' gives the digit's value.
					newValue = characters[i] - 0x30;

					if (value != 0)
					{
						value*=10;
					} // if

					value+=newValue;

				break;

				case 'd':
				{
					timeValue+=(value * MILLIS_IN_A_DAY);
					value=0;
				} // case Day
				break;

				case 'h':
				{
					timeValue+=(value * MILLIS_IN_AN_HOUR);
					value=0;
				} // case Hour
				break;

				case 'm':
				{
					timeValue+=(value * MILLIS_IN_A_MINUTE);
					value=0;
				} // case Minute
				break;

				case 's':
				{
					timeValue+=(value * MILLIS_IN_A_SECOND);
					value=0;
				} // case Second
				break;

				case ' ':  // just ignore spaces
					break;

				default:
				{
					throw new Exception("Unexpected character in time string:\""
										+aTimeString+"\" - only 0-9 d,h,m,s and space allowed");

				} // default
			} // switch
		} // for i

		// Digits left with no unit letter count as milliseconds, so "1500" gives 1500.
		timeValue+=value;

		return timeValue;

	} // decodeTimeString



	/*
	 * A class responsible for doing the timeout scanning.
	 */
	private static class ReaperThread extends Thread
	{
		private ReaperThread (TimeLimitedCache aCache)
		{
			cache = aCache;

			// Each reaper takes the next number, so the nth reaper waits n*100 ms before its first
			// scan; `create` is synchronized, which serializes the increment.
			stagger = nextStagger++;

		} // constructor

		public void run()
		{
			long lastSystemTime;

			pause (stagger*100);  // stagger threads startup to avoid having them come alive at the same time

			while (true)
			{
				// Taken before the wait; the subclasses here treat a current time earlier than
				// this as the clock moving back and evict entries from the head of their lists.
				lastSystemTime = System.currentTimeMillis();
				pause (cache.getReapPeriod());
				cache.reap(lastSystemTime);
			} // while true
		} // run

		private void pause (long aMillis)
		{
			try
			{
				synchronized (this)
				{
					// No code here notifies this monitor, so the wait ends after `aMillis` or on
					// interrupt; an interrupt just leads to an early `reap`.
					wait (aMillis);
				}
			}
			catch (InterruptedException e)
			{
				// do nothing...
			}
		} // pause

		static private synchronized ReaperThread create (TimeLimitedCache aCache)
		{
			ReaperThread reaper = new ReaperThread (aCache);

			reaper.setDaemon(true);
			reaper.start();

		  return reaper;
		} // create

		private TimeLimitedCache cache;
		private long stagger;
		private static long nextStagger = 1;

	} // class ReaperThread

	private static final long MILLIS_IN_A_SECOND = 1000;
	private static final long MILLIS_IN_A_MINUTE = MILLIS_IN_A_SECOND * 60;
	private static final long MILLIS_IN_AN_HOUR  = MILLIS_IN_A_MINUTE * 60;
	private static final long MILLIS_IN_A_DAY    = MILLIS_IN_AN_HOUR  * 24;



	/**
	 * One reaper per cache instance; its loop never exits, and as a daemon it does not keep the
	 * JVM alive.
	 */
	private ReaperThread reaper = ReaperThread.create(this);

} // class: TimeLimitedCache
