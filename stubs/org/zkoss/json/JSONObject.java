// Stand-in for the host web framework (not the real one): a JSON object.
package org.zkoss.json;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class JSONObject extends HashMap {
}
