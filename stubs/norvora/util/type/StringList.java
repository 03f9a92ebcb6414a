/*
 * Stand-in of the Norvora web client (the host): a list of strings.
 */
package norvora.util.type;

import java.util.ArrayList;

/**
 * An ordered list of strings.
 */
public class StringList extends ArrayList<String> {
}
