// Stand-in for the host web framework (not the real one): a node of the component tree.
package org.zkoss.zk.ui;

import java.util.List;

public interface Component {
	Component getParent();

	List<Component> getChildren();

	void setParent(Component parent);

	boolean insertBefore(Component newChild, Component refChild);

	void detach();

	Desktop getDesktop();
}
