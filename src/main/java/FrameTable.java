/**
 * Rows and columns use the same transform codes 0 to 7, and code 0 leaves the other transform
 * unchanged.
 */
public final class FrameTable {

	// composedTransforms[moduleTransform][actorTransform]: the transform of a module drawn by an actor with that transform
	public static final byte[][] composedTransforms = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 },
			{ 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 },
			{ 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };
}
