/*
 * Describes the page a web widget shows: its name, a url with placeholders, its parameters and its
 * fractional bounds.
 */
package game;

import java.util.ArrayList;
import java.util.List;

/**
 * The page a web widget shows: its name, its url with %NAME% placeholders for the parameters, and
 * the area it takes within the widget.
 */
public class WebContent {

    public String name;
    public String url;
    /** The parameters filled into the url, in order. */
    public final List<WebParameter> parameters = new ArrayList<>();
    /** Left, top, width and height as fractions of the widget's size. */
    public float[] bounds;

}
