package unnamed;

/**
 * Kind of the action an entity last made (EntityBase.kindC).
 */
final class Kind {
	public int category;
	public int paramB;

	public final int getCategory() {
		return category;
	}

	public final boolean isNeutral() {
		return category == 0; /*FILL*/
	}
}
