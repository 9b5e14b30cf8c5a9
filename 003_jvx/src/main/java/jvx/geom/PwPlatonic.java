package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Workshop creating the five platonic solids in an element set. Its info panel PwPlatonic_IP lists
 * the solids, and choosing one replaces the geometry of the workshop's element set by it.
 */
public class PwPlatonic extends PsObject {

	/** Names of the platonic solids, in the order of the tables of vertices and faces. */
	public static String[]	m_solidName = {"Tetrahedron", "Cube", "Octahedron", "Dodecahedron", "Icosahedron"};
	/** Index in m_solidName of the solid set last, -1 before any. */
	public static int			m_solidType = -1;

	/** Golden ratio and its inverse, coordinates of the dodecahedron and icosahedron. */
	private static final double	G = (1.+Math.sqrt(5.))/2.;
	/**
	 * H equals 1/G, about 0.618, because G*G = G+1.
	 */
	private static final double	H = G-1.;

	/** Vertices of each solid. */
	private static final double[][][] m_vertex = {
		{{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}},
		{{-1, -1, -1}, {-1, -1, 1}, {-1, 1, -1}, {-1, 1, 1}, {1, -1, -1}, {1, -1, 1}, {1, 1, -1}, {1, 1, 1}},
		{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}},
		{{-1, -1, -1}, {-1, -1, 1}, {-1, 1, -1}, {-1, 1, 1}, {1, -1, -1}, {1, -1, 1}, {1, 1, -1}, {1, 1, 1},
			{0, -H, -G}, {-H, -G, 0}, {-G, 0, -H}, {0, -H, G}, {-H, G, 0}, {G, 0, -H},
			{0, H, -G}, {H, -G, 0}, {-G, 0, H}, {0, H, G}, {H, G, 0}, {G, 0, H}},
		{{0, -1, -G}, {-1, -G, 0}, {-G, 0, -1}, {0, -1, G}, {-1, G, 0}, {G, 0, -1},
			{0, 1, -G}, {1, -G, 0}, {-G, 0, 1}, {0, 1, G}, {1, G, 0}, {G, 0, 1}}
	};
	/** Faces of each solid, counter-clockwise seen from outside. */
	private static final int[][][] m_face = {
		{{0, 1, 2}, {0, 2, 3}, {0, 3, 1}, {1, 3, 2}},
		{{0, 1, 3, 2}, {0, 2, 6, 4}, {0, 4, 5, 1}, {1, 5, 7, 3}, {2, 3, 7, 6}, {4, 6, 7, 5}},
		{{0, 2, 4}, {0, 3, 5}, {0, 4, 3}, {0, 5, 2}, {1, 2, 5}, {1, 3, 4}, {1, 4, 2}, {1, 5, 3}},
		{{0, 8, 4, 15, 9}, {0, 9, 1, 16, 10}, {0, 10, 2, 14, 8}, {1, 9, 15, 5, 11}, {1, 11, 17, 3, 16},
			{2, 10, 16, 3, 12}, {2, 12, 18, 6, 14}, {3, 17, 7, 18, 12}, {4, 8, 14, 6, 13},
			{4, 13, 19, 5, 15}, {5, 19, 7, 17, 11}, {6, 18, 7, 19, 13}},
		{{0, 1, 2}, {0, 2, 6}, {0, 5, 7}, {0, 6, 5}, {0, 7, 1}, {1, 3, 8}, {1, 7, 3}, {1, 8, 2},
			{2, 4, 6}, {2, 8, 4}, {3, 7, 11}, {3, 9, 8}, {3, 11, 9}, {4, 8, 9}, {4, 9, 10},
			{4, 10, 6}, {5, 6, 10}, {5, 10, 11}, {5, 11, 7}, {9, 11, 10}}
	};

	/** Element set whose geometry this workshop replaces by the chosen solid. */
	protected PgElementSet	m_elementSet;

	/** Create the workshop of the given element set. */
	public PwPlatonic(PgElementSet geom) {
		super("Platonic Solids");
		m_elementSet = geom;
	}

	/**
	 * Replace the vertices and elements of geom by the named solid, with outward oriented faces, and
	 * make its neighbours and normals; the set is named after the solid and becomes the current
	 * solid type. Returns false, with a warning, for an unknown name.
	 */
	public static boolean setSolid(PgElementSet geom, String name) {
		// The match is case-sensitive. A null or unknown name leaves type at -1.
		int type = -1;
		for (int i=0; i<m_solidName.length; i++)
			if (m_solidName[i].equals(name))
				type = i;
		if (type < 0) {
			PsDebug.warning("unknown platonic solid = "+name);
			return false;
		}
		// This field is static, so it is shared by every workshop and every element set.
		m_solidType = type;
		// The cube and the first 8 dodecahedron vertices are numbered by signs: index = 4*[x>0] +
		// 2*[y>0] + [z>0], so 5 is (1,-1,1).
		double[][] vertex = m_vertex[type];
		int[][] face = m_face[type];
		// The solids are not scaled to a common size: the octahedron has circumradius 1 and the
		// cube has √3.
		geom.setNumVertices(vertex.length);
		for (int i=0; i<vertex.length; i++)
			geom.setVertex(i, new PdVector(vertex[i][0], vertex[i][1], vertex[i][2]));
		PiVector[] elem = new PiVector[face.length];
		for (int i=0; i<face.length; i++) {
			elem[i] = new PiVector(face[i].length);
			for (int j=0; j<face[i].length; j++)
				elem[i].m_data[j] = face[i][j];
		}
		// All faces of one solid have the same size: 3, 4, 3, 5 and 3 corners.
		geom.setDimOfElements(face[0].length);
		geom.setNumElements(face.length);
		geom.setElements(elem);
		geom.setConforming(true);
		geom.setName(name);
		geom.makeNeighbour();
		geom.makeElementNormals();
		geom.makeVertexNormals();
		return true;
	}

	/**
	 * A solid chosen in the info panel has been placed in the element set by the panel: the element set
	 * is updated so that its displays show it. Other events are handled as by every object.
	 */
	public boolean update(Object event) {
		// Only events from this workshop's own info panel update the element set. m_elementSet may
		// be null if the constructor was given null.
		if (event == m_infoPanel && m_elementSet != null)
			m_elementSet.update(m_elementSet);
		return super.update(event);
	}
}
