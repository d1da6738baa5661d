/*
 * Holds shared static caches. dumpNames writes each ScriptRequest in nodeCache as an optional path
 * and colon, then param, one entry per line.
 */
package app.render;

import java.util.HashMap;
import java.util.Objects;

public abstract class DefinitionRegistry
{
	public static final HashMap cacheMap = new HashMap();

	public static final NodeHashTable nodeCache = new NodeHashTable(1024);

	public static final MultiStore fallbackCache = new MultiStore(0);

	public static int count = 0;

	public static String dumpNames()
	{
		StringBuilder sb = new StringBuilder();
		ListIterator iterator = new ListIterator(DefinitionRegistry.nodeCache);

		while (iterator.hasNext())
		{
			ScriptRequest entry = (ScriptRequest) iterator.next();

			if (entry.path != null && !entry.path.isEmpty())
			{
				sb.append(entry.path);
				sb.append(':');
			}

			sb.append(entry.param);
			sb.append('\n');
		}

		return sb.toString();
	}

	/**
	 * A key from 0 to count - 1 returns items[key], and larger keys return null. A negative key
	 * requires the bucket to exist, then returns null.
	 */
	public static ScriptRequest getEntry(int archiveId, int key)
	{
		RequestBucket bucket = (RequestBucket) DefinitionRegistry.cacheMap.get(archiveId);

		if (key >= 0)
		{
			if (key < bucket.count)
			{
				return bucket.items[key];
			}
		}
		else
		{
			Objects.requireNonNull(bucket);
		}

		return null;
	}
}
