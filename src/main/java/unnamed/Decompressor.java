package unnamed;

/** Decompressor is ResourceLoader's other name in GameScreenRenderer. */
class Decompressor extends ResourceLoader {}
