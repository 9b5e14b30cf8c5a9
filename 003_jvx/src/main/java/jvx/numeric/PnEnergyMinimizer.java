package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/* This class minimizes a certain energy by use of the conjugate
 * gradient method.  The implementation consists of two parts: a class
 * that computes function values and gradients.  Those are
 * implemented via a visitor pattern in which different functionals
 * are actually minimized.
 *
 * The minization is availabe through the interface of a normal JavaView
 * Geometry
 */

public class PnEnergyMinimizer extends PsObject implements Runnable {



public static final int DIRICHLET = 1;
public static final int AREA = 2;
public static final int CONFORMAL = 3;
public static final int SPRING = 4;


/* pointer to surrounding elementSet
 */

protected PgElementSet  m_domain;
protected PgElementSet  m_surface;
protected PgVectorField  m_vf;
protected PdMatrix  m_hessian;
protected boolean m_bUpdateNormals    = false;
protected boolean m_bUpdateDomain     = true;

/* variables for minimizing surface energy */

/* pointer to the method used for minimizing
 */
protected PdVector	   m_coord;
protected PnConjugateGradient  m_cgMethod;
protected PnEnergy                 m_energy;
protected int                  m_numLoops;
protected int                  m_currLoop; /* loop counter */
protected double               m_cgEps;
protected double               m_initialEnergy;
protected double               m_finalEnergy;
protected int                  m_numIterations;

protected volatile Thread m_thread;

/* eigenfields of energy functional */
protected PdVector m_eVector[];
protected PdVector m_eValue;
protected int      m_evSortInd[];
  
protected boolean  m_bHessianIsL2Normalized = true;

/* thread status flags */
protected volatile boolean  m_bUseSteps     = false;
protected volatile boolean  m_bRunning      = false;
protected volatile boolean  m_bStopped      = true;


// ______________________________________________
// METHODS
// ______________________________________________


/**
 * Stops minimization.
 */

public void stop() {
  if(m_bRunning){
    m_bRunning = false;
    m_thread   = null;
    if(m_infoPanel != null && m_infoPanel.isShowing())
      m_infoPanel.update(this);
  }
  m_bUseSteps = false;
}

/**
 * This method prints the eigenvalues of the Hessian to the
 * message area.
 */

public void printEigenvalues() {
  if(m_eVector == null) computeEigenvectors();
  PnJacobi.printEigenvalues(m_eValue.getSize(), m_eValue);
}


/**
 * This method returns the geometry to be minimized.
 */

public PgElementSet getSurface() {
  return m_surface;
}


/**
 * This method sets the geometry to be minimized.
 * Returns false if the surface is missing or the energy
 * rejects it, otherwise true.
 */

public boolean setSurface(PgElementSet domain, PgElementSet surface) {
  if(surface == null){
    PsDebug.error("missing surface",this);
    return false;
  }
  int i;
  int numV, dimV;
  
  if(domain != null){
   // The domain is overwritten with the surface when their element counts differ, so both
   // geometries share one element structure before the energy sees them.
   if(domain.getNumElements() != surface.getNumElements()) domain.copy(surface);
  }
  
  synchronized(this){
    m_domain      = domain;
    m_surface     = surface;
    // Normals are rebuilt unless an energy is set whose m_bTangential and m_bNormal are both true.
    if(m_bUpdateNormals && (m_energy == null|| m_energy.m_bTangential == false || m_energy.m_bNormal == false))
      m_surface.makeVertexNormals();

    m_vf = m_surface.getVectorField("Vector Field");
    if(m_vf != null)
      m_vf.setGeometry(m_surface);

    /* initialize */
    dimV = m_surface.getDimOfVertices();
    numV = m_surface.getNumVertices();

    /* make coordinate starting point for minimization process */
    PdVector vertex[] = m_surface.getVertices();
    // Coordinates are packed vertex by vertex, dimV entries each; for 4 vertices in 3D this gives
    // a vector of 12 entries, vertex i starting at index 3*i.
    m_coord.setSize(dimV*numV);
    int k    =  0;
    for(i = 0; i < numV; i++)
      for(int j = 0; j < dimV; j++) {
	m_coord.m_data[k++] = vertex[i].m_data[j];
      }
    // NaN makes the energies read as "not yet evaluated" until the energy object computes them.
    m_initialEnergy = Double.NaN;
    m_finalEnergy = Double.NaN;
    
    if(m_energy != null){
      // An energy that rejects the surface makes this method return false before the initial
      // energy is evaluated and without updating the info panel.
      if(m_energy.setSurface(domain, surface) == false) return false;
      m_initialEnergy = m_energy.eval(m_coord);
    }
  }
  if(m_infoPanel != null && m_infoPanel.isShowing())
    m_infoPanel.update(this);
  return true;
}

    
/** 
 * This method does the actual minimization process on the
 * coordinate vector and copies the result back into the surface.
 */

private void minimizeStep() {
  m_eVector = null;
  m_eValue = null;

  if (m_surface == null) {
    PsDebug.warning("missing elementSet");
    return;
  }

  /* evaluate and display initial energy */
  synchronized(this){
    m_energy.initSurface(m_domain, m_surface);
    m_initialEnergy = m_energy.eval(m_coord);
    // The final energy is reset to NaN before the panel update so the display shows no stale
    // result while the run is in progress.
    m_finalEnergy = Double.NaN;
    if(m_infoPanel != null && m_infoPanel.isShowing())
      m_infoPanel.update(this);
    // The conjugate gradient run changes m_coord in place; its return value becomes the final
    // energy shown.
    m_finalEnergy     = m_cgMethod.dfrprmn(m_coord
					, m_cgEps, m_energy);
    m_numIterations   = m_cgMethod.getNumIterations();

    /* copy back solution into surface */

    if((m_surface.getNumVertices()*m_surface.getDimOfVertices()) != m_coord.getSize()) return;

    PdVector vertex[] = m_surface.getVertices();
    int dimV      = m_surface.getDimOfVertices();
    int numV      = m_surface.getNumVertices();
    int k    = 0;
    for(int i = 0; i < numV; i++)
      for(int j = 0; j < dimV; j++) 
	vertex[i].m_data[j] = m_coord.m_data[k++];

      /* compute vertex normals for new surface */
    if(m_bUpdateNormals)
      m_surface.makeVertexNormals();

    /* update domain */
    if(m_domain !=    null && m_bUpdateDomain && m_domain != m_surface && 
     m_domain.getNumVertices() == numV && m_domain.getDimOfVertices() == dimV){
      m_domain.copy(m_surface);
    }
  }
  return;
}



/** 
 * This method manually executes one step in minimization process.
 */

public void step(){
  /* initialize */
  int dimV      = m_surface.getDimOfVertices();
  int numV      = m_surface.getNumVertices();
  PdVector vertex[] = m_surface.getVertices();

  /* Gradient, in a vector of its own since eval overwrites the energy's buffer while backtracking */
  PdVector grad = new PdVector(m_coord.getSize());
  
  double oldFuncVal = m_energy.eval(m_coord);
  
  // evalute gradient
  grad  = m_energy.evalGradient(m_coord, grad);
  
  // initial stepsize:
  double t = 0.01;
  int cnt = 0;
  // Backtracking search: the step starts at 0.01 and halves after each try, so the tenth try uses
  // about 0.01/512, until the energy drops below its old value.
  do{
    // cnt of tries to get stepsize / progress.
    int k = 0;
    
    // new position:
    for(int i = 0; i < numV; i++)
      for(int j = 0; j < dimV; j++)
	m_coord.m_data[k] = vertex[i].m_data[j] - t * grad.m_data[k++];
    
    // adjust stepsize:
    t = t / 2.;
    cnt++;
    
  } while((cnt < 10) && (oldFuncVal <= m_energy.eval(m_coord)));
    
  // After ten tries without descent, m_coord is restored from the unchanged vertices so it still
  // matches the surface; a tenth try that lowers the energy is kept.
  if(cnt == 10 && oldFuncVal <= m_energy.eval(m_coord)){
    // adjustment failed!
    PsDebug.warning("unable to do a steepest descent.");
    int k = 0;
    for(int i = 0; i < numV; i++)
      for(int j = 0; j < dimV; j++) 
	m_coord.m_data[k++] = vertex[i].m_data[j];
    return;
  }else{
    if(cnt > 1)
      PsDebug.warning("Stepsize in steepest descent adjusted, cnt = "+cnt);
  }

  /* copy back solution into surface */
  int k    = 0;
  for(int i = 0; i < numV; i++)
    for(int j = 0; j < dimV; j++) 
      vertex[i].m_data[j]  = m_coord.m_data[k++];

  /* compute vertex normals for new surface */
  if(m_bUpdateNormals)
    m_surface.makeVertexNormals();
  update(this);
  
}
  
    

/**
 * This method returns the domain geometry. The domain geometry is the
 * one at which the minimization process are computed. If you are
 * changing this geometry you may loose your current surface. The
 * domain geometry is usually identical with the geometry to be minimized.
 * In this particular case it is the same returned as getSurface().
 */

public PgElementSet getDomain() {
  return m_domain;
}

/**
 * This method starts stepwise minimization of nbOfSteps steps in a separate thread.
 */

public void step(int nbOfSteps) {
  m_numLoops  = nbOfSteps;
  m_bUseSteps = true;
  start();
}


/**
 * This method prints the gradient of the functional to the message area.
 */

public void printGradient(){
  PdVector grad = m_energy.evalGradient(m_coord, null);
  int dimV = m_surface.getDimOfVertices();
  int numV = m_surface.getNumVertices();
  PdVector vertex[] = m_surface.getVertices();

  /* create message string for displaying gradient */
  StringBuffer message = new StringBuffer("Gradient of Functional =\n");   
  int maxLength        = Integer.toString(numV).length()+1;
  for(int i = 0; i < numV; i++) {
    message.append("\t ["+PuString.intToString(i, maxLength)+"] = {");
    message.append(""+grad.getEntry(i*dimV));
    for(int j = 1; j < dimV; j++) {
      message.append(", "+grad.getEntry(i*dimV+j));
    }
    // Vertices with tag 13 are marked as boundary in the printout.
    if(vertex[i].hasTag(13)) 
      message.append("} Attr = { BND, ... }");
    message.append("}\n");
  }
  
  PsDebug.message(message.toString());
}


/**
 * This method removes all vectorFields associated with vertices
 * of the selected surface. Usually this is called when changing
 * an energy in the minimizer.
 */

public void showNone() {
  if(m_surface != null){
    m_vf = m_surface.getVectorField("Vector Field");
    if(m_vf != null)
      m_surface.removeVectorField(m_vf);
  }
  m_vf = null;
  m_eVector  = null;
  m_eValue   = null;
  m_evSortInd = null;
};




/** 
 * This method calculates the gradient of the 
 * functional at the given surface.
 * Although the gradient has been already calculated 
 * during the conjugate gradient method. It is much more
 * convenient to recalculate it after minimization. 
 * Usually one neither need the old gradient 
 * nor waste memory.
 * To see this vector field you have to activate 
 * the field called "Vector Field" in the 
 * pull down menu of your surface.
 */

public void showGradient() {
  /* Gradient */
  PdVector grad = m_energy.evalGradient(m_coord, null);
  
  /* initialize */
  int dimV      = m_surface.getDimOfVertices();
  int numV      = m_surface.getNumVertices();

  /* create vector field for showing the gradients */
  if(m_vf == null) {
    // The field named "Vector Field" is the one looked up again by showNone, setSurface and
    // showEigenvector, so the name must stay the same.
    m_vf = new PgVectorField(3);
    m_vf.setName("Vector Field");
    m_surface.addVectorField(m_vf); 
  } else {
    // reuse old vector
    m_vf = m_surface.getVectorField("Vector Field");
  }
  m_vf.setGeometry(m_surface);
  PdVector vec[]  = m_vf.getVectors();
  
  int k = 0;
  for(int i = 0; i < numV; i++) {
    for(int j = 0; j < dimV; j++) {
      vec[i].m_data[j] = grad.m_data[k++];
    }
  }
}
  

/** 
 * This method sets the number of loops for minimization process.
 */

public void setNumLoops(int n) {
  m_numLoops = n;
}



public void showEigenvector(int ind) {
  int dimV      = m_surface.getDimOfVertices();
  int numV      = m_surface.getNumVertices();
  int k, ipos;

  /* compute and check eigenvectors */
  PdVector vertices[] = m_surface.getVertices();
  if (m_eVector == null) 
    computeEigenvectors();

  /* create vector field for showing the gradients */
  m_vf = m_surface.getVectorField("Vector Field");
  if(m_vf == null){
    m_vf = new PgVectorField(3);
    m_vf.setName("Vector Field");
    m_surface.addVectorField(m_vf);
  }  
  m_vf.setGeometry(m_surface);


  /* copy data into vector field */
  PdVector vectors[]  = m_vf.getVectors();
  ipos = 0;
  k    = -1;
  for(int i = 0; i < numV; i++) {
    try{
      // Tagged vertices get a zero vector and consume no eigenvector entries, so ipos counts only
      // untagged coordinates.
      if(vertices[i].hasTag(13)) {
	vectors[i].setConstant(0.0);
      }else{ 
	for(k=0; k<dimV; k++) {
	  // m_evSortInd maps the requested rank ind to the index of the eigenvector in sorted order.
	  vectors[i].m_data[k] = m_eVector[m_evSortInd[ind]].m_data[ipos++];
	}
      }
    }catch(ArrayIndexOutOfBoundsException e){
      // A length mismatch between the eigenvector and the field is reported and skipped for that
      // vertex instead of ending the loop.
      PsDebug.warning("ArrayIndexOutOfBoundsException, i="+i+", k="+k+", ipos="+ipos);
    }
  }
}


/**
 * Handling updates of vertices to avoid cyclic cross updates.
 * Updates coming from the domain are forwarded as updates of this object.
 */

public boolean update(Object ob){
  // Updates coming from the domain are re-sent as coming from this minimizer, so listeners of the
  // domain do not receive them back in a loop.
  if(m_domain != null && m_domain == ob){
    return super.update(this);
  }else
    return super.update(ob);
}



/** 
 * This method computes the eigenvalues of the Hessian of functional.
 */

public void computeEigenvectors(){
  PsDebug.message("computing ...");
  if(m_eValue == null){
      m_eValue = new PdVector();
  }

  // In this branch the energy supplies the spectrum directly; otherwise the Hessian is assembled
  // and diagonalized with the Jacobi method.
  if(m_bHessianIsL2Normalized){
    m_eVector = m_energy.getSpectrum(m_eValue, m_eVector);
    
    int n = m_eValue.getSize();
  
    
    /* sort eigenvalues */
    m_evSortInd = new int[n];
    PuMath.heapsort(n, m_eValue.m_data, m_evSortInd);
    
  }else{
    /* evaluate the Hessian                                                   */
    m_hessian = m_energy.evalHessian(m_hessian);

    int n = m_hessian.getSize();
  
    /* check for square matrix */
    if(n == -1){
      PsDebug.error("Hessian is non-square matrix", m_hessian);
      return;
    }
    
    m_eValue.setSize(n);
    m_evSortInd = new int[n];
    m_eVector  = PdVector.realloc(m_eVector, n, n);

    /* Compute eigenvalues and vectors                                        */
    PnJacobi.computeEigenvectors(m_hessian, n, m_eValue, m_eVector);
    
    /* sort eigenvalues */
    PuMath.heapsort(n, m_eValue.m_data, m_evSortInd);
  } 
}

/**
 * This method prints the eigenvectors to the message area.
 */

public void printEigenvectors() {
  if(m_eVector == null) computeEigenvectors();
  PnJacobi.printEigenvectors(m_eValue.getSize(), m_eValue, m_eVector);				 
}




public void start(){
  // A new thread is started only once the previous run has left its loop and set m_bStopped.
  if(m_bStopped == false || m_bRunning == true) return;
  m_currLoop = 0;
  // With zero or negative m_numLoops no thread is started at all.
  if(m_currLoop >= m_numLoops) return;
  m_bRunning = true;
  /* initialized stepwise minizimization */
  m_thread = new Thread(this, "JavaView: Energy Minimization");
  m_thread.setPriority(Thread.NORM_PRIORITY);
  m_thread.start();
}


public PnEnergy getEnergy(){
  return m_energy;
}


public void setEnergy(PnEnergy energy){
  if(m_surface != null){
    // A null energy with a surface present would fail here. The new energy is set up before it
    // replaces the current one, so a run that is still ending never sees it without its matrix.
    energy.setSurface(m_domain, m_surface);
    m_initialEnergy = energy.eval(m_coord);
  }
  m_energy = energy;
  // Fields and eigen data from the previous energy no longer apply, so they are cleared.
  showNone();
}



/** 
 * This method starts the minimization thread and returns
 * the current final energy.
 */

public double minimize(){
  start();
  // The thread has only been started, so this is the energy of an earlier run or NaN, not the
  // result of this call.
  return m_finalEnergy;
}

  
/** 
 * This method overloads the virtual Runnable run method.
 * Depending on the step mode either a single descent step or
 * a full minimization step is executed in each loop.
 */

public void run(){
  m_bStopped = false;
  // stop() clears m_thread and m_bRunning, which ends this loop after the current step is done.
  while(m_thread != null && m_bRunning){
    if(m_bUseSteps)
      step();
    else
      minimizeStep();
    m_currLoop++;
    update(this);
    // After the final loop stop() resets m_bUseSteps, so the next start runs full minimization
    // steps again.
    if(m_currLoop >= m_numLoops) stop();
    try{
      // The short pause between loops gives the display time to redraw.
      Thread.sleep(50);
    }catch(InterruptedException iex){
    }
  }
  // m_bStopped is set only after the loop ends, which allows start() to launch a new thread.
  m_bStopped = true;
  update(this);
}


 /**  
  * Sets default parameters and stops minimization.
  */

public void init(){
  super.init();
  m_numLoops = 1;
  m_initialEnergy = Double.NaN;
  m_finalEnergy = Double.NaN;
  m_cgEps = 1.0e-10;
  showNone();
  stop();
}

/**
 * This method prints the Hessian to the message area.
 * In fact it shows the Laplace matrix.
 */

public void printHessian(){
  m_hessian = m_energy.evalHessian(m_hessian);
  PsDebug.message("Hessian of Functional = \n"+m_hessian.toString());
}

/**
 * Returns true if minimization is stopped.
 */

public boolean isStopped(){
  return m_bStopped;
}

/**
 * Returns true if method is just executed.
 */

public boolean isRunning(){
  return m_bRunning;
}

/**
 * Default constructor.
 */

public PnEnergyMinimizer(){
  m_cgMethod = new PnConjugateGradient();
  m_energy   = null;
  m_coord = new PdVector();
  // init is only called for this exact class, so subclasses can call it themselves once their own
  // fields are ready.
  if (getClass() == PnEnergyMinimizer.class) init();
}


public void enableUpdateDomain(boolean flag){
  m_bUpdateDomain = flag;
}

public void setUpdateDomain(boolean flag){
  // Nothing happens unless the flag changes, so setting it to true again does not overwrite the
  // domain a second time.
  if(m_bUpdateDomain == flag)
    return;
  
  m_bUpdateDomain = flag;
  if(flag && m_domain != null && m_surface != null && m_domain != m_surface && 
     m_domain.getNumVertices() == m_surface.getNumVertices() && 
     m_domain.getDimOfVertices() == m_surface.getDimOfVertices()){
    // Switching updates back on brings the domain up to the current surface right away, if both
    // have the same size.
    m_domain.copy(m_surface);
  }
  
}


} //class
