package unnamed;

/** TextRenderer is AppState's other name in the match renderer (texts, labels, team names). */
class TextRenderer extends AppState {}
