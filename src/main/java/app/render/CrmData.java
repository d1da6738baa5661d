/*
 * Turns one JSON object of a component list into fields: plain values, a parameter list, raw maps
 * and lists, and pose and style records. parse fills the object in a single pass and asks the
 * HttpDownloader to fetch each pose's frame as it reads it. The private helpers copy JSON arrays
 * and objects into the Java fields without converting their values.
 */
package app.render;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.WebContent;
import game.WebParameter;

/**
 * One remote component of a type 11 widget, read from the JSON component list: the page it shows,
 * the poses whose frames are downloaded and the text styles, each becoming a child widget.
 * The JSON layout is inferred from the callers: keys name, content, url, order, bounds,
 * parameters, attributes, properties, entries, children, extras, poses and styles.
 */
public final class CrmData extends WebContent {
	/** What the component shows; empty when the list gives nothing, and then it is not kept. */
	public String content = "";
	/** Sort key of the world list; lower comes first. */
	public int order;
	public HashMap attributes = new HashMap();
	public HashMap properties = new HashMap();
	public ArrayList entries = new ArrayList();
	public ArrayList children = new ArrayList();
	public ArrayList extras = new ArrayList();
	public ArrayList<Pose> poses = new ArrayList<Pose>();
	public ArrayList<TextStyle> styles = new ArrayList<TextStyle>();

	public CrmData() {
		// bounds must hold four floats before parse runs, because readFloats copies at most
		// into.length values and leaves the rest unchanged.
		bounds = new float[4];
	}

	/**
	 * Reads the component from json. Each pose's frame download is queued on downloader. Returns
	 * false when a key holds the wrong kind of value, a frame url is malformed or there is no
	 * downloader while poses are listed. version is the list's format version; versions up to 2
	 * share this layout.
	 */
	public boolean parse(JSONObject json, int version, HttpDownloader downloader) {
		// content is read outside the try, so it is set even when a later key fails.
		content = json.optString("content", "");
		try {
			name = json.optString("name", null);
			url = json.optString("url", null);
			order = json.optInt("order", 0);
			readFloats(json.optJSONArray("bounds"), bounds);
			JSONObject values = json.optJSONObject("parameters");
			if (values != null) {
				for (Iterator keys = values.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					Object value = values.get(key);
					// An Integer value is kept as it is. Any other value, including numbers with
					// fractions and booleans, is stored as its String.valueOf text.
					parameters.add(new WebParameter(key, value instanceof Integer ? value : String.valueOf(value)));
				}
			}
			readMap(json.optJSONObject("attributes"), attributes);
			readMap(json.optJSONObject("properties"), properties);
			readList(json.optJSONArray("entries"), entries);
			readList(json.optJSONArray("children"), children);
			readList(json.optJSONArray("extras"), extras);
			JSONArray list = json.optJSONArray("poses");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// The downloader is checked inside the loop, so a component without poses parses
				// with no downloader. A component with poses fails at its first pose, before
				// anything is queued.
				if (downloader == null) {
					return false;
				}
				Pose pose = new Pose();
				// A malformed url throws MalformedURLException and parse returns false. Frames
				// queued for earlier poses stay queued, and those poses stay in the list.
				pose.frame = downloader.enqueue(new URL(item.getString("url")));
				readFloats(item.optJSONArray("matrix"), pose.matrix);
				poses.add(pose);
			}
			list = json.optJSONArray("styles");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				TextStyle style = new TextStyle();
				style.label = item.optString("label", "");
				style.offset = item.optInt("offset", 0);
				// When a style leaves them out, the scales default to 1 and the offset to 0.
				style.scaleX = item.optInt("scaleX", 1);
				style.scaleY = item.optInt("scaleY", 1);
				readFloats(item.optJSONArray("values"), style.values);
				styles.add(style);
			}
			// Each step writes straight into this object, so a false result can leave fields
			// partly filled.
			return true;
		} catch (JSONException | MalformedURLException e) {
			return false;
		}
	}

	// Copies up to into.length numbers of array into into; a missing array leaves it as it is
	private static void readFloats(JSONArray array, float[] into) throws JSONException {
		for (int i = 0; array != null && i < array.length() && i < into.length; i++) {
			into[i] = (float) array.getDouble(i);
		}
	}

	private static void readMap(JSONObject object, HashMap into) throws JSONException {
		if (object != null) {
			for (Iterator keys = object.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				// Values are stored as org.json returns them, so a nested object or array stays a
				// JSONObject or JSONArray.
				into.put(key, object.get(key));
			}
		}
	}

	private static void readList(JSONArray array, ArrayList into) throws JSONException {
		for (int i = 0; array != null && i < array.length(); i++) {
			into.add(array.get(i));
		}
	}
}
