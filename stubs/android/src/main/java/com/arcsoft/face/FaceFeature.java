// Stand-in for the ArcSoft face engine's FaceFeature (com.arcsoft.face), which no registry serves.
// The app names the type only (a face's feature data, as the engine extracts it).
package com.arcsoft.face;

public class FaceFeature {
}
