// Stand-in for the host web framework (not the real one): the host's entry. It attaches a root component,
// passes the client's requests to the components, drains the posted events and hands back the
// responses the components queued.
package org.zkoss.zk.ui;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.util.media.Media;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.au.DeferredValue;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.ext.render.DynamicMedia;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Desktop {
	private final Execution _execution;
	private final List<AuResponse> _responses = new ArrayList<>();
	/** Components serving dynamic media; the index is their part of the URL. */
	private final List<AbstractComponent> _media = new ArrayList<>();

	public Desktop(String contextPath) {
		_execution = new Execution(contextPath);
	}

	public Execution getExecution() {
		return _execution;
	}

	/**
	 * Posts onCreate to each component (children first), drains the events, then renders the tree;
	 * returns each component's rendered properties in tree order.
	 */
	public Map<Component, ContentRenderer> attach(Component root) {
		((AbstractComponent) root)._desktop = this;
		postCreate(root);
		drain();
		return render(root);
	}

	private void postCreate(Component comp) {
		for (Component child : comp.getChildren())
			postCreate(child);
		Events.postEvent("onCreate", comp, null);
	}

	Map<Component, ContentRenderer> render(Component comp) {
		Map<Component, ContentRenderer> rendered = new LinkedHashMap<>();
		ContentRenderer renderer = new ContentRenderer();
		try {
			((AbstractComponent) comp).renderProperties(renderer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		((AbstractComponent) comp)._initialized = true;
		rendered.put(comp, renderer);
		for (Component child : comp.getChildren())
			rendered.putAll(render(child));
		return rendered;
	}

	/** A client request: only a client event registered for the component's class, or a property update. */
	public List<AuResponse> service(AuRequest request) {
		AbstractComponent comp = (AbstractComponent) request.getComponent();
		if (!comp.isClientEvent(request.getCommand()) && !AbstractComponent.SET_ATTR.equals(request.getCommand()))
			throw new UiException("Not a client event of " + comp + ": " + request.getCommand());
		comp.service(request, false);
		return getResponses();
	}

	/** Drains the events, then hands back the queued responses with each DeferredValue read. */
	public List<AuResponse> getResponses() {
		drain();
		List<AuResponse> responses = new ArrayList<>(_responses);
		_responses.clear();
		for (AuResponse response : responses)
			for (int i = 0; i < response.data.length; i++)
				if (response.data[i] instanceof DeferredValue)
					response.data[i] = ((DeferredValue) response.data[i]).getValue();
		return responses;
	}

	void addResponse(AuResponse response) {
		_responses.add(response);
	}

	/** Calls each event's public onX(Event) or onX() method on its target, then its listeners. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void drain() {
		for (Event event; (event = Events.poll()) != null;) {
			AbstractComponent target = (AbstractComponent) event.getTarget();
			try {
				for (Method method : target.getClass().getMethods())
					if (method.getName().equals(event.getName()) && method.getParameterCount() <= 1) {
						method.invoke(target, method.getParameterCount() == 0 ? new Object[0] : new Object[] {event});
						break;
					}
				for (EventListener listener : target.getEventListeners(event.getName()))
					listener.onEvent(event);
			} catch (Exception e) {
				while (Events.poll() != null)
					; // a failed execution drops its other events
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new UiException(cause.toString());
			}
		}
	}

	public String getDynamicMediaURI(Component comp, String pathInfo) {
		if (!_media.contains(comp))
			_media.add((AbstractComponent) comp);
		return _execution.encodeURL("/view/" + _media.indexOf(comp) + pathInfo);
	}

	/** What the host serves at a URL that getDynamicMediaURI gave. */
	public Media getMedia(String uri) {
		String path = uri.substring(uri.indexOf("/view/") + "/view/".length());
		int slash = path.indexOf('/');
		AbstractComponent comp = _media.get(Integer.parseInt(path.substring(0, slash)));
		return ((DynamicMedia) comp.getExtraCtrl()).getMedia(path.substring(slash));
	}
}
