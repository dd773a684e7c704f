package deepboof;

/**
 * Contains global constants for the library.
 */
public abstract class DeepBoofConstants {

	/** tolerance used in unit tests for float operations */
	public static float TEST_TOL_F32 = 0.0001f;

	/** tolerance used in unit tests for double operations */
	public static double TEST_TOL_F64 = 1e-8;

}
