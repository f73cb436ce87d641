package unnamed;

/** GameCore, Config and the menus name the match renderer MapRenderer: it is GameScreenRenderer. */
class MapRenderer extends GameScreenRenderer {}
