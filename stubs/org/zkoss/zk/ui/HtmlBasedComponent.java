// Stand-in for the host web framework (not the real one): a component with hflex and vflex.
package org.zkoss.zk.ui;

import java.io.IOException;
import java.util.Objects;

import org.zkoss.zk.ui.sys.ContentRenderer;

public class HtmlBasedComponent extends AbstractComponent {
	private String _hflex;
	private String _vflex;

	public String getHflex() {
		return _hflex;
	}

	public void setHflex(String flex) {
		if (!Objects.equals(_hflex, flex)) {
			_hflex = flex;
			smartUpdate("hflex", flex);
		}
	}

	/** Sets hflex without telling the client. */
	public void setHflexDirectly(String flex) {
		_hflex = flex;
	}

	public String getVflex() {
		return _vflex;
	}

	public void setVflex(String flex) {
		if (!Objects.equals(_vflex, flex)) {
			_vflex = flex;
			smartUpdate("vflex", flex);
		}
	}

	public void setVflexDirectly(String flex) {
		_vflex = flex;
	}

	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "hflex", _hflex);
		render(renderer, "vflex", _vflex);
	}

	/** What a component offers the host beyond its properties. */
	protected class ExtraCtrl {
	}
}
