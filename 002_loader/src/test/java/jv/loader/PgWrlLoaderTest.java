package jv.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Reading and writing VRML with PgWrlLoader. */
public class PgWrlLoaderTest {
	private static PgJvxSrc[] read(String vrml) {
		return PgWrlLoader.read(new BufferedReader(new StringReader(vrml)));
	}
	/** The geometry of the given type in the array. */
	private static PgJvxSrc ofType(PgJvxSrc[] geom, int type) {
		for (int i=0; i<geom.length; i++)
			if (geom[i].getType() == type)
				return geom[i];
		// Null when the array holds no geometry of that type.
		return null;
	}
	private static PgJvxSrc src(int type, double[][] v) {
		PgJvxSrc g = new PgJvxSrc();
		g.setType(type);
		g.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			g.setVertex(i, new PdVector(v[i]));
		return g;
	}

	/** VRML 2.0: named and unnamed shapes, face set, line set and point set with their colours. */
	@Test
	public void readVrml2() {
		PgJvxSrc[] g = read("#VRML V2.0 utf8\n"
			+"Shape { appearance Appearance { material Material { diffuseColor 1 0 0 } }\n"
			+"  geometry DEF Tri IndexedFaceSet { coord Coordinate { point [0 0 0, 1 0 0, 0 1 0] } coordIndex [0 1 2 -1] } }\n"
			+"DEF Octa Shape { geometry IndexedLineSet { coord Coordinate { point [0 0 0, 1 0 0, 1 1 0] }\n"
			+"  coordIndex [0 1 2 -1] colorPerVertex FALSE color Color { color [0 1 0] } } }\n"
			+"Shape { appearance Appearance { material Material { emissiveColor 0 0 1 } }\n"
			+"  geometry PointSet { coord Coordinate { point [0 0 1, 2 0 0] } } }\n");
		// One geometry comes back per Shape.
		assertEquals(3, g.length);
		PgJvxSrc tri = ofType(g, 33);
		assertEquals("Tri", tri.getName());
		assertArrayEquals(new int[] {0, 1, 2}, tri.getElement(0).m_data);
		// diffuseColor 1 0 0 becomes the global element colour Color.red.
		assertEquals(Color.red, tri.getGlobalElementColor());
		PgJvxSrc lines = ofType(g, 32);
		// a DEF on the Shape does not name its geometry; read(BufferedReader) leaves it unnamed
		assertNull(lines.getName());
		// With colorPerVertex FALSE, the Color node colours the polyline itself.
		assertEquals(Color.green, lines.getPolygonColors()[0]);
		// a point set's colour is its global vertex colour
		assertEquals(Color.blue, ofType(g, 30).getGlobalVertexColor());
	}

	/** Shapes come back in file order; each Shape's material colours its own geometry, before or after it. */
	@Test
	public void shapeOrderAndMaterial() {
		PgJvxSrc[] g = read("#VRML V2.0 utf8\n"
			+"Shape { geometry IndexedFaceSet { coord DEF C Coordinate { point [0 0 0, 1 0 0, 0 1 0] } coordIndex [0 1 2 -1] }\n"
			+"  appearance Appearance { material Material { diffuseColor 0 0 1 } } }\n"
			+"Shape { appearance Appearance { material Material { diffuseColor 1 0 0 } }\n"
			+"  geometry IndexedFaceSet { coord USE C coordIndex [0 1 2 -1] } }\n"
			+"Shape { geometry IndexedLineSet { coord USE C coordIndex [0 1 2 -1] } }\n");
		assertEquals(3, g.length);
		// The appearance is written after the geometry here and still colours it.
		assertEquals(Color.blue, g[0].getGlobalElementColor());
		// USE C shares the coordinates of the first shape, while this Shape keeps its own
		// material.
		assertEquals(Color.red, g[1].getGlobalElementColor());
		assertEquals(32, g[2].getType());
		// A Shape with no appearance keeps the default colour of a new PgJvxSrc, so no material
		// carries over from the shape before it.
		assertEquals(new PgJvxSrc().getGlobalPolygonColor(), g[2].getGlobalPolygonColor());
	}

	/** A Switch child written as a node; per-face colours chosen by a bracketed colorIndex. */
	@Test
	public void switchChildAndFaceColorIndex() {
		PgJvxSrc[] g = read("#VRML V2.0 utf8\n"
			+"Switch { whichChoice 0 Shape { geometry IndexedFaceSet { coord Coordinate { point [0 0 0, 1 0 0, 0 1 0, 1 1 0] }\n"
			+"  coordIndex [0 1 2 -1, 1 3 2 -1] colorPerVertex FALSE color Color { color [1 0 0, 0 0 1] } colorIndex [1 0] } } }\n");
		assertEquals(1, g.length);
		assertArrayEquals(new Color[] {Color.blue, Color.red}, g[0].getElementColors());
	}

	/** VRML 1.0: coordinates and normals from sibling nodes; no material colour left from an earlier file. */
	@Test
	public void readVrml1() {
		// In VRML 1.0, the Coordinate3 and Normal nodes before the face set in the same Separator
		// supply its vertices and normals.
		PgJvxSrc[] g = read("#VRML V1.0 ascii\nSeparator { Coordinate3 { point [0 0 0, 1 0 0, 0 1 0] }\n"
			+"Normal { vector [0 0 1, 0 0 1, 0 0 1] } IndexedFaceSet { coordIndex [0 1 2 -1] } }\n");
		assertEquals(1, g.length);
		assertEquals(3, g[0].getNumVertices());
		assertArrayEquals(new int[] {0, 1, 2}, g[0].getElement(0).m_data);
		assertArrayEquals(new double[] {0, 0, 1}, g[0].getVertexNormals()[1].m_data, 0.);
		// The colour stays the default even after earlier reads that set materials.
		assertEquals(new PgJvxSrc().getGlobalElementColor(), g[0].getGlobalElementColor());
	}

	/** What write gives, read takes back: vertices, elements, polygons and colours. */
	@Test
	public void writeReadRoundTrip() {
		PgJvxSrc faces = src(33, new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}});
		faces.setNumElements(2);
		faces.getElement(0).set(0, 1, 2);
		faces.getElement(1).set(0, 2, 3);
		faces.setElementColors(new Color[] {Color.red, Color.blue});
		PgJvxSrc lines = src(32, new double[][] {{0, 0, 0}, {2, 0, 0}});
		lines.setNumPolygons(1);
		lines.setPolygons(new PiVector[] {new PiVector(0, 1)});
		lines.setGlobalPolygonColor(Color.green);
		PgJvxSrc points = src(30, new double[][] {{0, 0, 5}});
		points.setGlobalVertexColor(Color.magenta);

		// write returns the VRML text, which read parses straight back.
		PgJvxSrc[] g = read(PgWrlLoader.write(new PgJvxSrc[] {faces, lines, points}));
		assertEquals(3, g.length);
		PgJvxSrc f = ofType(g, 33);
		assertArrayEquals(new int[] {0, 2, 3}, f.getElement(1).m_data);
		assertEquals(Color.blue, f.getElementColors()[1]);
		PgJvxSrc l = ofType(g, 32);
		assertArrayEquals(new int[] {0, 1}, l.getPolygons()[0].m_data);
		assertEquals(Color.green, l.getGlobalPolygonColor());
		PgJvxSrc p = ofType(g, 30);
		assertArrayEquals(new double[] {0, 0, 5}, p.getVertex(0).m_data, 0.);
		assertEquals(Color.magenta, p.getGlobalVertexColor());
	}

	/** Colours per vertex without colorIndex are averaged per face; read(String) names unnamed models; no VRML gives null. */
	@Test
	public void rules() throws Exception {
		PgJvxSrc[] g = read("#VRML V2.0 utf8\nShape { geometry IndexedFaceSet {\n"
			+"coord Coordinate { point [0 0 0, 1 0 0, 0 1 0] } coordIndex [0 1 2 -1]\n"
			+"color Color { color [1 0 0, 0 1 0, 0 0 1] } } }\n");
		// The vertex colours are (255,0,0), (0,255,0) and (0,0,255); their average per channel is
		// 255/3 = 85.
		assertEquals(new Color(85, 85, 85), g[0].getElementColors()[0]);

		File file = File.createTempFile("model", ".wrl");
		file.deleteOnExit();
		Files.write(file.toPath(), "#VRML V2.0 utf8\nShape { geometry PointSet { coord Coordinate { point [0 0 0] } } }\n".getBytes());
		g = PgWrlLoader.read(file.getPath());
		// The base drops ".wrl" (4 characters), and the model name is the base with "[0]"
		// appended.
		String base = file.getName().substring(0, file.getName().length()-4);
		assertEquals(base+"[0]", g[0].getName());

		// Text without a VRML header reads as null, and writing an empty array gives null.
		assertNull(read("not a VRML file\n"));
		assertNull(PgWrlLoader.write(new PgJvxSrc[0]));
	}
}
