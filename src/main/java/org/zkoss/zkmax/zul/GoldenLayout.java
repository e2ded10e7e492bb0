/*
 * Lays out GoldenPanel children from a text template of area names, one matrix row per line, and
 * keeps that matrix in step with server calls and client edits. setAreas parses the template into
 * _areasMatrix before initialization. parseAreas recursively splits the matrix into row, column
 * and stack groups to build the JSON config sent at render, and fills in missing panel flex values
 * along the way. The add, move and delete methods resolve a target panel by area or cell, then
 * hand off to the panel, falling back to the root. Client edits arrive through service, which
 * validates the new matrix and rebuilds the areas text; updateInitialMatrix edits the matrix in
 * place to make room for a new area.
 */
package org.zkoss.zkmax.zul;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.lang.Objects;
import org.zkoss.lang.Strings;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.XulElement;

public class GoldenLayout extends XulElement {

	private static final Gson GSON = new Gson();

	private static final String ON_MATRIX_UPDATE = "onMatrixUpdate";

	static {
		// Registers onMatrixUpdate so client requests with that command reach service.
		addClientEvent(GoldenLayout.class, ON_MATRIX_UPDATE, 8193);
	}

	/**
	 * Template text; after a client update, updateAreas rebuilds it as space-separated rows, each
	 * ending in a newline.
	 */
	private String _areas;
	/**
	 * Area names indexed [row][col]; code here assumes every row has the width of the first.
	 */
	private List<List<String>> _areasMatrix = new ArrayList<>();
	private String _orient = "vertical";

	/**
	 * Distinct area names; parsing and service's addedArea add to it, and only service's
	 * removedArea removes from it.
	 */
	private Set<String> _areasNames = new HashSet<>(4);

	private String _config;

	public static final String REGION_NORTH = "north";
	public static final String REGION_SOUTH = "south";
	public static final String REGION_EAST = "east";
	public static final String REGION_WEST = "west";
	public static final String REGION_STACK = "stack";
	/**
	 * Reserved target meaning the layout root; when no target panel is found, the move methods
	 * fall back to it.
	 */
	public static final String TARGET_ROOT = "$root";

	/**
	 * Regions accepted when dropping on a panel; any other value is coerced to east.
	 */
	private List<String> _regions = new ArrayList<>(Arrays.asList(REGION_NORTH, REGION_SOUTH, REGION_EAST, REGION_WEST, REGION_STACK));

	public String getAreas() {
		return _areas;
	}

	public void setAreas(String areas) {
		if (TARGET_ROOT.equals(areas)) {
			throw new UiException(TARGET_ROOT + " is a preserved area name.");
		}
		// Once initialized, the template is fixed; later changes come from the move methods and
		// client matrix updates.
		if (isInitialized()) {
			throw new UiException("Setting areas template is only supported on initial rendering.");
		}
		this._areas = areas;
		parseAreasMatrix();
	}

	public String getOrient() {
		return _orient;
	}

	public void setOrient(String orient) {
		// Before initialization nothing is drawn yet; afterwards only a real change invalidates,
		// and the re-render rebuilds config from the current matrix.
		if (!isInitialized()) {
			this._orient = orient;
		} else if (!Objects.equals(_orient, orient)) {
			this._orient = orient;
			invalidate();
		}
	}

	private void parseAreasMatrix() {
		// Each non-blank line is trimmed and split on whitespace, so "  a a b \n\n c c b" gives
		// [[a,a,b],[c,c,b]] and names {a,b,c}.
		BufferedReader reader = new BufferedReader(new StringReader(_areas));
		try {
			for(String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() > 0) {
					List<String> items = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
					_areasMatrix.add(items);
					_areasNames.addAll(items);
				}
			}
		} catch (IOException e) {
			LoggerFactory.getLogger(getClass()).warn("Failed to parse areas", e);
		}
	}

	private JSONObject parseAreas() {
		List l = new ArrayList();
		// Vertical compares rows of the matrix as is; otherwise the matrix is transposed, so
		// columns are compared as rows.
		String direction = "vertical".equals(_orient) ? "row" : "column";
		l.add(
				parseConfig("row".equals(direction) ? _areasMatrix : transpose(_areasMatrix),
						direction, true)
		);
		JSONObject json = new JSONObject();
		json.put("content", l);
		return json;
	}

	// Recursively splits the matrix where adjacent rows differ; a block of one repeated area becomes a stack.
	private JSONObject parseConfig(List matrix, String direction, boolean root) {
		boolean doNotStack = false;
		boolean splitted = false;
		int prevSplittedRow = 0;
		String nextDirection = "row".equals(direction) ? "column" : "row";
		JSONObject config = new JSONObject();

		// shouldSplit stays true only when every cell of a row differs from the row above, while
		// doNotStack latches once any adjacent cells differ; for [[a,c],[a,c],[b,b]] this gives a
		// split before the third row.
		for (int i = 1; i <= matrix.size(); i++) {
			boolean shouldSplit = true;
			List<String> prevRow = (List<String>) matrix.get(i - 1);
			List<String> currRow = null;
			// On the last pass there is no current row; that pass only flushes the trailing block.
			if (i != matrix.size()) {
				currRow = (List<String>) matrix.get(i);
			}
			if (currRow != null) {
				for (int j = 0; j < currRow.size(); j++) {
					if (currRow.get(j).equals(prevRow.get(j))) {
						shouldSplit = false;
						if(doNotStack) {
							break;
						}
					} else {
						doNotStack = true;
						if(!shouldSplit) {
							break;
						}
					}
				}
			} else {
				shouldSplit = false;
			}

			// Each block of rows since the last split is transposed and parsed in the other
			// direction; the final condition emits the remainder after the last split.
			if (shouldSplit || (splitted && i == matrix.size())) {
				if (!config.containsKey("content")) {
					config.put("content", new ArrayList());
				}
				ArrayList<JSONObject> l = ((ArrayList<JSONObject>) config.get("content"));
				l.add(
						parseConfig(
								transpose(matrix.subList(prevSplittedRow, i)),
								nextDirection,
								false
						)
				);
				if (!config.containsKey("type")) {
					config.put("type", nextDirection);
				}
				prevSplittedRow = i;
				splitted = true;
			}
		}

		// A root matrix with no full-row boundary is retried across the other axis; "a a b / c c
		// b" splits there into columns {a,c} and {b}.
		if (!splitted && root) {
			return parseConfig(transpose(matrix), nextDirection, false);
		}

		// Rows differed but never at every cell, so no row or column cut separates the areas.
		if (!splitted && doNotStack) {
			throw new UiException("Not a valid format for goldenlayout areas");
		}

		// All rows are identical, so the block becomes a stack named by its first cell; in row
		// direction [[a,a,a],[a,a,a]] gives hflex "3" and vflex "2".
		if (!doNotStack) {
			String areaName = ((List<String>) matrix.get(0)).get(0);
			config.put("type", REGION_STACK);
			config.put("content", new ArrayList());
			config.put("id", areaName);

			boolean inLayoutOrientation = "row".equals(direction);
			String hflex = String.valueOf(inLayoutOrientation ? ((List<String>) matrix.get(0)).size() : matrix.size());
			String vflex = String.valueOf(inLayoutOrientation ? matrix.size() : ((List<String>) matrix.get(0)).size());
			List<GoldenPanel> gps = getPanels(areaName);
			if (gps.size() == 0) {
				throw new UiException("Should have at least one GoldenPanel with area='" + areaName + "' specified.");
			}
			for (GoldenPanel gp : gps) {
				// Only flex values left unset are filled; explicit values on a panel are kept.
				if (gp.getHflex() == null) {
					if (isInitialized()) {
						gp.setHflex(hflex);
					} else {
						gp.setHflexDirectly(hflex);
					}
				}
				if (gp.getVflex() == null) {
					if (isInitialized()) {
						gp.setVflex(vflex);
					} else {
						gp.setVflexDirectly(vflex);
					}
				}
			}
		}

		return config;
	}

	private List<List<String>> transpose(List<List<String>> matrixIn) {
		List<List<String>> matrixOut = new ArrayList<>();
		// Width comes from the first row; an empty input yields an empty matrix.
		if (!matrixIn.isEmpty()) {
			int noOfElementsInList = matrixIn.get(0).size();
			for (int i = 0; i < noOfElementsInList; i++) {
				List<String> col = new ArrayList<>();
				for (List<String> row : matrixIn) {
					col.add(row.get(i));
				}
				matrixOut.add(col);
			}
		}
		return matrixOut;
	}

	public Set<String> getAreasNames() {
		return _areasNames;
	}

	/**
	 * Returns the highest column index, not the count, and fails on an empty matrix.
	 */
	public Integer getColumnsSize() {
		return _areasMatrix.get(0).size() - 1;
	}

	public Integer getRowsSize() {
		// Highest row index; an empty matrix gives -1.
		return _areasMatrix.size() -1;
	}

	public List<GoldenPanel> getPanels(int col, int row) {

		if (col < 0 || row < 0) {
			throw new UiException("index should be 0 or positive");
		}

		int colMax = _areasMatrix.get(0).size() - 1;
		int rowMax = _areasMatrix.size() - 1;

		if (col > colMax || row > rowMax) {
			throw new UiException("Index out of bound, " + col + " > max col " + colMax + ", " + row + " > max row " + rowMax);
		}
		// The matrix is indexed row first, so (col 2, row 0) reads the third cell of the first
		// row.
		String name = _areasMatrix.get(row).get(col);
		return getPanels(name);
	}

	public List<GoldenPanel> getPanels(String area) {
		List<GoldenPanel> gpList = new ArrayList(2);
		if (area != null) {
			for (Component comp : getChildren()) {
				// The cast cannot fail, because beforeChildAdded admits only GoldenPanel children.
				GoldenPanel gp = (GoldenPanel) comp;
				if (area.equals(gp.getArea())) {
					gpList.add(gp);
				}
			}
		}
		return gpList;
	}

	protected GoldenPanel getPanel(int col, int row) {
		List<GoldenPanel> list = getPanels(col, row);
		// With several panels in one area, the last child wins.
		return list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	protected GoldenPanel getPanel(String area) {
		List<GoldenPanel> list = getPanels(area);
		return list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	public void deletePanels(String area) {
		// getPanels builds a new list, so closing panels does not disturb this loop.
		for (GoldenPanel gp : getPanels(area)) {
			gp.onClose();
		}
	}

	/**
	 * Move existing panel or add new panel
	 */
	public void addPanel(GoldenPanel goldenPanel, int col, int row, String region) {
		// A -1 in either index means the root; a cell with no panel also reaches the root through
		// movePanel.
		if (col != -1 && row != -1) {
			addPanel(goldenPanel, getPanel(col, row), region);
		} else {
			addPanelToRoot(goldenPanel, region);
		}
	}

	public void addPanel(GoldenPanel goldenPanel, String area, String region) {
		// Placement is resolved before the panel becomes a child of this layout.
		movePanel(goldenPanel, area, region);
		goldenPanel.setParent(this);
	}

	public void addPanel(GoldenPanel goldenPanel, GoldenPanel targetGoldenPanel, String region) {
		movePanel(goldenPanel, targetGoldenPanel, region);
		goldenPanel.setParent(this);
	}

	public void addPanelToRoot(GoldenPanel goldenPanel, String region) {
		addPanel(goldenPanel, TARGET_ROOT, region);
	}

	public void movePanel(GoldenPanel goldenPanel, int col, int row, String region) {
		if (col != -1 && row != -1) {
			movePanel(goldenPanel, getPanel(col, row), region);
		} else {
			movePanelToRoot(goldenPanel, region);
		}
	}

	public void movePanel(GoldenPanel goldenPanel, String area, String region) {
		GoldenPanel targetGP = getPanel(area);
		if (targetGP != null) {
			movePanel(goldenPanel, targetGP, region);
		} else {
			movePanelToRoot(goldenPanel, region);
		}
	}

	public void movePanel(GoldenPanel goldenPanel, GoldenPanel targetGoldenPanel, String region) {
		if (targetGoldenPanel == null) {
			movePanelToRoot(goldenPanel, region);
		} else {
			// Here, unlike at the root, stack is allowed, so the panel can join the target's
			// stack.
			if (!(_regions.contains(region))) {
				region = REGION_EAST;
			}
			// The moved panel takes the target's flex before it is dropped.
			syncAddedPanelFlex(goldenPanel, targetGoldenPanel);
			goldenPanel.droppedTo(targetGoldenPanel, region);
		}
	}

	public void movePanelToRoot(GoldenPanel goldenPanel, String region) {
		// The root cannot be stacked into, so stack falls back to east, like an unknown region.
		if (!(_regions.contains(region)) || REGION_STACK.equals(region)) {
			region = REGION_EAST;
		}
		goldenPanel.droppedToRoot(region);
	}

	private void syncAddedPanelFlex(GoldenPanel goldenPanel, GoldenPanel targetGoldenPanel) {
		goldenPanel.setHflex(targetGoldenPanel.getHflex());
		goldenPanel.setVflex(targetGoldenPanel.getVflex());
	}

	protected List<List<String>> getAreasMatrix() {
		return _areasMatrix;
	}

	@Override
	public void beforeChildAdded(Component child, Component refChild) {
		if (!(child instanceof GoldenPanel)) {
			throw new UiException("Unsupported child for goldenlayout: " + child);
		}
		super.beforeChildAdded(child, refChild);
	}

	@Override
	public void onChildAdded(Component child) {
		super.onChildAdded(child);
		// Queues onInitMatrix to the child rather than sending it at once.
		Events.postEvent("onInitMatrix", child, null);
	}

	@Override
	public boolean insertBefore(Component newChild, Component refChild) {
		boolean insertBefore = super.insertBefore(newChild, refChild);
		// The result is discarded; the call matters for parseConfig's side effects, which fill
		// missing panel flex and throw if an area has no panel.
		if (isInitialized() && _areasMatrix.size() > 0) {
			parseAreas();
		}
		return insertBefore;
	}

	public void onCreate(Event evt) {
		// Built once children exist; renderProperties uses it once and clears it so later renders
		// reflect the current matrix. An empty matrix has no config until it gets areas.
		if (_areasMatrix.size() > 0)
			_config = JSONValue.toJSONString(parseAreas());
	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		org.zkoss.zkex.rt.Runtime.init(this);
		// A layout with no areas renders none of the area properties.
		if (_areasMatrix.size() > 0) {
			render(renderer, "areas", _areas);
			render(renderer, "config", (_config == null ? JSONValue.toJSONString(parseAreas()) : _config));
			_config = null;
			render(renderer, "areasMatrix", GSON.toJson(_areasMatrix));
		}
		super.renderProperties(renderer);
	}


	@Override
	public void service(AuRequest request, boolean everError) {
		String cmd = request.getCommand();
		Map data = request.getData();
		if (cmd.equals(ON_MATRIX_UPDATE)) {
			Object matrixData = data.get("updateMatrix");
			// Client data is rejected unless it is a rectangular array of strings.
			if (!isValidMatrix(matrixData)) {
				throw new UiException("Invalid areas matrix for goldenlayout");
			}
			JSONArray matrix = (JSONArray) matrixData;
			String removedArea = (String) data.get("removedArea");
			String addedArea = (String) data.get("addedArea");
			String orient = (String) data.get("orient");
			if (removedArea != null) {
				_areasNames.remove(removedArea);
			}
			if (addedArea != null) {
				_areasNames.add(addedArea);
			}
			// The areas text is rebuilt from the new matrix before it replaces the field; orient
			// is taken as sent and is null if the request omits it.
			updateAreas(matrix);
			_areasMatrix = matrix;
			_orient = orient;
		} else {
			super.service(request, everError);
		}
	}

	private static boolean isValidMatrix(Object matrix) {
		if (!(matrix instanceof JSONArray)) {
			return false;
		}
		// -1 marks that no row has been seen; an empty array passes, and [["a","b"],["c"]] fails
		// on width.
		int width = -1;
		for (Object row : (JSONArray) matrix) {
			if (!(row instanceof List)) {
				return false;
			}
			List cells = (List) row;
			if (width == -1) {
				width = cells.size();
			} else if (cells.size() != width) {
				return false;
			}
			for (Object cell : cells) {
				if (!(cell instanceof String)) {
					return false;
				}
			}
		}
		return true;
	}

	private void updateAreas(List matrix) {
		StringBuilder sb = new StringBuilder();
		for (Object o : matrix) {
			// Rows are joined with spaces and end in newlines, so [[a,b],[c,d]] becomes "a b\nc
			// d\n", the format parseAreasMatrix reads.
			sb.append(Strings.join(((List) o).toArray(new String[0]),' ')).append("\n");
		}
		_areas = sb.toString();
	}


	protected String updateInitialMatrix(GoldenPanel dropTarget, String region, String area) {

		String dropTargetArea;
		if (dropTarget != null) {
			dropTargetArea = dropTarget.getArea();
			if (dropTargetArea == null) {
				dropTargetArea = TARGET_ROOT;
			}
		} else {
			dropTargetArea = TARGET_ROOT;
		}

		// A null or stack region becomes east, and the returned region reflects this.
		if (region == null || REGION_STACK.equals(region)) {
			region = REGION_EAST;
		}

		List<List<String>> m = getAreasMatrix();

		// The first area forms a 1×1 matrix, whatever the target or region.
		if (m.size() == 0) {
			List<String> row = new ArrayList<>(2);
			row.add(area);
			m.add(row);
		} else if (!TARGET_ROOT.equals(dropTargetArea)) {

			Integer x0 = null;
			Integer y0 = null;
			Integer x1 = null;
			Integer y1 = null;
			// Finds the target's box: x0 and x1 are its first and last columns in the first row
			// that holds it, y0 is that row, and y1 is the last row of the contiguous run. row--
			// revisits the found row, so a target found only on the last row still sets y1; for
			// [[a,b],[a,c]] and target a this gives x 0..0 and y 0..1.
			for (int row = 0; row < m.size(); row++) {
				List<String> currRow = m.get(row);
				if (x1 == null) {
					x0 = currRow.indexOf(dropTargetArea);
					if (x0 != -1) {
						y0 = row;
						x1 = currRow.lastIndexOf(dropTargetArea);
						row--;
					}
				} else if (currRow.contains(dropTargetArea)){
					if (row == m.size()-1) {
						y1 = row;
						break;
					}
				} else {
					y1 = row - 1;
					break;
				}
			}

			// A one-column target is first widened by copying its column in every row, which keeps
			// the matrix rectangular; the new area then takes the box's left column, so [[a,b]]
			// becomes [[new,a,b]].
			if (REGION_WEST.equals(region)) {

				if (x1 - x0 == 0) {
					for (List<String> row : m) {
						row.add(x0 + 1, row.get(x0));
					}
				}

				for (int row = y0; row <= y1; row++) {
					List<String> currRow = m.get(row);
					currRow.set(x0, area);
				}
			} else if (REGION_EAST.equals(region)) {
				// Same widening, then the area takes the box's right column, so [[a,b]] becomes
				// [[a,new,b]].
				if (x1 - x0 == 0) {
					for (List<String> row : m) {
						row.add(x0 + 1, row.get(x0));
					}
					x1++;
				}
				for (int row = y0; row <= y1; row++) {
					List<String> currRow = m.get(row);
					currRow.set(x1, area);
				}
			} else if (REGION_NORTH.equals(region)) {
				// A one-row target is split by inserting a copy of its row below it; the new area
				// then takes the top row of the box across x0..x1.
				if (y1 - y0 == 0) {
					m.add(y0 + 1, (ArrayList<String>) ((ArrayList)m.get(y0)).clone());
				}

				for (int row = y0; row <= y0; row++) {
					List<String> currRow = m.get(row);
					for (int col = x0; col <= x1; col++) {
						currRow.set(col, area);
					}
				}
			} else if (REGION_SOUTH.equals(region)) {
				// Same row copy, then the area takes the bottom row of the box.
				if (y1 - y0 == 0) {
					m.add(y0 + 1, (ArrayList<String>) ((ArrayList)m.get(y0)).clone());
					y1++;
				}

				for (int row = y1; row <= y1; row++) {
					List<String> currRow = m.get(row);
					for (int col = x0; col <= x1; col++) {
						currRow.set(col, area);
					}
				}
			}
		} else {
			// At the root, north and south add a full-width row, east appends a column, and every
			// other region prepends one.
			if (REGION_NORTH.equals(region)) {
				List<String> list = new ArrayList<>();
				for (int i = 0; i < m.get(0).size(); i++) {
					list.add(area);
				}
				m.add(0, list);
			} else if (REGION_SOUTH.equals(region)) {
				List<String> list = new ArrayList<>();
				for (int i = 0; i < m.get(0).size(); i++) {
					list.add(area);
				}
				m.add(list);
			} else {
				for (List<String> list : m) {
					if (REGION_EAST.equals(region)) {
						list.add(area);
					} else {
						list.add(0, area);
					}
				}
			}
		}

		return region;
	}
}
