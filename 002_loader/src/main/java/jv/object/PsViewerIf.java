package jv.object;

/**
 * Viewer program that hosts the library: PsConfig hands it out to the workshops, which cast it to
 * the viewer class they need.
 */
public interface PsViewerIf {
}
