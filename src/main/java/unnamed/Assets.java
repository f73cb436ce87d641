package unnamed;

/** Assets is ResourceLoader's other name in GameScreenRenderer. */
class Assets extends ResourceLoader {}
