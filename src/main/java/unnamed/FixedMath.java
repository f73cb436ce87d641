package unnamed;

/** FixedMath is MathUtil's other name. */
class FixedMath extends MathUtil {}
