/*
 * Builds the tree first and only then attaches it to the Desktop, because the components queue
 * responses only once they reach a Desktop and are rendered. After that, each step is printed in
 * turn: server-side playback calls, a client state report, then a panel added on the server
 * followed by the client's matching matrix update. Events posted along the way, such as the stop
 * notice, reach the listener only when the Desktop drains them in getResponses or service.
 */
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.json.JSONArray;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkmax.Version;
import org.zkoss.zkmax.zul.GoldenLayout;
import org.zkoss.zkmax.zul.GoldenPanel;
import org.zkoss.zkmax.zul.Video;
import org.zkoss.zkmax.zul.event.StateChangeEvent;
import org.zkoss.zul.impl.XulElement;

/**
 * The host's part: a page with a video and a layout of three areas, attached to the stand-in
 * Desktop, then driven as the application and the client would.
 */
public class Example {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		System.out.println("components " + Version.UID);
		XulElement page = new XulElement();
		// Comma-separated sources are split and trimmed, so this video has two sources; when
		// rendered, only the absolute one gets the context path: "/media/intro.webm" becomes
		// "/app/media/intro.webm".
		Video video = new Video("intro.mp4, /media/intro.webm");
		video.setControls(true);
		video.setParent(page);
		video.addEventListener("onStateChange",
				(EventListener<StateChangeEvent>) event -> System.out.println("state changed to " + event.getState()));
		GoldenLayout layout = new GoldenLayout();
		// Rows are separated by newlines and cells by spaces: "a" spans the two left columns of
		// the top row, "c" the same columns below, and "b" covers the right column of both rows.
		layout.setAreas("a a b\nc c b");
		for (String area : new String[] {"a", "b", "c"})
			panel(area).setParent(layout);
		layout.setParent(page);

		Desktop desktop = new Desktop("/app");
		desktop.attach(page).forEach((comp, props) -> System.out.println("rendered " + comp + " " + props));

		video.play();
		// stop posts a STOP state-change event, so the listener's line is printed while
		// getResponses below drains the events.
		video.stop();
		System.out.println("responses " + desktop.getResponses());
		Map<String, Object> state = new HashMap<>();
		state.put("state", Video.PLAY);
		desktop.service(new AuRequest(video, "onStateChange", state));
		System.out.println("playing " + video.isPlaying());

		// After rendering, the layout's matrix does not change here; the new panel asks the client
		// to drop it south of "b", and the client answers with the onMatrixUpdate below.
		layout.addPanel(panel("d"), "b", GoldenLayout.REGION_SOUTH);
		System.out.println("responses " + desktop.getResponses());
		JSONArray matrix = new JSONArray();
		for (String row : new String[] {"a a b", "c c d"})
			matrix.add(Arrays.asList(row.split(" ")));
		Map<String, Object> update = new HashMap<>();
		update.put("updateMatrix", matrix);
		update.put("addedArea", "d");
		update.put("orient", "vertical");
		List<?> responses = desktop.service(new AuRequest(layout, "onMatrixUpdate", update));
		System.out.println("responses " + responses);
		// getAreas ends every row with a newline, so trim drops the last one before the rows are
		// joined as "a a b / c c d"; the area names now include "d".
		System.out.println("matrix " + layout.getAreas().trim().replace("\n", " / ") + ", areas " + layout.getAreasNames());
	}

	private static GoldenPanel panel(String area) {
		GoldenPanel panel = new GoldenPanel();
		panel.setArea(area);
		return panel;
	}
}
