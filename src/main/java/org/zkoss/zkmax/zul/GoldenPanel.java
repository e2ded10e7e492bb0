package org.zkoss.zkmax.zul;

import java.io.IOException;

import org.zkoss.lang.Objects;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.XulElement;

/**
 * A panel of a {@link GoldenLayout}, placed in the layout's areas template by its area.
 */
public class GoldenPanel extends XulElement {

	private String _area;
	// A drop made before the panel joined a layout; onInitMatrix applies it.
	private GoldenPanel _dropTarget;
	private String _dropRegion;

	public String getArea() {
		return _area;
	}

	public void setArea(String area) {
		if (!Objects.equals(_area, area)) {
			this._area = area;
			smartUpdate("area", _area);
		}
	}

	/**
	 * Closes the panel: it leaves its layout.
	 */
	public void onClose() {
		detach();
	}

	/**
	 * Drops the panel beside the target panel, or at the root for a null target. Before the layout
	 * is rendered the panel's area goes into its initial matrix; after, the client is told.
	 */
	public void droppedTo(GoldenPanel target, String region) {
		GoldenLayout layout = (GoldenLayout) getParent();
		if (layout == null) {
			_dropTarget = target;
			_dropRegion = region;
		} else if (!layout.isInitialized()) {
			layout.updateInitialMatrix(target, region, _area);
			layout.getAreasNames().add(_area);
		} else {
			response(null, new AuInvoke(this, "droppedTo",
					target != null ? target.getArea() : GoldenLayout.TARGET_ROOT, region));
		}
	}

	public void droppedToRoot(String region) {
		droppedTo(null, region);
	}

	/**
	 * Posted when the panel joins a layout: applies a drop made before.
	 */
	public void onInitMatrix() {
		if (_dropRegion != null) {
			String region = _dropRegion;
			_dropRegion = null;
			droppedTo(_dropTarget, region);
		}
	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "area", _area);
	}
}
