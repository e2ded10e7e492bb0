// Stand-in for the host web framework (not the real one): the extra control that serves a component's media.
package org.zkoss.zk.ui.ext.render;

import org.zkoss.util.media.Media;

public interface DynamicMedia {
	Media getMedia(String pathInfo);
}
