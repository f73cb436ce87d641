package unnamed;

/** Texts is AppState's other name in the match renderer's message boxes (load, layout). */
class Texts extends AppState {}
