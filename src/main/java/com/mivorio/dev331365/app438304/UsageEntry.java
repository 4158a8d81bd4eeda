/*
 * Immutable record of an activity component, a time and a weight, compared by value; equals and
 * hashCode use the same three fields.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class UsageEntry
{
	public final ComponentName activity;
	public final long time;
	public final float weight;

	public UsageEntry( ComponentName activity, long time, float weight )
	{
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * ComponentName.unflattenFromString returns null for a string it can't parse, which leaves
	 * activity null; equals and hashCode handle that case.
	 */
	public UsageEntry( String activity, long time, float weight )
	{
		this( ComponentName.unflattenFromString( activity ), time, weight );
	}

	@Override
	public boolean equals( Object obj )
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		UsageEntry other = (UsageEntry)obj;
		if (activity == null)
		{
			if (other.activity != null)
				return false;
		}
		else if (!activity.equals( other.activity ))
			return false;

		if (time != other.time)
			return false;

		// Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ,
		// which matches hashCode.
		if (Float.floatToIntBits( weight ) != Float.floatToIntBits( other.weight ))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		// Folds the 64-bit time into 32 bits by XORing its high and low halves.
		result = prime * result + (int)(time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits( weight );
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuilder result = new StringBuilder();
		result.append( "[" );
		result.append( "; activity:" ).append( activity );
		result.append( "; time:" ).append( time );
		// BigDecimal prints the float's exact binary value; for example, 0.1f appears as
		// 0.100000001490116119384765625.
		result.append( "; weight:" ).append( new BigDecimal( weight ) );
		result.append( "]" );

		return result.toString();
	}
}
