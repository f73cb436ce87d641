package unnamed;

/** GameData is AppState's other name in its first and eighth pieces (team order, messages). */
class GameData extends AppState {}
