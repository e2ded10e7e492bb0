// Stand-in for the host web framework (not the real one): the base component. It keeps the tree, the client
// events each class registers, the listeners, and queues its responses on its Desktop once rendered.
package org.zkoss.zk.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.au.DeferredValue;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class AbstractComponent implements Component {
	public static final int CE_IMPORTANT = 1;
	/** The command of a client's property update, handed to updateByClient. */
	public static final String SET_ATTR = "setAttr";

	private static final Map<Class<?>, Set<String>> CLIENT_EVENTS = new HashMap<>();

	private Component _parent;
	private final List<Component> _children = new ArrayList<>();
	private final Map<String, List<EventListener<? extends Event>>> _listeners = new HashMap<>();
	Desktop _desktop;
	boolean _initialized;

	/**
	 * This stub ignores the flags and only records the name, so any registered event is accepted
	 * by Desktop.service; in ZK, flags such as CE_IMPORTANT decide when the client sends the
	 * event.
	 */
	protected static void addClientEvent(Class<? extends Component> cls, String evtnm, int flags) {
		CLIENT_EVENTS.computeIfAbsent(cls, c -> new HashSet<>()).add(evtnm);
	}

	boolean isClientEvent(String evtnm) {
		for (Class<?> cls = getClass(); cls != null; cls = cls.getSuperclass())
			if (CLIENT_EVENTS.getOrDefault(cls, Collections.emptySet()).contains(evtnm))
				return true;
		return false;
	}

	public Component getParent() {
		return _parent;
	}

	public List<Component> getChildren() {
		return Collections.unmodifiableList(_children);
	}

	public void setParent(Component parent) {
		if (parent != null)
			parent.insertBefore(this, null);
		else
			detach();
	}

	public boolean insertBefore(Component newChild, Component refChild) {
		beforeChildAdded(newChild, refChild);
		newChild.detach();
		_children.add(refChild == null ? _children.size() : _children.indexOf(refChild), newChild);
		((AbstractComponent) newChild)._parent = this;
		onChildAdded(newChild);
		return true;
	}

	public void beforeChildAdded(Component child, Component insertBefore) {
	}

	public void onChildAdded(Component child) {
	}

	public void detach() {
		if (_parent != null) {
			((AbstractComponent) _parent)._children.remove(this);
			_parent = null;
		}
	}

	public Desktop getDesktop() {
		return _parent != null ? _parent.getDesktop() : _desktop;
	}

	/** Whether the Desktop has rendered this component. */
	public boolean isInitialized() {
		return _initialized;
	}

	public void addEventListener(String evtnm, EventListener<? extends Event> listener) {
		_listeners.computeIfAbsent(evtnm, n -> new ArrayList<>()).add(listener);
	}

	List<EventListener<? extends Event>> getEventListeners(String evtnm) {
		return _listeners.getOrDefault(evtnm, Collections.emptyList());
	}

	public void invalidate() {
		if (_initialized)
			response(null, new AuResponse("outer", this, (DeferredValue) () -> getDesktop().render(this)));
	}

	protected void smartUpdate(String attr, Object value) {
		if (_initialized)
			response(null, new AuResponse(SET_ATTR, this, attr, value));
	}

	/**
	 * This stub ignores the key and appends every response; in ZK, a later response with the same
	 * key in the same execution replaces the earlier one.
	 */
	protected void response(String key, AuResponse response) {
		Desktop desktop = getDesktop();
		if (desktop != null)
			desktop.addResponse(response);
	}

	protected void render(ContentRenderer renderer, String name, Object value) {
		if (value != null)
			renderer.render(name, value);
	}

	protected void renderProperties(ContentRenderer renderer) throws IOException {
	}

	public void service(AuRequest request, boolean everError) {
		if (!SET_ATTR.equals(request.getCommand()))
			throw new UiException("Unhandled command " + request.getCommand());
		for (Map.Entry<String, ?> property : request.getData().entrySet())
			updateByClient(property.getKey(), property.getValue());
	}

	protected void updateByClient(String name, Object value) {
		throw new UiException("Not updatable by the client: " + name);
	}

	public Object getExtraCtrl() {
		return null;
	}

	public String toString() {
		return getClass().getSimpleName();
	}
}
