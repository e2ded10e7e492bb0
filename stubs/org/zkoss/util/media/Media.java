// Stand-in for the host web framework (not the real one): a media: a name, a format and its bytes.
package org.zkoss.util.media;

public interface Media {
	String getName();

	String getFormat();

	byte[] getByteData();
}
