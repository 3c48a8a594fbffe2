/*
 * Holds one constant: the custom push-message permission name for this package.
 */
package cn.dalmerix;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "cn.dalmerix.permission.JPUSH_MESSAGE";
	}
}
