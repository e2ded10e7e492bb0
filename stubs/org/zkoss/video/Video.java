// Stand-in for the host web framework (not the real one): a video media.
package org.zkoss.video;

import org.zkoss.util.media.Media;

public class Video implements Media {
	private final String _name;
	private final String _format;
	private final byte[] _data;

	public Video(String name, String format, byte[] data) {
		_name = name;
		_format = format;
		_data = data;
	}

	public String getName() {
		return _name;
	}

	public String getFormat() {
		return _format;
	}

	public byte[] getByteData() {
		return _data;
	}
}
