/*
 * Static trig helpers that convert between a degree direction, measured from +y toward +x, and x/y
 * offsets or whole-number distances.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.math.MathUtils;

public class Common {

	public static float GetXbyAngle(int iDir, float iDist) {
		return MathUtils.sinDeg(iDir) * iDist;
	} // GetXbyAngle

	public static float GetYbyAngle(int iDir, float iDist) {
		return MathUtils.cosDeg(iDir) * iDist;
	} // GetYbyAngle

	public static int GetDir(int vx, int vy) {
		double d;
		d = Math.atan2(vx, vy) * MathUtils.radiansToDegrees;
		// atan2(vx, vy) gives -90 for (-1,0), and adding 360 turns that into 270, so results stay
		// within 0..359.
		if (d<0) d += 360;
		return (int) d;
	} // GetDir

	public static int GetDist(int vx, int vy) {
		double n, dist;
		n = (vx * vx) + (vy * vy);
		dist = Math.sqrt(n);
		return (int) dist;
	} // GetDist

} // Common Class
