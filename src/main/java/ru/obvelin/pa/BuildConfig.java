package ru.obvelin.pa;

public final class BuildConfig
{
	public final static boolean	DEBUG	= true;
}
