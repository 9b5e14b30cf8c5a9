/*
 * Reads VRML 2.0 text, and VRML 1.0 in part, into PgJvxSrc geometries, and writes PgJvxSrc arrays
 * back out as VRML 2.0 text. Reading starts in parse, which sets up a StreamTokenizer and hands
 * each top-level node to parseSFNode; that method dispatches on the node's type word to one node
 * parser, and the node parsers call parseSFNode again for nested nodes. Every face, line or point
 * set built along the way goes into a shared static map. All reading state is static and shared by
 * these methods: DEF names, collected geometries, the last material colors and, for VRML 1.0, the
 * last coordinates, colors and normals. For that reason parse is synchronized and resets this
 * state around each run. Writing is a chain of StringBuffer appends: write emits a header and a
 * Group, createVRMLdesc picks one draw method per geometry, and the create methods emit
 * coordinates, indices, colors and material text.
 */
package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * This class provides functionality for reading and writing geometric data in
 * VRML format.
 * 
 * @see PgLoader
 */

public final class PgWrlLoader {

	// ------------------------------------------------------------------------
	// Static Variables
	// ------------------------------------------------------------------------

	private static Hashtable m_namedItems;

	/**
	 * Geometries built by the face, line and point set parsers during one parse, keyed by DEF name
	 * or by an Integer count and kept in insertion order; null outside a parse.
	 */
	private static LinkedHashMap m_geometries;

	/**
	 * Set when the header starts with "#VRML V1.0" and reset at the end of that parse. In this
	 * mode geometry nodes take vertices, colors and normals from the static arrays below instead
	 * of their own fields, because VRML 1.0 carries these as separate nodes placed before the
	 * geometry.
	 */
	private static boolean m_bVRML_1_MODE = false;

	/**
	 * Points of the last Coordinate or Coordinate3 node read in VRML 1.0 mode; every later face,
	 * line or point set uses them until another such node replaces them.
	 */
	private static PdVector m_vertex[];

	/**
	 * Colors of the last Color node read in VRML 1.0 mode; the face and line set parsers assign
	 * them to vertices or faces by comparing counts.
	 */
	private static Color m_color[];

	/**
	 * Vectors of the last Normal node read in VRML 1.0 mode, assigned by count like the colors.
	 */
	private static PdVector m_normal[];

	private static PiVector m_element[];

	private static String m_geomName;

	/**
	 * Diffuse color of the most recent Material. Face and line sets without their own colors use
	 * it as their global color, and point sets fall back to it when no emissive color is set.
	 */
	private static Color m_colorDiffuse;

	/**
	 * Emissive color of the most recent Material; point sets prefer it over the diffuse color.
	 */
	private static Color m_colorEmissive;

	/**
	 * Fragments of VRML 2.0 text that the writer concatenates. Each opening fragment ends in a
	 * brace or bracket, which a later Str1CBracket, Str2CBracket or Str1Bracket closes, so
	 * changing one fragment means checking its closing counterpart.
	 */
	private static final String StrSpace = " ",

	StrNL = "\n",

	Str1CBracket = "}\n",

	Str2CBracket = "}\n}\n",

	Str1Bracket = "]\n",

	StrNegOne = "-1",

	Str1Zero = "0",

	Str2Zero = "0 0",

	Str3Zero = "0 0 0",

	Str1One = "1",

	Str3One = "1 1 1",

	FALSE = "FALSE\n",

	TRUE = "TRUE\n",

	App = "appearance Appearance {\nmaterial Material {\n",

	Colors = "color Color {\ncolor [\n",

	ColorPV = "colorPerVertex ",

	Coord = "coord Coordinate {\n",

	CoordIdx = "coordIndex [\n",

	Diff = "diffuseColor ",

	Emiss = "emissiveColor ",

	Group = "Group {\nchildren [\n",

	IdxFS = "IndexedFaceSet {\n",

	IdxLS = "IndexedLineSet {\n",

	PointSet = "PointSet {\n",

	Solid = "solid ",

	Point = "point [\n",

	// The reader applies a material to the geometry that follows it, so a Shape is written with
	// its appearance first.
	Shape = "Shape {\n",

	Geometry = "geometry ",

	ID = "#VRML V2.0 utf8\n";

	// ------------------------------------------------------------------------
	// Methods - Static
	// ------------------------------------------------------------------------

	protected static synchronized PgJvxSrc[] parse(BufferedReader reader) {
		StreamTokenizer input;
		try {
			// The header line is read from the reader before the tokenizer exists, so the
			// tokenizer never sees it. A stream whose first line does not start with "#VRML" is
			// rejected.
			String header = reader.readLine();
			if (header == null || !header.startsWith("#VRML")) {
				PsDebug.warning("not a a VRML stream");
				return null;
			}
			if (header.startsWith("#VRML V1.0")) {
				PsDebug.warning("Parsing of VRML 1.0 format not fully "
						+ "supported.");
				m_bVRML_1_MODE = true;
			}
		} catch (IOException e) {
			PsDebug.warning("Failed to parse header of VRML reader");
			return null;
		}

		// create StreamTokenizer from reader and set it up for VRML
		input = new StreamTokenizer(reader);
		input.eolIsSignificant(false);
		// '#' starts a comment that runs to the end of the line, which covers VRML comments.
		input.commentChar((int) '#');
		// The double quote is made a lone ordinary token; parseWorldInfo turns it into a quote
		// character only while it reads strings.
		input.ordinaryChar('"');
		// Digits, signs and the dot are first made ordinary, which turns off StreamTokenizer's own
		// number parsing, and are then made word characters. Every number therefore arrives as a
		// TT_WORD whose sval the parse methods convert, and "-1.5e3" is one word.
		input.ordinaryChar('-');
		input.ordinaryChar('+');
		input.ordinaryChar('.');
		input.ordinaryChars((int) '0', (int) '0');
		input.ordinaryChars((int) '1', (int) '9');
		input.wordChars((int) '^', (int) '^');
		input.wordChars((int) '&', (int) '&');
		input.wordChars((int) '$', (int) '$');
		input.wordChars((int) '(', (int) '(');
		input.wordChars((int) ')', (int) ')');
		input.wordChars((int) '~', (int) '~');
		input.wordChars((int) '@', (int) '@');
		input.wordChars((int) '-', (int) '-');
		input.wordChars((int) '+', (int) '+');
		input.wordChars((int) '*', (int) '*');
		input.wordChars((int) '0', (int) '0');
		input.wordChars((int) '1', (int) '9');
		input.wordChars((int) '.', (int) '.');
		input.wordChars((int) ',', (int) ',');
		input.wordChars((int) ';', (int) ';');
		input.wordChars((int) '_', (int) '_');
		input.wordChars((int) ':', (int) ':');
		// The comma was listed as a word character above, but this later call wins, so commas
		// between values are skipped like spaces, and so is '='. Braces and brackets stay
		// single-character tokens.
		input.whitespaceChars((int) ',', (int) ',');
		input.whitespaceChars((int) '=', (int) '=');

		// Fresh tables are made for each parse, so DEF names from one stream are not visible in
		// the next.
		m_namedItems = new Hashtable();
		m_geometries = new LinkedHashMap();
		// The material colors start unset in each parse, so a file without materials does not
		// take the colors of the previous file.
		m_colorDiffuse = m_colorEmissive = null;
		// Geometries reach this method through m_geometries, which the set parsers fill as they
		// go. Geometries completed before a syntax error are therefore still returned.
		parseVrml(input, null);
		// When no geometry was built, the result stays null, which read(BufferedReader) reports as
		// a parse error.
		PgJvxSrc[] geoms = null;
		// Geometries are keyed by name, so two with the same name keep only the last one put;
		// unnamed ones are keyed by their count, so all are kept, and read(String) names them.
		// They come back in the order in which they were read.
		if (m_geometries.size() > 0) {
			geoms = new PgJvxSrc[m_geometries.size()];
			int count = 0;
			Iterator elements = m_geometries.values().iterator();
			while (elements.hasNext()) {
				geoms[count++] = (PgJvxSrc) elements.next();
			}
		}
		m_namedItems = null;
		m_geometries = null;
		// The VRML 1.0 arrays are cleared only after a parse in that mode, and the flag is reset
		// so the next stream starts in VRML 2.0 mode.
		if (m_bVRML_1_MODE) {
			m_vertex = null;
			m_color = null;
			m_normal = null;
			m_element = null;
			m_bVRML_1_MODE = false;
		}
		return (geoms);
	}

	/**
	 * Parses a Color node: the type word, '{', a "color [...]" field read by parseColorArray, and
	 * the closing '}'. Returns the Color array under "color", or null for an empty list. In VRML
	 * 1.0 mode the array also becomes m_color for later geometry nodes.
	 */
	private static Hashtable parseColorSet(StreamTokenizer input)
			throws IOException {
		Hashtable colorSet = new Hashtable();
		// parseSFNode pushed the type word back, so it is read again here and checked; the next
		// token read is the opening brace.
		input.nextToken();
		if (!"Color".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		Color color[] = parseColorArray(input);
		if (color == null) {
			return null;
		}
		if (m_bVRML_1_MODE) {
			m_color = color;
		}
		colorSet.put("color", color);
		input.nextToken(); // swallow the final '}'
		return colorSet;
	}

	/**
	 * Builds a POLYGON_SET geometry from an IndexedLineSet node, reading coord, coordIndex, color,
	 * colorPerVertex and colorIndex in any order and skipping other fields with parseUnknown. Each
	 * -1 terminated run in coordIndex becomes one polygon. The geometry is recorded in
	 * m_geometries and returned under "geom". A coord or color node that fails to parse makes the
	 * method return null before anything is recorded.
	 */
	private static Hashtable parseIndexedLineSet(String name,
			StreamTokenizer input) throws IOException {
		Hashtable lineSet = new Hashtable();
		PgJvxSrc geom = new PgJvxSrc();
		if (name != null) {
			geom.setName(name);
		}
		geom.setType(PgJvxSrc.POLYGON_SET);
		geom.showEdges(true);
		geom.showPolygons(true);
		PdVector v[] = null;
		Color color[] = null;
		PiVector index[] = null;
		PiVector colorIdx[] = null;
		boolean ColorPerVert = true;
		Color colorTemp[] = null;
		input.nextToken();
		String IndexedLS = "IndexedLineSet";
		if (!IndexedLS.equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		String word;
		// Field names are read until the first non-word token, the node's closing '}', which
		// parseWord consumes.
		while ((word = parseWord(input)) != null) {
			if (word.equals("coord")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				v = (PdVector[]) table.get("point");
				continue;
			} else if (word.equals("coordIndex")) {
				index = parseElementArray(input);
				continue;
			} else if (word.equals("color")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				color = (Color[]) table.get("color");
				continue;
			} else if (word.equals("colorPerVertex")) {
				// Only the word "true", in any case, turns per-vertex color on; any other word
				// turns it off. colorIndex is read according to the flag as set so far, so
				// colorPerVertex has to come before colorIndex for the per-polygon form to be read
				// as one flat list.
				word = parseWord(input);
				if (word != null) {
					ColorPerVert = word.equalsIgnoreCase("true");
				}
				continue;
			} else if (word.equals("colorIndex")) {
				// With per-polygon colors, colorIndex is one flat list with one color index per
				// polygon, read as a single PiVector kept in colorIdx[0].
				if (!ColorPerVert) {
					// use only first element
					// of array
					colorIdx = PiVector.realloc(null, 1);
					// capacity is the number of vertices if known,
					// otherwise a default
					int capacity = 1000;
					if (v != null) {
						capacity = v.length;
					}
					input.nextToken(); // the opening bracket
					// parsePiVector pushes the ']' back when the list ends without -1, so the
					// following nextToken reads that bracket.
					colorIdx[0] = parsePiVector(input, capacity);
					input.nextToken(); // the closing bracket
				} else {
					colorIdx = parseElementArray(input);
				}
				continue;
			} else {
				// The unknown field name is pushed back so parseUnknown can report it and skip its
				// bracketed value.
				input.pushBack();
				parseUnknown(input);
			}
		}
		// In VRML 1.0 mode, coordinates and colors come from the last Coordinate3 and Color nodes.
		// Colors go to vertices when their count equals the vertex count, or else to polygons when
		// it equals the polygon count; with 10 vertices, 4 polygons and 4 colors they become
		// polygon colors.
		if (m_bVRML_1_MODE) {
			if (m_vertex != null) {
				geom.setNumVertices(m_vertex.length);
				geom.setVertices(m_vertex);
			}
			if (index != null) {
				geom.setNumPolygons(index.length);
				geom.setPolygons(index);
			} else {
				PsDebug.warning("missing polygon array in IndexedFaceSet");
			}
			if (m_color != null) {
				if (m_color.length == geom.getNumVertices()) {
					geom.setVertexColors(m_color);
					geom.showVertexColors(true);
				} else if (m_color.length == geom.getNumPolygons()) {
					geom.setPolygonColors(m_color);
					geom.showPolygonColors(true);
				} else {
					PsDebug.warning("length of color and vertex/polygon "
							+ "arrays differ");
				}
			} else if (m_colorDiffuse != null) {
				geom.setGlobalPolygonColor(m_colorDiffuse);
			}
		} else {
			if (v != null) {
				geom.setNumVertices(v.length);
				geom.setVertices(v);
			} else {
				PsDebug.warning("missing vertex array");
			}
			if (index != null) {
				geom.setNumPolygons(index.length);
				geom.setPolygons(index);
			} else {
				PsDebug.warning("missing polygon array");
			}
			if (color != null) {
				int nPolygons = geom.getNumPolygons();
				if (!ColorPerVert) {
					if (colorIdx != null) {
						// Example: colors [red, green] with colorIndex [1 0 1] for three polygons
						// give green, red, green. A longer colorIndex list is cut to the polygon
						// count.
						if (colorIdx[0].getSize() >= nPolygons) {
							// re-arrange colors
							colorTemp = new Color[nPolygons];
							int PindexI;
							for (int i1 = 0; i1 < nPolygons; i1++) {
								PindexI = colorIdx[0].m_data[i1];
								colorTemp[i1] = color[PindexI];
							}
							geom.setPolygonColors(colorTemp);
							geom.showPolygonColors(true);
						} else {
							PsDebug.warning("colorIndex array smaller "
									+ "than polygon array");
						}
					} else {
						// Without a colorIndex the colors are taken in order, one per polygon.
						geom.setPolygonColors(color);
						geom.showPolygonColors(true);
					}
				} else // color per vertex
				{
					// Without a colorIndex the colors belong to the vertices as coordIndex uses them.
					if (colorIdx == null)
						colorIdx = index;
					if (colorIdx != null) {
						// Each polygon gets the mean of its vertex colors, as floats in 0..1 for
						// the float Color constructor. For a polygon whose vertices are (255,0,0)
						// and (0,0,255), r = 255, b = 255 and subIndices = 2, so the color is
						// (0.5, 0, 0.5).
						if (colorIdx.length >= nPolygons) {
							// for each polygon, average
							// the colors of each
							// vertex
							colorTemp = new Color[nPolygons];
							float r, g, b;
							for (int i2 = 0; i2 < nPolygons; i2++) {
								// avg color
								// components
								r = g = b = 0;
								int subIndices = colorIdx[i2].getSize();
								for (int i3 = 0; i3 < subIndices; i3++) {
									r += color[colorIdx[i2].m_data[i3]]
											.getRed();
									g += color[colorIdx[i2].m_data[i3]]
											.getGreen();
									b += color[colorIdx[i2].m_data[i3]]
											.getBlue();
								}
								// normalize
								colorTemp[i2] = new Color(r / (subIndices * 255),
										g / (subIndices * 255), b / (subIndices * 255));
							}
							geom.setPolygonColors(colorTemp);
							geom.showPolygonColors(true);
						} else {
							PsDebug.warning("colorIndex array smaller "
									+ "than element array");
						}
					} else {
						// Reached only when there is neither a colorIndex nor a coordIndex; the
						// colors are then used in order as polygon colors.
						geom.setPolygonColors(color);
						geom.showPolygonColors(true);
					}
				}
			} else if (m_colorDiffuse != null) {
				geom.setGlobalPolygonColor(m_colorDiffuse);
			}
		}
		m_geometries.put(geom.getName() != null ? geom.getName()
				: new Integer(m_geometries.size()), geom);
		lineSet.put("geom", geom);
		return lineSet;
	}

	/**
	 * Opens the URL or file with PsUtil.open, parses it through read(BufferedReader), and closes
	 * the reader even when parsing throws. Geometries without a DEF name are named from the file's
	 * base name and their position, so the third one gets the base name followed by "[2]". Returns
	 * null when the source cannot be opened or holds no geometry.
	 */
	public static PgJvxSrc[] read(String urlString) {
		BufferedReader reader = PsUtil.open(urlString);
		if (reader == null) {
			PsDebug.warning("could not open = " + urlString);
			return null;
		}
		PgJvxSrc[] geom;
		try {
			geom = read(reader);
		} finally {
			try {
				// A failure to close is swallowed; by then the geometries have already been read.
				reader.close();
			} catch (IOException e) {
			}
		}
		if (geom != null) {
			for (int i = 0; i < geom.length; i++) {
				if ((geom[i] != null) && (geom[i].getName() == null)) {
					geom[i].setName(PsUtil.getFileBaseName(urlString) + "["
							+ i + "]");
				}
			}
		}
		return geom;
	}

	/**
	 * Parses an already open reader without closing it. Returns null for a null reader, a non-VRML
	 * header, or a stream with no face, line or point set.
	 */
	public static PgJvxSrc[] read(BufferedReader reader) {
		if (reader == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		PgJvxSrc[] geoms = parse(reader);
		if (geoms == null) {
			PsDebug.warning("error when parsing reader");
			return null;
		}
		return (geoms);
	}

	/**
	 * Parses the value of a multi-node field, either one node written without brackets or a
	 * bracketed list of nodes. Nodes are stored under their vrmlType, so of two children of the
	 * same type only the later stays in the returned table, although every geometry built stays in
	 * m_geometries. Nodes that parse to null, such as unknown ones, are dropped.
	 */
	private static Hashtable parseMFNode(StreamTokenizer input)
			throws IOException {
		Hashtable mfNode = new Hashtable();
		// Counts open brackets; the method returns when the ']' that closes the first '[' brings
		// the count back to zero.
		int depth = 0;
		Hashtable node = null;
		while (true) {
			switch (input.nextToken()) {
			case StreamTokenizer.TT_WORD:
				input.pushBack();
				node = parseSFNode(input);
				if (node != null) {
					mfNode.put((String) node.get("vrmlType"), node);
				}
				// a single node without brackets ends the field
				if (depth == 0) {
					return mfNode;
				}
				break;
			case '[':
				depth++;
				break;
			case ']':
				depth--;
				if (depth == 0) {
					return mfNode;
				}
				break;
			default:
				throw new IOException(input.toString());
			}
		}
	}

	/**
	 * Appends the coordinates, then a coordIndex list in which each index list is closed by -1 and
	 * followed by a comma if another list comes after it. Both v and index must be non-null.
	 */
	protected static void createIdxCoord(StringBuffer sb, int size,
			PdVector v[], PiVector index[]) {
		createCoord(sb, size, v);
		sb.append(CoordIdx);
		for (int i = 0; i < index.length; i++) {
			int data[] = index[i].m_data;
			for (int j = 0; j < data.length; j++) {
				// For a list of 12 indices, a line break follows the eleventh index (j = 10), and
				// a space follows the twelfth before its -1.
				sb.append(data[j]);
				// break the line after every eleventh index, otherwise a space
				sb.append((j < data.length - 1 && j % 11 == 10) ? StrNL
						: StrSpace);
			}
			sb.append(StrNegOne);
			if (i < index.length - 1) {
				sb.append(',');
			}
			sb.append(StrNL);
		}
		sb.append(Str1Bracket);
	}

	/**
	 * Writes a geometry without elements or polygons as a Shape holding a PointSet, with the
	 * global vertex color as the diffuse material color and per-vertex colors when the geometry
	 * has them. The two closing braces end the PointSet and then the Shape.
	 */
	protected static void drawVertices(StringBuffer sb, PgJvxSrc geom) {
		boolean bNoColor = geom.getVertexColors() == null;
		sb.append(Shape);
		createDiffuseColor(sb, geom.getGlobalVertexColor());
		sb.append(Geometry);
		sb.append(PointSet);
		createCoord(sb, geom.getDimOfVertices(), geom.getVertices()); // do
		// coord
		// stuff
		if (!bNoColor) {
			createColors(sb, geom.getNumVertices(), geom.getVertexColors());
		}
		sb.append(Str1CBracket);
		sb.append(Str1CBracket);
	}

	/**
	 * Parses a TextureCoordinate node into vectors of two components under "point", so "point [0
	 * 0, 1 0]" gives two vectors. Returns null for an empty list.
	 */
	private static Hashtable parseTextureCoordinate(StreamTokenizer input)
			throws IOException {
		Hashtable textureCoord = new Hashtable();
		input.nextToken();
		if (!"TextureCoordinate".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		// This reads the node's '{'; the nextToken after the list consumes its closing '}'.
		input.nextToken();
		PdVector t[] = parseVertexArray(input, 2);
		if (t == null) {
			return null;
		}
		textureCoord.put("point", t);
		input.nextToken();
		return textureCoord;
	}

	/**
	 * Builds the whole VRML 2.0 text in memory: the ID line, a comment header listing each
	 * non-null geometry with its counts, then a Group whose children are one Shape per geometry.
	 * Returns null for a null or empty array; null entries are skipped in both passes.
	 */
	public static String write(PgJvxSrc[] geoms) {
		final int nStartingCapacity = 2000;
		final String strNewLine = "\n";
		if (geoms == null || geoms.length == 0) {
			PsDebug.warning("missing geometries");
			return null;
		}
		StringBuffer sb = new StringBuffer(nStartingCapacity);
		sb.append(ID);
		sb.append("# File written with JavaView v."
				+ PsConfig.getVersion() + " by "
				+ PsConfig.getAuthors() + strNewLine);
		sb.append("#     File Format = WRL\n");
		sb.append("#     Date        = " + (new Date()).toString()
				+ strNewLine + "#\n");
		for (int index = 0; index < geoms.length; index++) {
			if (geoms[index] != null) {
				sb.append("#     Geometry    = " + geoms[index].getName()
						+ strNewLine);
				sb.append("#     Number of Vertices = "
						+ geoms[index].getNumVertices() + strNewLine);
				if (geoms[index].getType() == PgJvxSrc.POLYGON_SET) {
					sb.append("#     Number of Polygons = "
							+ geoms[index].getNumPolygons() + strNewLine);
				}
				if (geoms[index].getType() == PgJvxSrc.ELEMENT_SET) {
					sb.append("#     Number of Elements = "
							+ geoms[index].getNumElements() + strNewLine);
				}
			}

		}
		sb.append("#\n# End of Header\n");
		sb.append(Group);
		String str = null;
		// createVRMLdesc returns null for a null geometry, so such entries add nothing to the
		// children list.
		for (int i = 0; i < geoms.length; i++) {
			str = createVRMLdesc(geoms[i]);
			if (str != null) {
				sb.append(str);
			}
		}
		sb.append(Str1Bracket);
		sb.append(Str1CBracket);
		return (sb.toString());
	}

	/**
	 * The vector starts with the given capacity, and its size is then set to the count of integers
	 * read, so three indices read with capacity 4 give a vector of size 3. A word that is not an
	 * integer logs a warning and returns null, which also ends an element list.
	 */
	private static PiVector parsePiVector(StreamTokenizer input, int capacity)
			throws IOException {
		PiVector currentVect = new PiVector(capacity);
		int nElement = 0;
		try {
			// Reads integers up to a -1 terminator and returns them as one index list. Running
			// into a non-word token before any integer, such as the closing bracket, returns null,
			// which is how the element list reader knows the list has ended. A list that the
			// closing bracket ends without -1 is returned, and the bracket is left to be read again.
			while (input.nextToken() == StreamTokenizer.TT_WORD) {
				int value = Integer.parseInt(input.sval);
				if (value == -1) {
					currentVect.setSize(nElement);
					return currentVect;
				}
				currentVect.setEntry(nElement++, value);
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in integer string = "
					+ input.sval);
			return null;
		}
		// For the flat per-face colorIndex and normalIndex lists, which carry no -1, this is the
		// normal exit, and the callers read the pushed-back ']' with their own nextToken.
		if (input.ttype == ']' && nElement > 0) {
			input.pushBack();
			currentVect.setSize(nElement);
			return currentVect;
		}
		return null;
	}

	/**
	 * Reads one word and converts it with PgLoader.parseDouble. Returns null when the next token
	 * is not a word; that token is consumed.
	 */
	private static Double parseDouble(StreamTokenizer input) throws IOException {
		if (input.nextToken() != StreamTokenizer.TT_WORD) {
			return null;
		}
		return (new Double(PgLoader.parseDouble(input.sval)));
	}

	/**
	 * Like parseDouble but for whole numbers: "3" gives 3, while "3.0" logs a warning and gives
	 * null.
	 */
	private static Integer parseInteger(StreamTokenizer input)
			throws IOException {
		if (input.nextToken() != StreamTokenizer.TT_WORD) {
			return null;
		}
		try {
			return (new Integer(input.sval));
		} catch (NumberFormatException nfe) {
			PsDebug.warning("wrong format in integer string = "
					+ input.sval);
			return (null);
		}
	}

	/**
	 * Parses a Transform node into a table of its fields, with children read by parseMFNode. When
	 * any of translation, rotation, center, scale or scaleOrientation is present, a 4x4 matrix is
	 * also stored under "transform". Braces are counted from the node's own '{', and the method
	 * returns at its matching '}'. Words that match no case are passed over.
	 */
	private static Hashtable parseTransform(StreamTokenizer input)
			throws IOException {
		Hashtable transform = new Hashtable();
		input.nextToken();
		if (!"Transform".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		int depth = 0;
		PdVector v = null;
		PdVector rotation = null;
		PdVector scale = null;
		PdVector scaleOrientation = null;
		PdVector translation = null;
		Integer trkDof = null;
		Integer renDof = null;
		boolean deformation = false;
		PdMatrix uncenter = null;
		PdMatrix rotate = null;
		PdMatrix scaleMat = null;
		PdMatrix scaleOrient = null;
		PdMatrix inverScaleOr = null;
		PdMatrix translationMat = null;
		PdMatrix center = null;
		String word;
		while (true) {
			switch (input.nextToken()) {
			case StreamTokenizer.TT_WORD:
				word = input.sval;
				if (word.equals("children")) {
					transform.put("children", parseMFNode(input));
				} else if (word.equals("translation")) {
					translation = parsePdVector(input, 3);
					if (translation != null) {
						transform.put("translation", translation);
						translationMat = PuReflect.translate(translation);
						deformation = true;
					}
				} else if (word.equals("rotation")) {
					// A rotation holds the axis in entries 0 to 2 and the angle in entry 3, and
					// becomes a turn by that angle about a line through the origin.
					rotation = parsePdVector(input, 4);
					if (rotation != null) {
						transform.put("rotation", rotation);
						rotate = PuReflect.rotateLine(
								new PdVector(3), rotation, rotation
										.getEntry(3));
						deformation = true;
					}
				} else if (word.equals("bboxCenter")) {
					v = parsePdVector(input, 3);
					if (v != null) {
						transform.put("bboxCenter", v);
					}
				} else if (word.equals("bboxSize")) {
					v = parsePdVector(input, 3);
					if (v != null) {
						transform.put("bboxSize", v);
					}
				} else if (word.equals("center")) {
					// Two matrices come from the center, one translating by it and one by its
					// negation, so that rotation and scale act about the center.
					v = parsePdVector(input, 3);
					if (v != null) {
						transform.put("center", v);
						center = PuReflect.translate(v);
						v.multScalar(-1);
						uncenter = PuReflect.translate(v);
						deformation = true;
					}
				} else if (word.equals("scaleOrientation")) {
					// Rotations by the angle and by its negative are both built, so that the scale
					// is applied between them in the frame turned by the scale orientation.
					scaleOrientation = parsePdVector(input, 4);
					if (scaleOrientation != null) {
						transform.put("scaleOrientation", scaleOrientation);
						PdVector origin = new PdVector(3);
						scaleOrient = PuReflect.rotateLine(origin,
								scaleOrientation, scaleOrientation
										.getEntry(3));
						inverScaleOr = PuReflect.rotateLine(origin,
								scaleOrientation, -scaleOrientation
										.getEntry(3));
						deformation = true;
					}
				} else if (word.equals("scale")) {
					scale = parsePdVector(input, 3);
					if (scale != null) {
						scaleMat = PuReflect.scale(scale);
						transform.put("scale", scale);
						deformation = true;
					}
				}
				break;
			// The first '{' is the node's own opening brace, so depth 1 is the node body; children
			// are consumed by parseMFNode and do not reach these braces.
			case '{':
				depth++;
				break;
			case '}':
				depth--;
				if (depth == 0) {
					if (deformation) {
						// Each leftMult places its matrix to the left of the product built so far,
						// so the matrices are listed here in the order VRML applies them to a
						// point: translation by the negated center (uncenter), inverse scale
						// orientation, scale, scale orientation, rotation, translation by the
						// center, translation.
						PdMatrix transformMatrix = new PdMatrix(4);
						transformMatrix.setIdentity();
						if (center != null) {
							transformMatrix.leftMult(uncenter);
						}
						if (scaleOrientation != null) {
							transformMatrix.leftMult(inverScaleOr);
						}
						if (scale != null) {
							transformMatrix.leftMult(scaleMat);
						}
						if (scaleOrientation != null) {
							transformMatrix.leftMult(scaleOrient);
						}
						if (rotation != null) {
							transformMatrix.leftMult(rotate);
						}
						if (center != null) {
							transformMatrix.leftMult(center);
						}
						if (translation != null) {
							transformMatrix.leftMult(translationMat);
						}
						transform.put("transform", transformMatrix);
					}
					return transform;
				}
				break;
			default:
				throw new IOException(input.toString());
			}
		}
	}

	/**
	 * Reads "color [ r g b ... ]" and returns the colors in order, or null for an empty list.
	 * parseColor stops at the first token that is not a word, which consumes the closing ']'.
	 */
	private static Color[] parseColorArray(StreamTokenizer input)
			throws IOException {
		Color[] colorArray = null;
		input.nextToken();
		if (!"color".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		Vector colors = new Vector();
		Color color = null;
		while ((color = parseColor(input)) != null) {
			colors.addElement(color);
		}
		int size = colors.size();
		if (size != 0) {
			colorArray = new Color[size];
			for (int i = 0; i < size; i++) {
				colorArray[i] = (Color) colors.elementAt(i);
			}
			return colorArray;
		}
		return colorArray;
	}

	/**
	 * Builds an ELEMENT_SET geometry from an IndexedFaceSet node. The fields are the same as for
	 * line sets, plus normal, normalPerVertex, normalIndex and texCoord. Each -1 terminated run in
	 * coordIndex becomes one element. The ccw, convex, creaseAngle and solid values are read past,
	 * and texCoordIndex and unknown fields are skipped. The geometry is recorded in m_geometries
	 * and returned under "geom".
	 */
	private static Hashtable parseIndexedFaceSet(String name,
			StreamTokenizer input) throws IOException {
		Hashtable faceSet = new Hashtable();
		PgJvxSrc geom = new PgJvxSrc();
		if (name != null) {
			geom.setName(name);
		}
		geom.setType(PgJvxSrc.ELEMENT_SET);
		PdVector v[] = null;
		Color color[] = null;
		PdVector normal[] = null;
		PiVector index[] = null;
		PiVector colorIdx[] = null;
		PiVector normalIdx[] = null;
		PdVector vectTemp[] = null;
		boolean ColorPerVert = true;
		boolean NormalPerVert = true;
		Color colorTemp[] = null;
		input.nextToken();
		String indexedFS = "IndexedFaceSet";
		if (!indexedFS.equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		String word;
		// The loop ends at the first non-word token, the node's closing '}', which parseWord
		// consumes.
		while ((word = parseWord(input)) != null) {

			if (word.equals("coord")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				v = (PdVector[]) table.get("point");
				continue;
			} else if (word.equals("coordIndex")) {
				index = parseElementArray(input);
				continue;
			} else if (word.equals("color")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				color = (Color[]) table.get("color");
				continue;
			} else if (word.equals("colorPerVertex")) {
				// As for line sets, only "true" in any case keeps per-vertex color, and the flag
				// must precede colorIndex to affect how it is read.
				word = parseWord(input);
				if (word != null) {
					ColorPerVert = word.equalsIgnoreCase("true");
				}
				continue;
			} else if (word.equals("colorIndex")) {
				// Per-face colorIndex is one flat list with one color index per element, stored as
				// colorIdx[0].
				if (!ColorPerVert) {
					// use only first element
					// of array
					colorIdx = PiVector.realloc(null, 1);
					// capacity is the number of vertices if known,
					// otherwise a default
					int capacity = 1000;
					if (v != null) {
						capacity = v.length;
					}
					input.nextToken(); // the opening bracket
					colorIdx[0] = parsePiVector(input, capacity);
					input.nextToken(); // the closing bracket
				} else {
					colorIdx = parseElementArray(input);
				}
				continue;
			} else if (word.equals("normal")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				normal = (PdVector[]) table.get("vector");
				continue;
			} else if (word.equals("normalPerVertex")) {
				word = parseWord(input);
				if (word != null) {
					NormalPerVert = word.equalsIgnoreCase("true");
				}
				continue;
			} else if (word.equals("normalIndex")) {
				// Per-face normalIndex is read like per-face colorIndex, and normalPerVertex has
				// to come before it for the same reason.
				if (!NormalPerVert) {
					normalIdx = PiVector.realloc(null, 1);
					// capacity is the number of vertices if known,
					// otherwise a default
					int capacity = 1000;
					if (v != null) {
						capacity = v.length;
					}
					input.nextToken(); // the opening bracket
					normalIdx[0] = parsePiVector(input, capacity);
					input.nextToken(); // the closing bracket
				} else {
					normalIdx = parseElementArray(input);
				}
				continue;
			} else if (word.equals("texCoord")) {
				// Texture coordinates are set on the geometry at once. A TextureCoordinate node
				// with an empty point list makes the whole face set return null.
				Hashtable texTable = parseSFNode(input);
				if (texTable == null) {
					return null;
				}
				PdVector[] texCoord = (PdVector[]) texTable.get("point");
				if (texCoord == null) {
					return null;
				}
				geom.setVertexTextures(texCoord);
				continue;
			} else if (word.equals("texCoordIndex")) {
				// After the warning, the field name is pushed back so parseUnknown skips it
				// together with its bracketed list.
				PsDebug.warning("texCoordIndex not implemented yet");
				input.pushBack();
				parseUnknown(input);
				continue;
			} else if (word.equals("ccw")) {
				// ccw, convex and solid take one value word and creaseAngle one number. Reading
				// the value keeps the loop on field names.
				word = parseWord(input);
			} else if (word.equals("convex")) {
				word = parseWord(input);
			} else if (word.equals("creaseAngle")) {
				parseDouble(input);
			} else if (word.equals("solid")) {
				word = parseWord(input);
			} else {
				input.pushBack();
				parseUnknown(input);
			}
		}
		// In VRML 1.0 mode, normals are matched by count like colors: 8 normals for 8 vertices
		// become vertex normals, and 6 normals for 6 faces become element normals.
		if (m_bVRML_1_MODE) {
			if (m_vertex != null) {
				geom.setNumVertices(m_vertex.length);
				geom.setVertices(m_vertex);
			}
			if (index != null) {
				geom.setNumElements(index.length);
				geom.setElements(index);
			} else {
				PsDebug.warning("missing element array in IndexedFaceSet");
			}
			if (m_color != null) {
				if (m_color.length == geom.getNumVertices()) {
					geom.setVertexColors(m_color);
					geom.showVertexColors(true);
				} else if (m_color.length == geom.getNumElements()) {
					geom.setElementColors(m_color);
					geom.showElementColors(true);
				} else {
					PsDebug.warning("length of color and vertex/element "
							+ "arrays differ");
				}
			} else if (m_colorDiffuse != null) {
				geom.setGlobalElementColor(m_colorDiffuse);
			}
			if (m_normal != null) {
				if (m_normal.length == geom.getNumVertices()) {
					geom.setVertexNormals(m_normal);
				} else if (m_normal.length == geom.getNumElements()) {
					geom.setElementNormals(m_normal);
				} else {
					PsDebug.warning("length of normal and vertex/element "
							+ "arrays differ");
				}
			}
		} else {
			if (v != null) {
				geom.setNumVertices(v.length);
				geom.setVertices(v);
			} else {
				PsDebug.warning("missing vertex array");
			}
			if (index != null) {
				geom.setNumElements(index.length);
				geom.setElements(index);
			} else {
				PsDebug.warning("missing element array");
			}
			if (color != null) {
				int nElements = geom.getNumElements();
				if (!ColorPerVert) {
					if (colorIdx != null) {
						// A colorIndex longer than the element count is cut to it; each element
						// takes the color its entry points to.
						if (colorIdx[0].getSize() >= nElements) {
							// re-arrange colors
							colorTemp = new Color[nElements];
							int PindexI;

							for (int i1 = 0; i1 < nElements; i1++) {
								PindexI = colorIdx[0].m_data[i1];
								colorTemp[i1] = color[PindexI];
							}
							geom.setElementColors(colorTemp);
							geom.showElementColors(true);
						} else {
							PsDebug.warning("colorIndex array smaller "
									+ "than element array");
						}
					} else {
						geom.setElementColors(color);
						geom.showElementColors(true);
					}
				} else // color per vertex
				{
					// Without a colorIndex the colors belong to the vertices as coordIndex uses them.
					if (colorIdx == null)
						colorIdx = index;
					if (colorIdx != null) {
						// Example of the mean: vertices colored (255,255,0), (0,255,0) and (0,0,0)
						// give r = 255, g = 510 and subIndices = 3, so the element color is (1/3,
						// 2/3, 0).
						if (colorIdx.length >= nElements) {
							// for each element, average
							// the colors of each vertex
							colorTemp = new Color[nElements];
							float r, g, b;
							for (int i2 = 0; i2 < nElements; i2++) {
								// avg color components
								r = g = b = 0;
								int subIndices = colorIdx[i2].getSize();
								for (int i3 = 0; i3 < subIndices; i3++) {
									r += color[colorIdx[i2].m_data[i3]]
											.getRed();
									g += color[colorIdx[i2].m_data[i3]]
											.getGreen();
									b += color[colorIdx[i2].m_data[i3]]
											.getBlue();
								}
								// normalize
								colorTemp[i2] = new Color(r / (subIndices * 255),
										g / (subIndices * 255), b / (subIndices * 255));
							}
							geom.setElementColors(colorTemp);
							geom.showElementColors(true);
						} else {
							PsDebug.warning("colorIndex array smaller "
									+ "than element array");
						}
					} else {
						geom.setElementColors(color);
						geom.showElementColors(true);
					}
				}
			} else if (m_colorDiffuse != null) {
				geom.setGlobalElementColor(m_colorDiffuse);
			}
			if (normal != null) {
				int nElements = geom.getNumElements();
				if (!NormalPerVert) {
					if (normalIdx != null) {
						// Per-face normals are copied into new vectors, each chosen through the
						// single flat normalIndex list.
						if (normalIdx[0].getSize() >= nElements) {
							// re-arrange normals
							vectTemp = PdVector.realloc(null, nElements, 3);
							int NindexI;
							for (int i1 = 0; i1 < nElements; i1++) {
								NindexI = normalIdx[0].m_data[i1];
								vectTemp[i1].copyArray(normal[NindexI]);
							}
							geom.setElementNormals(vectTemp);
						} else {
							PsDebug.warning("normalIndex array smaller "
									+ "than element array");
						}
					} else {
						geom.setElementNormals(normal);
					}
				} else // normal per vertex
				{
					// Without a normalIndex the normals belong to the vertices as coordIndex uses them.
					if (normalIdx == null)
						normalIdx = index;
					if (normalIdx != null) {
						// Each element normal is the normalized sum of its vertex normals. (1,0,0)
						// and (0,1,0) sum to (1,1,0), which normalizes to about (0.707, 0.707, 0).
						if (normalIdx.length >= nElements) {
							// for each element, average
							// the normals for each
							// vertex
							vectTemp = PdVector.realloc(null, nElements, 3);
							for (int i2 = 0; i2 < nElements; i2++) {
								int subIndices = normalIdx[i2].getSize();
								for (int i3 = 0; i3 < subIndices; i3++) {
									vectTemp[i2]
											.add(normal[normalIdx[i2].m_data[i3]]);
								}
								vectTemp[i2].normalize();
							}
							geom.setElementNormals(vectTemp);
						} else {
							PsDebug.warning("normalIndex array smaller "
									+ "than element array");
						}
					} else {
						geom.setElementNormals(normal);
					}
				}
			}
		}
		m_geometries.put(geom.getName() != null ? geom.getName()
				: new Integer(m_geometries.size()), geom);
		faceSet.put("geom", geom);
		return faceSet;
	}

	/**
	 * Builds a POINT_SET geometry from coord and color fields and skips the others. In VRML 1.0
	 * mode, the last Coordinate3 and Color arrays replace whatever the node held. Colors are used
	 * only when there are at least as many as vertices. Without them, the emissive material color
	 * is preferred over the diffuse one.
	 */
	private static Hashtable parsePointSet(String name, StreamTokenizer input)
			throws IOException {
		Hashtable ps = new Hashtable();
		PgJvxSrc geom = new PgJvxSrc();
		if (name != null) {
			geom.setName(name);
		}
		geom.setType(PgJvxSrc.POINT_SET);
		geom.showVertices(true); // show by default
		PdVector v[] = null;
		Color color[] = null;
		input.nextToken();
		String word = "PointSet";
		if (!word.equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		while ((word = parseWord(input)) != null) {
			if (word.equals("coord")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				v = (PdVector[]) table.get("point");
				continue;
			} else if (word.equals("color")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					return null;
				}
				color = (Color[]) table.get("color");
				continue;
			} else {
				input.pushBack();
				parseUnknown(input);
			}
		}
		if (m_bVRML_1_MODE) {
			v = m_vertex;

			color = m_color;

		}
		if (v != null) {
			geom.setNumVertices(v.length);
			geom.setVertices(v);
		} else {
			PsDebug.warning("missing vertex array");
		}
		if (color != null) {
			if (color.length < geom.getNumVertices()) {
				PsDebug.warning("color array smaller than vertex array");
			} else {
				geom.setVertexColors(color);
				geom.showVertexColors(true);
			}
		} else if (m_colorEmissive != null) {
			geom.setGlobalVertexColor(m_colorEmissive);
		} else if (m_colorDiffuse != null) {
			geom.setGlobalVertexColor(m_colorDiffuse);
		}
		m_geometries.put(geom.getName() != null ? geom.getName()
				: new Integer(m_geometries.size()), geom);
		ps.put("geom", geom);
		return ps;
	}

	/**
	 * Reads Material fields into a table. diffuseColor and emissiveColor also go to the static
	 * colors that later geometry nodes of the same Shape pick up. In VRML 1.0 mode the node is
	 * skipped whole and an empty table is returned.
	 */
	private static Hashtable parseMaterial(StreamTokenizer input)
			throws IOException {
		Hashtable material = new Hashtable();
		if (m_bVRML_1_MODE) {
			PsDebug.warning("material of Vrml 1.0 is ignored");
			// parseUnknown reads the pushed-back "Material" word itself and then skips the braced
			// body.
			parseUnknown(input);
			return material;
		}
		input.nextToken();
		if (!"Material".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		String word;
		while ((word = parseWord(input)) != null) {
			if (word.equals("ambientIntensity")) {
				// Scalar fields are kept as Double, or as null when no number follows.
				Double d1 = parseDouble(input);
				material.put("ambientIntensity", d1);
				continue;
			} else if (word.equals("diffuseColor")) {
				// The diffuse and emissive colors are static; they color the geometry of this
				// material's Shape, and parseShape clears them at the start of the next.
				m_colorDiffuse = parseColor(input);
				material.put("diffuseColor", m_colorDiffuse);
				continue;
			} else if (word.equals("emissiveColor")) {
				m_colorEmissive = parseColor(input);
				if (m_colorEmissive != null) {
					material.put("emissiveColor", m_colorEmissive);
				}
				continue;
			} else if (word.equals("shininess")) {
				Double d = parseDouble(input);
				material.put("shininess", d);
				continue;
			} else if (word.equals("specularColor")) {
				Color c = parseColor(input);
				material.put("specularColor", c);
				continue;
			} else if (word.equals("transparency")) {
				Double d = parseDouble(input);
				material.put("transparency", d);
				continue;
			}
		}
		return material;
	}

	/**
	 * Appends a Color node with exactly size entries taken from c in order. If c is shorter, the
	 * last color read is repeated, and positions before any non-null color are written white as "1
	 * 1 1". Components are divided by 255, so (255, 51, 0) is written as "1.0 0.2 0.0".
	 */
	protected static void createColors(StringBuffer sb, int size, Color c[]) {
		Color color = null;
		sb.append(Colors);
		int numColors = size;
		for (int i = 0; i < numColors; i++) {
			if (i < c.length) {
				color = c[i];
			}
			if (color == null) {
				sb.append(Str3One);
			} else {
				// scaled 0-1
				sb.append(color.getRed() / 255f);
				sb.append(StrSpace);
				sb.append(color.getGreen() / 255f);
				sb.append(StrSpace);
				sb.append(color.getBlue() / 255f);
			}
			// Commas separate only the entries backed by c; VRML, and this reader through its
			// tokenizer setup, treat commas as whitespace, so their absence past c.length does not
			// change the values read.
			if (i < c.length - 1) {
				sb.append(',');
			}
			sb.append(StrNL);
		}
		sb.append(Str1Bracket);
		sb.append(Str1CBracket);
	}

	/**
	 * Skips an item whose first token is a word. It warns with that word, then counts '[' and '{'
	 * against ']' and '}', and returns once the count comes back to zero, or at end of input,
	 * warning if brackets are still open. It returns null on both paths, so parseSFNode records
	 * nothing for an unknown node.
	 */
	private static Hashtable parseUnknown(StreamTokenizer input)
			throws IOException {
		int numOpenNodes = 0;
		input.nextToken();
		if (input.sval != null) {
			PsDebug.warning("parsing not implemented of identifier = "
					+ input.sval);
		}
		while (true) {
			switch (input.nextToken()) {
			case StreamTokenizer.TT_EOF:
				if (numOpenNodes != 0) {
					PsDebug.warning(
							"numOpenNodes = " + numOpenNodes + "\n"
									+ "\tnum of lines  = "
									+ input.lineno());
				}
				return null;
			case '[':
			case '{':
				numOpenNodes++;
				break;
			case ']':
			case '}':
				numOpenNodes--;
				if (numOpenNodes == 0) {
					return null;
				}
				break;
			}
		}
	}

	/**
	 * Returns the word, or null after consuming a non-word token; the field loops rely on this to
	 * eat the closing '}' of the node they read.
	 */
	private static String parseWord(StreamTokenizer input) throws IOException {
		int token = input.nextToken();
		if (token == StreamTokenizer.TT_WORD) {
			return input.sval;
		}
		return null;
	}

	/**
	 * Reads top-level nodes until end of input, storing each by its vrmlType. Any syntax error is
	 * logged and makes the method return null, but geometries built before it stay in
	 * m_geometries.
	 */
	private static Hashtable parseVrml(StreamTokenizer input, Hashtable table) {
		Hashtable vrml = new Hashtable();
		Hashtable node = null;
		try {
			while (true) {
				switch (input.nextToken()) {
				case StreamTokenizer.TT_EOF:
					return vrml;
				case StreamTokenizer.TT_WORD:
					input.pushBack();
					node = parseSFNode(input);
					if (node != null) {
						String vrmlType = (String) node.get("vrmlType");
						if (vrmlType != null) {
							vrml.put(vrmlType, node);
						} else {
							PsDebug.warning("missing vrml type.");
						}
					}
					break;
				default:
					throw new IOException(input.toString());
				}
			}
		} catch (IOException ioe) {
			PsDebug.warning(ioe,
					"Parsing broke abnormally\n\tIOException "
							+ "thrown e = " + ioe);
			return (null);
		}
	}

	/**
	 * Reads an Appearance node: the material through parseSFNode, and texture and textureTransform
	 * skipped whole by parseUnknown, which reads their node type word and braces. Any other field,
	 * or a material that parses to null, ends the parse with an IOException.
	 */
	private static Hashtable parseAppearance(StreamTokenizer input)
			throws IOException {
		Hashtable appearance = new Hashtable();
		input.nextToken();
		if (!"Appearance".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		String word;
		while ((word = parseWord(input)) != null) {
			if (word.equals("material")) {
				Hashtable temp = parseSFNode(input);
				if (temp == null) {
					throw new IOException();
				}
				appearance.put("material", temp);
				continue;
			} else if (word.equals("textureTransform")) {
				parseUnknown(input);
			} else if (word.equals("texture")) {
				parseUnknown(input);
			} else {
				throw new IOException(input.toString());
			}
		}
		return appearance;
	}

	/**
	 * Reads "point [...]" or "vector [...]" into vectors of coorFactor components each, so
	 * coorFactor 3 turns "point [0 0 0, 1 0 0]" into two vectors. Reading stops at the first token
	 * that is not a word, normally the closing ']', and an incomplete last vector is dropped.
	 * Returns null for an empty list.
	 */
	private static PdVector[] parseVertexArray(StreamTokenizer input,
			int coorFactor) throws IOException {
		PdVector[] vertexArray = null;
		input.nextToken();
		String keyword = input.sval;
		if (keyword == null
				|| !(keyword.equals("point") || keyword.equals("vector"))) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		Vector vertices = new Vector();
		PdVector vertex = null;
		while ((vertex = parsePdVector(input, coorFactor)) != null) {
			vertices.addElement(vertex);
		}
		int size = vertices.size();
		if (size != 0) {
			vertexArray = new PdVector[size];
			for (int i = 0; i < size; i++) {
				vertexArray[i] = (PdVector) vertices.elementAt(i);
			}
			return vertexArray;
		}
		return vertexArray;
	}

	/**
	 * Reads a bracketed coordIndex-style list into one PiVector per -1 terminated run, so "[0 1 2
	 * -1 2 3 0 -1]" gives two triangles. The first nextToken consumes '[', and the last
	 * parsePiVector call consumes ']' and returns null, which ends the loop. Returns null for an
	 * empty list.
	 */
	private static PiVector[] parseElementArray(StreamTokenizer input)
			throws IOException {
		int elementSize = 4;
		Vector elements = new Vector();
		PiVector currentElement = null;
		input.nextToken();
		while ((currentElement = parsePiVector(input, elementSize)) != null) {
			elements.addElement(currentElement);
		}
		int size = elements.size();
		if (size == 0) {
			return null;
		}
		PiVector[] elementArray = new PiVector[size];
		for (int i = 0; i < size; i++) {
			elementArray[i] = (PiVector) elements.elementAt(i);
		}
		return elementArray;
	}

	/**
	 * Parses a Normal node's "vector [...]" field into 3-component vectors under "vector", or
	 * returns null for an empty list. In VRML 1.0 mode the vectors also become m_normal.
	 */
	private static Hashtable parseNormal(StreamTokenizer input)
			throws IOException {
		Hashtable normSet = new Hashtable();
		input.nextToken();
		String keyword = "Normal";
		if (!keyword.equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		PdVector normals[] = parseVertexArray(input, 3);
		if (normals == null) {
			return null;
		}
		if (m_bVRML_1_MODE) {
			m_normal = normals;
		}
		normSet.put("vector", normals);
		input.nextToken(); // swallow the final '}'
		return normSet;
	}

	/**
	 * Returns the body of a quoted string, which exists only while parseWorldInfo has made '"' a
	 * quote character. Any other token gives null after being consumed.
	 */
	private static String parseString(StreamTokenizer input) throws IOException {
		if (input.nextToken() != '"') {
			return null;
		}
		return input.sval;
	}

	/**
	 * Accepts both "Coordinate" and the VRML 1.0 "Coordinate3". Returns the points under "point",
	 * or null for an empty list. In VRML 1.0 mode they also become m_vertex.
	 */
	private static Hashtable parseCoordinate(StreamTokenizer input)
			throws IOException {
		Hashtable coordinate = new Hashtable();
		input.nextToken();
		if (!"Coordinate".equals(input.sval) && !"Coordinate3".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		PdVector v[] = parseVertexArray(input, 3);
		if (v == null) {
			return null;
		}
		if (m_bVRML_1_MODE) {
			m_vertex = v;
		}
		coordinate.put("point", v);
		input.nextToken(); // swallow the final '}'
		return coordinate;
	}

	/**
	 * Writes one color as three components in 0..1 followed by a newline; a null color is written
	 * as white.
	 */
	private static void appendColor(StringBuffer sb, Color c) {
		if (c == null) {
			sb.append(Str3One);
		} else {
			// scaled 0-1
			sb.append(c.getRed() / 255f);
			sb.append(StrSpace);
			sb.append(c.getGreen() / 255f);
			sb.append(StrSpace);
			sb.append(c.getBlue() / 255f);
		}
		sb.append(StrNL);
	}

	/**
	 * Appends an Appearance whose Material has the given diffuse color, white when c is null.
	 * Str2CBracket closes the Material and then the Appearance.
	 */
	protected static void createDiffuseColor(StringBuffer sb, Color c) {
		sb.append(App);
		sb.append(Diff);
		appendColor(sb, c);
		sb.append(Str2CBracket);
	}

	/**
	 * Same as createDiffuseColor but sets emissiveColor.
	 */
	protected static void createEmissiveColor(StringBuffer sb, Color c) {
		sb.append(App);
		sb.append(Emiss);
		appendColor(sb, c);
		sb.append(Str2CBracket);
	}

	/**
	 * Reads a Shape node's appearance and geometry fields; any other field name ends the parse
	 * with an IOException. A geometry node that parses to null, such as an unknown one, is left
	 * out of the table.
	 */
	private static Hashtable parseShape(StreamTokenizer input)
			throws IOException {
		Hashtable shape = new Hashtable();
		input.nextToken();
		String shapeType = "Shape";
		if (!shapeType.equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		// Each Shape starts without material colors, so it does not take those of the previous one.
		m_colorDiffuse = m_colorEmissive = null;
		String word;
		while ((word = parseWord(input)) != null) {
			if (word.equals("appearance")) {
				Hashtable table = parseSFNode(input);
				if (table == null) {
					throw new IOException("failed parsing appearance");
				}
				shape.put("appearance", table);
				// A material read after the geometry colors it now.
				if (shape.get("geometry") != null)
					setMaterialColor((PgJvxSrc) ((Hashtable) shape.get("geometry")).get("geom"));
				continue;
			} else if (word.equals("geometry")) {
				// The geometry parser records its geometry in m_geometries and itself applies any
				// material colors read so far in this Shape.
				Hashtable table = parseSFNode(input);
				if (table != null) {
					shape.put("geometry", table);
				}
			} else {
				throw new IOException(input.toString());
			}
		}
		return shape;
	}

	/**
	 * Gives a geometry without own colors the material color, as its node does with a material
	 * read before it: elements and polygons the diffuse color, vertices the emissive or diffuse.
	 */
	private static void setMaterialColor(PgJvxSrc geom) {
		if (geom == null || geom.getVertexColors() != null || geom.getElementColors() != null
				|| geom.getPolygonColors() != null)
			return;
		// Point sets prefer the emissive color, as parsePointSet does.
		Color vertexColor = m_colorEmissive != null ? m_colorEmissive : m_colorDiffuse;
		if (geom.getType() == PgJvxSrc.ELEMENT_SET && m_colorDiffuse != null)
			geom.setGlobalElementColor(m_colorDiffuse);
		else if (geom.getType() == PgJvxSrc.POLYGON_SET && m_colorDiffuse != null)
			geom.setGlobalPolygonColor(m_colorDiffuse);
		else if (geom.getType() == PgJvxSrc.POINT_SET && vertexColor != null)
			geom.setGlobalVertexColor(vertexColor);
	}

	/**
	 * Appends a Coordinate node with one line of three floats per vertex. size is the vertex
	 * dimension, and missing components are written as 0, so a 2D vertex (1.5, 2) becomes "1.5 2.0
	 * 0". Values are cast to float before writing. v must be non-null, and each vertex must hold
	 * at least min(size, 3) entries.
	 */
	protected static void createCoord(StringBuffer sb, int size, PdVector v[]) {
		sb.append(Coord);
		sb.append(Point);
		int numVertices = v.length;
		for (int i = 0; i < numVertices; i++) {
			double data[] = v[i].m_data;
			if (size < 1) {
				sb.append(Str3Zero);
			} else {
				sb.append((float) data[0]);
				sb.append(StrSpace);
				if (size < 2) {
					sb.append(Str2Zero);
				} else {
					sb.append((float) data[1]);
					sb.append(StrSpace);
					if (size < 3) {
						sb.append(Str1Zero);
					} else {
						sb.append((float) data[2]);
					}
				}
			}
			if (i < numVertices - 1) {
				sb.append(',');
			}
			sb.append(StrNL);
		}
		sb.append(Str1Bracket);
		sb.append(Str1CBracket);
	}

	/**
	 * Chooses one representation per geometry: elements if there are any, else polygons, else
	 * points. A geometry with both elements and polygons is therefore written as a face set only.
	 */
	protected static String createVRMLdesc(PgJvxSrc geom) {
		if (geom == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer("");
		if (geom.getNumElements() != 0) {
			drawElements(sb, geom);
		} else if (geom.getNumPolygons() != 0) {
			drawPolygons(sb, geom);
		} else {
			drawVertices(sb, geom);
		}
		return sb.toString();
	}

	private static Hashtable parseSwitch(StreamTokenizer input)
			throws IOException {
		Hashtable sw = new Hashtable();
		input.nextToken();
		if (!"Switch".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		String word = null;
		Hashtable table = null;
		int chlCount = 0;
		while ((word = parseWord(input)) != null) {
			if (word.equals("choice")) {
				table = parseMFNode(input);
				sw.put("choice", table);
			} else if (word.equals("whichChoice")) {
				// whichChoice is stored as null when no integer follows.
				Integer wChoice = parseInteger(input);
				sw.put("whichChoice", wChoice);
			} else {
				// A child that is not a named field is stored under a running key, so several
				// children do not replace each other. Its type word is handed back to parseSFNode.
				input.pushBack();
				table = parseSFNode(input);
				if (table != null) {
					sw.put("choice_" + chlCount++, table); // for multiple
					// choices
				}
			}
		}
		return sw;
	}

	/**
	 * Writes an element set as a Shape with an IndexedFaceSet, using solid FALSE so both sides are
	 * drawn. When element colors exist, it writes one color per element with colorPerVertex FALSE,
	 * which parseIndexedFaceSet reads back as element colors taken in order.
	 */
	protected static void drawElements(StringBuffer sb, PgJvxSrc geom) {
		boolean bNoColor = geom.getElementColors() == null;
		sb.append(Shape);
		createDiffuseColor(sb, geom.getGlobalElementColor());
		sb.append(Geometry);
		sb.append(IdxFS);
		sb.append(Solid);
		sb.append(FALSE);
		createIdxCoord(sb, geom.getDimOfVertices(), geom.getVertices(),
				geom.getElements());
		if (!bNoColor) {
			sb.append(ColorPV);
			sb.append(FALSE);
			createColors(sb, geom.getNumElements(), geom.getElementColors());
		}
		sb.append(Str1CBracket);
		sb.append(Str1CBracket);
	}

	/**
	 * Reads a VRML 1.0 Separator. After its '{', each child node is parsed through parseSFNode and
	 * stored by vrmlType until a non-word token, normally the closing '}', ends it. renderCulling
	 * and its value are skipped.
	 */
	private static Hashtable parseSeparator(StreamTokenizer input)
			throws IOException {
		Hashtable immediateSeparator = new Hashtable();
		input.nextToken();
		if (!"Separator".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		Hashtable temp = null;
		String word;
		while (true) {
			input.nextToken();
			word = input.sval;
			// The tokenizer leaves sval null for a single-character token, so the closing '}' ends
			// the loop here.
			if (word == null) {
				return immediateSeparator;
			} else if (word.equals("renderCulling")) {
				word = parseWord(input);
				continue;
			} else {
				input.pushBack();
			}
			temp = parseSFNode(input);
			if (temp != null) {
				String vrmlType = (String) temp.get("vrmlType");
				if (vrmlType != null) {
					immediateSeparator.put(vrmlType, temp);
				} else {
					PsDebug.warning("missing vrml type");
				}
			}
		}
	}

	/**
	 * Parses one node starting at a word. "USE name" returns the table stored earlier for that DEF
	 * name. "DEF name" records the name and moves on to the type word. The type word is pushed
	 * back and selects the node parser, which reads it again. The resulting table gets its type
	 * under "vrmlType" and, with a DEF name, is stored for later USE. A token that is not a word
	 * ends the parse with an IOException.
	 */
	private static Hashtable parseSFNode(StreamTokenizer input)
			throws IOException {
		Hashtable sfNode = null;
		String word;
		String name = null;
		switch (input.nextToken()) {
		case StreamTokenizer.TT_WORD:
			word = input.sval;
			// A USE returns the very table stored for the name and builds no new geometry, so
			// nothing is added to m_geometries.
			if (word.equals("USE")) {
				word = parseWord(input);
				if (word != null) {
					sfNode = (Hashtable) m_namedItems.get(word);
				}
				if (sfNode == null) {
					PsDebug.warning("named node not found in hashtable, name = "
							+ word);
				}
				return sfNode;
			}
			if (word.equals("DEF")) {
				// After DEF, the name and the type word are both consumed here; only the type word
				// is pushed back below.
				word = name = parseWord(input);
				input.nextToken();
				word = input.sval;
			}
			input.pushBack();
			if (word.equals("Appearance")) {
				sfNode = parseAppearance(input);
			} else if (word.equals("Material")) {
				sfNode = parseMaterial(input);
			} else if (word.equals("Shape")) {
				sfNode = parseShape(input);
			} else if (word.equals("Switch")) {
				sfNode = parseSwitch(input);
			} else if (word.equals("Group")) {
				sfNode = parseGroup(input);
			} else if (word.equals("Transform")) {
				sfNode = parseTransform(input);
			} else if (word.equals("Color")) {
				sfNode = parseColorSet(input);
			} else if (word.equals("Coordinate")) {
				sfNode = parseCoordinate(input);
			} else if (word.equals("Coordinate3")) {
				sfNode = parseCoordinate(input);
			} else if (word.equals("Normal")) {
				sfNode = parseNormal(input);
			} else if (word.equals("TextureCoordinate")) {
				sfNode = parseTextureCoordinate(input);
			} else if (word.equals("Separator")) {
				sfNode = parseSeparator(input);
			} else if (word.equals("WorldInfo")) {
				sfNode = parseWorldInfo(input);
			} else if (word.equals("IndexedFaceSet")) {
				sfNode = parseIndexedFaceSet(name, input);
			} else if (word.equals("IndexedLineSet")) {
				sfNode = parseIndexedLineSet(name, input);
			} else if (word.equals("PointSet")) {
				// The point set table is returned at once, so it gets no "vrmlType", and a DEF
				// name on it is not stored for USE.
				return parsePointSet(name, input);
			} else {
				sfNode = parseUnknown(input);
			}
			if (sfNode != null) {
				sfNode.put("vrmlType", word);
				if (name != null) {
					m_namedItems.put(name, sfNode);
				}
			}
			return sfNode;
		default:
			throw new IOException(input.toString());
		}
	}

	/**
	 * Writes a polygon set as an IndexedLineSet, with each polygon as a -1 terminated line.
	 * Polygon colors are written one per polygon with colorPerVertex FALSE.
	 */
	protected static void drawPolygons(StringBuffer sb, PgJvxSrc geom) {
		boolean bNoColor = geom.getPolygonColors() == null;
		sb.append(Shape);
		createDiffuseColor(sb, geom.getGlobalPolygonColor());
		sb.append(Geometry);
		sb.append(IdxLS);
		createIdxCoord(sb, geom.getDimOfVertices(), geom.getVertices(),
				geom.getPolygons());
		if (!bNoColor) {
			sb.append(ColorPV);
			sb.append(FALSE);
			createColors(sb, geom.getNumPolygons(), geom.getPolygonColors());
		}
		sb.append(Str1CBracket);
		sb.append(Str1CBracket);
	}

	/**
	 * Reads a Group node. Its '{' is required, or null is returned. Children go through
	 * parseMFNode, bboxCenter and bboxSize are kept, and a Separator found in a field position is
	 * parsed in place. Other words are passed over, and the loop ends at the first non-word token,
	 * normally the closing '}'.
	 */
	private static Hashtable parseGroup(StreamTokenizer input)
			throws IOException {
		Hashtable group = new Hashtable();
		input.nextToken(); // swallow Group
		String groupType = "Group";
		if (!groupType.equals(input.sval)) {
			throw new IOException(input.toString());
		}
		if (input.nextToken() != '{') {
			return null;
		}
		String word;
		Hashtable table = null;
		while ((word = parseWord(input)) != null) {
			if (word.equals("children")) {
				table = parseMFNode(input);
				group.put("children", table);
			} else if (word.equals("bboxCenter")) {
				PdVector v = parsePdVector(input, 3);
				if (v != null) {
					group.put("bboxCenter", v);
				}
			} else if (word.equals("bboxSize")) {
				PdVector v = parsePdVector(input, 3);
				if (v != null) {
					group.put("bboxSize", v);
				}
			} else if (word.equals("Separator")) {
				input.pushBack();
				Hashtable gr = parseSeparator(input);
				if (gr != null) {
					group.put("Separator", gr);
				}
			}
		}
		return group;
	}

	/**
	 * Reads three words as red, green and blue in 0..1; java.awt.Color's float constructor throws
	 * IllegalArgumentException for components outside that range. Returns null, with the token
	 * consumed, when a non-word token comes first or in mid-color, which is how color lists end at
	 * ']'.
	 */
	private static Color parseColor(StreamTokenizer input) throws IOException {
		float[] rgb = new float[3];
		for (int i = 0; i < rgb.length; i++) {
			if (input.nextToken() != StreamTokenizer.TT_WORD) {
				return null;
			}
			rgb[i] = (float) PgLoader.parseDouble(input.sval);
		}
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * Reads size words into a new vector, so size 3 turns "1 0 2" into (1, 0, 2). Returns null,
	 * dropping any entries already read, when a non-word token comes before all are read.
	 */
	private static PdVector parsePdVector(StreamTokenizer input, int size)
			throws IOException {
		PdVector currentVect = new PdVector(size);
		for (int i = 0; i < size; i++) {
			if (input.nextToken() != StreamTokenizer.TT_WORD) {
				return null;
			}
			currentVect.setEntry(i, PgLoader.parseDouble(input.sval));
		}
		return currentVect;
	}

	/**
	 * Reads a WorldInfo node's info strings, joined by newlines, and its title. '"' is a quote
	 * character only while this node is read, so strings arrive whole, and it is made ordinary
	 * again at the end.
	 */
	private static Hashtable parseWorldInfo(StreamTokenizer input)
			throws IOException {
		Hashtable worldInfo = new Hashtable();
		input.nextToken();
		if (!"WorldInfo".equals(input.sval)) {
			throw new IOException(input.toString());
		}
		input.nextToken();
		input.quoteChar('"');
		String word = null;
		while ((word = parseWord(input)) != null) {
			if (word.equals("info")) {
				// This consumes the '[' of the info list; parseString then stops at the first
				// token that is not a quoted string, normally ']'.
				input.nextToken();
				String info = null;
				while ((word = parseString(input)) != null) {
					if (info == null) {
						info = input.sval;
					} else {
						info += ("\n" + input.sval);
					}
				}
				if (info != null) {
					worldInfo.put("info", info);
				}
				continue;
			} else if (word.equals("title")) {
				word = parseString(input);
				if (word != null) {
					worldInfo.put("title", word);
				}
				continue;
			}
		}
		input.ordinaryChar('"');
		return worldInfo;
	}
}
