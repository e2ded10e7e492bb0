/*
 * Drives the Video component through a fresh Desktop for each test. The tests check how sources
 * are encoded, which settings are rendered first and then sent as setAttr, and the invokes sent by
 * the playback calls. They also cover how client state reports and client property updates reach
 * the component, and how media content is served at a dynamic URL. The data and sent helpers are
 * also used by GoldenLayoutTest.
 */
package org.zkoss.zkmax.zul;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zkmax.Version;
import org.zkoss.zkmax.zul.event.StateChangeEvent;
import org.zkoss.zul.Track;

class VideoTest {

	private final Desktop desktop = new Desktop("/ctx");

	/**
	 * Arguments alternate key and value; an odd count fails on pairs[i + 1], and a non-String key
	 * fails the cast.
	 */
	static Map<String, Object> data(Object... pairs) {
		Map<String, Object> data = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			data.put((String) pairs[i], pairs[i + 1]);
		return data;
	}

	/**
	 * Drops the depends component and keeps "command [data...]", as in "setAttr [src,
	 * [/ctx/c.ogg]]"; pass it the list that getResponses returns, after the events are drained.
	 */
	static List<String> sent(List<AuResponse> responses) {
		List<String> sent = new ArrayList<>();
		for (AuResponse response : responses)
			sent.add(response.command + " " + Arrays.toString(response.data));
		return sent;
	}

	/**
	 * Listeners run only when the Desktop drains events, so the list fills during getResponses or
	 * service, in posting order.
	 */
	private List<Integer> listen(Video video) {
		List<Integer> states = new ArrayList<>();
		video.addEventListener("onStateChange", (EventListener<StateChangeEvent>) event -> states.add(event.getState()));
		return states;
	}

	@Test
	void sourcesAreEncodedWhenRenderedAndUpdated() {
		Video video = new Video("a.mp4, /m/b.webm");
		assertEquals(Arrays.asList("a.mp4", "/m/b.webm"), video.getSrc());
		assertEquals(Arrays.asList("a.mp4", "/ctx/m/b.webm"), desktop.attach(video).get(video).get("src"));
		video.setSrc("/c.ogg");
		// After rendering, each source setter sends the whole encoded list again, with the context
		// path added to absolute paths.
		assertEquals(Arrays.asList("setAttr [src, [/ctx/c.ogg]]"), sent(desktop.getResponses()));
		video.setSrcList(Arrays.asList("d.mp4"));
		assertEquals(Arrays.asList("setAttr [src, [d.mp4]]"), sent(desktop.getResponses()));
		assertEquals("9.6.6", Version.UID);
	}

	@Test
	void settingsRenderFirstThenUpdate() {
		Video video = new Video();
		video.setAutoplay(true);
		video.setControls(true);
		video.setLoop(true);
		video.setPoster("p.png");
		video.setPlaysinline(true);
		video.setClipToFit(true);
		video.setPreload("none");
		video.setCrossorigin("use-credentials");
		// Settings made before attaching reach the client only through rendering; playbackRate and
		// volume were never set, so they are not rendered.
		ContentRenderer rendered = desktop.attach(video).get(video);
		assertEquals(true, rendered.get("autoplay"));
		assertEquals("none", rendered.get("preload"));
		assertEquals("use-credentials", rendered.get("crossorigin"));
		assertEquals("p.png", rendered.get("poster"));
		assertFalse(rendered.containsKey("playbackRate"));
		assertFalse(rendered.containsKey("volume"));

		video.setMuted(true);
		video.setDimBackground(true);
		video.setPlaybackRate(2);
		video.setVolume(0.5);
		video.setPreload("Metadata");
		video.setCrossorigin("bogus");
		// Values are normalized before sending: "Metadata" is lower-cased, an unknown crossorigin
		// becomes "anonymous" and an unknown preload becomes "auto".
		video.setPreload("whatever");
		assertEquals(Arrays.asList("setAttr [muted, true]", "setAttr [dimBackground, true]", "setAttr [playbackRate, 2.0]",
				"setAttr [volume, 0.5]", "setAttr [preload, metadata]", "setAttr [crossorigin, anonymous]",
				"setAttr [preload, auto]"), sent(desktop.getResponses()));
		// Volume must stay within 0 to 1; anything outside is rejected rather than clamped.
		assertThrows(WrongValueException.class, () -> video.setVolume(1.5));
		assertThrows(WrongValueException.class, () -> video.setVolume(-0.1));
	}

	@Test
	void playbackIsInvokedOnTheClientAndStopPostsStop() {
		Video video = new Video("a.mp4");
		desktop.attach(video);
		List<Integer> states = listen(video);
		video.play();
		video.pause();
		video.setCurrentTime(3.5);
		// Each call sends invokes to the client, and stop sends a rewind to 0.0 and then a pause;
		// only stop posts a state change, so the listener sees just STOP.
		video.stop();
		assertEquals(Arrays.asList("invoke [setPlaying, true]", "invoke [setPlaying, false]",
				"invoke [setCurrentTime, 3.5]", "invoke [setCurrentTime, 0.0]", "invoke [setPlaying, false]"),
				sent(desktop.getResponses()));
		assertEquals(Arrays.asList(Video.STOP), states);
		assertTrue(video.isStopped());
		assertThrows(WrongValueException.class, () -> video.setCurrentTime(-1));
	}

	@Test
	void clientStateChangeReachesStateAndListeners() {
		Video video = new Video("a.mp4");
		desktop.attach(video);
		List<Integer> states = listen(video);
		// The client's state report updates the server state and reaches the listeners; END also
		// counts as stopped and not playing.
		desktop.service(new AuRequest(video, "onStateChange", data("state", Video.PLAY)));
		assertTrue(video.isPlaying());
		desktop.service(new AuRequest(video, "onStateChange", data("state", Video.PAUSE)));
		assertTrue(video.isPaused());
		desktop.service(new AuRequest(video, "onStateChange", data("state", Video.END)));
		assertTrue(video.isEnded() && video.isStopped() && !video.isPlaying());
		assertEquals(Arrays.asList(Video.PLAY, Video.PAUSE, Video.END), states);
	}

	@Test
	void clientPropertiesAreSynced() {
		Video video = new Video("a.mp4");
		desktop.attach(video);
		// One setAttr request may carry several properties; client updates are not echoed back, so
		// setting volume to 0 sends nothing and leaves muted as it was.
		desktop.service(new AuRequest(video, "setAttr", data("dimBackground", true, "muted", true, "volume", 0.25)));
		assertTrue(video.isDimBackground());
		assertTrue(video.isMuted());
		assertEquals(0.25, video.getVolume());
		assertTrue(desktop.service(new AuRequest(video, "setAttr", data("volume", 0))).isEmpty());
		assertTrue(video.isMuted());
	}

	@Test
	void contentIsServedAtItsDynamicUrl() {
		Video video = new Video("a.mp4");
		desktop.attach(video);
		byte[] bytes = {1, 2, 3};
		org.zkoss.video.Video clip = new org.zkoss.video.Video("clip", "mp4", bytes);
		video.setContent(clip);
		// getResponses drains the queue, so after the two setContent calls below, index 1 holds
		// the second one; data[1] is the src list holding the content's URL.
		String first = (String) ((List<?>) desktop.getResponses().get(0).data[1]).get(0);
		video.setContent(new org.zkoss.video.Video("other", "webm", new byte[0]));
		video.setContent(clip);
		String last = (String) ((List<?>) desktop.getResponses().get(1).data[1]).get(0);
		// The URL carries the context path and ends with the content's name and format; setting
		// the same clip again gives a different URL, and the Desktop resolves it back to the
		// clip's bytes.
		assertTrue(first.startsWith("/ctx/") && first.endsWith("clip.mp4"), first);
		assertFalse(first.equals(last));
		assertArrayEquals(bytes, desktop.getMedia(last).getByteData());
		assertEquals(clip, video.getContent());
		video.setContent(null);
		// Once the content is cleared, a plain source is kept as given.
		video.setSrc("b.mp4");
		assertEquals(Arrays.asList("b.mp4"), video.getSrc());
	}

	@Test
	void onlyTracksAreChildren() {
		Video video = new Video();
		// Only tracks are accepted as children; another video is refused.
		new Track().setParent(video);
		assertEquals(1, video.getChildren().size());
		assertThrows(UiException.class, () -> new Video().setParent(video));
	}
}
