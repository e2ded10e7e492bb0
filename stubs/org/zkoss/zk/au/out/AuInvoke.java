// Stand-in for the host web framework (not the real one): calls a function of the component's client widget.
package org.zkoss.zk.au.out;

import java.util.stream.Stream;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;

public class AuInvoke extends AuResponse {
	public AuInvoke(Component comp, String function, Object... args) {
		super("invoke", comp, Stream.concat(Stream.of(function), Stream.of(args)).toArray());
	}
}
