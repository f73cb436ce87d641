package unnamed;

/** Backgrounds is BoardEngine's other name in AppState's layout script (the bracket picture). */
class Backgrounds extends BoardEngine {}
