package unnamed;

/** Sprite2Holder is the menus' other name for the static match state, BattleController. */
class Sprite2Holder extends BattleController {}
