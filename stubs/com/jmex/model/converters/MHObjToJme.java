/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.model.converters.MHObjToJme (no registry serves that
 * version): the Wavefront OBJ converter, used for MakeHuman exports; reads them as ObjToJme does.
 */
package com.jmex.model.converters;

public class MHObjToJme extends ObjToJme {
}
