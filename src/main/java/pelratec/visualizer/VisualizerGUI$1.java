/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package pelratec.visualizer;

class VisualizerGUI$1 {}
