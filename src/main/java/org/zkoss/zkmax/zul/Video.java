package org.zkoss.zkmax.zul;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.util.media.Media;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.DeferredValue;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.ext.render.DynamicMedia;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zkmax.zul.event.StateChangeEvent;
import org.zkoss.zul.Track;
import org.zkoss.zul.ext.MediaElement;
import org.zkoss.zul.impl.Utils;
import org.zkoss.zul.impl.XulElement;

/**
 * Video is a media player that embeds a video into the web page. Besides
 * supports multiple media file output formats (as known as MIME types), video
 * also publicize the properties and methods that control VideoElement. e.g.
 * {@link #setPlaying(boolean)}.
 */
public class Video extends XulElement implements MediaElement {

	public static final int STOP = 0;
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int END = 3;

	static {
		addClientEvent(Video.class, "onStateChange", CE_IMPORTANT);
	}

	private boolean _autoplay;
	private boolean _controls;
	private boolean _loop;
	private boolean _dimBackground;
	private boolean _playsinline;
	private boolean _clipToFit;
	private boolean _muted;
	private String _preload;
	private String _poster;
	private String _crossorigin;
	private List<String> _src = new ArrayList<String>();
	private org.zkoss.video.Video _content;
	private double _playbackRate = 1d;
	private double _volume = 1d; // 0 ~ 1
	private byte _playerVersion; // player version, increased by when Media
	// changed. default:0

	// default audio 0 = stopped, 1 = playing, 2 = paused, 3 = ended,
	private int _currentState; // read-only, current media state (may initial
								// not sync with client)

	public Video() {
	}

	public Video(String src) {
		setSrc(src);
	}

	public void service(AuRequest request, boolean everError) {
		String cmd = request.getCommand();
		if ("onStateChange".equals(cmd)) {
			_currentState = (Integer) request.getData().get("state");
			Events.postEvent(new StateChangeEvent(cmd, this, _currentState));
		} else {
			super.service(request, everError);
		}
	}

	/**
	 * Returns whether to play the video automatically as soon as it can do so
	 * without stopping to finish loading the data.
	 */
	public boolean isAutoplay() {
		return _autoplay;
	}

	/**
	 * Sets whether to play the video automatically as soon as it can do so
	 * without stopping to finish loading the data.
	 */
	public void setAutoplay(boolean autoplay) {
		if (_autoplay != autoplay) {
			this._autoplay = autoplay;
			smartUpdate("autoplay", this._autoplay);
		}
	}

	/**
	 * Returns whether to show the standard video player controls while the
	 * video is playing.
	 */
	public boolean isControls() {
		return _controls;
	}

	/**
	 * Sets whether to show the standard video player controls while the video
	 * is playing.
	 */
	public void setControls(boolean controls) {
		if (_controls != controls) {
			this._controls = controls;
			smartUpdate("controls", this._controls);
		}
	}

	/**
	 * Returns whether the video will automatically seek back to the start upon
	 * reaching the end of the video.
	 */
	public boolean isLoop() {
		return _loop;
	}

	/**
	 * Sets whether the video will automatically seek back to the start upon
	 * reaching the end of the video.
	 */
	public void setLoop(boolean loop) {
		if (_loop != loop) {
			this._loop = loop;
			smartUpdate("loop", this._loop);
		}
	}

	/**
	 * Returns whether the video 's media control gets dimmed or not.
	 */
	public boolean isDimBackground() {
		return _dimBackground;
	}

	/**
	 * Sets whether the video 's media control gets dimmed or not.
	 */
	public void setDimBackground(boolean dimBackground) {
		if (_dimBackground != dimBackground) {
			this._dimBackground = dimBackground;
			smartUpdate("dimBackground", this._dimBackground);
		}
	}

	/**
	 * Returns the preload attribute, which can be one of none,metadata,auto.
	 * the none means the video probably my not load. the metadata video will be
	 * load until user click that. the auto will always load. default: auto
	 */
	public String getPreload() {
		return _preload;
	}

	/**
	 * A enumerated attribute indicates a hint to the user agent about how much
	 * data the video creator thinks should be downloaded before the video plays
	 * back. Invalid will set to auto
	 */
	public void setPreload(String preload) {
		if ("none".equalsIgnoreCase(preload)) {
			preload = "none";
		} else if ("metadata".equalsIgnoreCase(preload)) {
			preload = "metadata";
		} else {
			preload = "auto";
		}

		if (!preload.equals(_preload)) {
			this._preload = preload;
			smartUpdate("preload", this._preload);
		}
	}

	/**
	 * Returns the URL of an image file represents the video 's poster image. if
	 * this attribute is not specified, nothing is displayed until the first
	 * frame is available, then the first frame is shown as the poster frame.
	 */
	public String getPoster() {
		return _poster;
	}

	/**
	 * Sets the URL of an image represents the video 's poster image. A null
	 * value is ignored.
	 */
	public void setPoster(String poster) {
		if (poster != null && !poster.equals(_poster)) {
			this._poster = poster;
			smartUpdate("poster", this._poster);
		}
	}

	/**
	 * Returns a list that combines the Media A media file contained the media
	 * composable, and has a label for each media file. default: empty list
	 */
	public List<String> getSrc() {
		return _src;
	}

	/**
	 * Sets the media composable which points to a list of server side Media
	 * URLs.
	 * 
	 * @param src
	 *            a comma-separated list of URLs to be set
	 */
	public void setSrc(String src) {
		if (src == null)
			return;
		final String[] split = src.split(",");
		final List<String> list = new ArrayList<String>(split.length);
		for (String s : split) {
			list.add(s.trim());
		}
		if (_content != null || !list.equals(this._src)) {
			this._content = null; // disable
			setSrcList(list);
		}
	}

	public void setSrcList(List<String> src) {
		if (this._src == null || !this._src.equals(src)) {
			this._src = src;
			smartUpdate("src", new EncodedSrc());
		}
	}

	/**
	 * Returns how the element handles cross-origin requests.
	 */
	public String getCrossorigin() {
		return _crossorigin;
	}

	/**
	 * Sets how the element handles cross-origin requests.
	 * 
	 * @param crossorigin
	 *            anonymous(Default)、use-credentials
	 */
	public void setCrossorigin(String crossorigin) {
		if ("use-credentials".equalsIgnoreCase(crossorigin)) {
			crossorigin = "use-credentials";
		} else {
			crossorigin = "anonymous";
		}

		if (!crossorigin.equals(_crossorigin)) {
			this._crossorigin = crossorigin;
			smartUpdate("crossorigin", this._crossorigin);
		}
	}

	/**
	 * Returns attribute indicates that the video is to be played "inline", that
	 * is within the element 's playback area. Note that the absence of this
	 * attribute does not imply that the video will always be played in
	 * fullscreen
	 */
	public boolean isPlaysinline() {
		return _playsinline;
	}

	/**
	 * Sets attribute indicates that the video is to be played "inline", that is
	 * within the element 's playback area. Note that the absence of this
	 * attribute does not imply that the video will always be played in
	 * fullscreen
	 */
	public void setPlaysinline(boolean playsinline) {
		if (_playsinline != playsinline) {
			this._playsinline = playsinline;
			smartUpdate("playsinline", this._playsinline);
		}
	}

	/**
	 * Returns the defaultPlaybackRate attribute can be used to get or set the
	 * default playback rate for the video. default:1
	 */
	public double getPlaybackRate() {
		return _playbackRate;
	}

	/**
	 * Sets the defaultPlaybackRate attribute can be used to set the default
	 * playback rate for the video.
	 */
	public void setPlaybackRate(double playbackRate) {
		if (_playbackRate != playbackRate) {
			this._playbackRate = playbackRate;
			smartUpdate("playbackRate", this._playbackRate);
		}
	}

	/**
	 * Returns attribute indicate that the video scaled to fit the width by
	 * auhtor.
	 */
	public boolean isClipToFit() {
		return _clipToFit;
	}

	/**
	 * Sets attribute indicate that the video scaled to fit the width by auhtor.
	 */
	public void setClipToFit(boolean clipToFit) {
		if (_clipToFit != clipToFit) {
			this._clipToFit = clipToFit;
			smartUpdate("clipToFit", this._clipToFit);
		}
	}

	/**
	 * Returns whether the audio is currently muted or not.
	 */
	public boolean isMuted() {
		return _muted || _volume == 0;
	}

	/**
	 * Set whether the audio is currently muted or not.
	 */
	public void setMuted(boolean muted) {
		if (_muted != muted) {
			this._muted = muted;
			smartUpdate("muted", this._muted);
		}
	}

	/**
	 * Sets playing state. If a value true is given, this audio is to be play;
	 * if a value false is given, this audio should pause.
	 * 
	 * @param playing
	 *            the value
	 */
	public void setPlaying(final boolean playing) {
		response(null, new AuInvoke(this, "setPlaying", playing));
	}

	/**
	 * Sets the current playback position.
	 * 
	 * @param currentTime
	 *            the value
	 * @exception WrongValueException
	 *                if currentTime can not be negative.
	 */
	public void setCurrentTime(double currentTime) {
		if (currentTime < 0) {
			throw new WrongValueException("currentTime can not be negative.");
		}
		response(null, new AuInvoke(this, "setCurrentTime", currentTime));
	}

	/**
	 * Returns the audio volume level (0.0 - 1.0).
	 */
	public double getVolume() {
		return _volume;
	}

	/**
	 * Sets the audio volume level (0.0 - 1.0).
	 */
	public void setVolume(double volume) {
		if (_volume != volume) {
			if (volume < 0 || volume > 1)
				throw new WrongValueException(
						"the value of volume must between 0 and 1.");
			this._volume = volume;
			smartUpdate("volume", this._volume);
		}
	}

	// MediaElement//
	/**
	 * Returns the content of this video element.
	 */
	public org.zkoss.video.Video getContent() {
		return _content;
	}

	/**
	 * Sets the content of this video element.
	 */
	public void setContent(org.zkoss.video.Video content) {
		if (_src != null || content != _content) {
			this._content = content;
			this._src = null; // disable
			// bump up _playerVersion
			if (_content != null)
				++_playerVersion;
			smartUpdate("src", new EncodedSrc());
		}
	}

	private List<String> getEncodedSrc() {
		Desktop dt = getDesktop();
		List<String> list = new ArrayList<String>();
		if (_content != null) {
			list.add(getPlayerSrc());
		} else if (dt != null && _src != null) {// encode
			for (String src : _src) {
				list.add(dt.getExecution().encodeURL(src));
			}
		}
		return list;
	}

	private String getPlayerSrc() {
		return Utils.getDynamicMediaURI(this, _playerVersion, _content.getName(),
				_content.getFormat());// encode
	}

	public void play() {
		setPlaying(true);
	}

	public void pause() {
		setPlaying(false);
	}

	public void stop() {
		setCurrentTime(0);
		setPlaying(false);
		_currentState = STOP;
		Events.postEvent(new StateChangeEvent("onStateChange", this, _currentState));
	}

	public boolean isPlaying() {
		return _currentState == PLAY;
	}

	public boolean isPaused() {
		return _currentState == PAUSE;
	}

	public boolean isStopped() {
		return _currentState == STOP || _currentState == END;
	}

	public boolean isEnded() {
		return _currentState == END;
	}

	// super//
	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		super.renderProperties(renderer);
		org.zkoss.zkex.rt.Runtime.init(this); // Init Runtime
		render(renderer, "src", getEncodedSrc());
		render(renderer, "autoplay", _autoplay);
		render(renderer, "controls", _controls);
		render(renderer, "loop", _loop);
		render(renderer, "dimBackground", _dimBackground);
		render(renderer, "preload", _preload);
		render(renderer, "poster", _poster);
		render(renderer, "crossorigin", _crossorigin);
		render(renderer, "playsinline", _playsinline);
		render(renderer, "muted", _muted);
		render(renderer, "clipToFit", _clipToFit);
		if (_playbackRate != 1)
			render(renderer, "playbackRate", _playbackRate);
		if (_volume != 1)
			render(renderer, "volume", _volume);
	}

	@Override
	public void beforeChildAdded(Component child, Component insertBefore) {
		if (!(child instanceof Track)) {
			throw new UiException("Unsupported child for video: " + child);
		}
		super.beforeChildAdded(child, insertBefore);
	}

	public Object getExtraCtrl() {
		return new ExtraCtrl(); 
	}

	// serves the content as dynamic media
	protected class ExtraCtrl extends HtmlBasedComponent.ExtraCtrl
			implements DynamicMedia {

		public Media getMedia(String pathInfo) {
			return _content;
		}
	}

	//deferred value//
	private class EncodedSrc implements DeferredValue {
		public Object getValue() {
			return getEncodedSrc();
		}
	}

	@Override
	protected void updateByClient(String name, Object value) {
		if ("dimBackground".equals(name) && value instanceof Boolean) {
			_dimBackground = (Boolean) value;
		} else if ("muted".equals(name) && value instanceof Boolean) {
			_muted = (Boolean) value;
		} else if ("volume".equals(name) && value instanceof Number) {
			_volume = ((Number) value).doubleValue();
		} else super.updateByClient(name, value);
	}
}
