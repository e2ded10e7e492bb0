// Stand-in for the host web framework (not the real one): marks a media element.
package org.zkoss.zul.ext;

public interface MediaElement {
}
