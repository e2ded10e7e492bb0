// Stand-in for the host web framework (not the real one): a JSON array.
package org.zkoss.json;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList {
}
