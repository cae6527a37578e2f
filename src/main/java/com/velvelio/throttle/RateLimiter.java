package com.velvelio.throttle;

/**
 * Paces a loop at a fixed number of ticks a second. Each delay counts the time already spent since
 * the tick was due, so work inside a tick does not slow the rate down.
 */
public final class RateLimiter
{
	private final double period;
	private final double maxLateness;
	private final int maxRate;
	
	// When the tick that is running now was due, in the clock of the callers (ms).
	private double due;
	
	/**
	 * @param rate ticks a second
	 * @param minRate a tick later than 1000 / minRate ms restarts the schedule instead of catching up
	 * @param maxRate the highest rate the caller runs at
	 */
	public RateLimiter( int rate, int minRate, int maxRate )
	{
		this.period = 1000d / rate;
		this.maxLateness = 1000d / minRate;
		this.maxRate = maxRate;
	}
	
	/**
	 * Starts the schedule: the tick running at now is the first.
	 */
	public void reset( long now )
	{
		due = now;
	}
	
	/**
	 * @param now the current time (ms)
	 * @return the milliseconds to wait for the next tick, never negative
	 */
	public long nextDelay( long now )
	{
		if( now - due > maxLateness )
		{
			// Too far behind: the missed ticks are dropped rather than run in a burst.
			due = now;
		}
		due += period;
		return Math.max( 0L, Math.round( due - now ) );
	}
	
	public int getMaxRate()
	{
		return maxRate;
	}
}
