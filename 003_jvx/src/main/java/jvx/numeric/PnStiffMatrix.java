package jvx.numeric;

import jv.geom.PgElementSet;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Utility for storing stiffness matrix of a mesh for finite element 
 * method.
 */
public class PnStiffMatrix extends PsObject {
	/// sparse stiffness matrix with one row per vertex
	/// number of vertices (rows)
	public int				m_nop;
	/// number of elements
	public int				m_noe;
	/// number of stored entries per row
	public PiVector			m_snoe;
	/// column indices of the stored entries per row, -1 if unused
	public PiVector			m_sindx[];
	/// values of the stored entries per row
	public PdVector			m_stiff[]; 

/**
 * String representation including the expanded matrix.
 */
public String toString() {
	// A vertex in no element has no row arrays, and its row prints as null.
	StringBuffer	buf = new StringBuffer("");
	buf.append(super.toString());
	buf.append("\t Stiffness Matrix (index vectors)= \n");
	for (int i=0; i<m_nop; ++i)	{
		buf.append("\t ["+PuString.intToString(i, 3)+"]" +		
			       " (len = "+PuString.intToString(m_snoe.m_data[i], 3) + ") = ");
		buf.append(m_sindx[i]==null ? "null\n" : m_sindx[i].toShortString());
	}

	// Expanded matrix just for checking
	PdMatrix	m_A = new PdMatrix(m_nop);
	m_A.setConstant(0.0);
	for (int i=0; i<m_nop; ++i) {
		for (int j=0; j<m_snoe.m_data[i]; ++j) {
			int col = m_sindx[i].m_data[j];
			// Unused slots of an over-allocated row hold column -1.
			if (col != -1)
				m_A.m_data[i][col] = m_stiff[i].m_data[j];
		}
	}
	buf.append("Stiffness Matrix (expanded)\n"+ m_A.toShortString());
	return new String(buf);
}

/**
 * Constructor: constructs stiffness matrix according to element set.
 */
public PnStiffMatrix(PgElementSet	geom)	{
	setName(PsConfig.getMessage("StiffnessMatrixOf") + " " + geom.getName());
	// Only the exact class calls init here; subclasses allocate their rows first and then init
	// themselves.
	if (getClass() == PnStiffMatrix.class) {
		init(geom);
	}
}

/**
 * Get the storage position of column aCol in row aLine,
 * claiming the first free slot if the column is not yet stored.
 */
protected int getIndex(int aLine, int aCol) {
	// Out-of-range rows warn and return slot 0, so the caller writes into slot 0 instead of
	// failing.
	if (aLine>=m_nop) {
		PsDebug.warning("aLine out of bounds, aLine = " + aLine);
		return 0;
	}
	int i=0;
	// Slots fill front to back, so the first -1 ends the search: the column is either found or
	// added there.
	while (m_sindx[aLine].m_data[i] != -1 && m_sindx[aLine].m_data[i] != aCol) {
		i++;
		if (i >= m_sindx[aLine].m_data.length) {
			PsDebug.warning("i out of bounds, i = " + i);
			return 0;
		}

	}
	// Rows sized with slack may have free slots past the allowed count; reaching one is reported
	// as an error and gives slot 0.
	if (i >= m_snoe.m_data[aLine]) {
		PsDebug.error("entry out of range in line=" + aLine + 
					  ": max=" + m_snoe.m_data[aLine] + "but "+i+" found", this);
		return 0;

	}

	if (m_sindx[aLine].m_data[i] == -1) {
		m_sindx[aLine].m_data[i] = aCol;
	}
	return i;
}

/**
 * Initialize from element set.
 */
public void init(PgElementSet	geom)	{
	super.init();
}

/**
 * Initialize from two element sets.
 */
public void init(PgElementSet	core,
				 PgElementSet	boundary)	{
	super.init();
}

} // __ PnStiffMatrix
