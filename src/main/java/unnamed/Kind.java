package unnamed;

/**
 * Kind of the action an entity last made (EntityBase.lastAction): category 1 a pass, 2 a shot or a
 * standing tackle, 3 a sliding tackle; force 1 along the ground, 2 in the air or at full power.
 */
final class Kind {
	public int category;
	public int force;

	public final int getCategory() {
		return category;
	}

	public final boolean isNeutral() {
		return category == 0;
	}
}
