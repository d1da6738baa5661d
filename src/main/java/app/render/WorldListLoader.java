/*
 * Filters a JSON array into CrmData entries keyed by location, rebuilds the map in ascending order
 * value and then calls Game.onWorldsLoaded. Entries from earlier calls stay in the map, because
 * worlds is not cleared before new ones are put.
 */
package app.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that parses a JSON array of entries, keeps the non-mobile "osrs" entries keyed by
 * location and orders them by {@link CrmData#order}.
 */
public final class WorldListLoader {
	public static final WorldListLoader INSTANCE;
	public HashMap worlds;
	public int revision;

	static {
		WorldListLoader loader = new WorldListLoader();
		loader.worlds = new HashMap();
		loader.revision = 0;
		INSTANCE = loader;
	}

	public final void loadWorlds(JSONArray array, int option, HttpDownloader downloader) throws JSONException {
		// A null array does nothing, not even the callback.
		if(array != null) {
			for(int i = 0; i < array.length(); ++i) {
				JSONObject json = array.getJSONObject(i);
				// getString and getBoolean throw JSONException when a key is missing, which ends
				// the whole load.
				if(json.getString("game").equals("osrs") && !json.getBoolean("removed")) {
					String platform = json.getString("platform");
					if(platform.equals("mobile")) {
						continue;
					}

					if(platform.equals("android")) {
						continue;
					}

					if(platform.equals("ios")) {
						continue;
					}

					CrmData data = new CrmData();
					data.entries = new ArrayList();
					data.children = new ArrayList();
					data.extras = new ArrayList();
					data.content = null;
					data.bounds = new float[4];
					data.attributes = new HashMap();
					data.properties = new HashMap();
					data.order = 0;

					// A failed parse is ignored, and the entry is still kept if content was set
					// before the failure.
					try {
						data.parse(json, option, downloader);
					} catch (Exception ignored) {
					}

					if(data.content != null && !data.content.isEmpty()) {
						String location = json.getString("location");
						// A later entry with the same location replaces the earlier one.
						this.worlds.put(location, data);
					}
				}
			}

			// Keeps insertion order, so iterating worlds follows the sorted order.
			HashMap sorted = new LinkedHashMap();
			ArrayList entries = new ArrayList();
			entries.addAll(this.worlds.entrySet());
			boolean done = false;

			// bubble sort by ascending order value
			while(!done) {
				done = true;

				for(int i = 0; i < entries.size() - 1; ++i) {
					// Only strictly greater orders swap, so entries with equal order keep the
					// HashMap iteration order they started in.
					if(((CrmData)((Map.Entry)entries.get(i)).getValue()).order > ((CrmData)((Map.Entry)entries.get(i + 1)).getValue()).order) {
						Map.Entry swapped = (Map.Entry)entries.get(i);
						entries.set(i, entries.get(i + 1));
						entries.set(i + 1, swapped);
						done = false;
					}
				}
			}

			Iterator iterator = entries.iterator();

			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				sorted.put(key, value);
			}

			// The map is replaced only after sorting, so the callback sees the ordered map.
			this.worlds = sorted;
			Game.onWorldsLoaded();
		}
	}
}
