// Stand-in for the host web framework (not the real one): a text track of a media element.
package org.zkoss.zul;

import org.zkoss.zul.impl.XulElement;

public class Track extends XulElement {
}
