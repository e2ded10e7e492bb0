/*
 * Exercises GoldenLayout and GoldenPanel on the server side, against a fresh Desktop. The tests
 * check how an areas template becomes a matrix, the rendered config and flex values, and panel
 * lookup by area and by cell. Adds and moves made before rendering edit the initial matrix. After
 * rendering they only send droppedTo invokes, and the matrix changes only when the client posts
 * onMatrixUpdate. The data and sent helpers come from VideoTest.
 */
package org.zkoss.zkmax.zul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zkoss.zkmax.zul.VideoTest.data;
import static org.zkoss.zkmax.zul.VideoTest.sent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zkoss.json.JSONArray;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Track;

class GoldenLayoutTest {

	/**
	 * JUnit creates a new test instance for each test method, so responses queued in one test
	 * never show up in another.
	 */
	private final Desktop desktop = new Desktop("/ctx");

	static GoldenPanel panel(String area) {
		GoldenPanel panel = new GoldenPanel();
		panel.setArea(area);
		return panel;
	}

	/**
	 * A null template leaves the layout without areas, which the empty-layout tests rely on; the
	 * panels join in the order given, before any rendering.
	 */
	static GoldenLayout layout(String areas, String... panels) {
		GoldenLayout layout = new GoldenLayout();
		if (areas != null)
			layout.setAreas(areas);
		for (String area : panels)
			panel(area).setParent(layout);
		return layout;
	}

	/**
	 * Rows become lists of names inside a JSONArray; because ArrayList equality compares elements
	 * of any List, these compare equal to getAreasMatrix.
	 */
	static List<List<String>> matrix(String... rows) {
		JSONArray matrix = new JSONArray();
		for (String row : rows)
			matrix.add(Arrays.asList(row.split(" ")));
		return matrix;
	}

	@Test
	void templateBecomesMatrix() {
		// The blank line between the rows is skipped, so the template still gives two rows.
		GoldenLayout layout = layout("a a b\n\nc c b", "a", "b", "c");
		assertEquals(matrix("a a b", "c c b"), layout.getAreasMatrix());
		assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), layout.getAreasNames());
		assertEquals(2, layout.getColumnsSize());
		assertEquals(1, layout.getRowsSize());
		// "$root" is the name the client uses for the layout's root target (see the droppedTo
		// responses below), so it is refused as an area.
		assertThrows(UiException.class, () -> layout.setAreas("$root"));
		desktop.attach(layout);
		// Once the layout has been rendered, its template can no longer be replaced.
		assertThrows(UiException.class, () -> layout.setAreas("a b"));
	}

	@Test
	void templateBecomesConfigAndFlex() {
		GoldenLayout layout = layout("a a b\nc c b", "a", "b", "c");
		layout.getPanel("c").setHflex("5");
		Map<Component, ContentRenderer> rendered = desktop.attach(layout);
		// "a" and "c" share the two left columns, so they are stacked in a column; "b" spans both
		// rows to its right, and each area is an empty stack with its name as id.
		assertEquals("{\"content\":[{\"type\":\"row\",\"content\":[{\"type\":\"column\",\"content\":["
				+ "{\"id\":\"a\",\"type\":\"stack\",\"content\":[]},{\"id\":\"c\",\"type\":\"stack\",\"content\":[]}]},"
				+ "{\"id\":\"b\",\"type\":\"stack\",\"content\":[]}]}]}", rendered.get(layout).get("config"));
		assertEquals("[[\"a\",\"a\",\"b\"],[\"c\",\"c\",\"b\"]]", rendered.get(layout).get("areasMatrix"));
		assertEquals("a a b\nc c b", rendered.get(layout).get("areas"));
		// Flex is "hflex vflex" taken from the span: "a" covers 2 columns and 1 row, "b" 1 column
		// and 2 rows, and c's hflex of "5", set before attaching, is kept.
		assertEquals("2 1", flex(layout.getPanel("a")));
		assertEquals("1 2", flex(layout.getPanel("b")));
		assertEquals("5 1", flex(layout.getPanel("c")));

		GoldenLayout horizontal = layout("a a b\nc c b", "a", "b", "c");
		horizontal.setOrient("horizontal");
		// For this template the horizontal orient yields the same config as the default.
		assertEquals(rendered.get(layout).get("config"), desktop.attach(horizontal).get(horizontal).get("config"));
		assertEquals("2 1", flex(horizontal.getPanel("a")));
	}

	private static String flex(GoldenPanel panel) {
		return panel.getHflex() + " " + panel.getVflex();
	}

	@Test
	void invalidTemplatesAreRefused() {
		// The template is checked only when the layout is attached: here area "a" is L-shaped, not
		// a rectangle, and in the second case area "b" has no panel.
		assertThrows(UiException.class, () -> desktop.attach(layout("a a b\na c c", "a", "b", "c")));
		assertThrows(UiException.class, () -> desktop.attach(layout("a b", "a")));
	}

	@Test
	void panelsAreFoundByAreaAndCell() {
		// Two panels share area "a". getPanels(column, row) reads the 3-column, 2-row matrix, so
		// (1, 1) is "c" and (2, 0) is "b", while column -1, column 3 and row 2 are out of range.
		GoldenLayout layout = layout("a a b\nc c b", "a", "b", "c", "a");
		assertEquals(2, layout.getPanels("a").size());
		assertEquals("c", layout.getPanels(1, 1).get(0).getArea());
		assertEquals("b", layout.getPanels(2, 0).get(0).getArea());
		assertTrue(layout.getPanels(null).isEmpty());
		assertThrows(UiException.class, () -> layout.getPanels(-1, 0));
		assertThrows(UiException.class, () -> layout.getPanels(3, 0));
		assertThrows(UiException.class, () -> layout.getPanels(0, 2));
	}

	@Test
	void addingBeforeRenderGrowsTheInitialMatrix() {
		GoldenLayout layout = layout("a b", "a", "b");
		GoldenPanel b = layout.getPanel("b");
		b.setHflex("7");
		layout.addPanel(panel("w"), "b", GoldenLayout.REGION_WEST);
		layout.addPanel(panel("s"), 0, 0, GoldenLayout.REGION_SOUTH);
		layout.addPanelToRoot(panel("n"), GoldenLayout.REGION_NORTH);
		GoldenPanel east = panel("e");
		// An unknown region still places the panel, east of "b" as the expected matrix shows, and
		// that panel ends with b's hflex of "7".
		layout.addPanel(east, b, "bogus");
		// Cell -1, -1 addresses the root; stacking there adds "r" as a column on the east side,
		// spanning every row.
		layout.addPanel(panel("r"), -1, -1, GoldenLayout.REGION_STACK);
		desktop.attach(layout);
		// Traced from "a b": "w" goes west of "b", "s" goes under cell 0,0, "n" becomes a new top
		// row over everything, then "e" and "r" are appended as columns.
		assertEquals(matrix("n n n n r", "a w b e r", "s w b e r"), layout.getAreasMatrix());
		assertEquals(new HashSet<>(Arrays.asList("a", "b", "w", "s", "n", "e", "r")), layout.getAreasNames());
		assertEquals("7", east.getHflex());
	}

	@Test
	void movingBeforeRenderChangesTheInitialMatrix() {
		GoldenLayout layout = layout("a\nb", "a", "b");
		GoldenPanel a = layout.getPanel("a");
		layout.movePanel(layout.getPanel("b"), a, GoldenLayout.REGION_NORTH);
		assertEquals(matrix("b", "a", "b"), layout.getAreasMatrix());
		layout.movePanel(a, "nowhere", GoldenLayout.REGION_STACK);
		assertEquals(matrix("b a", "a a", "b a"), layout.getAreasMatrix());
		layout.movePanel(a, 0, 0, GoldenLayout.REGION_EAST);
		assertEquals(matrix("b a a", "a a a", "b b a"), layout.getAreasMatrix());
	}

	@Test
	void firstPanelOfAnEmptyLayout() {
		// With no template, the first panel added at the root fills a one-cell matrix whatever the
		// region, and gets flex "1 1".
		GoldenLayout layout = layout(null);
		layout.addPanelToRoot(panel("only"), GoldenLayout.REGION_WEST);
		desktop.attach(layout);
		assertEquals(matrix("only"), layout.getAreasMatrix());
		assertEquals("1 1", flex(layout.getPanel("only")));
		GoldenLayout empty = layout(null);
		// An empty layout renders no config, so a panel added after rendering is sent as a drop on
		// the root.
		assertEquals(null, desktop.attach(empty).get(empty).get("config"));
		empty.addPanelToRoot(panel("late"), GoldenLayout.REGION_WEST);
		assertEquals(Arrays.asList("invoke [droppedTo, $root, west]"), sent(desktop.getResponses()));
	}

	@Test
	void addingAndMovingAfterRenderTellsTheClient() {
		GoldenLayout layout = layout("a b", "a", "b");
		desktop.attach(layout);
		GoldenPanel added = panel("c");
		// The added panel's drop is applied by its onInitMatrix, which runs only when getResponses
		// drains the events; so its invoke, which depends on the panel, comes after the move's
		// immediate invoke.
		layout.addPanel(added, "b", GoldenLayout.REGION_SOUTH);
		layout.movePanel(layout.getPanel("a"), -1, -1, GoldenLayout.REGION_STACK);
		List<AuResponse> responses = desktop.getResponses();
		assertEquals(Arrays.asList("invoke [droppedTo, $root, east]", "invoke [droppedTo, b, south]"), sent(responses));
		assertEquals(added, responses.get(1).depends);
		// Neither call changed the server's matrix; it waits for the client's onMatrixUpdate.
		assertEquals(matrix("a b"), layout.getAreasMatrix());
	}

	@Test
	void deletingAnAreaClosesItsPanels() {
		GoldenLayout layout = layout("a b", "a", "b", "a");
		// Every panel of the area is closed: both "a" panels leave, and only "b" remains.
		layout.deletePanels("a");
		assertTrue(layout.getPanels("a").isEmpty());
		assertEquals(1, layout.getChildren().size());
	}

	@Test
	void clientMatrixUpdate() {
		GoldenLayout layout = layout("a b", "a", "b");
		desktop.attach(layout);
		// One update replaces the matrix, rebuilds the template text with a newline after each
		// row, adds "c" to the names and drops "b", and sets the orient.
		desktop.service(new AuRequest(layout, "onMatrixUpdate",
				data("updateMatrix", matrix("a c", "a c"), "addedArea", "c", "removedArea", "b", "orient", "horizontal")));
		assertEquals(matrix("a c", "a c"), layout.getAreasMatrix());
		assertEquals("a c\na c\n", layout.getAreas());
		assertEquals(new HashSet<>(Arrays.asList("a", "c")), layout.getAreasNames());
		assertEquals("horizontal", layout.getOrient());
		assertEquals(1, layout.getRowsSize());

		// These are refused: ragged rows, an outer list that is not a JSONArray, and cells that
		// are not strings; each failure leaves the matrix as it was, as the check after the loop
		// confirms.
		for (Object invalid : new Object[] {matrix("a b", "c"), Arrays.asList(Arrays.asList("a")), jsonOf(Arrays.asList(1, 2))})
			assertThrows(UiException.class,
					() -> desktop.service(new AuRequest(layout, "onMatrixUpdate", data("updateMatrix", invalid))));
		assertEquals(matrix("a c", "a c"), layout.getAreasMatrix());
	}

	@SuppressWarnings("unchecked")
	private static JSONArray jsonOf(Object row) {
		JSONArray matrix = new JSONArray();
		matrix.add(row);
		return matrix;
	}

	@Test
	void orientAfterRenderRerenders() {
		GoldenLayout layout = layout("a b", "a", "b");
		desktop.attach(layout);
		// vertical is already the orient, so nothing is sent; switching to horizontal after
		// rendering re-renders the whole layout as one "outer" response, whose render map is read
		// only in getResponses.
		layout.setOrient("vertical");
		assertTrue(desktop.getResponses().isEmpty());
		layout.setOrient("horizontal");
		List<AuResponse> responses = desktop.getResponses();
		assertEquals("outer", responses.get(0).command);
		Map<?, ?> rendered = (Map<?, ?>) responses.get(0).data[0];
		assertTrue(((Map<?, ?>) rendered.get(layout)).containsKey("config"));
	}

	@Test
	void onlyPanelsAreChildrenAndLateOnesAreChecked() {
		GoldenLayout layout = layout("a a b", "a", "b");
		// Only panels are accepted as children; a panel that joins after rendering still gets its
		// flex from the matrix: "a" spans 2 columns, so "2 1".
		assertThrows(UiException.class, () -> new Track().setParent(layout));
		desktop.attach(layout);
		GoldenPanel late = panel("a");
		late.setParent(layout);
		assertEquals("2 1", flex(late));
	}
}
