package Combos;

import RepositLib.DigitalObjectDetails;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Conversions between the collections that the views build and the arrays that Swing models and
 * the ingestion handler take.
 */
public class ArrayUtils {
    /** The tokens of s between separators; empty ones are skipped. */
    public String[] fromVectorStringToStringArray(String s, String separator) {
        Vector tokens = new Vector();
        StringTokenizer st = new StringTokenizer(s, separator);
        while (st.hasMoreTokens())
            tokens.add(st.nextToken());
        return (String[]) tokens.toArray(new String[0]);
    }

    public ComboItem[] fromArrayListToComboArray(ArrayList items) {
        return (ComboItem[]) items.toArray(new ComboItem[0]);
    }

    public DigitalObjectDetails[] fromVectorToDigitalObjectDetailsArray(Vector objects) {
        return (DigitalObjectDetails[]) objects.toArray(new DigitalObjectDetails[0]);
    }
}
