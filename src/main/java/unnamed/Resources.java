package unnamed;

/** Resources is ResourceLoader's other name in GameScreenRenderer. */
class Resources extends ResourceLoader {}
