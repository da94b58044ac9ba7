/*
 * Small numeric helpers: a random int in an inclusive range and long parsing that falls back to 0.
 */
package com.dravedex.guias.alpelupe.util;

import java.util.Random;

public class IdParser
{
	public static int randomInt(int min, int max)
	{
		Random rand = new Random();

		// Both ends are inclusive: min 1 and max 6 give nextInt(6) + 1, so a value from 1 to 6.
		return rand.nextInt((max - min) + 1) + min;
	}
	
	public static long parseLongOrZero(String id)
	{
		try
		{
			return Long.parseLong(id);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
