// Stand-in for the host web framework (not the real one): the base of the UI components.
package org.zkoss.zul.impl;

import org.zkoss.zk.ui.HtmlBasedComponent;

public class XulElement extends HtmlBasedComponent {
}
