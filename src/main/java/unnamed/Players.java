package unnamed;

/** Players is the other name for Board in the training set-up, the menus and AiState. */
class Players extends Board {}
