// Stand-in for the host web framework (not the real one): a value read only when the response is handed back.
package org.zkoss.zk.au;

public interface DeferredValue {
	Object getValue();
}
