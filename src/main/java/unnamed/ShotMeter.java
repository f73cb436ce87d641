package unnamed;

/**
 * What the power bar shows of a side's timing meter: segments holds segmentCount triples (from,
 * to, kind) on a 0-100 scale, power the needle position.
 */
final class ShotMeter {
	public int[] segments;
	public int segmentCount;
	public int power;
	public int showSweetSpot;
	public int inputType;
	private boolean charging;

	public final boolean isCharging() {
		return charging;
	}

	final void setCharging(boolean charging) {
		this.charging = charging;
	}
}
